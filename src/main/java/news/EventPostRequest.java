/*
 * Posts a named event and its value through the shared signed send path in the base class.
 */
package news;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;

import app.net.Listener;

public class EventPostRequest extends BaseNewsRequest {

    public EventPostRequest(Context ctx) {
        super(ctx);
    }

    public void postEvent(String e, String v, Listener l) {
        callback = l;
        command = "news_postevent";
        // e and v go in as given, without URL encoding, and a null locale becomes the text "null"
        // in mem.
        params = "ver=2" +
                "&pid=" + CommonInfo.appVersion +
                "&platform=ANDROID" +
                "&device=PHONE" +
                "&mem=" + CommonInfo.locale +
                "&event=" + e +
                "&value=" + v;
        send();
    }
}
