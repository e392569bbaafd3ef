package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcelable;

import com.drateto.securities.phone.login.TPLoginMarker;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Holds login and trading configuration flags, URLs and per-account tables. Every field starts
 * with the default shown here and changes only through its setter.
 */
public class ACCInfo implements Serializable, Parcelable {

    /**
     * Shared by every instance and by the whole process, not per account; Hashtable synchronizes
     * each call but does not accept null keys or values.
     */
    public static Hashtable<String, String> accountNameMap = new Hashtable<>();

    private static ACCInfo instance = null;
    /**
     * Holding a Context in a Serializable class is risky: Context is not Serializable, so Java
     * serialization of an instance with it set fails unless handled elsewhere.
     */
    private Context activity;
    private boolean autoGetCA = false;
    private boolean canGetCA = true;
    private boolean dealTurnStatus = true;
    private boolean openGetCA = false;
    private boolean OVERDAY = false;

    private boolean ShowBranchName = false;
    private boolean ShowAccName = false;

    /**
     * Defaults to "N" and is exposed through getStatusCode.
     */
    private String W9904 = "N";

    private boolean HIDEID = false;

    private boolean HIDE_PERSONAL_ID = false;

    private boolean PW_KEY_LIMIT = true;
    private boolean PW_LIMIT = false;
    /**
     * Default password length bounds of 6 to 10; PW_LIMIT decides whether they apply. No setter
     * here checks that the minimum stays at or below the maximum.
     */
    private int PW_LIMIT_MIN = 6;
    private int PW_LIMIT_MAX = 10;
    private boolean PW_RULE_BTN_GONE = false;

    private boolean CA_PW_LIMIT = false;
    /**
     * Certificate password bounds default to 6 to 10 as well. setCaPwLimitMin and setCaPwLimitMax
     * accept any int, so keeping min no larger than max is up to the caller.
     */
    private int CA_PW_LIMIT_MIN = 6;
    private int CA_PW_LIMIT_MAX = 10;
    private int CA_PW_INPUT_TYPE = 0;

    private boolean isOPENCA = false;
    private boolean TWCA_GENKEY = false;

    private boolean TWCA_REG = false;

    private boolean TWCA_SINGLE = false;

    private boolean CA_ACTIVE_MSG = true;
    private boolean ORDER_SETUP_FLAG = false;
    /**
     * Default key size used for certificate key generation until setCaKeySize replaces it; the
     * setter does no range check.
     */
    private int CA_KEY_SIZE =1024;
    private boolean Account_TradeMenu = true;
    private boolean TWCA_GENKEY_LOGINPW = false;
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
    /**
     * Null by default; the setter stores the caller's array without copying.
     */
    private String[] ORDER_STOP_MARKETTYPE = null;
    private String PW_RULE = "";

    private boolean isEOUseTPWD = false;
    private boolean isOldCA = false;
    private boolean isShowDayTradeMsg = false;
    private boolean isShowMsgBySymbol = true;
    private boolean ShowDayTradeInConfirm = false;// 交易面板顯示當沖警語
    private boolean isFIRST_SELL = false;
    private boolean isFIRST_BUY = false;
    private boolean isFORCE_FIRST_SELL_FLAG = false;

    private boolean SHOW_FIRST_SELL_ALERT = true;
    private boolean isGO_SAVE_TEMP = false;
    private boolean isCHTCA = false;
    public boolean isGenkeyMode = false;//是否是generic key模式
    public String CTY_ELECBILL_URL = "";//電子帳單網址
    public boolean BIOMETRIC = false;
    private boolean ORDER_VOICE = true;
    private boolean ACTIVE_POP_MSG = false;
    /**
     * Paired with autoLogoutTime; both stay null until set elsewhere, so callers of the getters
     * must handle null. Nothing here keeps their lengths equal.
     */
    private String[] autoLogoutItem = null;
    private long[] autoLogoutTime = null;
    private boolean openAutoLogout = false;
    private boolean hasSellStockForRepayment = false;

