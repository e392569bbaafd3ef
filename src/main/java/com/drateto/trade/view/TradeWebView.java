/*
 * Base web view for trade pages: it answers the page's bridge calls, sends the page its init and
 * focus data, and maps channel sites to URLs from the app config. Page commands arrive through
 * onSecurityCall and onDataSent; TP data goes to the TP server, and the reply or an error returns
 * through sendBridgeResult to the named callback. isExternalSite loads the three channel URLs that
 * getExternalUrl later returns, so it must run first for a site. The host activity must implement
 * IFunction, since the constructor casts it.
 */
package com.drateto.trade.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.BaseFragment;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.account.TelegramFactory;
import com.drateto.trade.widget.WebViewInterceptor;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.alert.AlertDialogUtil;
import account.dialog.ActiveMsgHelper;
import app.net.Listener;
import app.net.TelegramResponse;

public class TradeWebView extends DratetoWebViewExt {
    /**
     * The host activity as IFunction; starts and stops the busy state around TP requests and loads
     * states for page commands.
     */
    private IFunction function;
    private Activity activity;
    private boolean channelLoaded;
    /**
     * Filled by isExternalSite; all three are empty unless every key for the site is configured.
     */
    private String urlDev;
    private String urlOfficial;
    private String urlUat;
    /**
     * Consulted only when CommonInfo.showVolume is set.
     */
    public WebViewInterceptor requestInterceptor;

    public TradeWebView(Activity activity) {
        this(activity, false);
    }

    public TradeWebView(Activity activity, boolean hasLogo) {
        super(activity, activity.getPackageName(), CommonInfo.getProdId(), CommonInfo.getHid(), hasLogo, DeviceConfig.webViewOption);
        // The cast throws ClassCastException if the activity does not implement IFunction.
        this.function = (IFunction) activity;
        this.activity = activity;
        this.requestInterceptor = new WebViewInterceptor(activity);
    }

    public TradeWebView(BaseFragment fragment, boolean hasLogo) {
        this(fragment.getActivity(), hasLogo);
    }

    @Override
    public void onSecurityCallWithArgs(String cmd, String trademarket, String tpId) {
    }

