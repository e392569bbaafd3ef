package com.drateto.securities.object;

import android.os.Bundle;
import android.os.Parcelable;

import app.util.BundleUtils;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Holds one session's broker settings and login state, so screens can share it and it can be
 * carried through a Bundle. Two tables and goSaveMarketType are static: every instance shares
 * them, and restoring any instance replaces them for all.
 */
public class ACCInfo implements Serializable, Parcelable {
    public static String goSaveMarketType;
    /**
     * Shared by all instances. readFromBundle replaces this table only when the bundle carries
     * one, so an absent key keeps the current contents.
     */
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<>();
    /**
     * Same rule as accountsSaveSelect: replaced only when the bundle has a non-null table under
     * ACCOUNTS_SAVE_SELECT_OLD.
     */
    public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<>();
    /**
     * The initial values below hold only until readFromBundle runs. A key missing from the bundle
     * then gives false, 0 or null unless the call passes its own default, so true here becomes
     * false.
     */
    private boolean NeedChackCA = true;
    private boolean PassMothed = true;
    private boolean enforceLoginType = false;
    private boolean menuBackButton = false;
    private int loginMode = -1;
    private boolean autoGetCA = false;
    private boolean canGetCA = true;
    private boolean TWCA = false;
    private boolean intoInputOrderMode = false;
    private boolean multiAccountManage = false;
    private boolean orderTurnStatus = true;
    private boolean dealTurnStatus = true;
    private boolean openGetCA = false;
    private String VAR = "";
    private String VARCOMM = "";
    private String HTML = "";
    private String BSMODE = "0";
    private boolean SMFLAG = false;
    private boolean OVERDAY = false;
    private boolean ShowBranchName = false;
    private boolean ShowAccName = false;
    private boolean CostPrice = false;
    private boolean MULTI_SECURITIES = false;
    private boolean securitySingle = true;
    private int LASTMYVIEW = 0;
    private String W9904 = "N";
    private String W9905 = "N";
    private boolean EMORDER_ESTIMATE = false;
    private boolean EMSTATE = false;
    private boolean SEC_OPTION = false;
    private boolean FO_STOP = false;
    /**
     * A bundle without securitiesAccountLength restores 0 here, not 7.
     */
    private int securitiesAccountLength = 7;
    private boolean HIDEID = false;
    public int HIDEID_COUNT = 4;
    public boolean HIDEID_REMOVE_ALL = false;
    private boolean HIDE_PERSONAL_ID = false;
    private boolean PW_KEY_LIMIT = true;
    private boolean PW_LIMIT = false;
    private int PW_LIMIT_MIN = 6;
    private int PW_LIMIT_MAX = 10;
    private boolean PW_KEY_UNLIMIT_OLD = false;
    private boolean PW_RULE_BTN_GONE = false;
    private boolean CA_PW_LIMIT = false;
    private int CA_PW_LIMIT_MIN = 6;
    private int CA_PW_LIMIT_MAX = 10;
    private int CA_PW_INPUT_TYPE = 0;
    private boolean isMenuSecFun = false;
    private String inputUserID = "";
    private boolean isTendyInfo = false;
    private boolean isCAEX = false;
    private boolean isNEWCG = false;
    private boolean multiAccountManage_CAP = false;
    private boolean isAccountManage = true;
    private boolean TWGETCA = true;
    private String CATYPE = "F";
    private boolean isOPENCA = false;
    private String MC_Defalut = "01";
    private String FTIME = "";
    private boolean CAPW = true;
    public int AC_Mode = 2;
    private boolean PWDMD5 = false;
    private boolean FO_POPULAR = false;
    private String ORDER_STYLE = "";
    private String RE_QUERY_FUNC = "";
    private boolean FO_ORDER_TOUCH = false;
    private boolean Login_7005 = false;
    public int Login_7005_Mode = 0;
    private boolean EO_PUSH = false;
    private boolean CustomList_Show = false;
    private boolean Option_Short = false;
    private boolean PNUM = false;
    private boolean SIGNSPACE = true;
    private String keyInBID = null;
    private String keyInAC = null;
    private boolean TWCA_GENKEY = false;
    private boolean TWCA_REG = false;
    private boolean TWCA_SINGLE = false;
    private boolean SIGNFLAG = false;
    private boolean MAM_SINGLE = false;
    private boolean ESUN_MAM = false;
    private boolean SAVEPW = false;
    private boolean KEEP_ORDER = true;
    private boolean CA_ACTIVE_MSG = true;
    private String[] VOICE_ORDER_NAME = null;
    private String[] VOICE_ORDER_TEL = null;
    private String[] LOGIN_OPTION_DATA = null;
    private String SERVICE_SETUP_TEL = "";
    private String URL_ORDER_TYPE = "";
    private String ORDER_SETUP_STATUS = "";
    private String ORDER_SETUP_MODE = "0";
    private boolean ORDER_SETUP_FLAG = false;
    private String APSOURCE = "";
    private String APID = "";
    private String APACCOUNT = "";
    private boolean AC_SEQUENCE = false;
    private boolean ACTIVE_MSG_ORDER = true;
    private boolean ACTIVE_MSG_DEAL = true;
    private boolean WLS_INFO = false;
    private boolean SO_ORDER_FIVE_BS = false;
    private boolean FO_ORDER_FIVE_BS = false;
    /**
     * A bundle without CA_KEY_SIZE restores 0 here, not 1024.
     */
    private int CA_KEY_SIZE = 1024;
    private boolean LOGIN_CHECKCA = true;
    private boolean Account_TradeMenu = true;
    private boolean Future_Short = true;
    private boolean TWCA_SN_TRANS = false;
    private boolean TWCA_GENKEY_LOGINPW = false;
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
    private String NEARBASE_URL = "";
    private boolean NEW_TECH_DIAGRAM = false;
    private String[] ACC_QUERY_SAVE = null;
    private String PW_RULE = "";
    /**
     * Stays -1 only if the bundle stores -1. A missing key restores 0, which is a usable index.
     */
    private int DEFAULT_AUTO_LOGOUT_INDEX = -1;
    private boolean highlightOrderStockOrderButtons = false;
    private boolean isTPHttpsProtocol;

