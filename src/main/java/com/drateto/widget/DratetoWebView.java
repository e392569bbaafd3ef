/*
 * Configures a WebView at construction and routes the URLs it is given. handleUrl tests a URL
 * against markers in a fixed order. Depending on the match, it starts an external activity, opens
 * the dialer, forwards data to WebViewCallback, or passes a "$URL(...)" command list to
 * dispatchCommand. dispatchCommand opens the link outside the app, in this view, or through the
 * callback. Launch failures inside dispatchCommand appear as alert dialogs posted through handler,
 * and destroy wipes cache, history and all cookies before teardown.
 */
package com.drateto.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.dialog.DialogHelper;
import com.drateto.function.R;

public class DratetoWebView extends WebView {

    /**
     * Tells the host what to open in onForwardAccounts. Of these values, handleUrl itself only
     * sends StockOrder and StockQuotation.
     */
    public enum ForwardAccountsFunctionId {
        // 現股下單
        StockOrder,
        // 現股當沖
        StockDayTradeOrder,
        // 現股當沖(帶快捷報價價格)
        StockDayTradeDefaultPriceOrder,
        FuturesOptionsOrder,
        SubBrokerageOrder,
        // 海外期貨下單
        OverseasFuturesOrder,
        // 海外選擇權下單
        OverseasOptionsOrder,
        // 券商主選單
        MainMenu,
        RtDiagram,
        // 快捷報價
        StockQuotation,
        // 交易帳號設定
        account,
        // 帶交易帳號設定中的返回
        back,
        // 帶 WebView 頁面的歷史返回
        historyBack
    }

    /**
     * Message codes for handler. Both build the same alert, and only PUSH_PERIOD is posted by the
     * code here.
     */
    private interface HANDLER_TYPE {
        int QUERY_PERIOD = 0x01;
        int PUSH_PERIOD = 0x02;
    }

