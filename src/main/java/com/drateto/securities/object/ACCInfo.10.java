package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import app.util.ParcelHelper;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.util.Hashtable;

public class ACCInfo implements Serializable, Parcelable {

    public static String extraInfo;

    public static Hashtable<String, String> accountNameMap = new Hashtable<>();
    public static Hashtable<String, String> accountCodeMap = new Hashtable<>();

    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<String, String>();
    public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>();

    private boolean NeedChackCA = true;
    private boolean PassMothed = true;
    private boolean enforceLoginType = false;
    private boolean menuBackButton = false;

    private int loginMode = -1;    // key的來源 0/憑證 1/晶片 2/鍵盤

    private boolean autoGetCA = false;
    private boolean canGetCA = true;
    private boolean TWCA = false;
    private boolean intoInputOrderMode = false;
    private boolean multiAccountManage = false;
    // true = 多帳號管理功能要打開
    private boolean orderTurnStatus = true;
    private boolean dealTurnStatus = true;
    private boolean openGetCA = false;

    private String VAR = "";
    private String VARCOMM = "";
    private String HTML = "";
    private String BSMODE = "0";
    private boolean SMFLAG = false;
    private boolean ACTIVE = true;
    private boolean OVERDAY = false;
    private boolean ShowBranchName = false;
    private boolean ShowAccName = false;
    private boolean CostPrice = false;
    private boolean MULTI_SECURITIES = false;

    private boolean securitySingle = true;

    // 啟始功能選單(DEFAULT_MYVIEW)
    private int LASTMYVIEW = 0;
    private String W9904 = "N";
    private String W9905 = "N";
    private boolean EMSTATE = false;
    private boolean EMORDER_ESTIMATE = false;
    private boolean SEC_OPTION = false;
    private boolean FO_STOP = false;
    private int securitiesAccountLength = 7;
    // 證券帳號長度
    private boolean HIDEID = false;
    public int HIDEID_COUNT = 4;
    // CA List 名稱顯示身分證後幾碼
    public boolean HIDEID_REMOVE_ALL = false;
    private boolean HIDE_PERSONAL_ID = false;
    private boolean PW_KEY_LIMIT = true;
    private boolean PW_LIMIT = false;
    // 登入密碼長度,帳號登入使用,true=限制, false=不限
    private int PW_LIMIT_MIN = 6;
    private int PW_LIMIT_MAX = 10;
    private boolean PW_KEY_UNLIMIT_OLD = false;
    private boolean PW_RULE_BTN_GONE = false;
    private boolean CA_PW_LIMIT = false;
    // CA登入密碼長度,true=限制, false=不限
    private int CA_PW_LIMIT_MIN = 6;
    // CA密碼要的最小長度要與 CA_PW_LIMIT 搭配使用
    private int CA_PW_LIMIT_MAX = 10;
    // CA密碼要的最大長度要與 CA_PW_LIMIT 搭配使用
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
    // 憑證類型
    private boolean isOPENCA = false;
    private String MC_Defalut = "01";
    private String FTIME = "";
    private boolean CAPW = true;

    public int AC_Mode = 2;
    // 判斷使用哪一種key, 0/憑證 1/晶片 2/鍵盤
    private boolean PWDMD5 = false;
    private boolean FO_POPULAR = false;
    private String ORDER_STYLE = "";
    private String RE_QUERY_FUNC = "";
    private boolean FO_ORDER_TOUCH = false;
    private boolean Login_7005 = false;
    public int Login_7005_Mode = 0;
    private boolean EO_PUSH = false;
    private boolean CustomList_Show = false;
    // 客製化功能表是否開啟
    private boolean Option_Short = false;
    // 開啟國內選擇權放空功能
    private boolean PNUM = false;
    // 設定是否在帳號管理時顯示手機號碼
    private boolean SIGNSPACE = true;
    // 是否要在簽章內容加空白
    private String keyInBID = null;
    private String keyInAC = null;
    private boolean TWCA_GENKEY = false;
    private boolean TWCA_REG = false;
    private boolean TWCA_SINGLE = false;
    private boolean SIGNFLAG = false;
    private boolean MAM_SINGLE = false;
    private boolean ESUN_MAM = false;
    private boolean SAVEPW = false;
    // 是否要儲存使用者密碼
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
    private int CA_KEY_SIZE = 1024;

