/*
 * Intercepts navigation in a DratetoWebView and turns special URLs into app actions instead of
 * page loads. shouldOverrideUrlLoading first tries the TPParameters trade and account matches. It
 * then applies the static handleUrl rules: store links, file downloads, and the $SO, STOCK, $URL
 * and $GO commands. Last, it checks the @, $ and tel: prefixes on the path after the app's files
 * directory; anything left loads normally. Actions go to the ServiceCallback the web view supplies
 * and are skipped when it is null. A Handler on the constructing thread's looper turns messages
 * into HTML pages, URL openings, alerts, toasts or notice dialogs.
 */
package com.drateto.securities.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drateto.securities.accounts.AccountWebController;
import com.drateto.securities.model.ForwardId;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.utility.TPParameters;
import com.drateto.widget.DratetoDialog;

import app.ca.ui.CommandCallback;
import app.ca.ui.ServiceCallback;
import app.account.command.CommandRequest;
import app.prefs2.FileStorage;
import app.util.DebugLog;
import app.util.PrefStore;

public class UrlCommandClient extends WebViewClient implements CommandCallback {

    private DratetoWebView webView;
    private Context context;
    /**
     * Files directory with a trailing slash, used to strip the local prefix from file URLs before
     * the prefix checks.
     */
    private String basePath;

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    public UrlCommandClient(DratetoWebView webView) {
        this.context = webView.getContext();
        this.webView = webView;
        basePath = context.getFilesDir().getPath() + "/";
    }

    /**
     * Returns true when the URL was consumed. Checks run in order and match substrings anywhere in
     * the URL, so a ".pdf" or ".apk" in the URL wins over any command.
     */
    public static boolean handleUrl(DratetoWebView webView, String url,
                                    ServiceCallback listener) {

        Context context = webView.getContext();

        if (url.startsWith("market://")) {
            openExternalUrl(context, url);
            return true;
        }

        // Substring test, so a URL with .pdf even in its query string is sent to an external
        // viewer.
        if (url.contains(".apk") || url.contains(".pdf")) {
            openExternalUrl(context, url);
            return true;
        }

        // Custom types are a comma-separated list: ".doc,.xls" splits into two substrings, each
        // tested against the URL.
        if (!TextUtils.isEmpty(webView.getCustomDownloadFileType())) {
            String downloadType = webView.getCustomDownloadFileType();
            String[] fileArr = downloadType.split(",");
            for (String item : fileArr) {
                if (url.contains(item)) {
                    openExternalUrl(context, url);
                    return true;
                }
            }
        }

        {
            // Parameters lie between the first '(' and the last ')': "x$SO(AAA,1)" yields
            // ["AAA","1"].
            if (url.contains("$SO(")) {

                String symbols = url.substring(url.indexOf("(") + 1,
                        url.lastIndexOf(")"));
                String[] params = symbols.split(",");

                dispatchAction(ForwardId.StockOrder, params, listener);
                return true;
            } else if (url.contains("STOCK(")) {
                String symbols = url.substring(url.lastIndexOf("(") + 1)
                        .replace(")", "");
                if (!TextUtils.isEmpty(symbols)) {
                    dispatchAction(ForwardId.StockQuotation, symbols, listener);
                }
                return true;
            } else if (url.contains("$URL")) {

                String paramsStr = url.substring(url.indexOf("(") + 1,
                        url.lastIndexOf(")"));

                String[] params = paramsStr.split(",");

                handleUrlAction(webView, params, listener);
                return true;
            } else if (url.contains("$GO(")) {

                String symbols = url.substring(url.indexOf("(") + 1,
                        url.lastIndexOf(")"));
                String[] params = symbols.split(",");
                dispatchAction(ForwardId.SubBrokerageOrder, params, listener);
                return true;
            }
        }

        return false;
    }

