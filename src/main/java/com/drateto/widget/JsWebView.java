/*
 * Provides a WebView preset for app pages, with no cache, fixed text zoom and hidden scrollbars. A
 * JavaScript bridge named external turns each notify call from the page into a parsed JSON object
 * for a JsCallback. A chrome client logs console output and routes alerts through an overridable
 * hook.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drateto.variable.object.CommonInfo;

import org.json.JSONObject;

public class JsWebView extends WebView {

    private Context context;

    private JsBridge jsBridge;
    protected JsCallback callback;

    public JsWebView(Context context) {
        super(context);
        this.context = context;
        configureSettings();

        this.setWebChromeClient(new ChromeClient());
    }

    protected boolean handleJsAlert(WebView view, String url, String message, JsResult jsResult) {
        return false;
    }

    /**
     * Text zoom 100 stops page text from scaling with the system font size. A FinanceAnalysisPage
     * context configures the settings itself, and any other context gets cross access from file
     * URLs turned off.
     */
    public void configureSettings() {
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setTextZoom(100);
        if(context instanceof FinanceAnalysisPage){
            ((FinanceAnalysisPage) context).setupWebView(this);
        }else {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setAllowFileAccessFromFileURLs(false);
        }
        getSettings().setAllowFileAccess(true);

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        clearCache(true);
    }

    /**
     * Stores the callback before building the bridge, because the bridge copies the field when it
     * is constructed.
     */
    public void attachCallback(Context context, JsCallback callback) {
        this.callback = callback;
        setJavascriptInterface(context);
    }

    public void setJavascriptInterface(Context context){
        jsBridge = new JsBridge(context, "", callback);
        // Pages call it as window.external.notify(json); a newly added interface is visible only
        // to pages loaded after this call.
        addJavascriptInterface(jsBridge, "external");
        if (CommonInfo.appVersion.equals("SNP")) {
            
        } else if (CommonInfo.appVersion.equals("BOT")) {
            
        }
    }

    public static class JsBridge {
        private JsCallback callback;
        private String tag;

        public JsBridge(Context context, String tag, JsCallback callback) {
            this.tag = tag;
            this.callback = callback;
        }

        /**
         * Runs on a WebView background thread, not the UI thread. Malformed JSON or an exception
         * from validate is printed and dropped, and with no callback the call does nothing.
         */
        @JavascriptInterface
        public void notify(String jsonString) {
            if (callback != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    callback.validate(jsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Returning true marks the message as handled, so the WebView does not log it a second
            // time.
            Log.d("CONTENT", String.format("%s @ %d: %s", cm.message(), cm.lineNumber(), cm.sourceId()));
            return true;
        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult){

            // A subclass returning true from handleJsAlert takes over the alert and must confirm
            // or cancel the JsResult; false keeps the default alert handling.
            if(handleJsAlert(view, url, message, jsResult)){
                return true;
            }else {
                return super.onJsAlert(view, url, message, jsResult);
            }
        }
    }
}
