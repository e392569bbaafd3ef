package com.drateto.securities.object;

import android.os.Parcelable;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Holds the login and trading settings for one session. Every field keeps the default declared
 * here until a setter changes it, so the defaults are the behaviour when a setting never arrives.
 */
public class ACCInfo implements Serializable, Parcelable {

    private boolean NeedChackCA = true;
    private boolean PassMothed = true;
    /**
     * -1 means no login mode has been assigned yet.
     */
    private int loginMode = -1;
    private boolean multiAccountManage = false;
    /**
     * The order and deal turn-status flags start on, while the video and vibrate flags start off.
     * A call to setTradeFlags or setTradeFlagsArray overwrites all six at once.
     */
    private boolean orderTurnStatus = true;
    private boolean dealTurnStatus = true;
    private String VAR = "";
    private String VARCOMM = "";
    private boolean ShowBranchName = false;
    private boolean ShowAccName = false;
    private boolean MULTI_SECURITIES = false;
    private boolean EMORDER_ESTIMATE = false;
    private boolean EMSTATE = false;
    private boolean PW_LIMIT = false;
    /**
     * The default password length range is 6 to 10. The setters for the minimum and maximum are
     * independent, and nothing here checks that the minimum stays at or below the maximum.
     */
    private int PW_LIMIT_MIN = 6;
    private int PW_LIMIT_MAX = 10;
    private boolean PW_KEY_UNLIMIT_OLD = false;
    private boolean PW_RULE_BTN_GONE = false;
    private boolean CA_PW_LIMIT = false;
    private int CA_PW_INPUT_TYPE = 0;
    private boolean multiAccountManage_CAP = false;
    private boolean TWGETCA = true;
    private boolean Login_7005 = false;
    /**
     * Stays null until setKeyInBid is called. keyInAC works the same way with setKeyInAc.
     */
    private String keyInBID = null;
    private String keyInAC = null;
    private boolean TWCA_REG = false;
    private boolean TWCA_SINGLE = false;
    private boolean MAM_SINGLE = false;
    private boolean ESUN_MAM = false;
    private boolean KEEP_ORDER = true;
    /**
     * Null until setLoginOptionData is called, unlike the string fields, which start empty.
     */
    private String[] LOGIN_OPTION_DATA = null;
    private String URL_ORDER_TYPE = "";
    private String APSOURCE = "";
    private String APID = "";
    private boolean AC_SEQUENCE = false;
    /**
     * The default key size, used until a different one is stored.
     */
    private int CA_KEY_SIZE = 1024;
    private boolean Account_TradeMenu = true;
    private String PW_RULE = "";
    private int CA_GENKEY_INPUT_MODE = 0;
    private boolean isEOUseTPWD = false;
    private String LOGIN_TRY_URL = "";
    private boolean LOGIN_TRY_SHOW = false;
    private boolean isShowDayTradeMsg = false;
    private boolean isShowMsgBySymbol = true;
    private boolean ShowDayTradeInConfirm = false;
    private boolean Use_New_FSCA_DB = false;
    private boolean FBSInfo = false;
    private String DayTradeFirstSellPic = "bsinst";
    private boolean DAY_TRADE_ANOTHER_TEXT = false;
    private boolean loginOpenAPP = false;
    private boolean isTW_GENKEY_ACCOUNT_HIDE = false;
    /**
     * The default interval, kept when setPreventFastClickInterval is never called.
     */
    private int preventFastClickInterval = 1000;
    public boolean isVoteDebug = false;
    /**
     * Broker-to-code lookup, read through getAuctionCode. It starts empty, so every lookup returns
     * null until entries are added.
     */
    private Hashtable<String, String> MapAuctionCode = new Hashtable<>();