    private String HNS_ECounter_URL = "";
    private String HNS_FC_URL = "";

    private boolean needShowAlertText = true;
    private boolean needShowPriceText = true;
    private boolean isNewActiveMessage = false; // 新的活動訊息
    private boolean isUseCustomFonts = false;
    private boolean newAccountPopupWindow = true;

    /**
     * Durations in milliseconds: 5 * 1000 = 5000 and 8 * 1000 = 8000.
     */
    private int HALF_TRANSPARENT_TIME = 5 * 1000;
    private int HALF_TRANSPARENT_TIME_DEAL = 8 * 1000;

    private boolean isOpenWarning_US = false;
    private boolean showWarningDO = false;
    /**
     * Stored as strings, not numbers; the defaults are "0" and "5".
     */
    private String FBS_LoginMode = "0";
    private String signDoubleAuth = "5";

    private boolean HNS_OpenOTP = true;

    private int orderCountDownTime = 0;
    private String changePassWordMsg1 = "";
    private String changePassWordMsg2 = "";

    private String[] HOME_BOTTOM_NAME = null;
    private String[] HOME_BOTTOM_IMG = null;
    private String[] HOME_BOTTOM_TEST_URL = null;
    private String[] HOME_BOTTOM_UAT_URL = null;
    private String[] HOME_BOTTOM_URL = null;
    /**
     * A boxed Boolean, so the setter can store null, and unboxing a null in a boolean context
     * would throw.
     */
    private Boolean showAlarmProductExplainMsg = true;

    private String simpleSN;
    private Hashtable<String, String[][]> branch;
    private boolean dealVideo;
    private boolean dealVibrate;
    private String securitiesName;

    private String[] ORDER_SETUP_ENABLE;
    private String[] ORDER_SETUP_PARAM;
    private String[] immutable_ORDER_SETUP_PARAM;
    private String[] HIDE_ACC_QUERY;
    private String[][] securitiesBranchCity;
    public Hashtable<String, String[][]> securitiesBranchInfo;

    /**
     * Static, so one value is shared across all instances; getCurrentAccount returns this field
     * despite its name.
     */
    public static String goSaveMarketType;

    private boolean hasOverseasAccounts;
    private String singleBID;
    private String singleAC;
    private String phoneIP;
    public String CTY_SignOnlineUrl;
    public String CTY_EditProfileUrl;
    public String CTY_OrderServiceUrl;
    private String urlcallappCode;
    private String urlcallappPARAM;
    private boolean hideBirthday;
    private boolean sendCostExplanationLog;
    private boolean openFlagView;
    private boolean noIntoMenu;
    private boolean hideMiddleName;
    private boolean OTPBirthdayVerification;
    private boolean OTPmaskPhoneNumberMediaUri;
    private boolean OTPmaskEmailMediaUri;
    private String newsIp;
    private String[] Cash_Url;
    private boolean hideMiddleAC;

    public boolean isShowWarningDO() {
        return showWarningDO;
    }

    public void setCaKeySize(int size){
        this.CA_KEY_SIZE = size;
    }

    public void setGoSaveTemp(boolean isGoSaveTemp) {
        this.isGO_SAVE_TEMP = isGoSaveTemp;
    }
    public void setNewAccountPopupWindow(boolean b) {
        newAccountPopupWindow = b;
    }
    public void setSecuritiesBranchCity(String[][] city) {
        securitiesBranchCity = city;
    }
    public boolean isFirstBuy() {
        return isFIRST_BUY;
    }
    public boolean isOrderVoice(){
        return ORDER_VOICE;
    }
    public String getStatusCode() {
        return W9904;
    }
    /**
     * Always returns false in this class.
     */
    public boolean isUnsupported() {
        return false;
    }

