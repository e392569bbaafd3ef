/*
 * Asks for the initial news data, passing the caller's self choice through the shared send path.
 */
package news;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;

import app.net.Listener;

public class InitDataRequest extends BaseNewsRequest {

    public InitDataRequest(Context ctx) {
        super(ctx);
    }

    public void requestInitData(String selfChoice, Listener l) {
        callback = l;
        command = "news_getinitdata";

        // A null locale or a null selfChoice becomes an empty value, so every key is always
        // present in params.
        params = "ver=2" +
                "&pid=" + CommonInfo.appVersion +
                "&platform=" + platform +
                "&device=" + device +
                "&mem=" + (CommonInfo.locale != null ? CommonInfo.locale : "") +
                "&selfchoice=" + (selfChoice != null ? selfChoice : "");
        send();
    }
}
