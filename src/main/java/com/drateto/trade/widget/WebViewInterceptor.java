/*
 * Decides for each WebView resource request whether it loads normally, gets an empty response or
 * waits on the user. A request to the broker page marks the session and passes. Later requests to
 * matched domains pass if their origin was approved before or if CertPinner accepts them.
 * Otherwise waitForConfirm posts to a main-thread Handler that shows a dialog, and blocks the
 * requesting thread under a shared lock until a button gives the answer.
 */
package com.drateto.trade.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.ArrayList;
import java.util.Properties;

import app.cert.CertPinner;
import app.dialog.DialogHelper;
import app.net.AppLog;

public class WebViewInterceptor {
    private Context context;
    private WebView webView;
    private String lastUrl;
    private boolean brokerPage;
    private boolean awaitingAuth;
    private boolean authResult;
    private boolean authAnswered;
    /**
     * Origins the user approved, guarded by synchronizing on the list because requests arrive on
     * background threads.
     */
    private ArrayList<String> interceptedUrls;
    private Object lock;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String url = (String) msg.obj;
                String[] certStatus;

                // Domains CertPinner lists use their own status; other URLs fall back to the last
                // broker page URL.
                if (CertPinner.isDomainListed(url)) {
                    certStatus = CertPinner.getCertStatusFor(url);
                } else {
                    certStatus = CertPinner.getCertStatusFor(lastUrl);
                }

                // A first element of "Y" asks the user to confirm, with the second element as the
                // message; any other status only informs and answers no at once.
                if (certStatus[0].equals("Y")) {
                    Properties prop = AppConfigHelper.getMessages(context);
                    DialogHelper.showConfirm(
                        context,
                        certStatus[1],
                        prop.getProperty("YES"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                synchronized (lock) {
                                    authResult = true;
                                    authAnswered = true;
                                    lock.notifyAll();
                                }
                            }
                        },
                        prop.getProperty("NO"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                synchronized (lock) {
                                    authResult = false;
                                    authAnswered = true;
                                    lock.notifyAll();
                                }
                                dialog.dismiss();
                            }
                        }
                    ).show();
                } else {
                    DialogHelper.showMessage(context, certStatus[1]).show();
                    synchronized (lock) {
                        authResult = false;
                        authAnswered = true;
                        lock.notifyAll();
                    }
                }
            }
        }
    };

    public WebViewInterceptor(Context context) {
        this.context = context;
        this.brokerPage = false;
        this.awaitingAuth = false;
        this.authResult = false;
        this.interceptedUrls = new ArrayList<>();
        this.lock = new Object();
    }

    // Asks the user on the main thread and blocks the calling thread until answered.
    private synchronized WebResourceResponse waitForConfirm(String url) {
        boolean approved;
        synchronized (lock) {
            // Cleared before posting so an earlier answer cannot end this wait. The method is
            // synchronized, so only one prompt runs at a time. It must not run on the main thread,
            // which would block the looper that shows the dialog.
            authAnswered = false;
            Message msg = handler.obtainMessage(1, url);
            handler.sendMessage(msg);
            try {
                // The loop guards against spurious wakeups; on interrupt the wait ends and the
                // current authResult decides.
                while (!authAnswered) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            approved = authResult;
            // Reset so the next prompt starts from a refusal.
            authResult = false;
        }
        if (approved) {
            String origin = CertPinner.originOf(Uri.parse(url));
            synchronized (interceptedUrls) {
                interceptedUrls.add(origin);
            }
            // Null lets the WebView load the resource itself.
            return null;
        }
        // An empty response gives the page no content for this request.
        return new WebResourceResponse(null, null, null);
    }

    public WebViewInterceptor setWebView(WebView webView) {
        this.webView = webView;
        return this;
    }

    // The pages that ask the user run in this context's activity.
    public void setContext(Context context) {
        this.context = context;
    }

    public WebResourceResponse intercept(WebView view, WebResourceRequest request) {
        String urlString = request.getUrl().toString();
        String domainToCheck = CertPinner.normalizeUrl(urlString);

        // The broker page passes and is remembered as the fallback URL for certificate status.
        if (urlString.contains("/broker.asp")) {
            brokerPage = true;
            awaitingAuth = true;
            lastUrl = urlString;
            return null;
        }

        String path = request.getUrl().getPath() != null ? request.getUrl().getPath() : "";
        // Requests pass untouched when the volume flag is off, for scripts, styles, icons and PNG
        // images, and for domains CertPinner does not match.
        if (!CommonInfo.showVolume ||
                path.endsWith(".js") ||
                path.endsWith(".css") ||
                path.endsWith(".ico") ||
                path.endsWith(".png") ||
                !CertPinner.matchesDomain(domainToCheck)) {
            return null;
        }

        AppLog.log("SecuritiesWebClientHelper::shouldInterceptRequest() == " + urlString);

        String origin = CertPinner.originOf(request.getUrl());
        boolean approvedOrigin;
        synchronized (interceptedUrls) {
            // An approval covers any later request with the same originOf value.
            approvedOrigin = !interceptedUrls.isEmpty() && interceptedUrls.contains(origin);
        }
        if (approvedOrigin) {
            return null;
        }

        // Once the broker page has been seen, requests go through verifyRequest and only failures
        // prompt the user.
        if (brokerPage) {
            awaitingAuth = false;
            if (!CertPinner.matchesDomain(domainToCheck)) {
                return null;
            }
            if (CertPinner.verifyRequest(view, request)) {
                return null;
            }
            return waitForConfirm(urlString);
        } else {
            WebResourceResponse response = CertPinner.shouldInterceptRequest(view, request, new CertPinner.CertCallback() {
                @Override
                public void onAllowed() {
                }

                @Override
                public void onBlocked() {
                }
            });
            // A non-null response from CertPinner means it would block the request, and the user's
            // answer replaces it.
            if (response != null) {
                response = waitForConfirm(urlString);
            }
            return response;
        }
    }
}
