/*
 * Turns link clicks inside a WebView into app actions. Phone links open the dialer, local file
 * links that carry a "$NAME(params)" command are parsed and dispatched, and any other link goes to
 * the plugin action handler. Results reach the host screen through WebActionListener, which must
 * be set with setListener before a page fires $URL, $STOCK or a failing query. Dialog and toast
 * texts are read from the Properties given to the constructor, and failed stock queries end with
 * function.onStop2().
 */
package com.drateto.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.telegram.QueryBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

public class UrlWebViewClient extends WebViewClient {
    /**
     * Command names a page may call. Only $URL, $UPPAGE, $STOCK and $INFO have handling; the
     * others parse as valid but do nothing, and the click is still consumed.
     */
    private enum StrList {
        $SO, $SY, $FO, $GO, $EO, $STOCK, $UPPAGE, $INFO, $URL
    }

    /**
     * Callbacks to the host screen. getErrorMessage turns a negative code from sendStockQuery into
     * toast text.
     */
    public interface WebActionListener {
        void onUrlCommand(String[] param, String title);
        void onStockSelected(STKItem item);
        void onAction(String function, Bundle args);
        public String getErrorMessage(int errorId);
    }

    Activity activity;
    private String baseUrl;
    private float scale = 1;
    private IFunction function;
    private WebActionListener listener;
    private Properties properties;

    public UrlWebViewClient(Activity act, IFunction function, Properties properties) {
        activity = act;
        baseUrl = "file://" + activity.getFilesDir().getPath() + "/";
        this.function = function;
        this.properties = properties;
    }

    public void setListener(WebActionListener listener) {
        this.listener = listener;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Forces a redraw once loading ends; the null check guards the callback.
     */
    public void onPageFinished(WebView view, String url) {
        if (view != null)
            view.invalidate();
    }

    /**
     * Calls the framework first, then stores the new zoom so scale follows what the user pinched
     * to.
     */
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        this.scale = newScale;
    }

    /**
     * Returns true when the link was handled here, so the WebView does not load it; false lets the
     * WebView load it itself.
     */
    @SuppressWarnings("deprecation")
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        boolean ret = false;

