/*
 * Shows a web page in a fragment through an anonymous TradeWebView whose query string carries
 * device, app and identity fields plus this fragment's channel code. The root view and web view
 * are built only on the first onCreateView and kept in rootView. Later calls reuse them, and only
 * redo the action bar and the cancelable flag. Request interception consults requestInterceptor
 * only while CommonInfo.showVolume is set.
 */
package com.daltafen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.util.DebugLog;

import com.drateto.securities.object.UserGroup;
import com.drateto.trade.view.BaseWebViewFragment;
import com.drateto.trade.view.TradeWebView;
import com.drateto.variable.object.CommonInfo;

public class ChannelWebViewFragment extends BaseWebViewFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar either gets the custom view or is hidden. onDestroyView hides it again
        // whichever branch ran.
        if (this.actionBarEnabled) {
            this.createActionBarView(inflater, container);
        }
        else {
            getActionBar().hide();
        }
        // Inflation, web view creation and the first page load happen once. A view re-created from
        // the back stack gets the same rootView back, with its page already loaded.
        if (this.rootView == null) {

            this.rootView = inflater.inflate(
                    com.daltafen.R.layout.drateto_channel_webview, null);

            ViewGroup content_lLayout = (ViewGroup) this.rootView
                    .findViewById(com.daltafen.R.id.content);

            webView = new TradeWebView(this, true) {

                @Override
                protected String buildHttpParameter() {
                    // The string is stored with setHttpParameter and also returned, so callers and
                    // the web view see the same value. For example, it produces
                    // "?org=...&pid=...&channel=" followed by the channel code. The values are
                    // joined as they are.
                    String URL = "?org=" + org + "&pid=" + pid
                            + "&piddesc=" + pidDesc + "&os="
                            + osVersion + "&hid=" + hid + "&ver="
                            + ver + "&apname=" + apName + "&apver="
                            + this.apVer + "&idno=" + idno
                            + "&channel=" + ChannelWebViewFragment.this.channelCode
                            ;

                    DebugLog.log(URL);
                    this.setHttpParameter(URL);
                    return URL;
                }

                @Override
                protected WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
                    // With showVolume off this returns null without calling the interceptor or the
                    // parent. With it on, a non-null interceptor response wins and the parent's
                    // interceptRequest is the fallback.
                    if (CommonInfo.showVolume) {
                        // The interceptor is pointed at this fragment's web view before every
                        // intercept call.
                        requestInterceptor.setWebView(ChannelWebViewFragment.this.webView);
                        WebResourceResponse response = requestInterceptor.intercept(view, request);
                        if (response != null) {
                            return response;
                        } else {
                            return super.interceptRequest(view, request);
                        }
                    } else {
                        return null;
                    }
                }

                @Override
                public String getChannel() {
                    return ChannelWebViewFragment.this.channelCode;
                }

                @Override
                public String getExtra() {
                    String extra = "";
                    // This is an empty string unless includeExtra is set. Then it is the user
                    // group's multi-id JSON.
                    if (ChannelWebViewFragment.this.includeExtra)
                        extra = UserGroup.getInstance().toMultiIdJson().toString();
                    return extra;
                }

                @Override
                public Object getPrevious() {
                    return null;
                }
            };

            // The Features value from config reaches the web view only when it is non-empty. A
            // missing key yields the default empty string and is skipped.
            String wvprops = config.getString("Features", "");

            if (!TextUtils.isEmpty(wvprops)) {
                webView.setWvprops(wvprops);
            }

            // The web view is configured before the start page is requested. It is then added to
            // the content layout, filling it with weight 1.
            configureWebView();
            webView.loadStartPage(true);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            param.weight = (float) 1.0;
            content_lLayout.addView(webView, param);
        }
        // This runs on every onCreateView, including when the cached rootView is reused.
        function.setCancelable(false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActionBar().hide();
    }
}
