/*
 * Shows an HTML string in a WebView inside an AlertDialog and turns link navigation into a
 * callback. The HTML is loaded with linkPrefix as its base URL, so relative links resolve under
 * that prefix. LinkWebViewClient intercepts each non-empty navigation, strips the prefix, gives
 * the remaining key to the listener passed to showHtml and dismisses the dialog. On dismissal the
 * WebView's child views, cache and history are cleared.
 */
package com.drateto.securities.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Simple HTML content is displayed in a dialog. Clicked links are passed
 * to the listener without the link prefix.
 */
public class HtmlLinkDialog {
    /**
     * Public and non-final, so changing it alters both the base URL for later showHtml calls and
     * the prefix stripped from clicked links.
     */
    public static String linkPrefix = "drateto://link/";
    
    public interface LinkClickListener {
        void onLinkClicked(String key);
    }
    
    /**
     * Untitled dialog around the given view; a subclass can override this to supply another kind
     * of dialog.
     */
    protected Dialog createDialog(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("").setView(view);
        return builder.create();
    }
    
    private LinkClickListener listener;
    private Context context;
    private String html;
    private Dialog dialog;
    
    public HtmlLinkDialog(Context context, String html) {
        this.context = context;
        this.html = html;
    }
    
    public void showHtml(LinkClickListener ls) {
        this.listener = ls;
        
        // The WebView sits in a wrap-content RelativeLayout that becomes the dialog's content
        // view.
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT));
        WebView webView = new WebView(context);
    
        {
            webView.setFocusableInTouchMode(true);
            webView.requestFocus(View.FOCUS_DOWN);        
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);        
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebChromeClient(new DialogChromeClient());
            webView.setWebViewClient(new LinkWebViewClient());
            
            // With the wide viewport off, the page lays out to the WebView's own width instead of
            // a desktop-width viewport.
            webView.getSettings().setUseWideViewPort(false);
            webView.clearCache(true);
            webView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            // Example: with this base, an href of "buy" resolves to linkPrefix + "buy" and reaches
            // the listener as "buy".
            webView.loadDataWithBaseURL(linkPrefix, html, "text/html", "utf-8", null);
        }
        
        rl.addView(webView);
        dialog = createDialog(rl);
        // The listener runs on every dismissal, including the one a link click triggers.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(webView != null){
                    webView.removeAllViews();
                    webView.clearCache(true);
                    webView.clearHistory();
                }
            }
        });
        dialog.show();
    }
    
    class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any non-empty URL is consumed. The key is the text after the first occurrence of
            // linkPrefix, or the whole URL when the prefix is absent, so outside links also arrive
            // as keys. The dialog closes even when no listener is set.
            if(!TextUtils.isEmpty(url)){
                if(listener != null) {
                    int index = url.indexOf(linkPrefix);
                    String key = index < 0 ? url : url.substring(index + linkPrefix.length());
                    listener.onLinkClicked(key);
                }
                dialog.dismiss();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, 
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };
    
    class DialogChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    };
}
