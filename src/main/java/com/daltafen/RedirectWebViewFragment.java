/*
 * A web view fragment whose web view comes from the createWebView override: an anonymous
 * TradeWebView that supplies channel and extra data and decides how page-requested URLs open.
 * showUrlData takes a popup flag, a mode, a header and a URL. Mode 0 asks before launching a
 * browser and mode 1 launches it at once. Modes 2 and 3 either pass the array to tpCommandAction
 * or load the URL in place. Parse or dispatch failures are caught and reported through
 * messageHandler as message 5.
 */
package com.daltafen;

import app.util.PrefStore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.util.DebugLog;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.trade.view.BaseWebViewFragment;
import com.drateto.trade.view.TradeWebView;
import com.drateto.variable.object.CommonInfo;

public class RedirectWebViewFragment extends BaseWebViewFragment {

    @Override
    protected DratetoWebViewExt createWebView() {
        return new TradeWebView(this, true) {

            @Override
            public String getChannel() {
                return RedirectWebViewFragment.this.channelCode;
            }

            @Override
            public String getExtra() {
                // This is an empty string unless includeExtra is set. Then it is the user group's
                // multi-id JSON.
                String extra = "";
                if (RedirectWebViewFragment.this.includeExtra)
                    extra = UserGroup.getInstance().toMultiIdJson().toString();
                return extra;
            }

            private static void dismissDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            // The dialog arguments are not used. AlertDialog buttons dismiss the dialog themselves
            // after the click.
            private void openInBrowser(String url, DialogInterface dialog, int which) {
                Intent viewIntent = new
                        Intent("android.intent.action.VIEW",
                        Uri.parse(url));
                context2.startActivity(viewIntent);
            }

            @Override
            public void showUrlData(String[] info) {
                try {
                    // Any value other than exactly "N" counts as a popup, including "n", an empty
                    // string or "Y".
                    boolean bPopupWindow = !info[0].equals("N");

                    DebugLog.log("DratetoWebView::ShowURLData() mode == " + info[1]);
                    DebugLog.log("DratetoWebView::ShowURLData() header == " + info[2]);
                    DebugLog.log("DratetoWebView::ShowURLData() url == " + info[3]);

                    String imodString = info[1];
                    // The mode text goes through PrefStore.normalize before parsing. For example,
                    // {"N","3","h",url} gives mode 3 with no popup and loads url in place. Text
                    // that does not parse as a number throws NumberFormatException and is reported
                    // below.
                    int mode = Integer.parseInt(PrefStore.normalize(imodString));
                    String header = info[2];
                    String url = info[3];

                    // Modes outside 0 to 3 fall to default and do nothing.
                    switch (mode) {
                        case 0:

                            // The title and message come from ACCInfo's message table, falling
                            // back to the built-in text. Only the positive button opens the
                            // browser.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context2);
                            builder.setTitle(ACCInfo.getMessageOrDefault("CSCDratetoChannelDialogMessageTitle", "貼心提醒"));
                            builder.setMessage(ACCInfo.getMessageOrDefault("CSCDratetoChannelDialogMessage", "您即將開啟手機瀏覽器前往康和證券/期貨網站"));
                            builder.setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which));
                            builder.setPositiveButton("確定", (dialog, which) -> openInBrowser(url, dialog, which));
                            builder.show();
                            break;

                        case 1:
                            // Opens the URL in an external app at once, then refreshes
                            // tpCommandAction if there is one.
                            Intent viewIntent = new Intent("android.intent.action.VIEW",
                                    Uri.parse(url));
                            context2.startActivity(viewIntent);

                            if (tpCommandAction != null) {
                                tpCommandAction.refresh();
                            }
                            break;

                        case 2:
                            // Modes 2 and 3 behave the same. With the popup flag set and
                            // tpCommandAction null, nothing happens.
                            if (bPopupWindow) {
                                // 打開彈出式視窗
                                if (tpCommandAction != null) {
                                    tpCommandAction.setSymbols(info);
                                }

                            } else {
                                // go to
                                loadUrl(url);
                            }
                            break;

                        case 3:
                            if (bPopupWindow) {
                                // 打開彈出式視窗
                                if (tpCommandAction != null) {
                                    tpCommandAction.setSymbols(info);
                                }

                            } else {
                                loadUrl(url);
                            }
                            break;

                        default:
                            // do nothing
                            break;
                    }
                } catch (Exception exception) {
                    // Any exception, including a failed startActivity, ends here. The handler gets
                    // a message with what 5 and the ERROR_REDIRECT_WEBPAGE text as its object.
                    exception.printStackTrace();
                    Handler handler = messageHandler;
                    ACCInfo.getInstance();
                    handler.sendMessage(handler.obtainMessage(5, ACCInfo.getMessage("ERROR_REDIRECT_WEBPAGE")));
                }
            }

            @Override
            public Object getPrevious() {
                return null;
            }

            @Override
            protected WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
                // With showVolume off this returns null without calling the interceptor or the
                // parent. With it on, the interceptor's response wins and the parent is the
                // fallback.
                if (CommonInfo.showVolume) {
                    requestInterceptor.setWebView(RedirectWebViewFragment.this.webView);
                    WebResourceResponse response = requestInterceptor
                            .intercept(view, request);
                    if (response != null) {
                        return response;
                    } else {
                        return super.interceptRequest(view, request);
                    }
                } else {
                    return null;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