    /**
     * Restores every field from a bundle, reading each key by name. The key names must match the
     * writer exactly, including spelling and case. Several keys differ from their field names
     * (Immutable_ORDER_SETUP_PARAM, ProductName, AREA_CODE, HIDE_BIRTHDAY, GOSaveMarketype,
     * CloundnotdownAfterEditorAdd, FromEditorAdd). Calls without a default give false, 0 or null
     * for a missing key. String getters without a default can leave nulls where fields started as
     * "".
     */
    public void readFromBundle(Bundle state) {
        this.TPProdID = state.getString("TPProdID");
        this.TPUniqueID = state.getString("TPUniqueID");
        this.simpleSN = state.getString("simpleSN");
        this.TPUniqueAccount = state.getString("TPUniqueAccount");
        // With no key, this and PassMothed become false even though both start as true.
        this.NeedChackCA = state.getBoolean("NeedChackCA");
        this.PassMothed = state.getBoolean("PassMothed");
        this.enforceLoginType = state.getBoolean("enforceLoginType");
        this.menuBackButton = state.getBoolean("menuBackButton");
        this.loginType = state.getInt("loginType");
        this.loginMode = state.getInt("loginMode");
        this.autoGetCA = state.getBoolean("autoGetCA");
        this.canGetCA = state.getBoolean("canGetCA");
        // Branch data is a hashtable of string matrices, rebuilt by BundleUtils with the same key
        // name used when it was stored.
        this.branch = BundleUtils.getStringArrayMatrixHashtable(state, "branch");
        this.directoryName = state.getString("directoryName");
        this.TWCA = state.getBoolean("TWCA");
        this.intoInputOrderMode = state.getBoolean("intoInputOrderMode");
        this.multiAccountManage = state.getBoolean("multiAccountManage");
        this.orderTurnStatus = state.getBoolean("orderTurnStatus");
        this.orderVideo = state.getBoolean("orderVideo");
        this.orderVibrate = state.getBoolean("orderVibrate");
        this.dealTurnStatus = state.getBoolean("dealTurnStatus");
        this.dealVideo = state.getBoolean("dealVideo");
        this.dealVibrate = state.getBoolean("dealVibrate");
        this.openGetCA = state.getBoolean("openGetCA");
        this.openStockInfo = state.getBoolean("openStockInfo");
        this.isTPHttpsProtocol = state.getBoolean("isTPHttpsProtocol");
        // Array getters give null when the key is absent, so later code must handle a null array.
        this.checkTelegram = state.getStringArray("checkTelegram");
        // Time values are longs. A missing checkTelegramTime gives 0.
        this.beforeSendTime = state.getLongArray("beforeSendTime");
        this.checkTelegramTime = state.getLong("checkTelegramTime");
        this.relogin = state.getBoolean("relogin");
        this.subscribeAccount = state.getString("subscribeAccount");
        this.VAR = state.getString("VAR");
        this.VARCOMM = state.getString("VARCOMM");
        this.HTML = state.getString("HTML");
        this.BSMODE = state.getString("BSMODE");
        this.SMFLAG = state.getBoolean("SMFLAG");
        this.OVERDAY = state.getBoolean("OVERDAY");
        this.ShowBranchName = state.getBoolean("ShowBranchName");
        this.ShowAccName = state.getBoolean("ShowAccName");
        this.CostPrice = state.getBoolean("CostPrice");
        this.filename = state.getString("filename");
        this.headername = state.getString("headername");
        this.securitiesName = state.getString("securitiesName");
        this.MULTI_SECURITIES = state.getBoolean("MULTI_SECURITIES");
        this.securitySingle = state.getBoolean("securitySingle");
        this.LASTMYVIEW = state.getInt("LASTMYVIEW");
        this.W9904 = state.getString("W9904");
        this.W9905 = state.getString("W9905");
        this.clientIP = state.getString("clientIP");
        this.EMSTATE = state.getBoolean("EMSTATE");
        this.EMORDER_ESTIMATE = state.getBoolean("EMORDER_ESTIMATE");
        this.SEC_OPTION = state.getBoolean("SEC_OPTION");
        this.FO_STOP = state.getBoolean("FO_STOP");
        // A missing key leaves 0 here, which later length checks would see as the account length.
        this.securitiesAccountLength = state.getInt("securitiesAccountLength");
        this.HIDEID = state.getBoolean("HIDEID");
        this.HIDEID_COUNT = state.getInt("HIDEID_COUNT");
        this.HIDEID_REMOVE_ALL = state.getBoolean("HIDEID_REMOVE_ALL");
        this.HIDE_PERSONAL_ID = state.getBoolean("HIDE_PERSONAL_ID");
        this.PW_KEY_LIMIT = state.getBoolean("PW_KEY_LIMIT");
        this.PW_LIMIT = state.getBoolean("PW_LIMIT");
        // The minimum and maximum are read separately. Nothing here checks that PW_LIMIT_MIN is at
        // most PW_LIMIT_MAX.
        this.PW_LIMIT_MIN = state.getInt("PW_LIMIT_MIN");
        this.PW_LIMIT_MAX = state.getInt("PW_LIMIT_MAX");
        this.PW_KEY_UNLIMIT_OLD = state.getBoolean("PW_KEY_UNLIMIT_OLD");
        this.PW_RULE_BTN_GONE = state.getBoolean("PW_RULE_BTN_GONE");
        this.CA_PW_LIMIT = state.getBoolean("CA_PW_LIMIT");
        // The same holds for the CA password bounds: no min/max ordering is enforced on restore.
        this.CA_PW_LIMIT_MIN = state.getInt("CA_PW_LIMIT_MIN");
        this.CA_PW_LIMIT_MAX = state.getInt("CA_PW_LIMIT_MAX");
        this.CA_PW_INPUT_TYPE = state.getInt("CA_PW_INPUT_TYPE");
        this.secFunCode = state.getStringArray("secFunCode");
        this.secHeaderName = state.getString("secHeaderName");
        this.isMenuSecFun = state.getBoolean("isMenuSecFun");
        this.inputUserID = state.getString("inputUserID");
        this.isTendyInfo = state.getBoolean("isTendyInfo");
        this.isCAEX = state.getBoolean("isCAEX");
        this.isNEWCG = state.getBoolean("isNEWCG");
        this.multiAccountManage_CAP = state.getBoolean("multiAccountManage_CAP");
        this.isAccountManage = state.getBoolean("isAccountManage");
        this.TWGETCA = state.getBoolean("TWGETCA");
        this.CATYPE = state.getString("CATYPE");
        this.isOPENCA = state.getBoolean("isOPENCA");
        this.MC_Defalut = state.getString("MC_Defalut");
        this.FTIME = state.getString("FTIME");
        this.CAPW = state.getBoolean("CAPW");
        this.AC_Mode = state.getInt("AC_Mode");
        this.PWDMD5 = state.getBoolean("PWDMD5");
        this.FO_POPULAR = state.getBoolean("FO_POPULAR");
        this.ORDER_STYLE = state.getString("ORDER_STYLE");
        this.RE_QUERY_FUNC = state.getString("RE_QUERY_FUNC");
        this.FO_ORDER_TOUCH = state.getBoolean("FO_ORDER_TOUCH");
        this.Login_7005 = state.getBoolean("Login_7005");
        this.Login_7005_Mode = state.getInt("Login_7005_Mode");
        this.EO_PUSH = state.getBoolean("EO_PUSH");
        this.CustomList_Show = state.getBoolean("CustomList_Show");
        this.Option_Short = state.getBoolean("Option_Short");
        this.PNUM = state.getBoolean("PNUM");
        this.SIGNSPACE = state.getBoolean("SIGNSPACE");
        this.keyInBID = state.getString("keyInBID");
        this.keyInAC = state.getString("keyInAC");
        this.TWCA_GENKEY = state.getBoolean("TWCA_GENKEY");
        this.TWCA_REG = state.getBoolean("TWCA_REG");
        this.TWCA_SINGLE = state.getBoolean("TWCA_SINGLE");
        this.SIGNFLAG = state.getBoolean("SIGNFLAG");
        this.MAM_SINGLE = state.getBoolean("MAM_SINGLE");
        this.ESUN_MAM = state.getBoolean("ESUN_MAM");
        this.ORDER_SETUP_ENABLE = state.getStringArray("ORDER_SETUP_ENABLE");
        this.ORDER_SETUP_PARAM = state.getStringArray("ORDER_SETUP_PARAM");
        this.immutable_ORDER_SETUP_PARAM = state.getStringArray("Immutable_ORDER_SETUP_PARAM");
        this.MARGIN_TYPE_ENABLE = state.getStringArray("MARGIN_TYPE_ENABLE");
        this.MARGIN_TYPE_PARAM = state.getStringArray("MARGIN_TYPE_PARAM");
        this.SAVEPW = state.getBoolean("SAVEPW");
        this.KEEP_ORDER = state.getBoolean("KEEP_ORDER");
        this.CA_ACTIVE_MSG = state.getBoolean("CA_ACTIVE_MSG");
        this.VOICE_ORDER_NAME = state.getStringArray("VOICE_ORDER_NAME");
        this.VOICE_ORDER_TEL = state.getStringArray("VOICE_ORDER_TEL");
        this.LOGIN_OPTION_DATA = state.getStringArray("LOGIN_OPTION_DATA");
        this.SERVICE_SETUP_TEL = state.getString("SERVICE_SETUP_TEL");
        this.URL_ORDER_TYPE = state.getString("URL_ORDER_TYPE");
        this.URL_ORDER_DATA = state.getStringArray("URL_ORDER_DATA");
        this.ORDER_SETUP_STATUS = state.getString("ORDER_SETUP_STATUS");
        this.ORDER_SETUP_MODE = state.getString("ORDER_SETUP_MODE");
        this.ORDER_SETUP_FLAG = state.getBoolean("ORDER_SETUP_FLAG");
        this.HIDE_ACC_QUERY = state.getStringArray("HIDE_ACC_QUERY");
        this.ACCOUNT_AUTO_REQUERY = state.getStringArray("ACCOUNT_AUTO_REQUERY");
        // Read into a local first so that a missing table does not null out the shared static one.
        Hashtable<String, String> temp = BundleUtils.getStringHashtable(state, "ACCOUNTS_SAVE_SELECT");
        // A null result means the key was absent, and the current shared table is kept.
        if (temp != null) {
            accountsSaveSelect = temp;
        }
        // Uses the int-valued table reader, matching the Integer values in accountsSaveSelectOld.
        Hashtable<String, Integer> tempInt = BundleUtils.getIntHashtable(state, "ACCOUNTS_SAVE_SELECT_OLD");
        if (tempInt != null) {
            accountsSaveSelectOld = tempInt;
        }
        this.APSOURCE = state.getString("APSOURCE");
        this.APID = state.getString("APID");
        this.APACCOUNT = state.getString("APACCOUNT");
        this.TEMPDATA = state.getStringArray("TEMPDATA");
        this.AC_SEQUENCE = state.getBoolean("AC_SEQUENCE");
        this.ACTIVE_MSG_ORDER = state.getBoolean("ACTIVE_MSG_ORDER");
        this.ACTIVE_MSG_DEAL = state.getBoolean("ACTIVE_MSG_DEAL");
        this.WLS_INFO = state.getBoolean("WLS_INFO");
        this.SO_ORDER_FIVE_BS = state.getBoolean("SO_ORDER_FIVE_BS");
        this.FO_ORDER_FIVE_BS = state.getBoolean("FO_ORDER_FIVE_BS");
        this.CA_KEY_SIZE = state.getInt("CA_KEY_SIZE");
        this.LOGIN_CHECKCA = state.getBoolean("LOGIN_CHECKCA");
        this.Account_TradeMenu = state.getBoolean("Account_TradeMenu");
        this.Future_Short = state.getBoolean("Future_Short");
        this.TWCA_SN_TRANS = state.getBoolean("TWCA_SN_TRANS");
        this.TWCA_GENKEY_LOGINPW = state.getBoolean("TWCA_GENKEY_LOGINPW");
        this.NEARBASE_URL = state.getString("NEARBASE_URL");
        this.NEW_TECH_DIAGRAM = state.getBoolean("NEW_TECH_DIAGRAM");
        this.ACC_QUERY_SAVE = state.getStringArray("ACC_QUERY_SAVE");
        this.STOCK_HIDE_INPUT = state.getBoolean("STOCK_HIDE_INPUT");
        this.ORDER_STOP_MARKETTYPE = state.getStringArray("ORDER_STOP_MARKETTYPE");
        this.PW_RULE = state.getString("PW_RULE");
        this.CA_BIRTHDAY = state.getBoolean("CA_BIRTHDAY");
        this.CA_GENKEY_INPUT_MODE = state.getInt("CA_GENKEY_INPUT_MODE");
        this.isEOUseTPWD = state.getBoolean("isEOUseTPWD");
        this.BTN_CADEL_STATE = state.getBoolean("BTN_CADEL_STATE");
        this.BTN_CAUPLOAD_STATE = state.getBoolean("BTN_CAUPLOAD_STATE");
        this.BTN_CADOWNLOAD_STATE = state.getBoolean("BTN_CADOWNLOAD_STATE");
        this.LOGIN_TRY_URL = state.getString("LOGIN_TRY_URL");
        this.HNS_FC_URL = state.getString("HNS_FC_URL");
        this.HNS_ECounter_URL = state.getString("HNS_ECounter_URL");
        this.FSCA_GENKEY_MODE = state.getInt("FSCA_GENKEY_MODE");
        this.FSCA_GENKEY_HASH = state.getInt("FSCA_GENKEY_HASH");
        this.LOGIN_TRY_SHOW = state.getBoolean("LOGIN_TRY_SHOW");
        this.isOldCA = state.getBoolean("isOldCA");
        this.isShowDayTradeMsg = state.getBoolean("isShowDayTradeMsg");
        this.ShowDayTradeInConfirm = state.getBoolean("ShowDayTradeInConfirm");
        this.DayTradeMsgInConfirm = state.getString("DayTradeMsgInConfirm");
        this.Use_New_FSCA_DB = state.getBoolean("Use_New_FSCA_DB");
        this.PRSInfo = state.getBoolean("PRSInfo");
        this.isFIRST_SELL = state.getBoolean("isFIRST_SELL");
        this.isFORCE_FIRST_SELL_FLAG = state.getBoolean("isFORCE_FIRST_SELL_FLAG");
        this.DayTradeFirstSellPic = state.getString("DayTradeFirstSellPic");
        this.DayTradePic = state.getString("DayTradePic");
        this.DAY_TRADE_ANOTHER_TEXT = state.getBoolean("DAY_TRADE_ANOTHER_TEXT");
        this.SHOW_FIRST_SELL_ALERT = state.getBoolean("SHOW_FIRST_SELL_ALERT");
        this.loginOpenAPP = state.getBoolean("loginOpenAPP");
        this.isNEWCGNoGK = state.getBoolean("isNEWCGNoGK");
        this.isTW_GENKEY_ACCOUNT_HIDE = state.getBoolean("isTW_GENKEY_ACCOUNT_HIDE");
        this.isGO_SAVE_TEMP = state.getBoolean("isGO_SAVE_TEMP");
        // A missing key gives 0 as the account limit.
        this.MULTI_ACCOUNTS_MAX = state.getInt("MULTI_ACCOUNTS_MAX");
        this.DELETE_OVER_MAX_ACCOUNTS = state.getBoolean("DELETE_OVER_MAX_ACCOUNTS");
        this.securitiesBranchCity = BundleUtils.getStringArrayMatrix(state, "securitiesBranchCity");
        this.securitiesBranchInfo = BundleUtils.getStringArrayMatrixHashtable(state, "securitiesBranchInfo");
        this.isCHTCA = state.getBoolean("isCHTCA");
        this.isCHTCANOGK = state.getBoolean("isCHTCANOGK");
        this.checkOverseasConnectionWithAccount = state.getBoolean("checkOverseasConnectionWithAccount");
        this.hasOverseasAccounts = state.getBoolean("hasOverseasAccounts");
        this.overseasFuturesName = state.getString("overseasFuturesName");
        this.accountOsfTabName = state.getString("accountOsfTabName");
        this.singleBID = state.getString("singleBID");
        this.singleAC = state.getString("singleAC");
        this.phoneIP = state.getString("phoneIP");
        this.isV3Map = state.getBoolean("isV3Map");
        this.subscription_caaply = state.getBoolean("subscription_caaply");
        this.isGenkeyMode = state.getBoolean("isGenkeyMode");
        this.isTrimZero = state.getBoolean("isTrimZero");
        this.isPwShow = state.getBoolean("isPwShow");
        this.isOrderPwShow = state.getBoolean("isOrderPwShow");
        this.use7003Name = state.getBoolean("use7003Name");
        this.use7005Name = state.getBoolean("use7005Name");
        this.isEstimateCost = state.getBoolean("isEstimateCost");
        // A missing key gives 0.0 as the charge.
        this.charge = state.getDouble("charge");
        this.MinCharge = state.getInt("MinCharge");
        // May be null when the bundle has no estimateSetting array.
        this.estimateSetting = state.getIntArray("estimateSetting");
        this.forceCleanGOFault = state.getBoolean("forceCleanGOFault");
        this.isORDER_PASSWORD_STATUS_CHANGE = state.getBoolean("isORDER_PASSWORD_STATUS_CHANGE");
        this.isROC_CA_BIRTHDAY = state.getBoolean("isROC_CA_BIRTHDAY");
        this.isFSCAState = state.getBoolean("isFSCAState");
        this.getNewsCount = state.getInt("getNewsCount");
        this.isCGIgnoreBase64 = state.getBoolean("isCGIgnoreBase64");
        this.isLongTouchShowPw = state.getBoolean("isLongTouchShowPw");
        // The key is "ProductName" with a capital P, unlike the field name.
        this.productName = state.getString("ProductName");
        this.CSKEY = state.getString("CSKEY");
        this.showPersonalInfo = state.getBoolean("showPersonalInfo");
        this.hideUnusePersonalList = state.getBoolean("hideUnusePersonalList");
        this.isUpdateGenkeyBirthday = state.getBoolean("isUpdateGenkeyBirthday");
        this.isFirst_ETF_limit = state.getBoolean("isFirst_ETF_limit");
        this.isMessageAddAccount = state.getBoolean("isMessageAddAccount");
        this.isTrail = state.getBoolean("isTrail");
        this.isXOREncrypt = state.getBoolean("isXOREncrypt");
        this.isActiveBackNew = state.getBoolean("isActiveBackNew");
        this.isVoteDebug = state.getBoolean("isVoteDebug");
        this.isVoteWeb = state.getBoolean("isVoteWeb");
        this.notTradedClickItemName = state.getInt("notTradedClickItemName");
        this.isShowCustomList = state.getBoolean("isShowCustomList");
        this.dateShowMode = state.getInt("dateShowMode");
        this.isShowSOTradeLoanInfo = state.getBoolean("isShowSOTradeLoanInfo");
        this.FSCA_UPLOAD_PassLengthLimit = state.getInt("FSCA_UPLOAD_PassLengthLimit");
        this.isAccountsToPersonalInfo = state.getBoolean("isAccountsToPersonalInfo");
        this.FINGER_TOUCH = state.getBoolean("FINGER_TOUCH");
        this.ORDER_VOICE = state.getBoolean("ORDER_VOICE");
        this.MOVE_OLD_CATALBE_TO_NEW_CATABLE = state.getBoolean("MOVE_OLD_CATALBE_TO_NEW_CATABLE");
        this.STOCK_ORDER_BUTTONS = state.getBoolean("STOCK_ORDER_BUTTONS");
        this.LOGIN_COMBINE_ACCOUNT_ID = state.getBoolean("LOGIN_COMBINE_ACCOUNT_ID");
        this.WearCustomListMode = state.getInt("WearCustomListMode");
        // Each of these string tables is null when its key is absent, unlike the static tables
        // above.
        this.MapAuctionCode = BundleUtils.getStringHashtable(state, "MapAuctionCode");
        // Stored under "AREA_CODE", not under the field name.
        this.areaList = BundleUtils.getStringHashtable(state, "AREA_CODE");
        this.ACCOUNTS_SAVED_DATE = BundleUtils.getStringHashtable(state, "ACCOUNTS_SAVED_DATE");
        this.isAccountSaveDatePeriod = state.getBoolean("isAccountSaveDatePeriod");
        this.LOGIN_PW_LIMIT = state.getBoolean("LOGIN_PW_LIMIT");
        // As with the other limits, the login password bounds get no ordering check.
        this.LOGIN_PW_LIMIT_MIN = state.getInt("LOGIN_PW_LIMIT_MIN");
        this.LOGIN_PW_LIMIT_MAX = state.getInt("LOGIN_PW_LIMIT_MAX");
        this.isW7006 = state.getBoolean("isW7006");
        this.FUNTINVEST_ENABLE = state.getBoolean("FUNTINVEST_ENABLE");
        this.isPayExplain = state.getBoolean("isPayExplain");
        this.isUSE_W9907_SYNC = state.getBoolean("isUSE_W9907_SYNC");
        this.isUSE_W9907_AUTOSYNC = state.getBoolean("isUSE_W9907_AUTOSYNC");
        this.is_ETF_Goup = state.getBoolean("is_ETF_Goup");
        this.SCREEN_ON = state.getBoolean("SCREEN_ON");
        this.isShowMPMsg = state.getBoolean("isShowMPMsg");
        this.isOnlyShowPersonalInfo = state.getBoolean("isOnlyShowPersonalInfo");
        this.CTY_ELECBILL_URL = state.getString("CTY_ELECBILL_URL");
        this.isCTY_Token = state.getBoolean("isCTY_Token");
        this.CTYTokenUrl = state.getString("CTYTokenUrl");
        this.TWCA_GENKEY_LOGINPW_BIRTHDAY = state.getBoolean("TWCA_GENKEY_LOGINPW_BIRTHDAY");
        this.CTY_SignOnlineUrl = state.getString("CTY_SignOnlineUrl");
        this.CTY_EditProfileUrl = state.getString("CTY_EditProfileUrl");
        this.CTY_OrderServiceUrl = state.getString("CTY_OrderServiceUrl");
        // Writes the static field, so every instance sees the restored market type. The key is
        // spelled "GOSaveMarketype".
        goSaveMarketType = state.getString("GOSaveMarketype");
        this.ESUN_NewsUrl = state.getString("ESUN_NewsUrl");
        this.ESUN_forgetMPUrl = state.getString("ESUN_forgetMPUrl");
        this.isFIRST_BUY = state.getBoolean("isFIRST_BUY");
        this.SHOW_FIRST_BUY_ALERT = state.getBoolean("SHOW_FIRST_BUY_ALERT");
        this.ACTIVE_POP_MSG = state.getBoolean("ACTIVE_POP_MSG");
        this.ACTIVE_POP_MSG_DURATION = state.getInt("ACTIVE_POP_MSG_DURATION");
        this.IS_SHOW_ALERT_ROOT_MSG = state.getBoolean("IS_SHOW_ALERT_ROOT_MSG");
        this.DEFAULT_AUTO_LOGOUT_INDEX = state.getInt("DEFAULT_AUTO_LOGOUT_INDEX");
        this.autoLogoutItem = state.getStringArray("autoLogoutItem");
        this.autoLogoutTime = state.getLongArray("autoLogoutTime");
        this.hasSellStockForRepayment = state.getBoolean("hasSellStockForRepayment");
        this.urlcallappCode = state.getString("urlcallappCode");
        this.urlcallappPARAM = state.getString("urlcallappPARAM");
        // The key drops the "is" prefix of the field name. The same applies to FromEditorAdd on
        // the next line.
        this.isCloundnotdownAfterEditorAdd = state.getBoolean("CloundnotdownAfterEditorAdd");
        this.isFromEditorAdd = state.getBoolean("FromEditorAdd");
        this.SALE_TEL_ORDER = state.getBoolean("SALE_TEL_ORDER");
        this.FBS_robot_url = state.getString("FBS_robot_url");
        this.CHKCODE = state.getString("CHKCODE");
        this.ServerCHKCODE = state.getString("ServerCHKCODE");
        this.MatchWithCHKCODE = state.getBoolean("MatchWithCHKCODE");
        this.mainIDWebChannel = state.getStringArray("mainIDWebChannel");
        // From here on many reads pass an explicit default. These keep a chosen value when an
        // older bundle lacks the key.
        this.checkSubBrokerageAccount = state.getBoolean("checkSubBrokerageAccount", false);
        this.disableTelOrder = state.getBoolean("disableTelOrder");
        this.intoBGTime = state.getLong("intoBGTime");
        this.intoBG = state.getBoolean("intoBG");
        this.show_withdraw_MSG = state.getBoolean("show_withdraw_MSG");
        this.CaTypeForOrder = state.getString("CaTypeForOrder");
        // These two default to true, so a missing key shows the text.
        this.needShowPriceText = state.getBoolean("needShowPriceText", true);
        this.needShowAlertText = state.getBoolean("needShowAlertText", true);
        this.isNewActiveMessage = state.getBoolean("isNewActiveMessage", false);
        this.forwardFuncId = state.getString("forwardFuncId");
        this.isUseCustomFonts = state.getBoolean("isUseCustomFonts", false);
        this.FOIDTRAN = BundleUtils.getStringHashtable(state, "FOIDTRAN");
        this.FO_ORDER_TOUCH_FUTURES = state.getBoolean("FO_ORDER_TOUCH_FUTURES", false);
        this.FO_ORDER_TOUCH_OPTION = state.getBoolean("FO_ORDER_TOUCH_OPTION", false);
        this.STOCK_FO_FUTURE_ORDER_BUTTONS = state.getBoolean("STOCK_FO_FUTURE_ORDER_BUTTONS");
        this.STOCK_FO_OPTION_ORDER_BUTTONS = state.getBoolean("STOCK_FO_OPTION_ORDER_BUTTONS");
        this.STOCK_EO_ORDER_BUTTONS = state.getBoolean("STOCK_EO_ORDER_BUTTONS");
        // Stored under "HIDE_BIRTHDAY", not hideBirthday.
        this.hideBirthday = state.getBoolean("HIDE_BIRTHDAY", false);
        this.showConfirmViewSwitch = state.getBoolean("showConfirmViewSwitch", false);
        this.openStockMatching = state.getBoolean("openStockMatching", false);
        this.isUsingAccountsV2 = state.getBoolean("isUsingAccountsV2", false);
        // Default 5000 when absent. HALF_TRANSPARENT_TIME_DEAL falls back to 8000 instead.
        this.HALF_TRANSPARENT_TIME = state.getInt("HALF_TRANSPARENT_TIME", 5000);
        this.HALF_TRANSPARENT_TIME_DEAL = state.getInt("HALF_TRANSPARENT_TIME_DEAL", 8000);
        this.dontCheckCADate = state.getBoolean("dontCheckCADate", false);
        this.dontConnectList = state.getStringArray("dontConnectList");
        this.ipxMap = state.getStringArray("ipxMap");
        this.hasGOTouch = state.getBoolean("hasGOTouch");
        this.enableFakeAppValidate = state.getBoolean("enableFakeAppValidate", false);
        this.isLoginPwdExpired = state.getBoolean("isLoginPwdExpired", false);
        // Defaults to true, unlike the other new flags read nearby.
        this.newAccountPopupWindow = state.getBoolean("newAccountPopupWindow", true);
        this.sendCostExplanationLog = state.getBoolean("sendCostExplanationLog", false);
        this.openOddLotTrading = state.getBoolean("openOddLotTrading", false);
        this.openFlagView = state.getBoolean("openFlagView", false);
        this.isSHOW_Permission_Description = state.getBoolean("isSHOW_Permission_Description", false);
        this.isScreenshotSetting = state.getBoolean("isScreenshotSetting", false);
        this.isOpenWarning_US = state.getBoolean("isOpenWarning_US", false);
        this.changePassWordState = state.getString("changePassWordState");
        this.changePassWordMsg1 = state.getString("changePassWordMsg1");
        this.changePassWordMsg2 = state.getString("changePassWordMsg2");
        this.SAVE_TWO_LOGIN_PASSWORD = state.getBoolean("SAVE_TWO_LOGIN_PASSWORD", false);
        this.isVIPconnect = state.getBoolean("isVIPconnect", false);
        this.enableVIP = state.getBoolean("enableVIP", false);
        this.muitiFinger = state.getBoolean("muitiFinger", false);
        this.isSoOpenSmartorder = state.getBoolean("isSoOpenSmartorder", false);
        this.isFoOpenSmartorder = state.getBoolean("isFoOpenSmartorder", false);
        this.FBS_OpenOTP = state.getBoolean("FBS_OpenOTP", false);
        // The fields' current values serve as the lookup keys here.
        this.PersonalInfoUpdate_URL = state.getString(this.PersonalInfoUpdate_URL);
        this.GoOnlineOpenAccount_URL = state.getString(this.GoOnlineOpenAccount_URL);
        // Defaults to true when absent, unlike FBS_OpenOTP above it, which defaults to false.
        this.HNS_OpenOTP = state.getBoolean("HNS_OpenOTP", true);
        // These string reads default to "" rather than null.
        this.otpAuthNotesText = state.getString("otpAuthNotesText", "");
        this.otpAuthNotes2Text = state.getString("otpAuthNotes2Text", "");
        this.basicInformationState = state.getString("basicInformationState", "");
        this.CAAPPLY_MSG = state.getString("CAAPPLY_MSG", "");
        this.OffInternationalBtn = state.getBoolean("OffInternationalBtn", false);
        this.signDoubleAuth = state.getString("signDoubleAuth");
        this.u7003 = state.getString("u7003", "");
        this.w7003 = state.getString("w7003", "");
        this.noIntoMenu = state.getBoolean("noIntoMenu", false);
        this.secondLogin = state.getBoolean("secondLogin", false);
        this.dontLimitAccountSearchEdit = state.getBoolean("dontLimitAccountSearchEdit", false);
        this.isEmulator = state.getBoolean("isEmulator", false);
        this.UPDthenFRC = state.getBoolean("UPDthenFRC", false);
        this.showWarningDO = state.getBoolean("showWarningDO", false);
        this.hideMiddleName = state.getBoolean("hideMiddleName", false);
        this.BIOMETRIC = state.getBoolean("BIOMETRIC", false);
        this.OTPBirthdayVerification = state.getBoolean("OTPBirthdayVerification", false);
        this.OTPmaskPhoneNumberMediaUri = state.getBoolean("OTPmaskPhoneNumberMediaUri", false);
        this.OTPmaskEmailMediaUri = state.getBoolean("OTPmaskEmailMediaUri", false);
        this.enableCustomDisplayAccName = state.getBoolean("enableCustomDisplayAccName", false);
        this.customDisplayAccNameColors = state.getStringArray("customDisplayAccNameColors");
        this.enableOrderHint = state.getBoolean("enableOrderHint", false);
        this.highlightOrderStockOrderButtons = state.getBoolean("highlightOrderStockOrderButtons", false);
        // A missing key gives 0 for the countdown.
        this.orderCountDownTime = state.getInt("orderCountDownTime", 0);
        this.manualWelmeTraMsgDurationSystem = state.getBoolean("manualWelmeTraMsgDurationSystem", false);
        // Defaults to 500 when absent.
        this.timeInterval = state.getInt("timeInterval", 500);
        this.newsIp = state.getString("newsIp", "");
        this.STOCKSPEEDORDER_WARN = state.getString("STOCKSPEEDORDER_WARN", "");
        this.FUTURESSPEEDORDER_WARN = state.getString("FUTURESSPEEDORDER_WARN", "");
        this.OPTIONSPEEDORDER_WARN = state.getString("OPTIONSPEEDORDER_WARN", "");
        this.SO_QUICK_LAUNCH_BTN1 = state.getString("SO_QUICK_LAUNCH_BTN1", "");
        this.SO_QUICK_LAUNCH_BTN2 = state.getString("SO_QUICK_LAUNCH_BTN2", "");
        this.SO_QUICK_LAUNCH_BTN3 = state.getString("SO_QUICK_LAUNCH_BTN3", "");
        this.FO_QUICK_LAUNCH_BTN1 = state.getString("FO_QUICK_LAUNCH_BTN1", "");
        this.FO_QUICK_LAUNCH_BTN2 = state.getString("FO_QUICK_LAUNCH_BTN2", "");
        this.FO_QUICK_LAUNCH_BTN3 = state.getString("FO_QUICK_LAUNCH_BTN3", "");
        this.loginIDSaveImeiAndModel = state.getBoolean("loginIDSaveImeiAndModel", false);
        // Falls back to the field's own current value, so a missing key leaves it unchanged.
        this.W7005CHANGEPASSWORDSTATE = state.getString("W7005CHANGEPASSWORDSTATE", this.W7005CHANGEPASSWORDSTATE);
        // May be null when the bundle has no Cash_Url array.
        this.Cash_Url = state.getStringArray("Cash_Url");
        this.secureAccountNumber = state.getBoolean("secureAccountNumber", false);
        this.hideMiddleAC = state.getBoolean("hideMiddleAC", false);
        // The five HOME_BOTTOM arrays are read independently. Nothing here checks that they have
        // the same length.
        this.HOME_BOTTOM_NAME = state.getStringArray("HOME_BOTTOM_NAME");
        this.HOME_BOTTOM_IMG = state.getStringArray("HOME_BOTTOM_IMG");
        this.HOME_BOTTOM_TEST_URL = state.getStringArray("HOME_BOTTOM_TEST_URL");
        this.HOME_BOTTOM_UAT_URL = state.getStringArray("HOME_BOTTOM_UAT_URL");
        this.HOME_BOTTOM_URL = state.getStringArray("HOME_BOTTOM_URL");
        this.seldaRexSplitOrder = state.getBoolean("seldaRexSplitOrder", false);
        this.showAlarmProductExplainMsg = state.getBoolean("showAlarmProductExplainMsg", false);
    }

    public void setDefaultAutoLogoutIndex(int index) {
        this.DEFAULT_AUTO_LOGOUT_INDEX = index;
    }

    public void setHighlightOrderStockOrderButtons(boolean highlightOrderStockOrderButtons) {
        this.highlightOrderStockOrderButtons = highlightOrderStockOrderButtons;
    }

    public void setOrderSetupStatus(String status) {
        this.ORDER_SETUP_STATUS = status;
    }

    public void setTPHttpsProtocol(boolean isTPHttpsProtocol) {
        this.isTPHttpsProtocol = isTPHttpsProtocol;
    }

}
