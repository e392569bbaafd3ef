package app.line;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.openchat.OpenChatRoomInfo;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.openchat.OpenChatParameters;

/**
 * Each call returns a LineApiResponse instead of a direct value, so callers must wait for or observe
 * the result.
 */
public interface LineChatService {
	LineApiResponse<Boolean> isLoggedIn();
	LineApiResponse<LineAccessToken> getAccessToken();
	LineApiResponse<OpenChatRoomInfo> getOpenChatRoomInfo(OpenChatParameters request);
}
