/*
 * WebView set up for app pages. configureSettings enables JavaScript, DOM storage, zoom and
 * third-party cookies, then clears the cache and history; destroy wipes cache, history and cookies
 * again. handleUrl decides which URLs leave the view: store links, intent links, .apk or .pdf
 * links and custom download types go to external activities. The $SO(, STOCK(, $URL and $GO(
 * commands are parsed, and their arguments go to the ServiceCallback set with setTpCommandAction.
 * messageHandler drives UI feedback by message code: 1 shows or updates a download progress
 * dialog, 2 closes it, 3 and 5 show a one-button notice, and 4 opens a file.
 */
package com.drateto.securities.widget;

import app.ca.ui.ServiceCallback;
import app.util.DebugLog;
import app.util.PhoneDialer;
import app.util.PrefStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;

import java.io.File;
import java.net.URISyntaxException;

/**
 * 提供常用設定、Cookie 清除與網址指令處理的 WebView
 */
public class DratetoWebView extends WebView {
    /**
     * Used for dialogs, startActivity and file opening, and cast to Activity in openFile, so
     * openFile needs an Activity here.
     */
    private Context context;
    /**
     * The client last installed through setWebViewClient.
     */
    private WebViewClient webViewClient;
    
    /**
     * Receiver for forwarded commands; when null, forwardCommand and showUrlData skip their
     * callbacks.
     */
    protected ServiceCallback tpCommandAction;
    /**
     * Created lazily by message 1 and cleared by message 2, so only one progress dialog is tracked
     * at a time.
     */
    private DownloadProgressDialog progressDialog;
    private File downloadFile;
    /**
     * volatile, so a write from the dialog's cancel listener is visible to any other thread that
     * reads it.
     */
    private volatile boolean downloadCancelled;
    
    public DratetoWebView(Context context) {
        this(context, null);
    }