    /**
     * Maps each account to the date most recently stored for it through putAccountSavedDate.
     */
    private Hashtable<String, String> ACCOUNTS_SAVED_DATE = new Hashtable<>();
    private boolean isAccountSaveDatePeriod = false;
    private boolean MOVE_OLD_CATALBE_TO_NEW_CATABLE = false;
    private boolean multiAccountLoginProcess = false;
    private boolean LOGIN_COMBINE_ACCOUNT_ID = false;
    private boolean ACTIVE_POP_MSG = false;
    private int ACTIVE_POP_MSG_DURATION = 2500;
    public boolean isVoteWeb = true;
    private boolean show_withdraw_MSG = false;
    private boolean isNewActiveMessage = false;
    private boolean newAccountPopupWindow = true;
    public boolean openOddLotTrading = false;
    /**
     * Held as a string, and it defaults to "0".
     */
    private String FBS_LoginMode = "0";
    private boolean dontLimitAccountSearchEdit = false;
    private boolean enableCustomDisplayAccName = false;
    private boolean enableOrderHint = false;
    private int timeInterval = 500;
    /**
     * This is a boxed Boolean, so getShowAlarmProductExplainMsg hands back the object. It is
     * initialised to true.
     */
    private Boolean showAlarmProductExplainMsg = true;
    private String simpleSN;
    /**
     * There is no initialiser, so this is 0. That value falls outside the set checked by
     * isSpecialLoginType.
     */
    private int loginType;
    private boolean orderVideo;
    private boolean orderVibrate;
    private boolean dealVideo;
    private boolean dealVibrate;
    private String[] URL_ORDER_DATA;
    private String[] ACCOUNT_AUTO_REQUERY;
    private String singleBID;
    private String singleAC;
    private String phoneIP;
    public String ESUN_forgetMPUrl;
    public String ESUN_NewsUrl;
    private boolean enableVIP;


    public boolean isShowAccName() {
        return ShowAccName;
    }

    /**
     * Whether the current login type is one of the types 5, 6, 8, 10, 9 or 13.
     */
    public boolean isSpecialLoginType() {
        int loginType = this.loginType;
        // The default loginType of 0 is not in this set, so this is false until a login type is
        // stored. The order of the comparisons has no effect on the result.
        return ((loginType == 5) ||
                loginType == 6 ||
                loginType == 8 ||
                loginType == 10 ||
                loginType == 9 ||
                loginType == 13) ? true : false;
    }

    public void setWelmeTraMsg(boolean welmeTraMsg) {
        this.ACTIVE_POP_MSG = welmeTraMsg;
    }

    public void setEmOrderEstimate(boolean ESTIMATE) {
        this.EMORDER_ESTIMATE = ESTIMATE;
    }

    private boolean isEmulator;

    public void setEmulator(boolean emulator) {
        isEmulator = emulator;
    }

    public void setPwKeyUnlimitOld(boolean pwKeyUnlimitOld) {
        PW_KEY_UNLIMIT_OLD = pwKeyUnlimitOld;
    }

    public void setTwcaReg(boolean twcaReg) {
        this.TWCA_REG = twcaReg;
    }

    public int getCaGenkeyInputMode() {
        return CA_GENKEY_INPUT_MODE;
    }

    public String getLoginTryUrl() {
        return LOGIN_TRY_URL;
    }

    public Boolean getShowAlarmProductExplainMsg() {
        return showAlarmProductExplainMsg;
    }

    public boolean isLogin7005() {
        return Login_7005;
    }

    public void setWelmeTraMsgDuration(int welmeTraMsgDuration) {
        this.ACTIVE_POP_MSG_DURATION = welmeTraMsgDuration;
    }

    public void setEmState(boolean eMState) {
        this.EMSTATE = eMState;
    }

    public void setVoteDebug(boolean voteDebug) {
        isVoteDebug = voteDebug;
    }

    public void setPwLimit(boolean pwlimit) {
        this.PW_LIMIT = pwlimit;
    }