    public void setCaPwInputType(int type ){
        this.CA_PW_INPUT_TYPE = type;
    }
    public void setOpenGetCA(boolean isOpenGetCA) {
        openGetCA = isOpenGetCA;
    }
    public void setNewActiveMessage(boolean isNewActive) {
        isNewActiveMessage = isNewActive;
    }
    /**
     * Creates the branch info table lazily on first use, so securitiesBranchInfo stays null until
     * a branch is added. Hashtable rejects null keys and values, so a null code or null branch
     * info throws a NullPointerException; adding the same code again replaces the earlier entry.
     */
    public void addSecuritiesBranchInfo(String securitiesCode, String[][] branchInfo) {
        if (securitiesBranchInfo == null) {
            securitiesBranchInfo = new Hashtable<String, String[][]>();
        }
        securitiesBranchInfo.put(securitiesCode, branchInfo);
    }

    public boolean isShowFirstSellAlert() {
        return SHOW_FIRST_SELL_ALERT;
    }
    public boolean isOverday() {
        return OVERDAY;
    }

    public String getUrlcallappCode() {
        return urlcallappCode;
    }
    public boolean isTwcaGenkey() {
        return TWCA_GENKEY;
    }

    public void setCaPwLimit(boolean isCaPwLimit) {
        CA_PW_LIMIT = isCaPwLimit;
    }

    public void setHideId(boolean isHideId) {
        HIDEID = isHideId;
    }

    public void setNewsIp(String newsIp) {
        this.newsIp = newsIp;
    }
    public void setSecuritiesName(String securitiesName) {
        this.securitiesName = securitiesName;
    }
    public boolean isFirstSell() {
        return isFIRST_SELL;
    }

    public boolean isOldCA() {
        return isOldCA;
    }

    public String getUrlcallappPARAM() {
        return urlcallappPARAM;
    }

    public boolean isTwcaGenkeyLoginpw() {
        return TWCA_GENKEY_LOGINPW;
    }

    public void setCaPwLimitMax(int caPwLimitMax) {
        CA_PW_LIMIT_MAX = caPwLimitMax;
    }

    public void setHideAccQuery(String[] hideAccQuery) {
        HIDE_ACC_QUERY = hideAccQuery;
    }

    public void setNoIntoMenu(boolean b) {
        noIntoMenu = b;
    }

    public void setSendCostExplanationLog(boolean sendCostExplanationLog) {
        this.sendCostExplanationLog = sendCostExplanationLog;
    }

    public Context getActivity() {
        return activity;
    }
    public boolean isForceFirstSellFlag() {
        return isFORCE_FIRST_SELL_FLAG;
    }

    public boolean isOpenAutoLogout() {
        return openAutoLogout;
    }
    public boolean isHasOverseasAccounts() {
        return hasOverseasAccounts;
    }
    public boolean isTwcaGenkeyLoginpwBirthday() {
        return TWCA_GENKEY_LOGINPW_BIRTHDAY;
    }

    public void setCaPwLimitMin(int caPwLimitMin) {
        CA_PW_LIMIT_MIN = caPwLimitMin;
    }

    public void setHidePersonalId(boolean isHidePersonalId) {
        HIDE_PERSONAL_ID = isHidePersonalId;
    }

    public void setOpenCA(boolean isCA) {
        isOPENCA = isCA;
    }

    public void setShowAccName(boolean isShow) {
        ShowAccName = isShow;
    }

    public String[] getAutoLogoutItem() {
        return autoLogoutItem;
    }

    /**
     * Reads the static goSaveMarketType, so every instance returns the same value, null until
     * something assigns it.
     */
    public String getCurrentAccount() {
        return goSaveMarketType;
    }

    public int getOrderCountDownTime() {
        return orderCountDownTime;
    }

    public boolean isHasSellStockForRepayment() {
        return hasSellStockForRepayment;
    }

    public boolean isTwcaReg() {
        return TWCA_REG;
    }

    /**
     * Turning CHTCA on also forces isGenkeyMode to true, but turning it off leaves isGenkeyMode as
     * it was, so once set the generic key mode survives a later setChtca(false).
     */
    public void setChtca(boolean isChtca) {
        this.isCHTCA = isChtca;
        if (isCHTCA) {
            this.isGenkeyMode = true;
        }
    }

