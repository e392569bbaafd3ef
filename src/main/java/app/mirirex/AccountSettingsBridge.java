package app.mirirex;

import android.app.Activity;

import app.plugin.EmptyStockListener;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.OrderSettings;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;

import java.util.Set;

/**
 * Maps the listener getters and setters onto the ACCInfo, UserGroup, TPParameters, Properties,
 * Message and OrderSettings singletons or objects. Several getters and setters read or write
 * ACCInfo fields whose names differ from the method names, so callers should check the target line
 * below.
 *
 * It stands in for the trade library's settings service: the switches that only the library
 * answers and that neither ACCInfo nor the app's settings hold are answered as a library with the
 * feature not configured (null, false).
 */
public class AccountSettingsBridge extends EmptyStockListener {

    Activity activity;

    public AccountSettingsBridge(Activity activity){
        this.activity = activity;
    }

    @Override
    public boolean isSafeMode(){
        return ACCInfo.getInstance().isNewActiveMessage();
    }

    @Override
    public String getPrimaryAccountName(){
        // Returns null when UserGroup has no ACO.
        if (UserGroup.getInstance().getACO() != null) {
            return UserGroup.getInstance().getACO().getOptionAccounts();
        }
        return null;
    }

    @Override
    public void setLastTime(long lastTime){
        // The same background time is read back by getAccountTime.
        ACCInfo.getInstance().setIntoBGTime(lastTime);
    }

    @Override
    public String[] getAccountArray() {
        return ACCInfo.getInstance().getAccountArray();
    }

    @Override
    public boolean isActiveBack() {
        return ACCInfo.getInstance().isActiveBackNew;
    }

    @Override
    public boolean isShowCustomList() {
        return ACCInfo.getInstance().isShowCustomList;
    }

    @Override
    public String getAccountNo() {
        return ACCInfo.getInstance().getAccountNo();
    }

    @Override
    public String[] getAccountNames() {
        return ACCInfo.getInstance().getAccountNames();
    }

    @Override
    public String getAccountSuffix() {
        return ACCInfo.getInstance().getAccountSuffix();
    }

    @Override
    public long getAccountTime() {
        return ACCInfo.getInstance().getIntoBGTime();
    }

    @Override
    public boolean isPersonal() {
        return ACCInfo.getInstance().isHasOverseasAccounts();
    }

    @Override
    public Set<String> getParamSet() {
        return TPParameters.getInstance().getTradeList();
    }

    @Override
    public String[] getAccountTypes() {
        return ACCInfo.getInstance().getAutoLogoutItem();
    }

    @Override
    public void setAccountNo(String accountNo) {
        ACCInfo.getInstance().setTPUniqueID(accountNo);
    }

    @Override
    public long[] getTimestamps() {
        return ACCInfo.getInstance().getAutoLogoutTime();
    }

    @Override
    public void setAccountSuffix(String suffix) {
        ACCInfo.getInstance().setSecuritiesName(suffix);
    }

    @Override
    public void setInSystem(boolean inSystem) {
        // Writes ACCInfo.isInSystem. The isInSystem getter reads a different ACCInfo value.
        ACCInfo.getInstance().isInSystem = inSystem;
    }

    @Override
    public void setDefaultIndex(int defaultIndex) {
        ACCInfo.getInstance().setDefaultAutoLogoutIndex(defaultIndex);
    }

    @Override
    public void setFlag(boolean flag) {
        ACCInfo.getInstance().setIntoBG(flag);
    }

    /**
     * Returns the default auto-logout index, which is the same value that setDefaultIndex writes.
     */
    @Override
    public int getCount() {
        return ACCInfo.getInstance().getDefaultAutoLogoutIndex();
    }

    @Override
    public void setName(String name){
        ACCInfo.getInstance().setName(name);
    }

    @Override
    public boolean isSync() {
        return ACCInfo.getInstance().isOpenAutoLogout();
    }