    /**
     * Handles a $URL command. The params are the verify flag ("N" skips it),
     * the url mode, the action and the target url.
     */
    public static void handleUrlAction(DratetoWebView webview, String[] params,
                                       ServiceCallback listener) {
        // Any first value other than "N" turns verification on.
        boolean showVerify = params[0].equals("N") ? false : true;
        Context context = webview.getContext();
        // If the normalised text is not an integer, parseInt throws before the try block and the
        // exception reaches the caller.
        String urlMode = PrefStore.normalizeNumber(params[1]);

        int mode = Integer.parseInt(urlMode);
        String action = params[2];
        String url = params[3];

        try {
            // Mode 0 opens the URL externally. Mode 1 does the same, then asks the listener to
            // refresh. Modes 2 and 3 pass all params to listener.setSymbols when verifying, or
            // load the URL in this web view when not. Any other mode does nothing.
            switch (mode) {
                case 0:
                    Intent intent0 = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    context.startActivity(intent0);
                    break;
                case 1:
                    Intent intent1 = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    context.startActivity(intent1);
                    if(listener != null) {
                        listener.refresh();
                    }
                    break;
                case 2:
                case 3:
                    if (showVerify) {
                        if(null == listener) {
                            return;
                        }
                        listener.setSymbols(params);
                    } else {
                        webview.loadUrl(url);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: the trade and account matches run before handleUrl, so a URL matched by
     * TPParameters is never treated as a download or command.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        DebugLog.log("forward == " + url);

        ServiceCallback cbw = webView.getTpCommandAction();

        if (handleTradeCommand(view, url)) {
            return true;
        }

        if (handleAccountCommand(view, url)) {
            return true;
        }

        if (handleUrl(webView, url, cbw)) {
            return true;
        }

        int baseIndex = url.indexOf(basePath);
        String paths = baseIndex < 0 ? url : url.substring(baseIndex + basePath.length());

        if (paths.startsWith("@")) {
            // The notice and login text keep their marker because they are cut from the full URL
            // at the first '@' or '$'; tel: is stripped from the number.
            String tipString = url.substring(url.indexOf("@"));
            if (cbw != null) {
                cbw.onNotice(tipString);
            }
            return true;
        } else if (paths.startsWith("$")) {
            if (cbw != null) {
                cbw.onLogin(url.substring(url.indexOf("$")));
            }
            return true;
        } else if (paths.startsWith("tel:")) {
            String number = url.substring("tel:".length());
            if (cbw != null) {
                cbw.showError(number);
            }
            return true;
        }

        // Unmatched URLs fall through to the default, which lets the WebView load them.
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The what codes are: 1 renders account HTML, 2 opens an AccountsObject URL by mode, 3 alerts
     * a String, 4 toasts a non-empty String, and 5 shows a notice for a CommandRequest. obj must
     * be the expected type, or the cast throws.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    entrance(msg);
                    break;
                case 2:
                    checkUrlMode(msg);
                    break;
                case 3:
                    final String message = (String) msg.obj;

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setTitle("通知");
                    builder.setMessage(message);
                    builder.setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                    break;
                case 4:
                    String showMessage = (String) msg.obj;

                    if (!TextUtils.isEmpty(showMessage)) {
                        Toast.makeText(context, showMessage, Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
                case 5:
                    CommandRequest request = (CommandRequest) msg.obj;
                    if (request != null) {
                        showNotice(request);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any URL that indexOfScan finds is consumed, even with no callback to run it. The request
     * goes through requestDataAsync with an empty callback.
     */
    private boolean handleAccountCommand(WebView view, String url) {
        TPParameters parameters = TPParameters.getInstance();
        ServiceCallback serviceCallback = webView.getTpCommandAction();

        if (parameters.indexOfScan(url) > -1) {
            if (serviceCallback != null) {
                serviceCallback.requestDataAsync(url, new CommandCallback() {
                });
            }
            return true;
        }

        return false;
    }

    /**
     * Same pattern as handleAccountCommand, for indexOfEdda matches, using requestData.
     */
    private boolean handleTradeCommand(WebView view, String url) {

        TPParameters parameters = TPParameters.getInstance();
        ServiceCallback serviceCallback = webView.getTpCommandAction();
        if (parameters.indexOfEdda(url) > -1) {
            if (serviceCallback != null) {
                serviceCallback.requestData(url, new CommandCallback() {
                });
            }

            return true;
        }

        return false;
    }

    /**
     * Modes "0" and "1" open the URL externally, and "1" then refreshes the callback. Modes "2"
     * and "3" load it in this web view. Other modes are ignored, and a null mode throws on equals.
     */
    private void checkUrlMode(final Message msg) {
        AccountsObject urlObj = (AccountsObject) msg.obj;
        final String urlMode = urlObj.getUrlMode();
        if (urlMode.equals("0") || urlMode.equals("1")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    android.net.Uri.parse(urlObj.getUrl()));
            context.startActivity(intent);
            if (urlMode.equals("1")) {
                ServiceCallback cbw = webView.getTpCommandAction();
                if (cbw != null) {
                    cbw.refresh();
                }
            }
        } else if (urlMode.equals("2") || urlMode.equals("3")) {
            if (null != webView) {
                webView.loadUrl(urlObj.getUrl());
            }
        }
    }

    /**
     * Empty HTML sends the web view to the home page. Otherwise the HTML is rendered with its
     * stylesheet, defaulting to ACCOUNTS.css.
     */
    private void entrance(final Message msg) {
        AccountsObject urlObj = (AccountsObject) msg.obj;
        if (TextUtils.isEmpty(urlObj.getHtml())) {
            webView.forwardCommand(ForwardId.homePage, null);
            return;
        }

        String css = TextUtils.isEmpty(urlObj.getCss()) ? "ACCOUNTS.css"
                : urlObj.getCss();
        String html = urlObj.getHtml();

        loadHtml(webView, html, css);
    }

    /**
     * Inserts the stylesheet file text and content as they are, between "<html>" and
     * "</body></html>". The base URL is the files directory, so relative links resolve to local
     * files and shouldOverrideUrlLoading can strip that prefix.
     */
    private static void loadHtml(final WebView webview, String content,
                                 String css) {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>");
        sb.append(readStyleSheet(webview.getContext(), css));
        sb.append(content);
        sb.append("</body></html>");
        String basePath = webview.getContext().getFilesDir().getPath() + "/";
        webview.loadDataWithBaseURL("file://" + basePath, sb.toString(),
                "text/html", "utf-8", null);

        // The posted invalidate redraws the view after the data load has been queued.
        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.invalidate();
            }
        });
    }

    /**
     * Reads the whole file through FileStorage and decodes it with the platform default charset.
     */
    private static String readStyleSheet(Context context, String cssFile) {
        String stylesheet = TextUtils.isEmpty(cssFile) ? "ACCOUNTS.css"
                : cssFile;
        return new String(FileStorage.readFile(context, stylesheet));
    }

    /**
     * Drops the action without notice when no listener is set.
     */
    private static void dispatchAction(ForwardId forwardId, Object mInfo,
                                       ServiceCallback listener) {
        if (null != listener) {
            listener.onForward(forwardId, mInfo);
        }
    }

    /**
     * The notice text is HTML reduced to plain text. On OK, a "$URL" argument runs handleUrlAction
     * and any other "$" argument goes to onLogin. Anything else becomes an AccountRequest with the
     * broker code and request.result as its message, passed to onAccountChanged.
     */
    private void showNotice(final CommandRequest request) {
        DratetoDialog.Builder msg = new DratetoDialog.Builder(context);
        msg.setTitle(ACCInfo.getInstance().getMessage("MSG_NOTIFICATION"));
        msg.setMessage(Html.fromHtml(request.name).toString());
        msg.setNegativeButton(ACCInfo.getInstance().getMessage("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (request.argument.startsWith("$")) {
                    if (request.argument.startsWith("$URL")) {
                        String paramsStr = request.argument.substring(request.argument.indexOf("(") + 1,
                                request.argument.lastIndexOf(")"));
                        String[] params = paramsStr.split(",");
                        UrlCommandClient.handleUrlAction(webView, params, webView.getTpCommandAction());
                    } else {
                        if (webView.getTpCommandAction() != null) {
                            webView.getTpCommandAction().onLogin(request.argument);
                        }
                    }
                } else {
                    if (webView.getTpCommandAction() != null) {
                        ServiceCallback cbw = webView.getTpCommandAction();
                        AccountWebController.AccountViewCallback.AccountRequest accountRequest = new AccountWebController.AccountViewCallback.AccountRequest(
                                request.argument, "", ACCInfo.getInstance().getBrokerCode());
                        accountRequest.message = request.result;
                        cbw.onAccountChanged(accountRequest);
                    }
                }
            }
        });
        msg.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting the activity from a non-activity context.
     */
    public static void openExternalUrl(Context mContext, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

}