    /**
     * Empty or unknown commands do nothing; orderReport and dealReport are handled the same way.
     */
    @Override
    public void onSecurityCall(String cmd, String data) {
        if (!TextUtils.isEmpty(cmd)) {
            if (cmd.equals("back")) {
                this.activity.onBackPressed();
            } else if (cmd.equals("login")) {
                onLoginRequested();
            } else if (cmd.equals("mail_cmoney")) {
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "PersonalMessageList");
                this.function.loadState(bundle);
            } else if (cmd.equals("orderReport")) {
                ActiveMsgHelper.handlePush(this.activity, data);
            } else if (cmd.equals("dealReport")) {
                ActiveMsgHelper.handlePush(this.activity, data);
            }
        }
    }

    @Override
    public String getExternalUrl(URLMODE mode) {
        if (mode == URLMODE.develop) {
            return this.urlDev;
        }
        if (mode == URLMODE.uat) {
            return this.urlUat;
        }
        // Any mode other than develop and uat, official included, yields the official URL.
        return mode == URLMODE.official ? this.urlOfficial : this.urlOfficial;
    }

    @Override
    public String getExternalParam(String id) {
        return "";
    }

    @Override
    public void onSiteChanged(String site) {
    }

    @Override
    public boolean onProgressOverride(WebView view, int newProgress) {
        return false;
    }

    @Override
    public void onDataSent(String strData, String txCode, final String callbackName) {
        if (txCode.toUpperCase().equals("TP")) {
            // The host function is started only when it is not ready, so a running session is
            // reused.
            if (!this.function.isReady()) {
                this.function.start2();
            }
            PublishTelegram.getInstance().sendQueryRequest("p", "TP_SERVER", ACCInfo.getInstance().getTpProdId(), strData, new Listener() {
                @Override
                public void onMessage(TelegramResponse rs) {
                    if (rs.isSuccess()) {
                        new TelegramFactory();
                        // The reply is built into an AccountsObject; its PWCENTER value is
                        // inserted unquoted as the data value.
                        AccountsObject accObj = (AccountsObject) TelegramFactory.createTelegram(TradeWebView.this.activity, rs).tp;
                        String cmdString = String.format("{\"cmd\":\"sendto\",\"code\":\"0\",\"desc\":\"成功\",\"data\":%s}", new Object[]{accObj.PWCENTER});
                        TradeWebView.this.sendBridgeResult(callbackName, cmdString);
                    } else {
                        String errorCode = String.valueOf(rs.errorCode) + "." + String.valueOf(rs.resultCode);
                        TradeWebView.this.sendErrorResponse("A101", errorCode + ":" + rs.message, callbackName);
                    }
                    // onStop2 runs after success and failure alike, and after a timeout below.
                    TradeWebView.this.function.onStop2();
                }

                @Override
                public void onDisconnect() {
                    TradeWebView.this.sendErrorResponse("A101", "電文傳送逾時", callbackName);
                    TradeWebView.this.function.onStop2();
                }
            });
        }
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public String getExtra() {
        return UserGroup.getInstance().toMultiIdJson().toString();
    }

    public Activity getDratetoWebViewExtImplActivity() {
        return this.activity;
    }

    public IFunction getDratetoWebViewExtImplFunction() {
        return this.function;
    }

    @Override
    public Object getPrevious() {
        return null;
    }

    @Override
    public long getServerTime() {
        return TPLibAdapter.getInstanceFor(this.activity).loginHelper.getServerTime();
    }

    @Override
    public String getWebClubMode() {
        String urlModeString = "";
        try {
            // A missing key or a failed config read gives an empty mode.
            return AppConfigHelper.getConfig(getContext()).getProperty("WebClubUrlMode", "");
        } catch (Exception e) {
            e.printStackTrace();
            return urlModeString;
        }
    }

    @Override
    public String getWebClubUrl() {
        // In getServer mode the URL comes from Properties as is, without reading the config.
        if (this.urlMode == URLMODE.getServer) {
            return Properties.getInstance().url;
        }
        URLMODE clubMode = parseUrlMode(getWebClubMode());
        // The config URL is used when the club mode is not official or Properties has no URL;
        // otherwise the result is empty.
        if (clubMode != URLMODE.official || TextUtils.isEmpty(Properties.getInstance().url)) {
            String webclubUrl = "";
            try {
                webclubUrl = AppConfigHelper.getConfig(getContext()).getProperty("WebClubUrl", "");
                // A configured URL is kept only when the current mode equals the club mode; e.g.
                // club mode uat with urlMode official yields "".
                if (!(TextUtils.isEmpty(webclubUrl) || this.urlMode == clubMode)) {
                    webclubUrl = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return webclubUrl != null ? webclubUrl : "";
        }
        return "";
    }

    @Override
    public boolean isExternalSite(String site) {
        if (TextUtils.isEmpty(site)) {
            return false;
        }
        // Keys follow DratetoChannel_<site>_URL_<MODE>; for site "abc" the official key is
        // DratetoChannel_abc_URL_OFFICIAL.
        java.util.Properties config = AppConfigHelper.getConfig(getContext());
        String key1 = new StringBuilder("DratetoChannel_").append(site).append("_URL_OFFICIAL").toString();
        String key2 = new StringBuilder("DratetoChannel_").append(site).append("_URL_UAT").toString();
        String key3 = new StringBuilder("DratetoChannel_").append(site).append("_URL_DEV").toString();
        this.urlOfficial = config.containsKey(key1) ? config.getProperty(key1) : "";
        this.urlUat = config.containsKey(key2) ? config.getProperty(key2) : "";
        this.urlDev = config.containsKey(key3) ? config.getProperty(key3) : "";
        // All three URLs must be present; one missing clears all three and reports the site as not
        // external.
        if (TextUtils.isEmpty(this.urlOfficial) || TextUtils.isEmpty(this.urlUat) || TextUtils.isEmpty(this.urlDev)) {
            this.urlOfficial = "";
            this.urlUat = "";
            this.urlDev = "";
            this.channelLoaded = false;
        } else {
            this.channelLoaded = true;
        }
        return this.channelLoaded;
    }

    @Override
    protected WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        // With showVolume off, null lets the WebView load every request itself; with it on, the
        // interceptor's response wins and the superclass is the fallback.
        if (CommonInfo.showVolume) {
            this.requestInterceptor.setWebView(this);
            WebResourceResponse response = this.requestInterceptor.intercept(view, request);
            if (response != null) {
                return response;
            }
            return super.interceptRequest(view, request);
        }
        return null;
    }

    @Override
    public void onLoadingState(boolean isLoading) {
    }

    @Override
    public void onSslErrorMessage(String msg) {
        AlertDialogUtil.showDialog(this.activity, "提示訊息", msg);
    }

    @Override
    public void onNotice(String msg) {
        AlertDialogUtil.showMessage(getContext(), msg);
    }

    /**
     * Clears history so going back cannot return to this page, then leaves; login starts only when
     * no user is stored at index 0.
     */
    protected void onLoginRequested() {
        clearHistory();
        this.activity.onBackPressed();
        if (UserGroup.getInstance().getUserAt(0) == null) {
            TPLibAdapter.getInstanceFor(this.activity).startLogin(1, null);
        }
    }

    /**
     * If building the JSON fails, a hand-built string with the same fields is sent instead.
     */
    public void sendFocusState(int state) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "focus");
            obj.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
            sendBridgeResult("execJs", "{\"cmd\":\"focus\", \"state\":" + state + "}");
            return;
        }
        sendBridgeResult("execJS", obj.toString());
    }

    /**
     * An exception stops filling further fields, but whatever was added is still sent. key stays
     * empty when there is no current user.
     */
    public void sendInitData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmd", "init");
            obj.put("org", org);
            obj.put("pid", pid);
            obj.put("piddesc", pidDesc);
            obj.put("hid", hid);
            obj.put("os", osVersion);
            obj.put("ver", ver);
            obj.put("apname", apName);
            obj.put("apver", this.apVer);
            obj.put("idno", idno);
            obj.put("clientip", ACCInfo.getInstance().getClientIp());
            obj.put("servertime", String.valueOf(TPLibAdapter.getInstanceFor(this.activity).loginHelper.getServerTime()));
            obj.put("binddata", "");
            String key = "";
            if (UserGroup.getInstance().getCurrentUser() != null) {
                key = UserGroup.getInstance().getCurrentUser().getLoginKey();
            }
            obj.put("key", key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBridgeResult("execJS", obj.toString());
    }

    /**
     * Errors use the same sendto shape as successes, carrying the error code and description with
     * an empty data string.
     */
    protected void sendErrorResponse(String code, String errorMsg, String callback) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "sendto");
            jsonObject.put("code", code);
            jsonObject.put("desc", errorMsg);
            jsonObject.put("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendBridgeResult(callback, jsonObject.toString());
    }
}