    private Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     * message.obj must be a String, and the dialog is built on the view's context, so that context
     * has to be able to show an AlertDialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_TYPE.QUERY_PERIOD:
                    String msg = (String) message.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("通知");
                    builder.setMessage(msg);
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
                case HANDLER_TYPE.PUSH_PERIOD:
                    String msg2 = (String) message.obj;
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                    builder2.setTitle("通知");
                    builder2.setMessage(msg2);
                    builder2.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.show();
                default:
                    break;
            }
        }
    };
    private WebViewCallback webViewCallback;

    /**
     * Static check for links that should leave the app. A url containing any entry of the
     * url_linkout array opens in an external viewer and returns true. "$URL(" commands are
     * excluded first so that they still reach dispatchCommand. If the lookup or the launch throws,
     * a dialog names the url and the method returns false.
     */
    public static boolean handleExternalLink(Context context, String url) {
        if (url.contains("$URL(")) {
            return false;
        }

        String[] urls = null;
        try {
            urls = context.getResources().getStringArray(R.array.url_linkout);
            for (String str : urls) {
                if (url.contains(str)) {
                    context.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(url)));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogHelper.createMessageDialog(context, "無法執行網頁連結功能：" + url).show();
        }
        return false;
    }

    private void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    private String cleanPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        phone = phone.trim();
        int len = phone.length();
        StringBuilder verified = new StringBuilder();
        for (int i = 0; i < len; i++) {
            char c = phone.charAt(i);
            // Drops every char whose code is 235 or 32, after trimming. dialNumber passes the
            // whole URL, so "tel:02 1234" becomes "tel:021234". Null or empty input returns "".
            if (((int) c) == 235 ||
                    ((int) c) == 32) {
                continue;
            }
            verified.append(c);
        }
        phone = verified.toString();
        return phone;
    }

    private String trimLeadingSpaces(String trimThis) {
        if (TextUtils.isEmpty(trimThis)) {
            return trimThis;
        }
        int spaceCount = 0;
        char spaceChar = ' ';
        // Counts the leading ' ' chars and cuts them off, then trim removes any whitespace left at
        // either end, so " 2 " becomes "2".
        for (spaceCount = 0; trimThis.charAt(spaceCount) == spaceChar; spaceCount++) {
        }
        if (spaceCount > 0) {
            trimThis = trimThis.substring(spaceCount);
        }
        return trimThis.trim();
    }

    public void dispatchCommand(String[] commandArray) {
        // Expects at least four elements: a flag, a numeric mode, a function id and a URL. isN is
        // true when the flag is anything other than "N". Only the mode is trimmed, so a flag of "
        // N" counts as not "N".
        boolean isN = !(commandArray[0].equals("N"));
        // This parse runs outside the try, so a non-numeric mode throws NumberFormatException to
        // the caller instead of showing the dialog.
        int dspUrlBy = Integer.parseInt(trimLeadingSpaces(commandArray[1]));
        String functionId = commandArray[2];
        String url = commandArray[3];
        String param = url;
        try {
            Intent intent;
            // Mode 0 opens the URL externally, and mode 1 does the same and then notifies the
            // callback. Modes 2 and 3 behave alike: they hand the page to openPage unless the flag
            // is "N", in which case it loads here. Any other mode does nothing. Example: "$URL(N,
            // 2,F1,page.html)" splits into N, " 2", F1 and page.html, so page.html loads in this
            // view.
            switch (dspUrlBy) {
                case 0:
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    context.startActivity(intent);
                    break;
                case 1:
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    context.startActivity(intent);
                    if (webViewCallback != null) {
                        webViewCallback.onExternalOpened();
                    }
                    break;
                case 2:
                    if (isN) {
                        if (webViewCallback != null) {
                            webViewCallback.openPage(functionId, param);
                        }
                    } else {
                        loadUrl(url);
                    }
                    break;
                case 3:
                    if (isN) {
                        if (webViewCallback != null) {
                            webViewCallback.openPage(functionId, param);
                        }
                    } else {
                        loadUrl(url);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(HANDLER_TYPE.PUSH_PERIOD, "無法開啟網頁!"));
        }
    }

    public boolean handleUrl(String url) {
        if (url.startsWith("market://")) {
            openExternalUrl(url);
            return true;
        } else if (url.startsWith("tel:")) {
            dialNumber(url);
            return false;
        } else if (!TextUtils.isEmpty(getCustomDownloadFileType())) {
            String[] types = getCustomDownloadFileType().split(",");
            for (String type : types) {
                if (url.contains(type)) {
                    openExternalUrl(url);
                    return true;
                }
            }
            return false;
        } else if (url.contains("$SO")) {
            // Takes the text between the first "(" and the last ")" and splits it on commas, so
            // "$SO(2330,B)" forwards the array ["2330", "B"] as the StockOrder model.
            String params = url.substring(url.indexOf("(") + 1, url.lastIndexOf(")"));
            String[] dataArray = params.split(",");
            forwardToAccounts(ForwardAccountsFunctionId.StockOrder, dataArray);
            return true;
        } else if (url.contains("STOCK(")) {
            // Takes everything after the last "(" and removes every ")", so "STOCK(2330)" forwards
            // the String "2330". An empty code forwards nothing, but the URL is still reported as
            // handled.
            String param = url.substring(url.lastIndexOf("(") + 1).replace(")", "");
            if (!TextUtils.isEmpty(param)) {
                forwardToAccounts(ForwardAccountsFunctionId.StockQuotation, param);
            }
            return true;
        } else if (url.contains("$URL")) {
            String command =  url.substring(url.indexOf("(") + 1, url.lastIndexOf(")"));
            String[] cmds = command.split(",");
            dispatchCommand(cmds);
            return true;
        } else if (url.contains(".apk") || url.contains(".pdf")) {
            openExternalUrl(url);
            return true;
        }
        return false;
    }

    protected void dialNumber(final String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(cleanPhoneNumber(phone)));
        context.startActivity(intent);
    }

    @Override
    public void destroy() {
        clearCache(true);
        clearHistory();
        clearCookies(context);
        super.destroy();
    }

    public void forwardToAccounts(ForwardAccountsFunctionId id, Object model) {
        if (webViewCallback != null) {
            webViewCallback.onForwardAccounts(id, model);
        }
    }

    protected void openExternalUrl(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public String getCustomDownloadFileType() {
        // Returning "" skips the custom-type branch of handleUrl. An override can return a
        // comma-separated list such as ".zip,.doc", whose entries are matched as substrings.
        return "";
    }

    public void initSettings() {
        setFocusableInTouchMode(true);
        requestFocus(View.FOCUS_DOWN);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setTextZoom(100);
        if (context instanceof FinanceAnalysisPage) {
            FinanceAnalysisPage page = (FinanceAnalysisPage) context;
            page.attachWebView(this);
        } else {
            // file:// 的 url 不開放存取其他本機檔案及跨來源存取
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setAllowFileAccessFromFileURLs(false);
        }
        getSettings().setAllowFileAccess(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // 讓 webview 第三方 cookie 可用
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        clearCache(true);
        clearHistory();
    }

    /**
     * A lighter setup: zoom is disabled while the built-in zoom controls stay set, and JavaScript
     * is on. Cache, file access and cookie settings are left unchanged.
     */
    public void initSimpleSettings() {
        setFocusableInTouchMode(true);
        requestFocus(View.FOCUS_DOWN);
        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollChangedCallback(final ScrollChangedCallback listener) {
    }

    public void setDratetoWebViewCallback(WebViewCallback webViewCallback) {
        this.webViewCallback = webViewCallback;
    }

    public DratetoWebView(final Context context) {
        super(context);
        this.context = context;
        initSettings();
    }

    public DratetoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings();
    }

    public interface ScrollChangedCallback {
    }

    /**
     * Every call into this interface is guarded by a null check, so without a callback the
     * forward, openPage and external-notice paths do nothing.
     */
    public interface WebViewCallback {
        void openPage(String functionId, String param);
        void onExternalOpened();
        void onForwardAccounts(ForwardAccountsFunctionId id, Object model);
    }
}