    @Override
    public void setSession(String session) {
        ACCInfo.getInstance().setSession(session);
    }

    @Override
    public void setToken(String token) {
        ACCInfo.getInstance().setSimpleSN(token);
    }


    @Override
    public void setDevice(String device) {
        ACCInfo.getInstance().setNewsIp(device);
    }

    /** The custom start page URL that setDevice stores (shown as an HTML page after login). */
    public String getCustomUrl() {
        return ACCInfo.getInstance().getNewsIp();
    }

    @Override
    public String[] getPortfolios() {
        return ACCInfo.getInstance().getPortfolios();
    }

    @Override
    public String getUserId() {
        return ACCInfo.getInstance().getInputUserID();
    }

    @Override
    public boolean isAccountsToPersonal() {
        return ACCInfo.getInstance().isAccountsToPersonalInfo;
    }

    @Override
    public int getLevel() {
        return ACCInfo.getInstance().getLoginType();
    }

    @Override
    public boolean isPremium() {
        return ACCInfo.getInstance().isPremium();
    }

    @Override
    public void setOption(boolean option) {
        ACCInfo.getInstance().setOption(option);
    }

    @Override
    public String[] getOptions() {
        return ACCInfo.getInstance().getMarginTypeEnable();
    }

    @Override
    public void saveArray(String[] array) {
        // Joins the values with commas and no trailing comma. For example, {"a","b"} gives "a,b",
        // and an empty array gives "".
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]).append(",");
        }

        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }

        ACCInfo.getInstance().setTradeFlags(sb.toString());
    }

    @Override
    public String getStatus() {
        return ACCInfo.getInstance().getStatus();
    }

    @Override
    public boolean isFeatureEnabled(String option) {
        // Option names map to fixed flags. Any other name returns false.
        switch (option) {
            case "verifyInstallerId":
                return Properties.getInstance().hideTitle;
            case "enableOptionsContractExpiresOnFri":
                return Properties.getInstance().allowSearch;
            case "enableFakeAppValidate":
                return ACCInfo.getInstance().enableFakeAppValidate;
            default:
                return false;
        }
    }

    @Override
    public boolean isInSystem() {
        return ACCInfo.getInstance().isOpenStockMatching();
    }

    @Override
    public String[] getLists() {
        return ACCInfo.getInstance().getLists();
    }

    @Override
    public void setStatus(String status) {
        ACCInfo.getInstance().setTPProdID(status);
    }

    @Override
    public String getLanguage() {
        return ACCInfo.getInstance().getLanguage();
    }

    @Override
    public boolean isW9907Sync() {
        return ACCInfo.getInstance().isUSE_W9907_SYNC;
    }

    @Override
    public String getChannel() {
        return ACCInfo.getInstance().getSecuritySingleFlag();
    }

    @Override
    public String getRegion() {
        return ACCInfo.getInstance().getRegion();
    }

    @Override
    public String getLocalized(String token) {
        return ACCInfo.getInstance().getLocalized(token);
    }

    @Override
    public void setOptions(String[] options) {
        ACCInfo.getInstance().setDontConnectList(options);
    }

    @Override
    public boolean isFakeAppValidate() {
        return ACCInfo.getInstance().enableFakeAppValidate;
    }

    @Override
    public String getMessage(String key, String default_value) {
        return ACCInfo.getInstance().getMessage(key, default_value);
    }

    @Override
    public String getMessageText(String textField, String default_value) {
        return Message.getInstance().getMessageOrDefault(textField, default_value);
    }

    @Override
    public int getBranchCount() {
        // Builds a new OrderSettings on each call and returns the length of its featureFlags.
        return new OrderSettings(activity).featureFlags.length;
    }

    @Override
    public boolean isLocked() {
        return ACCInfo.getInstance().isOpenOddLotTrading();
    }

    @Override
    public String[] getDeviceList() {
        return ACCInfo.getInstance().getDeviceList();
    }

    @Override
    public String getAccountKey() {
        return ACCInfo.getInstance().getServiceSetupTel();
    }

    @Override
    public String[] getHistory() {
        return ACCInfo.getInstance().getIpxMap();
    }

    @Override
    public String getAccountLogin() {
        return ACCInfo.getInstance().getAccountLogin();
    }

    @Override
    public boolean isConnected() {
        return ACCInfo.getInstance().isConnected();
    }

    @Override
    public void setUrl(String urlOrderType) {
        ACCInfo.getInstance().setUrlOrderType(urlOrderType);
    }

    @Override
    public boolean isLoginEnabled() {
        return ACCInfo.getInstance().isLoginEnabled();
    }

    // The action and uri of a third-party launch (MainActivity keeps them for after the login).
    private String thirdPartyAction;
    private String thirdPartyUri;
    // Set by LoginHandler before the app restarts itself; the next start restores its state.
    private boolean restarting;
    // Set when the user picked a broker in the broker list (FunctionRouter).
    private boolean brokerSelected;

    public String getCompanyCode() {
        return ACCInfo.getInstance().getCompanyCode();
    }

    public String getBrokerCode() {
        return ACCInfo.getInstance().getBrokerCode();
    }

    public void setBrokerCode(String brokerCode) {
        ACCInfo.getInstance().setTPProdID(brokerCode);
    }

    public void setBrokerSelected(boolean selected) {
        brokerSelected = selected;
    }

    public boolean isBrokerSelected() {
        return brokerSelected;
    }

    public String getServerName() {
        return ACCInfo.getInstance().getServerName();
    }

    public boolean isOrderVoiceOn() {
        return ACCInfo.getInstance().isOrderVoice();
    }

    public boolean isVoiceOrderEnabled() {
        return ACCInfo.getInstance().isVoiceOrderEnabled();
    }

    public String[] getOrderTels() {
        return ACCInfo.getInstance().getVoiceOrderTel();
    }

    /** The order type that setUrl stored. */
    public String getOrderType() {
        return ACCInfo.getInstance().getUrlOrderType();
    }

    public String[] getOrderSetupFlags() {
        return ACCInfo.getInstance().getOrderSetupEnable();
    }

    public String[] getOrderSetupDefaults() {
        return ACCInfo.getInstance().getOrderSetupDefaults();
    }

    public void setThirdPartyAction(String action) {
        thirdPartyAction = action;
    }

    public String getThirdPartyAction() {
        return thirdPartyAction;
    }

    public void setThirdPartyUri(String uri) {
        thirdPartyUri = uri;
    }

    public String getThirdPartyUri() {
        return thirdPartyUri;
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    public boolean needsRestore() {
        return restarting;
    }

    // Not configured: no international market is preferred.
    public String[] getIntlMarketAbbrs() {
        return null;
    }

    // The login connects the E servers (overseas quotes) for a user with an overseas futures
    // account (type 3), the account the overseas menus ask for.
    public boolean shouldConnectEServers() {
        return UserGroup.getInstance().getDetailNames(3) != null;
    }

    // The login writes the custom-list names (CUSTOMER_Code/CUSTOMER_Name, else five default
    // groups); the custom lists read them and have no other source.
    public boolean useCustomerListNames() {
        return true;
    }

    // Not configured: CUSTOM_LIST_EDITABLE alone decides.
    public boolean isSecListNameEditable() {
        return false;
    }

    // Not configured: CUSTOM_LIST_EDITABLE alone decides.
    public boolean isSecListReadOnly() {
        return false;
    }

    // Not configured: the login goes straight on.
    public String getAfterLoginMode() {
        return null;
    }

    public boolean hasAfterLoginFlow() {
        return false;
    }

    /** The TP parameters' #ORCN flag: the stock order preset defaults to ROD. */
    public boolean isStockPresetEnabled() {
        return ACCInfo.getInstance().isOrcn();
    }

    // Not configured: no behaviour report library gives an anonymous id.
    public String getAnonymousId() {
        return null;
    }
}
