/*
 * A WebView subclass that hosts a voting page. It configures itself on construction, shows a
 * progress dialog from page start to page finish, and lets a listener intercept resource requests
 * and cancel PDF navigation. It also exposes a JavaScript bridge named "mobile" whose calls go to
 * that same listener. The public voteListener field is shared by the client callbacks and the
 * bridge; most of them dereference it without a null check, so it has to be assigned before any
 * page loads.
 */
package com.drateto.securities.voteweb;

import app.ca.model.CertificateInfo;
import app.ca.ui.WebEventListener;
import app.ca.ui.WebResourceInterceptor;
import app.util.CertSignFacade;
import app.util.DebugLog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drateto.securities.object.ACCInfo;

public class DratetoWebViewVote extends WebView {

    public DratetoWebViewVote(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs from the constructor, so the client, settings and bridge are in place before the
        // caller can load a URL.
        initWebView();
    }


    private ProgressDialog loadingDialog;
    public WebEventListener voteListener;

    private void showLoading(String text) {
        // A new dialog is created only when none is showing, so repeated onPageStarted calls such
        // as redirects never stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(
                    getContext(),
                    "",
                    "載入畫面中請稍候..."
            );
            loadingDialog.setCanceledOnTouchOutside(false);
            // The back key can dismiss the dialog, but a touch outside it cannot.
            loadingDialog.setCancelable(true);
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the reference lets the next showLoading build a fresh dialog.
            loadingDialog = null;
        }
    }

    private WebViewClient webViewClient =
            new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    hideLoading();
                    super.onPageFinished(view, url);
                }


                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showLoading("");
                    super.onPageStarted(view, url, favicon);
                }


                @Override
                public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                    // The failed page is replaced with empty content before the listener reloads
                    // and a toast shows the message looked up by the key "A_NO_RESPONSE".
                    view.loadData("","text/html", "UTF-8");
                    voteListener.reloadData();
                    Toast.makeText(getContext(), ACCInfo.getInstance().getMessage("A_NO_RESPONSE"), Toast.LENGTH_SHORT).show();
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // The listener doubles as the request interceptor, and this is the only
                    // callback that checks it for null.
                    WebResourceInterceptor interceptor = voteListener;

                    WebResourceResponse response = null;

                    if (interceptor != null) {
                        response = interceptor.interceptRequest(view, request);
                    }
                    // A null response from the listener falls back to normal WebView loading.
                    if (response != null) {
                        return response;
                    }
                    return super.shouldInterceptRequest(view, request);
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    DebugLog.log("shouldOverrideUrlLoading == " + url);

                    // Returning true cancels navigation when the URL contains ".pdf" and the
                    // listener's containsCode accepts it, so a link like ".../report.pdf" that the
                    // listener claims is never loaded; every other URL goes to default handling.
                    if (url.contains(".pdf") && voteListener.containsCode(url)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            };




    /**
     * Defaults to false and is read or written only through the getter and setter below.
     */
    private boolean certificatePinning = Boolean.FALSE;
    /**
     * Signs the given script text with the certificate's pid and uid, then builds a JSON object
     * holding the signature, the upper-cased serial and the pid. It returns an empty string when
     * the certificate is null or signing yields null.
     */
    public String signRequest(Context context, CertificateInfo certificateInfo, String javascript) {
        String JSon = "";

        if (certificateInfo != null) {
            String pid = certificateInfo.pid;

            String signature = CertSignFacade.signSafe(context, pid, certificateInfo.uid, javascript);

            if(signature !=null){
                JSon = "{\"signature\":\"" + signature + "\"";
                JSon = JSon + ",\"sn\":\"" + certificateInfo.serial.toUpperCase() + "\"";
                JSon = JSon + ",\"pid\":\"" + pid + "\"}";
            }
        }

        DebugLog.log(JSon);


        return JSon;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initWebView(){
        //設定 webview利用Focus功能
        setFocusableInTouchMode(true);

        //設定 webview垂直scrollbar 為 是否播放
        setVerticalScrollBarEnabled(false);

        //設定 webview scrollbar style 為 Overlay
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        //設定 webview啟用 JavaScript
        getSettings().setJavaScriptEnabled(true);

        //設定 webview設置 縮放
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        // 不使用快取
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 取消密碼自動儲存
        getSettings().setSaveFormData(false);

        // 設置字體大小預設為100
        getSettings().setTextZoom(100);

        // 清除cache
        clearCache(true);

        // 清除堆疊
        clearHistory();

        //設定 webview 針對web事件發生處理
        setWebViewClient(webViewClient);

        //設定 webview 針對JS視窗事件發生處理
        setWebChromeClient(new WebChromeClient());

        // Page scripts reach the bridge as window.mobile, and only its @JavascriptInterface
        // methods can be called.
        addJavascriptInterface(new JsBridge(), "mobile");
    }

    public boolean getCertificatePinning() {
        return certificatePinning;
    }
    public void setCertificatePinning(boolean isCertificatePinning) {
        certificatePinning = isCertificatePinning;
    }


    /**
     * WebView invokes these methods on its own background thread, not the UI thread, so the
     * listener calls below run off the main thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void OpenBrowser(final String content) {
            DebugLog.log("OpenBrowser() == " + content);

            voteListener.selectItem(content);
        }

        @JavascriptInterface
        public void Logout() {
            DebugLog.log("Logout()");

            voteListener.dismissView();
        }

        @JavascriptInterface
        public void OpenPdf(final String content) {
            DebugLog.log("OpenPdf() == " + content);

            // Content that the listener's containsCode rejects is handed to OpenBrowser, which
            // passes it to selectItem.
            if (!voteListener.containsCode(content)) {
                this.OpenBrowser(content);
            }
        }

        @JavascriptInterface
        public void SignPkcs7(final String content, final String Function) {
            DebugLog.log("SignPkcs7()");
            DebugLog.log("    content == " + content);
            DebugLog.log("    Function == " + Function);

            // The name is whatever comes before the first "(", so "done(1)" becomes "done". A
            // value without "(" such as "done" becomes "FunctionX", and a null Function throws.
            String functionName = "FunctionX";
            if (Function.contains("(")) {
                functionName = Function.substring(0, Function.indexOf("("));
            }
            voteListener.setValue(content, functionName);
        }
    }
}
