package app.plugin;

import java.util.Set;

/**
 * Account and trade settings of the trade library (auto logout, background time, messages,
 * account names); PluginRegistry holds the shared instance. getMessage formats a message with one
 * value, getLocalized looks a message up by key.
 */
public interface StockService {

    void put(String key, String value);

    boolean isSafeMode();

    String getPrimaryAccountName();

    void setLastTime(long lastTime);

    String[] getAccountArray();

    boolean isActiveBack();

    boolean isShowCustomList();

    String getAccountNo();

    String[] getAccountNames();

    String getAccountSuffix();

    long getAccountTime();

    boolean isPersonal();

    Set<String> getParamSet();

    String[] getAccountTypes();

    void setAccountNo(String accountNo);

    long[] getTimestamps();

    void setAccountSuffix(String suffix);

    void setInSystem(boolean inSystem);

    void setDefaultIndex(int defaultIndex);

    void setFlag(boolean flag);

    int getCount();

    void setName(String name);

    boolean isSync();

    void setSession(String session);

    void setToken(String token);

    void setDevice(String device);

    String[] getPortfolios();

    String getUserId();

    boolean isAccountsToPersonal();

    int getLevel();

    boolean isPremium();

    void setOption(boolean option);

    /** The margin (borrowing) types the trade library enables; empty when none. */
    String[] getOptions();

    void saveArray(String[] array);

    String getStatus();

    boolean isFeatureEnabled(String option);

    boolean isInSystem();

    String[] getLists();

    void setStatus(String status);

    String getLanguage();

    boolean isW9907Sync();

    String getChannel();

    String getRegion();

    String getLocalized(String token);

    void setOptions(String[] options);

    boolean isFakeAppValidate();

    String getMessage(String key, String default_value);

    String getMessageText(String textField, String default_value);

    int getBranchCount();

    boolean isLocked();

    String[] getDeviceList();

    String getAccountKey();

    String[] getHistory();

    String getAccountLogin();

    boolean isConnected();

    void setUrl(String urlOrderType);

    boolean isLoginEnabled();

    String getCompanyCode();

    String getBrokerCode();

    void setBrokerCode(String brokerCode);

    void setBrokerSelected(boolean selected);

    boolean isBrokerSelected();

    String getServerName();

    boolean isOrderVoiceOn();

    boolean isVoiceOrderEnabled();

    String[] getOrderTels();

    String getOrderType();

    String[] getOrderSetupFlags();

    String[] getOrderSetupDefaults();

    void setThirdPartyAction(String action);

    String getThirdPartyAction();

    void setThirdPartyUri(String uri);

    String getThirdPartyUri();

    void setRestarting(boolean restarting);

    boolean needsRestore();

    String[] getOrderParams();

    boolean isMultiBroker();

    String getServiceName();

    /** The page URL the login server sent (stored by setDevice); null or empty when none. */
    String getCustomUrl();

    /** Replaces the IP-server ids the login keeps (getHistory() reads them); null clears them. */
    void setPreferredServerIds(String[] ids);

    /** The international market abbreviations the login looks for in getParamSet(); null when none. */
    String[] getIntlMarketAbbrs();

    /** Whether the login connects the "E" and "e" servers. */
    boolean shouldConnectEServers();

    /** Whether the login writes the CUSTOMER_Code/CUSTOMER_Name list names of the configuration. */
    boolean useCustomerListNames();

    /** Whether the securities list names may be edited, whatever CUSTOM_LIST_EDITABLE says. */
    boolean isSecListNameEditable();

    /** Whether the securities list is read-only, whatever CUSTOM_LIST_EDITABLE says. */
    boolean isSecListReadOnly();

    /** The page mode after the login; null or "N" when the login goes straight on. */
    String getAfterLoginMode();

    /** Whether the host continues its own flow after the login. */
    boolean hasAfterLoginFlow();

    /** Whether the stock order preset defaults to ROD when the user set none. */
    boolean isStockPresetEnabled();

    /** The anonymous id of the behaviour reports, used when there is no phone or token. */
    String getAnonymousId();
}