    public void setHnsOpenOtp(boolean _HNS_OpenOTP) {
        HNS_OpenOTP = _HNS_OpenOTP;
    }

    public void setOrderSetupEnable(String[] p_enable) {
        ORDER_SETUP_ENABLE = p_enable;
    }

    public void setShowAlarmProductExplainMsg(Boolean isShowAlarmProductExplainMsg) {
        showAlarmProductExplainMsg = isShowAlarmProductExplainMsg;
    }

    public boolean isGoSaveTemp() {
        return isGO_SAVE_TEMP;
    }

    public boolean isPwKeyLimit() {
        return PW_KEY_LIMIT;
    }

    public boolean isWelmeTraMsg() {
        return ACTIVE_POP_MSG;
    }

    public boolean isTwcaSingle() {
        return TWCA_SINGLE;
    }

    public void setCtyElecbillUrl(String ctyElecbillUrl) {
        CTY_ELECBILL_URL = ctyElecbillUrl;
    }

    public void setHnsECounterUrl(String url) {
        HNS_ECounter_URL = url;
    }

    public void setOrderSetupFlag(boolean flag) {
        ORDER_SETUP_FLAG = flag;
    }

    public void setShowBranchName(boolean flag) {
        ShowBranchName = flag;
    }

    public long[] getAutoLogoutTime() {
        return autoLogoutTime;
    }

    public int getHalfTransparentTime() {
        return HALF_TRANSPARENT_TIME;
    }

    public boolean isPwLimit() {
        return PW_LIMIT;
    }

    public boolean isAccountTradeMenu() {
        return Account_TradeMenu;
    }

    public boolean isUseCustomFonts() {
        return isUseCustomFonts;
    }

    public void setCtyEditProfileUrl(String ctyEditProfileUrl) {
        CTY_EditProfileUrl = ctyEditProfileUrl;
    }

    public void setHnsFcUrl(String fcUrl) {
        this.HNS_FC_URL = fcUrl;
    }

    /**
     * Keeps two arrays: ORDER_SETUP_PARAM holds the caller's own array reference, so later edits
     * made through it show up here, while immutable_ORDER_SETUP_PARAM is a fresh
     * element-by-element copy taken at this moment. Passing null throws a NullPointerException at
     * p_param.length, after ORDER_SETUP_PARAM has already been set to null, so the two fields can
     * disagree.
     */
    public void setOrderSetupParam(String[] p_param) {
        ORDER_SETUP_PARAM = p_param;
        immutable_ORDER_SETUP_PARAM = new String[p_param.length];
        for (int i = 0; i < immutable_ORDER_SETUP_PARAM.length; i++) {
            immutable_ORDER_SETUP_PARAM[i] = p_param[i];
        }
    }

    public void setShowDayTradeInConfirm(boolean isShowDayTradeInConfirm) {
        ShowDayTradeInConfirm = isShowDayTradeInConfirm;
    }

    /**
     * Throws a NullPointerException if the branch table was never assigned, since nothing in this
     * class creates it; an unknown account number returns null.
     */
    public String[][] getBranch(String accNo) {
        return branch.get(accNo);
    }

    public int getHalfTransparentTimeDeal() {
        return HALF_TRANSPARENT_TIME_DEAL;
    }

    public int getPwLimitMax() {
        return PW_LIMIT_MAX;
    }

    public boolean isAutoGetCA() {
        return autoGetCA;
    }

    public void setCtyOrderServiceUrl(String ctyOrderServiceUrl) {
        CTY_OrderServiceUrl = ctyOrderServiceUrl;
    }

    public void setHomeBottomImg(String[] img) {
        HOME_BOTTOM_IMG = img;
    }

    public void setOrderStopMarketType(String[] p_type) {
        ORDER_STOP_MARKETTYPE = p_type;
    }

    public void setShowDayTradeMsg(boolean ifShow) {
        this.isShowDayTradeMsg = ifShow;
    }

    public boolean isHideId() {
        return HIDEID;
    }

