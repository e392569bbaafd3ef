/*
 * Configures a WebView for a signing page. JavaScript and DOM storage are on, zoom is enabled,
 * text scale is fixed at 100 percent, and a JavaScript bridge is exposed to the page as "mobile".
 * Bridge calls, downloads and intercepted resource requests are all forwarded to the public
 * WebPageCallback listener. The two JSON builders turn a CertificateInfo into signer or signature
 * payload strings. Each first fetches missing certificate details through CertSignFacade.
 */
package com.drateto.securities.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.object.ACCInfo;

import app.ca.ui.WebPageCallback;
import app.ca.ui.WebResourceInterceptor;
import app.ca.model.CertificateInfo;
import app.ca.res.ResourceString;
import app.prefs2.FileStorage;
import app.util.CertSignFacade;

public class SignWebView extends DratetoWebView {

    /**
     * Assigned by the caller after construction. The download and bridge callbacks dereference it
     * directly, so it must be set before the page can trigger them; request interception tolerates
     * null.
     */
    public WebPageCallback listener;

    public SignWebView(Context context) {
        super(context);
        configureSettings();
    }

    /**
     * Focusable-in-touch-mode plus requestFocus lets the page's form fields take keyboard focus.
     */
    @SuppressLint({
            "SetJavaScriptEnabled",
            "AddJavascriptInterface"
    })