    public DratetoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        configureSettings();
        this.context = context;
        // The command client is built with this view so it can reach it; the chrome client below
        // passes itself to handleCreateWindow so popup windows reuse it.
        setWebViewClient(new UrlCommandClient(this));

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                return handleCreateWindow(this, view, isDialog, isUserGesture, resultMsg);
            }
        });
    }


    /**
     * 移除所有 cookie
     * @param context Activity 變數
     */
    private void removeAllCookies2(Context context) {
        // A null callback means the removal result is not awaited; flush then writes the cookie
        // store to persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * 當 Message() 事件發生時
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1: arg2 holds the progress value. The first such message builds and
                // shows the dialog, and later ones only update it.
                case 1:
                    int downloadedSize = msg.arg2;
                    if(progressDialog == null) {
                        progressDialog = new DownloadProgressDialog(context);
                        // Cancelling marks both the dialog and this view, so download code can
                        // stop by checking downloadCancelled.
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                progressDialog.setCancelled(true);
                                downloadCancelled = true;
                            }
                        });
                        if(downloadFile != null) {
                            progressDialog.setFileName(downloadFile.getName());
                        }
                        // show() must come before setDownloadedSize, because the dialog creates
                        // its handler in onCreate, which runs during the first show.
                        progressDialog.show();
                    }
                    progressDialog.setDownloadedSize(downloadedSize);
                    break;
                // Message 2 closes and drops the dialog, so the next message 1 starts a new one.
                case 2:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                // Message 3: obj is the text of a one-button notice.
                case 3:
                    String message = (String) msg.obj;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("通知");
                    builder.setMessage(message);
                    builder.setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    break;
                // Message 4: obj is the File to open. A null file or an open failure becomes a
                // message 3 notice on this same handler.
                case 4:
                    File file = (File) msg.obj;

                    if (file != null) {
                        try {
                            PrefStore.openFile(context, file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendMessage(obtainMessage(3, e.getMessage()));
                        }
                    } else {
                        sendMessage(obtainMessage(3, "無檔案可開啟!"));
                    }
                    break;
                // Message 5 builds the same notice as message 3; showUrlData posts it when its
                // arguments cannot be handled.
                case 5:
                    String redirectMsg = (String) msg.obj;

                    AlertDialog.Builder builder01 = new AlertDialog.Builder(context);
                    builder01.setTitle("通知");
                    builder01.setMessage(redirectMsg);
                    builder01.setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder01.show();
                    break;
            }
        }
    };

    /**
     * 清除網頁資訊
     * 複寫清除 Web 資訊
     */
    @Override
    public void destroy() {
        // Cache, history and the shared cookie store are cleared before the platform destroy, so
        // nothing from this session remains.
        clearCache(true);
        clearHistory();
        removeAllCookies2(context);
        super.destroy();
    }

    /**
     * Gets the custom download file types, separated by commas
     * 
     * @return - the custom download file type
     */
    public String getCustomDownloadFileType() {
        // Empty here, so handleUrl skips the custom-type branch; an override can return a list
        // such as ".xls,.doc" to send matching URLs out.
        return "";
    }

    /**
     * Gets touch stock from web view
     * 
     * @return - the touch stock from web view
     */
    public DratetoWebViewExt.WebViewListener getTouchStockFromWebView() {
        // Returns null, and setTouchStockFromWebView stores nothing, so no listener is ever held
        // here.
        return null;
    }

    /**
     * 取得 tpCommandAction
     * @return tpCommandAction
     */
    public ServiceCallback getTpCommandAction() {
        return this.tpCommandAction;
    }

    /**
     * Handle url boolean.
     * 
     * @param url the url
     * @return - the boolean
     */
    public boolean handleUrl(String url) {
        // Returns true when the URL was acted on here and false otherwise. The branches are
        // checked in order, and only the first match applies.
        DebugLog.log("DratetoWebView::commonUrlAction() == " + url);

        if (url.startsWith("market://")) {
            openExternalUrl(url);
            return true;
        } else if (url.startsWith("intent://")) {
            try {
                // The Intent is limited to browsable activities, and its component and selector
                // are cleared. It starts if some activity resolves it; otherwise the raw URL is
                // sent as ACTION_VIEW.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    PackageManager packageManager = getContext().getPackageManager();

                    if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        getContext().startActivity(intent);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(i);
                    }

                    return true;
                }
            } catch (URISyntaxException e) {
                // On a parse or launch failure the exception is logged and control falls through
                // to return false.
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (url.contains(".apk") || url.contains(".pdf")) {
            openExternalUrl(url);
            return true;
        } else if (!TextUtils.isEmpty(getCustomDownloadFileType())) {
            String[] types = getCustomDownloadFileType().split(",");

            for (String type : types) {
                if (url.contains(type)) {
                    openExternalUrl(url);

                    return true;
                }
            }
        } else {
            if (url.contains("$SO(")) {
                // The text between the first "(" and the last ")" is split on commas, e.g.
                // "...$SO(A,B,1)" forwards ["A","B","1"] as a StockOrder.
                String cmd = url.substring(url.indexOf("(") + 1, url.lastIndexOf(")"));
                String[] args = cmd.split(",");
                forwardCommand(ForwardId.StockOrder, args);
                return true;
            } else if (url.contains("STOCK(")) {
                // Takes everything after the last "(" and removes every ")", so "...STOCK(X1)"
                // yields X1; an empty id is not forwarded, but the URL still counts as handled.
                String stockId = url.substring(url.lastIndexOf("(") + 1).replace(")", "");
                if(!TextUtils.isEmpty(stockId)) {
                    forwardCommand(ForwardId.StockQuotation, stockId);
                }
                return true;
            } else if(url.contains("$URL")) {
                // $URL is matched without a parenthesis, and the split fields go to showUrlData,
                // which reads at least four of them.
                String cmd = url.substring(url.indexOf("(") + 1, url.lastIndexOf(")"));
                String[] args = cmd.split(",");
                showUrlData(args);
                return true;
            }else if(url.contains("$GO(")) {
                String cmd = url.substring(url.indexOf("(") + 1, url.lastIndexOf(")"));
                String[] args = cmd.split(",");
                forwardCommand(ForwardId.SubBrokerageOrder, args);
                return true;
            } 
        }

        return false;
    }

    public void openFile(String fileName) {
        PhoneDialer.open((Activity) context, fileName);
    }

    public void forwardCommand(ForwardId forwardId, Object object) {
        // With no callback the command is dropped, yet handleUrl still reports the URL as handled.
        if(tpCommandAction != null) {
            tpCommandAction.onForward(forwardId, object);    
        }
    }

    /**
     * Handle create window boolean.
     * 
     * @param chromeClient the chrome client
     * @param view the view
     * @param isDialog the is dialog
     * @param isUserGesture the is user gesture
     * @param resultMsg the result msg
     * @return - the boolean
     */
    public boolean handleCreateWindow(WebChromeClient chromeClient, WebView view, boolean isDialog,
        boolean isUserGesture, Message resultMsg) {

        // Builds a plain WebView for the popup and gives it the same chrome client, so nested
        // popups also come back here. It is handed to the requester through the WebViewTransport
        // in resultMsg; sending the message completes the request, and true reports that a window
        // was created.
        WebView newWebView = new WebView(view.getContext());
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.setWebChromeClient(chromeClient);
        newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return true;
    }

    /**
     * Open external url.
     * 
     * @param urlStr the url str
     */
    public void openExternalUrl(String urlStr) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        // NEW_TASK lets the start succeed even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * onPause() 事件
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * onResume() 事件
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clear all cookies.
     * 
     * @param context the context
     */
    public void clearAllCookies(Context context) {
        // A null URL takes the clear-everything path of clearCookie.
        clearCookie(context, null);
    }

    /**
     * 清除指定網址的 cookie，未指定網址時清除全部
     * 
     * @param context Activity 變數
     * @param targetUrl to url
     */
    public void clearCookie(Context context, String targetUrl) {

        // A null or empty URL removes every cookie; otherwise only cookies visible to getCookie
        // for that URL are reset.
        if (TextUtils.isEmpty(targetUrl)) {
            removeAllCookies2(context);
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            CookieSyncManager.createInstance(context);

            if (!TextUtils.isEmpty(cookieManager.getCookie(targetUrl))) {
                // Each "name=value" pair is cut to its name and rewritten with an empty value and
                // a past expiry, which removes it; "a=1; b=2" resets a and b.
                for (String cookie : cookieManager.getCookie(targetUrl).split(";")) {
                    cookieManager.setCookie(targetUrl, cookie.split("=")[0].trim() + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                }
                CookieManager.getInstance().flush();
            }
        }
    }

    /**
     * Configure WebView settings
     * 
     * 設定 WebView Settings
     */
    public void configureSettings() {
        setFocusableInTouchMode(true);
        requestFocus(View.FOCUS_DOWN);        
        getSettings().setSupportZoom(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE every load goes to the network; the cache and history are also
        // cleared at the end of this method.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);        
        getSettings().setDomStorageEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Two broker codes get single-window mode, so pages that open windows are not routed
        // through onCreateWindow; every other code allows multiple windows and uses
        // handleCreateWindow.
        if(ACCInfo.getInstance().getBrokerCode().equals("MEGA") || ACCInfo.getInstance().getBrokerCode().equals("KGI")){
            getSettings().setSupportMultipleWindows(false);    
        }else{
            getSettings().setSupportMultipleWindows(true);
        }
        
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Text zoom is pinned at 100 so the system font size does not rescale pages.
        getSettings().setTextZoom(100);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        getSettings().setAllowFileAccess(true);
        
        clearCache(true);
        clearHistory();
    }

    public void setTouchStockFromWebView(DratetoWebViewExt.WebViewListener touchStockFromWebView) {
    }

    /**
     * 設定MitakeWebview執行方式
     * 
     * @param tpCommandAction 引數
     */
    public void setTpCommandAction(ServiceCallback tpCommandAction) {
        this.tpCommandAction = tpCommandAction;
    }

    /**
     * Sets webview client.
     * 
     * @param client the client
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        // Stores the client before passing it on, so webViewClient holds whatever was installed
        // last through this method.
        webViewClient = client;
        super.setWebViewClient(client);
    }

    /**
     * Fields are [0] redirect flag ("N" means no redirect), [1] display mode, [2] client header
     * and [3] URL. Any exception, such as too few fields or a non-numeric mode, is posted as
     * message 5.
     */
    public void showUrlData(String[] arrayOfArgs) {
        try {
            // N :不需要redirect
            boolean needRedirect = !arrayOfArgs[0].equals("N");
            String displayMode = arrayOfArgs[1];
            String linkClient = arrayOfArgs[2];
            String linkUrl = arrayOfArgs[3];
            DebugLog.log("DratetoWebView::ShowURLData() mode == " + displayMode);
            DebugLog.log("DratetoWebView::ShowURLData() header == " + linkClient);
            DebugLog.log("DratetoWebView::ShowURLData() url == " + linkUrl);
            int mode = Integer.parseInt(PrefStore.toNumberString(displayMode));
            // Mode 0 opens linkUrl externally; mode 1 does the same and then calls refresh. Modes
            // 2 and 3 either give the whole array to setSymbols or load linkUrl in this view, and
            // any other mode does nothing.
            switch (mode) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                context.startActivity(intent);
                break;
            case 1:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                context.startActivity(i);
                if (tpCommandAction != null) {
                    tpCommandAction.refresh();
                }
                break;
            case 2:
                if (needRedirect) {
                    if (tpCommandAction != null) {
                        tpCommandAction.setSymbols(arrayOfArgs);
                    }
                } else {
                    loadUrl(linkUrl);
                }
                break;
            case 3:
                if (needRedirect) {
                    if (tpCommandAction != null) {
                        tpCommandAction.setSymbols(arrayOfArgs);
                    }
                } else {
                    loadUrl(linkUrl);
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageHandler.sendMessage(messageHandler
                .obtainMessage(5, ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
        }
    }
}