    public int getPwLimitMin() {
        return PW_LIMIT_MIN;
    }

    public boolean isCaActiveMsg() {
        return CA_ACTIVE_MSG;
    }

    public boolean isNeedShowAlertText() {
        return needShowAlertText;
    }

    public void setCtySignOnlineUrl(String ctySignOnlineUrl) {
        CTY_SignOnlineUrl = ctySignOnlineUrl;
    }

    public void setHomeBottomName(String[] name) {
        HOME_BOTTOM_NAME = name;
    }

    public void setOrderVoice(boolean isOrderVoice){
        this.ORDER_VOICE = isOrderVoice;
    }

    public void setShowMsgBySymbol(boolean ifShow) {
        this.isShowMsgBySymbol = ifShow;
    }

    public boolean isBiometric() {
        return BIOMETRIC;
    }

    public String[] getHideAccQuery() {
        return HIDE_ACC_QUERY;
    }

    public String getPwRule() {
        return PW_RULE;
    }

    public boolean isDealTurnStatus() {
        return dealTurnStatus;
    }

    public boolean isNeedShowPriceText() {
        return needShowPriceText;
    }

    public void setCanGetCA(boolean canGet) {
        this.canGetCA = canGet;
    }

    public void setHomeBottomTestUrl(String[] url) {
        HOME_BOTTOM_TEST_URL = url;
    }

    public void setOTPBirthdayVerification(boolean is) {
        this.OTPBirthdayVerification = is;
    }

    public void setSignDoubleAuth(String signDoubleAuth) {
        this.signDoubleAuth = signDoubleAuth;
    }

    public boolean isHidePersonalId() {
        return HIDE_PERSONAL_ID;
    }

    public boolean isPwRuleBtnGone() {
        return PW_RULE_BTN_GONE;
    }

    public boolean isDealVibrate() {
        return dealVibrate;
    }

    public boolean isOpenWarningUs() {
        return isOpenWarning_US;
    }

    public void setCashUrl(String[] cash_Url) {
        Cash_Url = cash_Url;
    }

    public void setHomeBottomUatUrl(String[] url) {
        HOME_BOTTOM_UAT_URL = url;
    }

    public void setOTPmaskEmailMediaUri(boolean is) {
        this.OTPmaskEmailMediaUri = is;
    }

    public void setSimpleSN(String simpleSN) {
        this.simpleSN = simpleSN;
    }

    public boolean isSendCostExplanationLog() {
        return sendCostExplanationLog;
    }

    public boolean isHideBirthday() {
        return hideBirthday;
    }

    public String getPhoneIP() {
        return phoneIP;
    }

    public boolean isDealVideo() {
        return dealVideo;
    }

    public boolean isOpenFlagView() {
        return openFlagView;
    }

    public void setChangePassWordMsg1(String msg) {
        this.changePassWordMsg1 = msg;
    }

    public void setHomeBottomUrl(String[] url) {
        HOME_BOTTOM_URL = url;
    }

    public void setOTPmaskPhoneNumberMediaUri(boolean is) {
        this.OTPmaskPhoneNumberMediaUri = is;
    }

    public void setSingleAC(String ac) {
        singleAC = ac;
    }

    public boolean isCanGetCA() {
        return canGetCA;
    }

    /**
     * Unboxes nothing here, but hideMiddleAC is a primitive boolean that starts false, so this
     * always returns a non-null Boolean. setHideMiddleAC unboxes its argument and throws on null.
     */
    public Boolean getHideMiddleAC() {
        return hideMiddleAC;
    }

    public String getFBSLoginMode() {
        return FBS_LoginMode;
    }

    public boolean isEOUseTPWD() {
        return isEOUseTPWD;
    }

    public boolean isOpenGetCA() {
        return openGetCA;
    }

    public void setChangePassWordMsg2(String msg) {
        this.changePassWordMsg2 = msg;
    }

    public void setHasOverseasAccounts(boolean has) {
        hasOverseasAccounts = has;
    }

