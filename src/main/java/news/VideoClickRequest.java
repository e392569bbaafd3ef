/*
 * Reports a click on one video through the shared signed send path in the base class.
 */
package news;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;

import app.net.Listener;

public class VideoClickRequest extends BaseNewsRequest {

    public VideoClickRequest(Context ctx) {
        super(ctx);
    }

    public void requestClickVideo(String id, Listener l) {
        callback = l;
        command = "news_clickvideo";
        // The id is appended as given under the key UrlID, without URL encoding.
        params = "ver=2" +
                "&pid=" + CommonInfo.appVersion +
                "&platform=" + platform +
                "&device=" + device +
                "&mem=" + (CommonInfo.locale != null ? CommonInfo.locale : "") +
                "&UrlID=" + id;
        send();
    }
}
