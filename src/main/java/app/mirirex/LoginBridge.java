/*
 * Answers the plugin layer's login and settings questions from the account singletons and the
 * login library. User checks look only at the first slot of UserGroup. restartLogin rebuilds the
 * login info from the current app id, device and time values before it restarts the flow.
 */
package app.mirirex;

import android.app.Activity;
import android.content.Context;

import app.plugin.DefaultSettings;
import app.plugin.RefreshListener;
import app.ca.res.StringIds;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;

import java.util.HashMap;

public class LoginBridge extends DefaultSettings {
    Context context;
    TPLibAdapter adapter;
    /**
     * The context must be an Activity, since it is cast both here and in setRefreshListener.
     */
    public LoginBridge(Context context) {
        this.context = context;
        adapter = TPLibAdapter.getInstanceFor((Activity)context);
    }
    @Override
    public boolean isOffline() { return Properties.getInstance().offline; }
    // This product's menu is the standard one, never disabled or replaced, and its login is not locked.
    @Override
    public boolean isMenuDisabled() { return false; }
    @Override
    public boolean isLocked() { return false; }
    @Override
    public boolean hasCustomMenu() { return false; }
    // It offers the show modes of develop_show_mode, so the first entry after the login runs their check.
    @Override
    public boolean supportsShowMode() { return true; }
    @Override
    public boolean isFirstRunCheckEnabled() { return true; }
    @Override
    public String getLoginType() {
        // Returns an empty string rather than null when no first user is stored.
        return UserGroup.getInstance().getUserAt(0) == null ? "" : UserGroup.getInstance().getUserAt(0).loginType;
    }
    @Override
    public boolean isFirstSocialLogin() {
        return UserGroup.getInstance().isFirstSocialLogin();
    }
    @Override
    public int getFlowState(){
        return TPLogin.getFlowState();
    }
    @Override
    public void restartLogin(Context context) {
        // Built fresh on each call from the current singletons, so a restart sees the latest
        // device and time values; SN joins the "G:" prefix, the app id and the app_sn string.
        TPLoginInfo loginInfo = new TPLoginInfo();
        loginInfo.SN = "G:" + ACCInfo.getInstance().getAppId() + context.getString(StringIds.app_sn);
        loginInfo.TimeMargin = CommonInfo.lastUpdate;
        loginInfo.PhoneModel = DeviceConfig.deviceModel;
        loginInfo.PhoneIMEI = DeviceConfig.deviceId;
        // Uses the adapter for the passed context rather than the one stored at construction.
        TPLibAdapter tpLibAdapterNew = TPLibAdapter.getInstanceFor((Activity)context);
        new TPLogin(tpLibAdapterNew.loginHelper, loginInfo, tpLibAdapterNew.loginCallback).restartFlow(0);
    }
    @Override
    public boolean hasUser() {
        return UserGroup.getInstance().getUserAt(0) != null;
    }
    @Override
    public void setRefreshListener(RefreshListener listener) {
        // The listener is handed to the adapter as its UI handler callback and is not kept here.
        TPLibAdapter.getInstanceFor((Activity)context).setUiHandlerCallback(listener);
    }
    @Override
    public HashMap<String,String> getRedirectCommandMap(){
        return  TPParameters.getInstance().getRedirectCommandMap() ;
    }
}
