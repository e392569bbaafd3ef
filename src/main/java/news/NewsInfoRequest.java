/*
 * Requests one news item by id for a user through the shared signed send path in the base class.
 */
package news;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;

import app.net.Listener;

public class NewsInfoRequest extends BaseNewsRequest {

    public NewsInfoRequest(Context ctx) {
        super(ctx);
    }

    public void requestNewsInfo(String newsId, String uid, Listener l) {
        callback = l;
        command = "news_getnewsinfo";
        // ip comes from DeviceConfig.setting18 and is empty when that is null; newsId and uid are
        // appended as given, so a null shows up as "null".
        params = "ver=2" +
                "&pid=" + CommonInfo.appVersion +
                "&newsID=" + newsId +
                "&platform=ANDROID" +
                "&ip=" + (DeviceConfig.setting18 != null ? DeviceConfig.setting18 : "") +
                "&device=PHONE" +
                "&uid=" + uid +
                "&mem=" + (CommonInfo.locale != null ? CommonInfo.locale : "");
        send();
    }
}
