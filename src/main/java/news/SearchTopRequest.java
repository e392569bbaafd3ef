/*
 * Requests the top search entries through the shared signed send path in the base class.
 */
package news;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;

import app.net.Listener;

public class SearchTopRequest extends BaseNewsRequest {

    public SearchTopRequest(Context ctx) {
        super(ctx);
    }

    public void requestSearchTop(Listener l) {
        callback = l;
        command = "news_getsearchtop";
        // Carries only the common pairs; there is no request-specific parameter.
        params = "ver=2" +
                "&pid=" + CommonInfo.appVersion +
                "&platform=" + platform +
                "&device=" + device +
                "&mem=" + (CommonInfo.locale != null ? CommonInfo.locale : "");
        send();
    }
}