    public void setOVERDAY(boolean isOverDay) {
        OVERDAY = isOverDay;
    }

    public void setSingleBID(String bid) {
        singleBID = bid;
    }

    public boolean isCheckOverseasConnectionWithAccount() {
        return checkOverseasConnectionWithAccount;
    }

    public boolean isHideMiddleName() {
        return hideMiddleName;
    }

    public int getPreventFastClickInterval() {
        return preventFastClickInterval;
    }

    public boolean isEsunMam() {
        return ESUN_MAM;
    }

    /**
     * Puts into a map that this class never creates, so it must be initialized before use; a null
     * key or value is rejected if the map is a Hashtable.
     */
    public void putAuctionCode(String key ,String value){
        MapAuctionCode.put(key,value);
    }
    public void setChangePassWordState(String state) {
        this.changePassWordState = state;
    }

    public void setHasSellStockForRepayment(boolean value) {
        hasSellStockForRepayment = value;
    }

    public void setOldCA(boolean isOdCA) {
        isOldCA = isOdCA;
    }

    public void setSoOpenSmartorder(boolean isOpen) {
        isSoOpenSmartorder = isOpen;
    }

    public String getBSMODE() {
        return BSMODE;
    }

    /**
     * Returns the snapshot taken by setOrderSetupParam, not the live array; it stays null until
     * that setter has run once, and callers get the snapshot array itself, so writing into it
     * changes the stored copy.
     */
    public String[] getImmutableOrderSetupParam() {
        return immutable_ORDER_SETUP_PARAM;
    }

    /**
     * No file descriptors are written, so the content mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isEnableCustomDisplayAccName() {
        return enableCustomDisplayAccName;
    }

    public void setObserver(TPLoginMarker o) {
        observer = o;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setHideBirthday(boolean hide) {
        hideBirthday = hide;
    }

    public void setOpenOddLotTrading(boolean openOddLotTrading) {
        this.openOddLotTrading = openOddLotTrading;
    }
    /**
     * Takes a boxed Boolean, so null is passed through as is.
     */
    public void setSeldaRexSplitOrder(Boolean seldaRexSplitOrder) {
        this.seldaRexSplitOrder = seldaRexSplitOrder;
    }

    public boolean isBtnCadelState() {
        return BTN_CADEL_STATE;
    }

    public String getInputUserID() {
        return inputUserID;
    }

    public String getReQueryFunc() {
        return RE_QUERY_FUNC;
    }

    public boolean isEnableOrderHint() {
        return enableOrderHint;
    }

    public void setCostPrice(boolean c) {
        CostPrice = c;
    }

    public void setHideMiddleAC(Boolean isHideMiddleAC) {
        hideMiddleAC = isHideMiddleAC;
    }

    public void setOpenStockMatching(boolean b) {
        openStockMatching = b;
    }

    public void setSubscribeAccount(String account) {
        subscribeAccount = account;
    }

    public boolean isBtnCapwState() {
        return BTN_CAPW_STATE;
    }

    public boolean isCostPrice() {
        return CostPrice;
    }


    public boolean isSaleTelOrder() {
        return SALE_TEL_ORDER;
    }

    public boolean isFoPopular() {
        return FO_POPULAR;
    }

    public void setCustomDisplayAccNameColors(String[] customDisplayAccNameColors) {
        this.customDisplayAccNameColors = customDisplayAccNameColors;
    }

    public void setHideMiddleName(boolean b) {
        hideMiddleName = b;
    }

    public void setOrderCountDownTime(int orderCountDownTime) {
        this.orderCountDownTime = orderCountDownTime;
    }

    public void setTempdata(String[] tempdata) {
        TEMPDATA = tempdata;
    }

    public long getIntoBGTime() {
        return intoBGTime;
    }

    public boolean isSaveTwoLoginPassword() {
        return SAVE_TWO_LOGIN_PASSWORD;
    }

    public boolean isFoOrderTouch() {
        return FO_ORDER_TOUCH;
    }
}