    public void setTwcaSingle(boolean twcaSingle) {
        this.TWCA_SINGLE = twcaSingle;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public boolean isShowBranchName() {
        return ShowBranchName;
    }

    public boolean isMamSingle() {
        return MAM_SINGLE;
    }

    public void setAcSequence(boolean acSequence) {
        AC_SEQUENCE = acSequence;
    }

    public void setEoUseTpwd(boolean eo) {
        this.isEOUseTPWD = eo;
    }

    public void setVoteWeb(boolean voteWeb) {
        this.isVoteWeb = voteWeb;
    }

    public void setPwLimitMax(int pwLimitMax) {
        this.PW_LIMIT_MAX = pwLimitMax;
    }

    public void setTwGetCa(boolean ta) {
        this.TWGETCA = ta;
    }

    public int getCaKeySize() {
        return CA_KEY_SIZE;
    }

    public boolean isDayTradeAnotherText() {
        return DAY_TRADE_ANOTHER_TEXT;
    }

    public boolean isLoginOpenApp() {
        return loginOpenAPP;
    }

    public boolean isShowDayTradeInConfirm() {
        return ShowDayTradeInConfirm;
    }

    public boolean isMoveOldCatalbeToNewCatable() {
        return MOVE_OLD_CATALBE_TO_NEW_CATABLE;
    }

    public void setApid(String apid) {
        this.APID = apid;
    }

    public void setEsunMam(boolean esun_mam) {
        this.ESUN_MAM = esun_mam;
    }

    public void setKeepOrder(boolean keepOrder) {
        this.KEEP_ORDER = keepOrder;
    }

    public void setPwLimitMin(int pwLimitMin) {
        this.PW_LIMIT_MIN = pwLimitMin;
    }

    public void setTwGenkeyAccountHide(boolean isTW_GENKEY_ACCOUNT_HIDE) {
        this.isTW_GENKEY_ACCOUNT_HIDE = isTW_GENKEY_ACCOUNT_HIDE;
    }

    public int getLoginType() {
        return loginType;
    }

    public boolean isShowDayTradeMsg() {
        return isShowDayTradeMsg;
    }

    public boolean isMultiAccountLoginProcess() {
        return multiAccountLoginProcess;
    }

    public void setApSource(String apSource) {
        this.APSOURCE = apSource;
    }

    public void setEsunNewsUrl(String esunNewsUrl) {
        this.ESUN_NewsUrl = esunNewsUrl;
    }

    public void setKeyInAc(String keyInAC) {
        this.keyInAC = keyInAC;
    }

    public void setPwRule(String pwRule) {
        this.PW_RULE = pwRule;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public boolean isDontLimitAccountSearchEdit() {
        return dontLimitAccountSearchEdit;
    }

    public boolean isMultiAccountManage() {
        return multiAccountManage;
    }

    public boolean isShowMsgBySymbol() {
        return isShowMsgBySymbol;
    }

    public boolean isMultiSecurities() {
        return MULTI_SECURITIES;
    }

    public void setAccountSaveDatePeriod(boolean isAccountSaveDatePeriod) {
        this.isAccountSaveDatePeriod = isAccountSaveDatePeriod;
    }

    public void setEsunForgetMpUrl(String esunForgetMpUrl) {
        this.ESUN_forgetMPUrl = esunForgetMpUrl;
    }

    public void setKeyInBid(String keyInBID) {
        this.keyInBID = keyInBID;
    }

    public void setPwRuleBtnGone(boolean pwRuleBtnGone) {
        this.PW_RULE_BTN_GONE = pwRuleBtnGone;
    }

    public void setUseNewFscaDb(boolean use_new_FSCA_DB) {
        Use_New_FSCA_DB = use_new_FSCA_DB;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to it show up in this
     * object. The value is null until it is assigned.
     */
    public String[] getAccountAutoRequery() {
        return ACCOUNT_AUTO_REQUERY;
    }

    /**
     * Reads the order and deal notification flags from a comma-separated string;
     * fields 0, 2, 3 are the order flags and fields 4, 6, 7 the deal flags ("1" means on).
     */
    public void setTradeFlags(String trade_flags) {
        // split drops trailing empty fields, so the array must still reach index 7 after that.
        // "1,0,1,1,1,0,1,1" gives eight fields and works; "1,0,1,1,1,0,1," leaves seven and the
        // read of field 7 throws ArrayIndexOutOfBoundsException. A null string throws
        // NullPointerException.
        String[] trade_flag = trade_flags.split(",");
        // Only an exact "1" turns a flag on. " 1", "true" or an empty field all read as off.
        orderTurnStatus = trade_flag[0].equals("1");
        // Fields 1 and 5 are never read, so the order flags sit at 0, 2, 3 and the deal flags at
        // 4, 6, 7. Reordering these reads changes which field drives which setting.
        orderVideo = trade_flag[2].equals("1");
        orderVibrate = trade_flag[3].equals("1");
        dealTurnStatus = trade_flag[4].equals("1");
        dealVideo = trade_flag[6].equals("1");
        dealVibrate = trade_flag[7].equals("1");
    }

    public void setVar(String var) {
        this.VAR = var;
    }

    public void setVarComm(String var) {
        this.VARCOMM = var;
    }

    /**
     * The array is declared below and has no initialiser, so this returns null unless it is
     * assigned. The returned reference is shared with this object.
     */
    public String[] getMarginTypeEnable() {
        return MARGIN_TYPE_ENABLE;
    }

    private String[] MARGIN_TYPE_ENABLE;

    /**
     * Like getMarginTypeEnable, this is null until assigned, and the returned array is the stored
     * one.
     */
    public String[] getMarginTypeParam() {
        return MARGIN_TYPE_PARAM;
    }

    private String[] MARGIN_TYPE_PARAM;

    public String getSingleAc() {
        return singleAC;
    }

    public String getSingleBid() {
        return singleBID;
    }

    public void setPhoneIp(String phoneIP) {
        this.phoneIP = phoneIP;
    }

    public boolean isNewActiveMessage() {
        return isNewActiveMessage;
    }

    public boolean isNewAccountPopupWindow() {
        return newAccountPopupWindow;
    }

    /***add putAccountSavedDate preference when login or change broker***/
    public void putAccountSavedDate(String account, String date) {
        // put on its own would already replace an existing entry. Either way one date is kept per
        // account, and the latest call wins.
        if (ACCOUNTS_SAVED_DATE.get(account) != null) {
            ACCOUNTS_SAVED_DATE.remove(account);
        }
        // Hashtable accepts no null keys or values, so a null account or date throws
        // NullPointerException here.
        ACCOUNTS_SAVED_DATE.put(account, date);
    }

    public void setEnableOrderHint(boolean enableOrderHint) {
        this.enableOrderHint = enableOrderHint;
    }

    /**
     * Stores the caller's array reference, so later changes to that array are seen here.
     */
    public void setLoginOptionData(String[] LOGIN_OPTION_DATA) {
        this.LOGIN_OPTION_DATA = LOGIN_OPTION_DATA;
    }

    /**
     * Keeps the given reference as is, and null is accepted.
     */
    public void setUrlOrderData(String[] url_order_data) {
        this.URL_ORDER_DATA = url_order_data;
    }

    public String getDayTradeFirstSellPic() {
        return DayTradeFirstSellPic;
    }

    public boolean isMultiAccountManageCap() {
        return multiAccountManage_CAP;
    }

    public boolean isShowWithdrawMsg() {
        return show_withdraw_MSG;
    }

    public boolean isNeedChackCa() {
        return NeedChackCA;
    }

    public void setAccountTradeMenu(boolean tradeMenu) {
        this.Account_TradeMenu = tradeMenu;
    }

    public void setEnableVip(boolean enableVip) {
        this.enableVIP = enableVip;
    }

    public void setEnableCustomDisplayAccName(boolean enableCustomDisplayAccName) {
        this.enableCustomDisplayAccName = enableCustomDisplayAccName;
    }

    public void setLoginCombineAccountId(boolean login_combine_account_id) {
        this.LOGIN_COMBINE_ACCOUNT_ID = login_combine_account_id;
    }

    public void setPassMethod(boolean passMethod) {
        PassMothed = passMethod;
    }

    public void setUrlOrderType(String urlOderType) {
        URL_ORDER_TYPE = urlOderType;
    }

    public int getCaPwInputType() {
        return CA_PW_INPUT_TYPE;
    }

    public boolean isCaPwLimit() {
        return CA_PW_LIMIT;
    }

    public String getAuctionCode(String broker) {
        // Returns null when the broker has no entry. A null broker throws NullPointerException
        // because the map is a Hashtable.
        return MapAuctionCode.get(broker);
    }

    public String getSimpleSn() {
        return simpleSN;
    }

    public void setLoginTryShow(boolean loginTrySHOW) {
        this.LOGIN_TRY_SHOW = loginTrySHOW;
    }

    public void setFbsLoginMode(String FBSLoginMode) {
        this.FBS_LoginMode = FBSLoginMode;
    }

    public void setLoginTryUrl(String loginTryUrl) {
        this.LOGIN_TRY_URL = loginTryUrl;
    }

    public void setPreventFastClickInterval(int preventFastClickInterval) {
        this.preventFastClickInterval = preventFastClickInterval;
    }

    public boolean isOpenOddLotTrading() {
        return openOddLotTrading;
    }

    /**
     * Reads the order flags from elements 0-2 and the deal flags from elements 3-5 ("1" means on).
     */
    public void setTradeFlagsArray(String trade_flags[]) {
        // Unlike setTradeFlags, this expects a packed array of exactly the six used values with no
        // skipped slots. Fewer than six elements throws, and a null element throws
        // NullPointerException when equals is called on it.
        orderTurnStatus = trade_flags[0].equals("1");
        orderVideo = trade_flags[1].equals("1");
        orderVibrate = trade_flags[2].equals("1");
        dealTurnStatus = trade_flags[3].equals("1");
        dealVideo = trade_flags[4].equals("1");
        dealVibrate = trade_flags[5].equals("1");

    }

    public void setFbsInfo(boolean FBSInfo) {
        this.FBSInfo = FBSInfo;
    }
}
