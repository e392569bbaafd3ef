/*
 * Requests a page of videos for a client command, optionally continuing after a given id.
 */
package news;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;

import app.net.Listener;

import java.net.URLEncoder;

public class VideoListRequest extends BaseNewsRequest {

    public VideoListRequest(Context ctx) {
        super(ctx);
    }

    public void requestVideoList(String cmd, String lastId, Listener l) {
        callback = l;
        command = "news_getvideolist";
        // Same layout as the news list request, but the paging key is lastUrlID, which is left out
        // when lastId is null.
        params = "ver=2" +
                "&pid=" + CommonInfo.appVersion +
                "&platform=" + platform +
                "&device=" + device +
                "&mem=" + (CommonInfo.locale != null ? CommonInfo.locale : "") +
                "&clientCmd=" + URLEncoder.encode(cmd) +
                (lastId != null ? "&lastUrlID=" + lastId : "");
        send();
    }
}