    private boolean LOGIN_CHECKCA = true;
    private boolean Account_TradeMenu = true;
    private boolean Future_Short = true;
    private boolean TWCA_SN_TRANS = false;
    private boolean TWCA_GENKEY_LOGINPW = false;
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;// true:鍵證登入密碼檢查生日
    public String productName = "";

    // Restores the settings in the same order in which they were written to the parcel.
    private ACCInfo(Parcel parcel) {
        // The no-argument constructor runs first. Every field read below then overwrites what it
        // set, so only fields not listed here keep that setup.
        this();
        TPProdID = parcel.readString();
        TPUniqueID = parcel.readString();
        simpleSN = parcel.readString();
        TPUniqueAccount = parcel.readString();
        // This map is static, so reading a parcel replaces it for every ACCInfo in the process,
        // not just for this instance.
        accountNameMap = ParcelHelper.readHashtable(parcel, String.class, String.class);
        // This is also static and is replaced process-wide, the same way as the map above.
        ACCInfo.accountCodeMap = ParcelHelper.readHashtable(parcel, String.class, String.class);
        // For a primitive type, getClassLoader() returns null, so every readValue call that uses
        // it falls back to the default loader. That is enough for java.lang.Boolean.
        Class<Boolean> booleanClass = boolean.class;
        // The cast unboxes into a primitive boolean field, so a slot holding null would throw a
        // NullPointerException here. Each Boolean slot must carry a non-null value.
        NeedChackCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        PassMothed = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        enforceLoginType = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        menuBackButton = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // Ints, longs and doubles are read as raw primitives, not through readValue, so they carry
        // no type tag. A type mismatch with the written slot is not detected; it only misaligns
        // the reads that follow.
        loginType = parcel.readInt();
        // The parcel keeps the int as it is, so any value outside the documented range comes back
        // unchanged. The default before restore is -1.
        loginMode = parcel.readInt();
        autoGetCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        canGetCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // Unlike the Hashtable reads, this slot is read as a general map.
        branch = ParcelHelper.readMap(parcel, String.class, String.class);
        directoryName = parcel.readString();
        TWCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        intoInputOrderMode = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        multiAccountManage = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        orderTurnStatus = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        orderVideo = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        orderVibrate = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        dealTurnStatus = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        dealVideo = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        dealVibrate = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        openGetCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        openStockInfo = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isTPHttpsProtocol = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // createStringArray returns null when the slot holds a null array, so array fields
        // restored this way can be null after unparceling.
        checkTelegram = parcel.createStringArray();
        // Like the string arrays, this can come back null. Code that pairs it with checkTelegram
        // should not assume both arrays have the same length.
        beforeSendTime = parcel.createLongArray();
        checkTelegramTime = parcel.readLong();
        relogin = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        subscribeAccount = parcel.readString();
        VAR = parcel.readString();
        VARCOMM = parcel.readString();
        HTML = parcel.readString();
        BSMODE = parcel.readString();
        SMFLAG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ACTIVE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        OVERDAY = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ShowBranchName = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ShowAccName = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CostPrice = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        filename = parcel.readString();
        headername = parcel.readString();
        securitiesName = parcel.readString();
        MULTI_SECURITIES = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        securitySingle = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        LASTMYVIEW = parcel.readInt();
        W9904 = parcel.readString();
        W9905 = parcel.readString();
        clientIP = parcel.readString();
        EMSTATE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        EMORDER_ESTIMATE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        SEC_OPTION = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        FO_STOP = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // Restored as written, so a value other than the default length of 7 survives the round
        // trip.
        securitiesAccountLength = parcel.readInt();
        HIDEID = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // Together with HIDEID_REMOVE_ALL, this public count is restored before any list display
        // uses it. The default is 4.
        HIDEID_COUNT = parcel.readInt();
        HIDEID_REMOVE_ALL = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // HIDE_PERSONAL_ID is read again further down. The later read is the value that stays, but
        // this slot must still be consumed to keep the layout aligned.
        HIDE_PERSONAL_ID = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        PW_KEY_LIMIT = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        PW_LIMIT = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // Min and max are restored independently. Nothing here checks that the minimum is not
        // larger than the maximum.
        PW_LIMIT_MIN = parcel.readInt();
        PW_LIMIT_MAX = parcel.readInt();
        PW_KEY_UNLIMIT_OLD = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        PW_RULE_BTN_GONE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CA_PW_LIMIT = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // These bounds only take effect together with CA_PW_LIMIT, as the field comments say. They
        // are restored whether or not the flag is set.
        CA_PW_LIMIT_MIN = parcel.readInt();
        CA_PW_LIMIT_MAX = parcel.readInt();
        CA_PW_INPUT_TYPE = parcel.readInt();
        secFunCode = parcel.createStringArray();
        secHeaderName = parcel.readString();
        isMenuSecFun = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        inputUserID = parcel.readString();
        isTendyInfo = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isCAEX = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isNEWCG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        multiAccountManage_CAP = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isAccountManage = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        TWGETCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CATYPE = parcel.readString();
        isOPENCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        MC_Defalut = parcel.readString();
        FTIME = parcel.readString();
        CAPW = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // AC_Mode and loginMode are restored as separate slots. Both use the 0/1/2 key-source
        // scheme, and nothing here keeps them consistent with each other.
        AC_Mode = parcel.readInt();
        PWDMD5 = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        FO_POPULAR = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ORDER_STYLE = parcel.readString();
        RE_QUERY_FUNC = parcel.readString();
        FO_ORDER_TOUCH = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        Login_7005 = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        Login_7005_Mode = parcel.readInt();
        EO_PUSH = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CustomList_Show = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        Option_Short = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        PNUM = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        SIGNSPACE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        keyInBID = parcel.readString();
        keyInAC = parcel.readString();
        TWCA_GENKEY = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        TWCA_REG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        TWCA_SINGLE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        SIGNFLAG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        MAM_SINGLE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ESUN_MAM = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ORDER_SETUP_ENABLE = parcel.createStringArray();
        ORDER_SETUP_PARAM = parcel.createStringArray();
        immutable_ORDER_SETUP_PARAM = parcel.createStringArray();
        MARGIN_TYPE_ENABLE = parcel.createStringArray();
        MARGIN_TYPE_PARAM = parcel.createStringArray();
        SAVEPW = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        KEEP_ORDER = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CA_ACTIVE_MSG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        VOICE_ORDER_NAME = parcel.createStringArray();
        VOICE_ORDER_TEL = parcel.createStringArray();
        LOGIN_OPTION_DATA = parcel.createStringArray();
        SERVICE_SETUP_TEL = parcel.readString();
        URL_ORDER_TYPE = parcel.readString();
        URL_ORDER_DATA = parcel.createStringArray();
        ORDER_SETUP_STATUS = parcel.readString();
        ORDER_SETUP_MODE = parcel.readString();
        ORDER_SETUP_FLAG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        HIDE_ACC_QUERY = parcel.createStringArray();
        ACCOUNT_AUTO_REQUERY = parcel.createStringArray();
        // This replaces the static selection map process-wide, just like accountNameMap.
        accountsSaveSelect = ParcelHelper.readHashtable(parcel, String.class, String.class);
        // The value type here is Integer, unlike the String values in the map above. The slot must
        // hold Integer entries, or the typed read will not match.
        accountsSaveSelectOld = ParcelHelper.readHashtable(parcel, String.class, Integer.class);
        APSOURCE = parcel.readString();
        APID = parcel.readString();
        APACCOUNT = parcel.readString();
        TEMPDATA = parcel.createStringArray();
        AC_SEQUENCE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ACTIVE_MSG_ORDER = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ACTIVE_MSG_DEAL = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        WLS_INFO = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        SO_ORDER_FIVE_BS = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        FO_ORDER_FIVE_BS = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // The key size is restored as a plain int, with no check against the default of 1024.
        CA_KEY_SIZE = parcel.readInt();
        LOGIN_CHECKCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        Account_TradeMenu = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        Future_Short = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        TWCA_SN_TRANS = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        TWCA_GENKEY_LOGINPW = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        NEARBASE_URL = parcel.readString();
        NEW_TECH_DIAGRAM = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ACC_QUERY_SAVE = parcel.createStringArray();
        STOCK_HIDE_INPUT = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ORDER_STOP_MARKETTYPE = parcel.createStringArray();
        PW_RULE = parcel.readString();
        CA_BIRTHDAY = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CA_GENKEY_INPUT_MODE = parcel.readInt();
        isEOUseTPWD = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        BTN_CADEL_STATE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        BTN_CAUPLOAD_STATE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        BTN_CADOWNLOAD_STATE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        LOGIN_TRY_URL = parcel.readString();
        HNS_FC_URL = parcel.readString();
        HNS_ECounter_URL = parcel.readString();
        FSCA_GENKEY_MODE = parcel.readInt();
        FSCA_GENKEY_HASH = parcel.readInt();
        LOGIN_TRY_SHOW = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isOldCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isShowDayTradeMsg = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isShowMsgBySymbol = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ShowDayTradeInConfirm = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        DayTradeMsgInConfirm = parcel.readString();
        Use_New_FSCA_DB = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        PRSInfo = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isFIRST_SELL = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isFORCE_FIRST_SELL_FLAG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        DayTradeFirstSellPic = parcel.readString();
        DayTradePic = parcel.readString();
        DAY_TRADE_ANOTHER_TEXT = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        SHOW_FIRST_SELL_ALERT = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        loginOpenAPP = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isNEWCGNoGK = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isTW_GENKEY_ACCOUNT_HIDE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isGO_SAVE_TEMP = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        MULTI_ACCOUNTS_MAX = parcel.readInt();
        DELETE_OVER_MAX_ACCOUNTS = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // This is read as an untyped list. The element type depends on whatever put the slot into
        // the parcel.
        securitiesBranchCity = ParcelHelper.readList(parcel);
        securitiesBranchInfo = ParcelHelper.readMap(parcel, String.class, String.class);
        isCHTCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isCHTCANOGK = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        checkOverseasConnectionWithAccount = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        hasOverseasAccounts = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        overseasFuturesName = parcel.readString();
        accountOsfTabName = parcel.readString();
        singleBID = parcel.readString();
        singleAC = parcel.readString();
        phoneIP = parcel.readString();
        isV3Map = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        subscription_caaply = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isGenkeyMode = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isTrimZero = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isPwShow = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isOrderPwShow = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isORDER_PASSWORD_STATUS_CHANGE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isROC_CA_BIRTHDAY = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isFSCAState = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isLongTouchShowPw = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // This is the second read of HIDE_PERSONAL_ID. The value from this slot overwrites the
        // earlier one.
        HIDE_PERSONAL_ID = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        use7003Name = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isEstimateCost = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // This is a raw double slot. It must be matched by a double in the same position, or the
        // bytes that follow are misread.
        charge = parcel.readDouble();
        MinCharge = parcel.readInt();
        estimateSetting = parcel.createIntArray();
        forceCleanGOFault = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        getNewsCount = parcel.readInt();
        isCGIgnoreBase64 = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        productName = parcel.readString();
        CSKEY = parcel.readString();
        showPersonalInfo = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        hideUnusePersonalList = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isUpdateGenkeyBirthday = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isFirst_ETF_limit = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isMessageAddAccount = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isTrail = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isXOREncrypt = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isActiveBackNew = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isVoteDebug = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isVoteWeb = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isMergeOverseasFutureAndOptionList = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        preventFastClickInterval = parcel.readInt();
        notTradedClickItemName = parcel.readInt();
        isShowCustomList = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        dateShowMode = parcel.readInt();
        isShowSOTradeLoanInfo = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        FSCA_UPLOAD_PassLengthLimit = parcel.readInt();
        isAccountsToPersonalInfo = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        FINGER_TOUCH = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ORDER_VOICE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        MOVE_OLD_CATALBE_TO_NEW_CATABLE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        STOCK_ORDER_BUTTONS = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        LOGIN_COMBINE_ACCOUNT_ID = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // This map and the two after it are instance fields read as typed Hashtables. A null slot
        // has to be handled by ParcelHelper; it is not handled here.
        MapAuctionCode = ParcelHelper.readHashtable(parcel, String.class, String.class);
        areaList = ParcelHelper.readHashtable(parcel, String.class, String.class);
        ACCOUNTS_SAVED_DATE = ParcelHelper.readHashtable(parcel, String.class, String.class);
        isAccountSaveDatePeriod = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        LOGIN_PW_LIMIT = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        LOGIN_PW_LIMIT_MIN = parcel.readInt();
        LOGIN_PW_LIMIT_MAX = parcel.readInt();
        isW7006 = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        FUNTINVEST_ENABLE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isPayExplain = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isUSE_W9907_SYNC = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isUSE_W9907_AUTOSYNC = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        is_ETF_Goup = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        SCREEN_ON = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isShowMPMsg = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isOnlyShowPersonalInfo = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CTY_ELECBILL_URL = parcel.readString();
        isCTY_Token = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CTYTokenUrl = parcel.readString();
        TWCA_GENKEY_LOGINPW_BIRTHDAY = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CTY_SignOnlineUrl = parcel.readString();
        CTY_EditProfileUrl = parcel.readString();
        CTY_OrderServiceUrl = parcel.readString();
        // extraInfo is static, so this read changes the value seen by all instances and by any
        // code that reads ACCInfo.extraInfo directly.
        extraInfo = parcel.readString();
        WearCustomListMode = parcel.readInt();
        ESUN_forgetMPUrl = parcel.readString();
        ESUN_NewsUrl = parcel.readString();
        isFIRST_BUY = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        SHOW_FIRST_BUY_ALERT = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ACTIVE_POP_MSG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        ACTIVE_POP_MSG_DURATION = parcel.readInt();
        IS_SHOW_ALERT_ROOT_MSG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        DEFAULT_AUTO_LOGOUT_INDEX = parcel.readInt();
        autoLogoutItem = parcel.createStringArray();
        // The items and times are separate arrays. Nothing here checks that they have the same
        // length, and DEFAULT_AUTO_LOGOUT_INDEX is not checked against either one.
        autoLogoutTime = parcel.createLongArray();
        hasSellStockForRepayment = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        urlcallappCode = parcel.readString();
        urlcallappPARAM = parcel.readString();
        isCloundnotdownAfterEditorAdd = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isFromEditorAdd = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        use7005Name = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        SALE_TEL_ORDER = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        FBS_robot_url = parcel.readString();
        CHKCODE = parcel.readString();
        ServerCHKCODE = parcel.readString();
        MatchWithCHKCODE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        disableTelOrder = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // This time value is restored as a raw long alongside the intoBG flag. It is stored as it
        // was written, with no adjustment for the time that passed while parcelled.
        intoBGTime = parcel.readLong();
        intoBG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        show_withdraw_MSG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CaTypeForOrder = parcel.readString();
        mainIDWebChannel = parcel.createStringArray();
        // This slot sets static state in TickInfoUtil rather than a field of this object, so
        // unparceling any ACCInfo replaces the tick settings for the whole process.
        TickInfoUtil.setTickInfo(parcel.readParcelable(TickInfoUtil.class.getClassLoader()));
        checkSubBrokerageAccount = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        needShowPriceText = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        needShowAlertText = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isNewActiveMessage = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        forwardFuncId = parcel.readString();
        isUseCustomFonts = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        FOIDTRAN = ParcelHelper.readHashtable(parcel, String.class, String.class);
        FO_ORDER_TOUCH_FUTURES = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        FO_ORDER_TOUCH_OPTION = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        STOCK_FO_FUTURE_ORDER_BUTTONS = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        STOCK_FO_OPTION_ORDER_BUTTONS = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        STOCK_EO_ORDER_BUTTONS = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        hideBirthday = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        showConfirmViewSwitch = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        openStockMatching = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isUsingAccountsV2 = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        HALF_TRANSPARENT_TIME = parcel.readInt();
        HALF_TRANSPARENT_TIME_DEAL = parcel.readInt();
        dontCheckCADate = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        dontConnectList = parcel.createStringArray();
        ipxMap = parcel.createStringArray();
        isLoginPwdExpired = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        enableFakeAppValidate = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        newAccountPopupWindow = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        sendCostExplanationLog = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        hasGOTouch = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // The Boolean class loader is used here instead of the primitive one. The resulting value
        // and the null rule are the same as for the other flags.
        isOpenWarning_US = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        otpAuthNotesText = parcel.readString();
        otpAuthNotes2Text = parcel.readString();
        openOddLotTrading = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        openFlagView = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isSHOW_Permission_Description = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isScreenshotSetting = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        changePassWordState = parcel.readString();
        changePassWordMsg1 = parcel.readString();
        changePassWordMsg2 = parcel.readString();
        SAVE_TWO_LOGIN_PASSWORD = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isVIPconnect = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        enableVIP = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        muitiFinger = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isSoOpenSmartorder = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isFoOpenSmartorder = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CAAPPLY_MSG = parcel.readString();
        OffInternationalBtn = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        signDoubleAuth = parcel.readString();
        PersonalInfoUpdate_URL = parcel.readString();
        GoOnlineOpenAccount_URL = parcel.readString();
        u7003 = parcel.readString();
        w7003 = parcel.readString();
        noIntoMenu = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        secondLogin = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        FBS_OpenOTP = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        dontLimitAccountSearchEdit = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isEmulator = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        basicInformationState = parcel.readString();
        UPDthenFRC = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        showWarningDO = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        hideMiddleName = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        BIOMETRIC = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        OTPBirthdayVerification = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        OTPmaskPhoneNumberMediaUri = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        OTPmaskEmailMediaUri = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        enableCustomDisplayAccName = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        customDisplayAccNameColors = parcel.createStringArray();
        enableOrderHint = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        highlightOrderStockOrderButtons = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        orderCountDownTime = parcel.readInt();
        manualWelmeTraMsgDurationSystem = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        W7005CHANGEPASSWORDSTATE = parcel.readString();
        timeInterval = parcel.readInt();
        newsIp = parcel.readString();
        STOCKSPEEDORDER_WARN = parcel.readString();
        FUTURESSPEEDORDER_WARN = parcel.readString();
        OPTIONSPEEDORDER_WARN = parcel.readString();
        HNS_OpenOTP = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // otpAuthNotesText and otpAuthNotes2Text were already read above. These later slots
        // overwrite them, so these are the values that stay.
        otpAuthNotesText = parcel.readString();
        otpAuthNotes2Text = parcel.readString();
        // CAAPPLY_MSG is also read a second time. This later value replaces the earlier one.
        CAAPPLY_MSG = parcel.readString();
        SO_QUICK_LAUNCH_BTN1 = parcel.readString();
        SO_QUICK_LAUNCH_BTN2 = parcel.readString();
        SO_QUICK_LAUNCH_BTN3 = parcel.readString();
        FO_QUICK_LAUNCH_BTN1 = parcel.readString();
        FO_QUICK_LAUNCH_BTN2 = parcel.readString();
        FO_QUICK_LAUNCH_BTN3 = parcel.readString();
        // isEmulator is read a second time. The value from this slot is the one that stays.
        isEmulator = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        secureAccountNumber = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        loginIDSaveImeiAndModel = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // Like the other createStringArray reads, this can be null after restore.
        Cash_Url = parcel.createStringArray();
        hideMiddleAC = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // The five HOME_BOTTOM arrays are read as separate slots. Their lengths are not checked
        // against one another here, so index-based pairing elsewhere must allow for a mismatch.
        HOME_BOTTOM_NAME = parcel.createStringArray();
        HOME_BOTTOM_IMG = parcel.createStringArray();
        HOME_BOTTOM_TEST_URL = parcel.createStringArray();
        HOME_BOTTOM_UAT_URL = parcel.createStringArray();
        HOME_BOTTOM_URL = parcel.createStringArray();
        // These are the final two slots. Any new field has to be added in the same position on the
        // writing side and on this side, after these, or earlier fields shift.
        seldaRexSplitOrder = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        showAlarmProductExplainMsg = (Boolean) parcel.readValue(booleanClass.getClassLoader());
    }

}