        // Only a leading "tel:" counts; the number after it is trimmed and put into a dial intent,
        // not a direct call.
        if (url.indexOf("tel:") == 0) {
            String phoneNum = url.substring(url.indexOf("tel:") + 4).trim();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));

            activity.startActivity(intent);
            return true;
        }

        if (url.indexOf("file://") == 0) {
            return handleFunctionUrl(url.substring(url.indexOf("/files/") + 7).replace(baseUrl, ""), view);
        } else {
            try {
                // A missing handler or any exception leaves ret false, so the WebView loads the
                // URL normally.
                ret = PluginRegistry.actionHandler.openUrl(url);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Uses the older NetworkInfo API; with no active network it reports false, which counts as a
     * metered link.
     */
    private boolean isOnWifi() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && ConnectivityManager.TYPE_WIFI == activeNetInfo.getType();
    }

    // Runs a "$NAME(param,...)" command from a local page; returns false if the text is not a command
    @SuppressWarnings("deprecation")
	private boolean handleFunctionUrl(String functionName, final WebView view) {
        // Text not starting with '$' is not a command and returns false.
        if (functionName.length() > 0 && functionName.charAt(0) == '$') {
            int sFuncEndIndex = functionName.indexOf("(");
            int sFuncLastIndex = functionName.lastIndexOf(")");
            // Needs a "(" and a later ")". The last ")" is used, so parentheses inside the
            // parameters survive.
            if (sFuncEndIndex < 0 || sFuncLastIndex < sFuncEndIndex)
                return false;
            String strFuncNmae = functionName.substring(0, sFuncEndIndex);

            String strParam = functionName.substring(sFuncEndIndex + 1, sFuncLastIndex);
            // "$INFO(Title,Hello)" gives params ["Title","Hello"]. The limit of 50 caps the
            // pieces, and empty trailing fields are kept.
            String params[] = strParam.split(",", 50);

            StrList command;
            try {
                // valueOf is exact and case-sensitive, so "$url(...)" is rejected and returns
                // false.
                command = StrList.valueOf(strFuncNmae);
            } catch (IllegalArgumentException e) {
                return false;
            }
            switch (command) {
                case $URL:
                    String urlTitle = null;
                    try {
                        // The third parameter is the URL-encoded title. Layout: flag, ?, title,
                        // address.
                        urlTitle = URLDecoder.decode(params[2], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (null == urlTitle)
                        urlTitle = "";
                    // "Y" (any case) opens a web page. Any other flag passes the raw params and
                    // decoded title to onUrlCommand.
                    if (true == params[0].equalsIgnoreCase("Y")) { // openBrowser
                        boolean isFree = false;
                        String urlForm = params[3];
                        String webUrl = urlForm;

                        /** 判斷Dialog是否顯示 */
                        if(urlForm.length() > 5 && urlForm.indexOf("free;") > -1){
                            webUrl = urlForm.substring(urlForm.indexOf("free;") + 5);
                            isFree = true;
                        }

                        /** 1.不免費、2.有載波設定、3.非Wi-Fi連線時，提示收費訊息 */
                        if (!isFree && CarrierSession.getCarrierType() != 0 && !isOnWifi()) {
                            // This branch runs only when the address is not free, so params[3]
                            // equals webUrl here.
                            final String[] args = {params[3], urlTitle};

                            Dialog dialog = DialogHelper.createConfirmDialog(this.activity
                                    , android.R.drawable.ic_dialog_alert
                                    , properties.getProperty("MSG_NOTIFICATION")
                                    , properties.getProperty("TO_SAY_CHARGE")
                                    , properties.getProperty("OK")
                                    , new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle b = new Bundle();
                                    b.putString("webviewtitle", args[1]);
                                    b.putString("webviewrul", args[0]);
                                    listener.onAction("ShowWebUrl", b);
                                }
                            }
                                    , properties.getProperty("CANCEL")
                                    , new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true);
                            dialog.show();
                        } else {
                            // 打開外部頁面
                            if (null != PluginRegistry.actionHandler && PluginRegistry.actionHandler.useExternalBrowser(this.activity)) {
                                // When the plugin prefers an external browser, the page opens
                                // through an ACTION_VIEW intent; otherwise it is shown in-app.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
                            } else {
                                final String[] args = {webUrl, urlTitle};
                                Bundle b = new Bundle();
                                b.putString("webviewtitle", args[1]);
                                b.putString("webviewrul", args[0]);
                                // Marks this in-app request; the charge-dialog path above sends
                                // the same keys without this flag.
                                b.putBoolean("webviewonlyrul", true);
                                listener.onAction("ShowWebUrl", b);
                            }
                        }
                    } else {
                        listener.onUrlCommand(params, urlTitle);
                    }
                    break;
                case $UPPAGE:
                    // Steps back in the WebView's own history; on the first page nothing happens.
                    if (view.canGoBack()) view.goBack();
                    break;
                case $STOCK:
                    // The exchange type and default query both come from the stock code in
                    // params[0]. The int result reports only whether sending started.
                    int result = PublishTelegram.getInstance().sendStockQuery(
                            PublishTelegram.getInstance().getExchangeServiceType(params[0], true)
                            , QueryBuilder.getInstance().buildDefaultStockQuery(params[0])
                            , new Listener() {

                        @Override
                        public void onMessage(TelegramResponse response) {
                            // Both the result and error codes must be 0. The parsed list's first
                            // item goes to onStockSelected, or null when the parser gives no list.
                            if (0 == response.resultCode && 0 == response.errorCode) {
                                ArrayList<STKItem> items = ParserTelegram.parse(ParserTelegram.ParserType.QUERY
                                        , AppConfigHelper.copyAll(response.rawData)).items;
                                STKItem item = (null == items ? null : items.get(0));
                                listener.onStockSelected(item);
                            } else {
                                ToastUtil.showToast(activity, response.message);
                                // Each failure path, here, on disconnect and on a negative send
                                // result, shows a toast and then calls onStop2.
                                function.onStop2();
                            }
                        }

                        @Override
                        public void onDisconnect() {
                            ToastUtil.showToast(activity, properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                            function.onStop2();
                        }
                    });

                    // A negative code means the query never went out, so no callback will follow
                    // and the failure is handled here.
                    if (result < 0) {
                        ToastUtil.showToast(activity, listener.getErrorMessage(result));
                        function.onStop2();
                    }
                    break;
                case $INFO:
                    Bundle b = new Bundle();
                    // params[0] and params[1] are used as given, with no URL decoding unlike the
                    // $URL title.
                    b.putString("title", params[0]);
                    b.putString("message", params[1]);
                    DialogHelper.createMessageDialog(activity, b, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    break;
            }

            // Any recognised command, handled or not, consumes the click.
            return true ;
        }

        return false;
    }
}
