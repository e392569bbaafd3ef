package app.auth;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the carrier's sign-in pages in the start-up flow; those pages run scripts.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
