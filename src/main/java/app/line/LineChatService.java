package app.line;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.openchat.OpenChatRoomInfo;

import app.lineapi.AsyncResult;
import app.openchat.OpenChatRoomRequest;

/**
 * Each call returns an AsyncResult instead of a direct value, so callers must wait for or observe
 * the result.
 */
public interface LineChatService {
	AsyncResult<Boolean> isLoggedIn();
	AsyncResult<LineAccessToken> getAccessToken();
	AsyncResult<OpenChatRoomInfo> getOpenChatRoomInfo(OpenChatRoomRequest request);
}