    @Override
    public void configureSettings() {

        this.setFocusableInTouchMode(true);
        this.requestFocus(View.FOCUS_DOWN);
        this.getSettings().setSupportZoom(true);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setJavaScriptEnabled(true);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Fixed at 100 so the system font-size setting does not rescale page text.
        this.getSettings().setTextZoom(100);

        // The custom client routes resource requests through the listener. A default
        // WebChromeClient is installed so browser UI events such as JavaScript alerts get default
        // handling.
        this.setWebViewClient(webViewClient2);
        this.setWebChromeClient(new WebChromeClient());

        // Exposes a JsBridge instance to page scripts as window.mobile; only its
        // @JavascriptInterface methods are callable from the page.
        this.addJavascriptInterface(new JsBridge(), "mobile");

        ACCInfo info = ACCInfo.getInstance();

        if(!info.getBrokerCode().equals("SNP")) {
            info.getBrokerCode().equals("BOT");
        }
        // Nothing is saved when the page starts a download; its URL is handed to
        // listener.submitOrder instead.
        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                listener.submitOrder(url);
            }
        });
    }

    /**
     * Returns "" when cert is null or has an empty serial. Otherwise it returns a JSON object with
     * the upper-cased serial, validity start and end, common name, issuer and subject DNs, an
     * always-empty certfinger and the base64 certificate. Values are inserted verbatim between
     * quotes, so the result is valid JSON only when they hold no quote or backslash characters.
     */
    public String buildSignerJson(Context context, CertificateInfo cert) {
        String json = "";
        if(cert != null && !cert.serial.equals("")) {

            // fetch the certificate details when they are missing
            if (cert.sdate == null || cert.sdate.equals("")) {
                String keyID = cert.pid;
                String E2E = cert.uid;
                CertSignFacade.getCommonName(context, keyID, E2E, cert);
            }

            String issUser = FileStorage.decodeUtf8Trimmed(cert.issUser);
            json = "{\"sn\":\"" + cert.serial.toUpperCase() + "\"";
            json = json + ",\"ntb\":\"" + cert.sdate + "\"";
            json = json + ",\"nta\":\"" + cert.expirationDate + "\"";
            json = json + ",\"cn\":\"" + cert.commonName + "\"";
            // For issuers containing that marker, the decoded DN keeps its line breaks but loses
            // double quotes. Every other issuer has newlines turned into commas: "CN=A\nO=B"
            // becomes "CN=A,O=B".
            if(issUser.contains("Chunghwa")) {
                String uidCk = issUser.replace("\"", "");
                json = json + ",\"issdn\":\"" + uidCk + "\"";
            } else {
                json = json + ",\"issdn\":\"" + FileStorage.decodeUtf8Trimmed(cert.issUser).replace('\n', ',') + "\"";
            }
            json = json + ",\"subdn\":\"" +FileStorage.decodeUtf8Trimmed(cert.subject).replace('\n', ',') + "\"";
            json = json + ",\"certfinger\":\"" + "" + "\"";
            json = json + ",\"certb64\":\"" + cert.cert + "\"}";
        }
        return  json;
    }

    /**
     * Signs signatureParam with the certificate's key and wraps the result with the same
     * certificate fields as buildSignerJson. Returns "" when cert is null or signing yields null;
     * unlike buildSignerJson, it does not check the serial.
     */
    public String buildSignatureJson(Context context, CertificateInfo cert, String signatureParam) {
        String json = "";
        if(cert != null) {
            String keyID = cert.pid;
            String E2E = cert.uid;
            // fetch the certificate details when they are missing
            if (cert.sdate == null || cert.sdate.equals("")) {
                CertSignFacade.getCommonName(context, keyID, E2E, cert);
            }

            // pid and uid select the key used for signing. A null result means no signature, and
            // no JSON is built.
            String signedData = CertSignFacade.signSafe(context, keyID, E2E, signatureParam);
            if (signedData != null) {
                json = "{\"signature\":\"" + signedData + "\"";
                json = json + ",\"sn\":\"" + cert.serial.toUpperCase() + "\"";
                json = json + ",\"ntb\":\"" + cert.sdate + "\"";
                json = json + ",\"nta\":\"" + cert.expirationDate + "\"";
                json = json + ",\"cn\":\"" + cert.commonName + "\"";

                String issUser = FileStorage.decodeUtf8Trimmed(cert.issUser);
                if(issUser.contains("Chunghwa")) {
                    String uidCk = issUser.replace("\"", "");
                    json = json + ",\"issdn\":\"" + uidCk + "\"";
                } else {
                    json = json + ",\"issdn\":\"" + FileStorage.decodeUtf8Trimmed(cert.issUser).replace('\n', ',') + "\"";
                }
                json = json + ",\"subdn\":\"" + FileStorage.decodeUtf8Trimmed(cert.subject).replace('\n', ',') + "\"";

                json = json + ",\"certfinger\":\"" + "" + "\"";

                json = json + ",\"certb64\":\"" + cert.cert + "\"}";
            }
        }
        return json;
    }

    /**
     * Keeps every navigation inside this WebView and lets the listener substitute a response for
     * any resource request.
     */
    WebViewClient webViewClient2 = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false makes the WebView load every URL itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            WebResourceResponse response = null;
            WebResourceInterceptor interceptor = listener;
            if (interceptor != null) {
                response = interceptor.interceptRequest(view, request);
            }
            // Falls back to default loading when the listener is unset or returns null.
            return (response != null) ? response : super.shouldInterceptRequest(view, request);
        }
    };

    /**
     * These methods run on a WebView background thread, not the UI thread, and pass their
     * arguments straight to listener.
     */
    public class JsBridge {
        @JavascriptInterface
        public void GetVersion(final String cbw) {
            final String versionName = getResources().getString(ResourceString.web_auction_ver);
            listener.openPage(
                    "javascript:"
                            + cbw
                            + "('0','','','{\"version\":\""
                            + versionName
                            + "\"}')");
        }

        /**
         * Only the ninth argument is used; it is handed to listener.submitCancel.
         */
        @JavascriptInterface
        public void SelectSignerEx(final String arg1, final String arg2, final String arg3,
                                   final String arg4, final String arg5, final String arg6,
                                   final String arg7, final String arg8, final String arg9) {
            listener.submitCancel(arg9);
        }

        @JavascriptInterface
        public void ResetKey(String arg1) {
            listener.goBack(arg1);
        }

        /**
         * Passes the first and third arguments to listener.setParam; the second is ignored.
         */
        @JavascriptInterface
        public void SignPkcs7(final String arg1, final String arg2, final String arg3) {
            listener.setParam(arg1, arg3);
        }
    }

}
