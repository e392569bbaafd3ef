/*
 * Holds one process-wide set of login, certificate, order and display settings for a trading app.
 * getInstance creates the object on first use. Callers fill it through setters, some of which also
 * set isGenkeyMode or a cache flag on Properties, and read it through getters, many of which are
 * extra names for the same field. The object can be saved and restored four ways: toBundle and
 * readFromBundle use string keys, writeToParcel and the Parcel constructor use strict position,
 * saveToJson and loadFromJson reflect over declared field names plus a nested Bundle for tables,
 * and Java serialization also applies. The static tables and goSaveMarketType belong to no single
 * instance, so any restore replaces them for every caller.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.phone.login.TPLoginMarker;

import observer.LoginObserver;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import crypto.XorCrypto;
import android.os.Bundle;
import app.util.BundleUtils;
import com.drateto.securities.utility.TickInfoUtil;
import app.util.JsonBundleUtils;
import com.drateto.securities.phone.login.TPLogin;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import app.util.ParcelHelper;

/**
 * Holds one session's broker settings and login state, shared through a single static instance and
 * also passed between Android components as a Parcel or through Java serialization. The CREATOR
 * builds instances through a constructor that takes a Parcel.
 *
 * Process-wide holder of login and trading settings, reached through getInstance(). Most setters
 * store the value as given, without copying or checking it, so a caller that later mutates an
 * array or table it passed in changes what this object returns.
 *
 * Holds login and trading configuration flags, URLs and per-account tables. Every field starts
 * with the default shown here and changes only through its setter.
 *
 * Holds one session's broker settings and login state, so screens can share it and it can be
 * carried through a Bundle. Two tables and goSaveMarketType are static: every instance shares
 * them, and restoring any instance replaces them for all.
 *
 * Settings holder for accounts, login, certificate and order options. Both Serializable and
 * Parcelable, so any field added here must also be handled on each save path, including toBundle
 * below.
 *
 * Holds the settings and state used across the trading screens. Its fields are written to JSON and
 * read back by reflection on their declared names, so renaming, adding or retyping a field changes
 * the stored format.
 *
 * Holds the login and trading settings for one session. Every field keeps the default declared
 * here until a setter changes it, so the defaults are the behaviour when a setting never arrives.
 *
 * Settings object for one app session; it is handed between Android components by writing every
 * field into a Parcel, so the read side has to consume values in exactly the order writeToParcel
 * emits them.
 *
 * Holds per-account and per-broker settings for trading, CA certificates and login; the account
 * name and code maps are static and shared by all instances.
 */
public class ACCInfo implements Serializable,Parcelable {
	private String customUrl;
	/**
	 * Shared by every instance and returned by getCurrentAccount. readFromBundle (key
	 * "GOSaveMarketype"), the Parcel constructor and loadFromJson each assign it, so restoring any
	 * object changes the value that all callers see.
	 */
	public static String goSaveMarketType;
	/**
	 * Identifies the class layout to Java serialization; streams written under another value fail
	 * to load. Static fields, including the tables below and the singleton reference, are not
	 * written to that stream.
	 */
	private static final long serialVersionUID = 4480091708441092086L;
	// shared instance
    private static ACCInfo instance;
    /**
     * Maps a user id to a display name; buildDisplayName looks up TPUniqueID here. It is static,
     * and the private constructor assigns it a fresh empty table, so each new ACCInfo, whether
     * from getInstance after reset or from a Parcel, discards the names held so far.
     */
    public static Hashtable<String, String> accountNameMap = new Hashtable<String, String>();
    /**
     * Has the same life cycle as accountNameMap. mapAccountId uses it to translate an id and
     * returns the id itself when there is no entry.
     */
    public static Hashtable<String, String> accountCodeMap = new Hashtable<String, String>();
    /**
     * reset and resetDefaults clear this table in place. readFromBundle, the Parcel constructor
     * and loadFromJson instead swap in a new table, so code that kept the old reference no longer
     * sees the one in use. Unlike the two maps above, the constructor does not reassign it.
     */
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<String, String>();
	/**
	 * Holds Integer values. For that reason the reflective pass of loadFromJson skips it, because
	 * that pass only rebuilds string-valued tables; it comes back from the nested store bundle
	 * instead.
	 */
	public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>();
	/**
	 * The Context passed to setActivity or setContext. loadFromJson hands it to
	 * TPLogin.loadMessages. toBundle and writeToParcel do not carry it, so a restored object has a
	 * Context only after one of those setters runs again.
	 */
	private Context activity; 

	/**
	 * Android finds Parcelable types through this static CREATOR. createFromParcel builds a
	 * separate object through the private Parcel constructor and does not store it as the
	 * singleton, so getInstance keeps returning the earlier object even though the shared tables
	 * were replaced.
	 */
	public static final Parcelable.Creator<ACCInfo> CREATOR = new Parcelable.Creator<ACCInfo>() {
	    @Override
	    public ACCInfo createFromParcel(Parcel in) {
	        return new ACCInfo(in);
	    }

	    @Override
	    public ACCInfo[] newArray(int size) {
	        return new ACCInfo[size];
	    }
	};
    
	private boolean pwdCenterStatus;
    /**
     * Starts true. isNeedChackCa, isCaEnabled, isCAEnabled, isCaRequired, isCaSignEnabled,
     * isCheckCaSign and isCertOrder return it unchanged; isCaCheckBypassed and isCaBypass return
     * its negation.
     */
    private boolean NeedChackCA = true; 
    
    /**
     * Starts true and is changed only by setPassMethod or a restore.
     */
    private boolean PassMothed = true; 
    
    private boolean enforceLoginType = false;
    private boolean menuBackButton = false;
    /**
     * -1 means no mode has been chosen. setLoginMode accepts only 0 and 1, so after a setter call
     * -1 can return only through a Parcel restore that carries it. A Bundle missing the key gives
     * 0, not -1.
     */
    private int loginMode = -1;
    private boolean autoGetCA = false;
    private boolean canGetCA = true;
    private boolean TWCA = false;
    private boolean openGetCA = false;
        
    /**
     * orderVideo, orderVibrate, dealVideo and dealVibrate, together with orderTurnStatus and
     * dealTurnStatus, are set as one group by setTradeFlags or setTradeFlagsArray.
     */
    private boolean orderVideo;
    private boolean orderVibrate;
    private boolean dealVideo;
    private boolean dealVibrate;
    /**
     * Set by setSubscribeAccount and carried on the Bundle and Parcel paths; no getter here
     * returns it.
     */
    private String subscribeAccount;
    private String filename;
    private String headername;
    private String directoryName;
    
    private boolean openStockInfo;
    
    private String securitiesName;
    /**
     * Maps an account number to a two-dimensional string array that getBranch returns. It is
     * restored by readFromBundle, the Parcel constructor and the nested store bundle of
     * loadFromJson.
     */
    private Hashtable<String, String[][]> branch;
    /**
     * A String[][] matches none of the array types loadFromJson rebuilds (String[], int[],
     * long[]), so the JSON pass leaves it alone and the nested store bundle restores it.
     */
    private String securitiesBranchCity[][];
    /**
     * Public. addSecuritiesBranchInfo creates it on first use, and setSecuritiesBranch replaces
     * the whole table.
     */
    public Hashtable<String, String[][]> securitiesBranchInfo;
	private List<Object> observers;
	private LoginObserver loginObserver;
	/**
	 * Set by setObserver; no method here reads it.
	 */
	private TPLoginMarker observer;
	/**
	 * SERVICE_SETUP_TEL and the URL and status strings that follow start as empty strings, so
	 * their getters return "" rather than null until a setter or a restore changes them.
	 */
	private String SERVICE_SETUP_TEL = "";
	private String URL_ORDER_TYPE = "";
	private String ORDER_SETUP_STATUS = "";
	/**
	 * Starts as "0" and is returned by getOrderSetupMode.
	 */
	private String ORDER_SETUP_MODE = "0";
	private boolean ORDER_SETUP_FLAG;
	public boolean USE_SUN_NEW_FIRST_LOGIN;
	/**
	 * APSOURCE, APID and APACCOUNT start as empty strings. isApKeyMode is true only when APSOURCE
	 * is non-empty. getCallerUserId and getAid return "" when APID is null.
	 */
	private String APSOURCE = "";
	private String APID = "";
	private String APACCOUNT = "";
	private boolean AC_SEQUENCE;
	/**
	 * ACTIVE_MSG_ORDER and ACTIVE_MSG_DEAL start true. showResultDialog and isShowOrderResult read
	 * the order flag; isShowAccountResult and isShowWelmeTraPartial read the deal flag.
	 */
	private boolean ACTIVE_MSG_ORDER = true;
	private boolean ACTIVE_MSG_DEAL = true;
	private String keyInBID;
	private String keyInAC;
	private boolean TWCA_GENKEY;
	private boolean TWCA_REG;
	private boolean TWCA_SINGLE;
	private boolean SIGNFLAG;
	private boolean MAM_SINGLE;
	private boolean ESUN_MAM;
	private boolean SAVEPW;
	/**
	 * Starts true. isOrderBoxEnabled, isOrderBoxAllowed, isOrderActionEnabled and L2 all return
	 * it.
	 */
	private boolean KEEP_ORDER = true;
	private boolean CA_ACTIVE_MSG = true;
	/**
	 * VOICE_ORDER_NAME, VOICE_ORDER_TEL and LOGIN_OPTION_DATA keep the array their setter
	 * received, not a copy, so later writes into that array show through the getters.
	 * getAccountNames returns VOICE_ORDER_NAME.
	 */
	private String[] VOICE_ORDER_NAME;
	private String[] VOICE_ORDER_TEL;
	private String[] LOGIN_OPTION_DATA;
	private boolean intoInputOrderMode;
	private boolean hasOverseasAccounts;
	private String overseasFuturesName;
	private String accountOsfTabName;
	private boolean MULTI_SECURITIES;
	private boolean multiAccountManage;
	private boolean multiAccountManage_CAP;
    private boolean orderTurnStatus = true;
    private boolean dealTurnStatus = true;
    public String TPUniqueAccount;
	/**
	 * Public and starts at 2. getAccountListMode and getAccountMode return it.
	 */
	public int AC_Mode = 2;
	private boolean PWDMD5;
	private boolean FO_POPULAR = false;
	private String ORDER_STYLE = "";
	private String RE_QUERY_FUNC = "";
	private boolean FO_ORDER_TOUCH;
	private boolean Login_7005;
	public int Login_7005_Mode;
	private boolean EO_PUSH;
	private boolean CustomList_Show;
	private boolean Option_Short;
	private boolean PNUM;
	/**
	 * Starts true and is read by isSignSpace.
	 */
	private boolean SIGNSPACE = true;
	private String simpleSN;
	private boolean TWCA_SN_TRANS;
	private boolean TWCA_GENKEY_LOGINPW;
	private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY;
	
	/**
	 * Starts true. A Bundle restore that lacks the key sets it false, because getBoolean defaults
	 * to false.
	 */
	private boolean STOCK_HIDE_INPUT = true;
	
    public String goSearchItemText ="";

	/**
	 * VAR and VARCOMM start empty. getVar, getVarCode, getLoginVar, getVarLogin and getVarCheck
	 * return VAR; getParam and getExtraInfo return VARCOMM.
	 */
	private String VAR = "";
	private String VARCOMM = "";
	/**
	 * HTML is the value getLanguage returns.
	 */
	private String HTML = "";
	/**
	 * Starts as "0". getBSMODE, getDefaultBuySell, getDefaultBsSide, getDefaultSide and d0 return
	 * it; setBsMode and setBSMode both write it.
	 */
	private String BSMODE = "0";
	/**
	 * setSmFlag also copies this value into Properties.getInstance().enableCache. The restore
	 * paths assign only the field and do not touch Properties.
	 */
	private boolean SMFLAG;
	/**
	 * Starts at 1000. getPreventFastClickInterval and getClickInterval return it, and the Parcel
	 * carries it.
	 */
	private int preventFastClickInterval = 1000;
	/**
	 * Starts true. setActive writes it, isLoginEnabled reads it, and the Parcel carries it.
	 */
	private boolean ACTIVE = true;
	private boolean OVERDAY;
	private boolean ShowBranchName;
	private boolean ShowAccName;
	private boolean CostPrice;
	
	/**
	 * Starts true. getSecuritySingleFlag turns it into "Y" or "N"; isSimpleMode and isSingleIdMode
	 * return it directly.
	 */
	private boolean securitySingle = true;
	private int LASTMYVIEW;
	/**
	 * W9904 and W9905 start as "N". getStatusCode and getStatus both return W9904.
	 */
	private String W9904 = "N";
	private String W9905 = "N";
	/**
	 * TPProdID is returned by getProdID and by a long list of extra names in the lower part of the
	 * class. setTPProdID, setStatus and setProductId write it. getGroupId combines it with the
	 * user id.
	 */
	private String TPProdID;
	/**
	 * TPUniqueID is the user id: getUserId, getToken and getUserData return it, and
	 * buildDisplayName uses it as the key into accountNameMap.
	 */
	private String TPUniqueID;
	private String singleBID;
	private String singleAC;
	private boolean EMORDER_ESTIMATE;
	private boolean EMSTATE;
	private boolean SEC_OPTION;
	
	private String phoneIP;
	
	private boolean FO_STOP;
	/**
	 * ORDER_SETUP_PARAM keeps the caller's array. immutable_ORDER_SETUP_PARAM is a separate array
	 * filled element by element in setOrderSetupParam, so later edits to the caller's array reach
	 * only the first of the two.
	 */
	private String[] ORDER_SETUP_PARAM;
	private String[] immutable_ORDER_SETUP_PARAM;
	private String[] ORDER_SETUP_ENABLE;
	private String[] URL_ORDER_DATA;
	private String[] HIDE_ACC_QUERY;
	private String[] ACCOUNT_AUTO_REQUERY;
	public boolean isTrail;
	private String[] MARGIN_TYPE_ENABLE;
	private String[] MARGIN_TYPE_PARAM;
	/**
	 * Maps a product id to an area value. getRegion looks it up by TPProdID, and the Bundle paths
	 * store it under the key "AREA_CODE".
	 */
	private Hashtable<String,String> areaList;
	
	/**
	 * enableXorEncrypt and applyXorEncrypt set this flag and call XorCrypto.init. The Bundle and
	 * Parcel restores assign the flag alone. encodeString and decodeString check it on every call.
	 */
	public boolean isXOREncrypt;
	public boolean isW7006;
	/**
	 * Starts at 7. setSecAccountLen takes an Integer and unboxes it, so passing null throws.
	 */
	private int securitiesAccountLength = 7;
	
	/**
	 * maskInfo masks only when HIDEID is true. It then replaces the last HIDEID_COUNT characters
	 * with '*', or every character when HIDEID_REMOVE_ALL is true.
	 */
	private boolean HIDEID = false;
	public int HIDEID_COUNT = 4;
	public boolean HIDEID_REMOVE_ALL = false;
	private boolean HIDE_PERSONAL_ID = false;
	private boolean PW_KEY_LIMIT = true;
	private boolean PW_LIMIT = false;
	/**
	 * PW_LIMIT_MIN and PW_LIMIT_MAX (6 and 10) are separate from LOGIN_PW_LIMIT_MIN and
	 * LOGIN_PW_LIMIT_MAX (6 and 12) further down. Each pair has its own switch flag.
	 */
	private int PW_LIMIT_MIN = 6;
	private int PW_LIMIT_MAX = 10;
	private boolean PW_KEY_UNLIMIT_OLD = false;
	private boolean PW_RULE_BTN_GONE = false;
	private boolean CA_PW_LIMIT = false;
	/**
	 * Length bounds for the certificate password. getCaPwLimitMin, getCaPwdMinLength,
	 * getCaPwMinLength and getCaPasswordMin return the minimum; the matching Max getters return
	 * the maximum.
	 */
	private int CA_PW_LIMIT_MIN = 6;
	private int CA_PW_LIMIT_MAX = 10;
	private int CA_PW_INPUT_TYPE = 0;
	private boolean isMenuSecFun = false;
	
	public boolean FUNTINVEST_ENABLE;
	
	public boolean isPayExplain;
	
	
	/**
	 * Stays 0 until setMultiAccountsMax runs or a restore assigns it. getMultiAccountsMax and
	 * getMaxAccounts return it.
	 */
	private int MULTI_ACCOUNTS_MAX;
	private boolean DELETE_OVER_MAX_ACCOUNTS;
	private String secHeaderName;
	private String[] secFunCode;
	private String clientIP;
	/**
	 * Starts empty. setInputUserID and setLoginId write it; getInputUserID and getAccountLogin
	 * read it.
	 */
	private String inputUserID="";
	private boolean isTendyInfo = false;
	private boolean isCAEX = false;
	private boolean isNEWCG = false;
	private boolean isAccountManage = true;
	private boolean isOPENCA = false;
	/**
	 * Starts as "01". setMcDefault and setMailCenterDefault both write it.
	 */
	private String MC_Defalut = "01";
	private String FTIME = "";
	private boolean CAPW = true;
	/**
	 * getTempData, getLoginAccountPair and getDefaultAccount return this array; setTempdata and
	 * setLoginTempData store it by reference.
	 */
	private String[] TEMPDATA;
	public boolean MatchWithCHKCODE=true;
	
	
	private int WearCustomListMode=0;
	
	
	public boolean SCREEN_ON;
	public boolean is_ETF_Goup;
	
	private boolean ACTIVE_POP_MSG=false;
	/**
	 * Starts at 2500. getWelmeTraMsgDuration and getActiveMessageDuration return it;
	 * setWelmeTraMsgDuration writes it.
	 */
	private int ACTIVE_POP_MSG_DURATION=2500;
	private boolean IS_SHOW_ALERT_ROOT_MSG=false;
	private String urlcallappCode;
	private String urlcallappPARAM;
	
	/**
	 * -1 until setDefaultAutoLogoutIndex runs. A Bundle missing the key restores 0, not -1.
	 */
	private int DEFAULT_AUTO_LOGOUT_INDEX=-1;
	private String[] autoLogoutItem=null;
	private long[] autoLogoutTime=null;
	/**
	 * setIntoBG and setIntoBGTime write these two. isConnected returns the negation of intoBG.
	 */
	private long intoBGTime=0;
	private boolean intoBG=false;
	private boolean openAutoLogout=false;
	
	private boolean isCloundnotdownAfterEditorAdd;
	private boolean isFromEditorAdd;
	
	public boolean isShowMPMsg;
	
	/**
	 * checkTelegram, beforeSendTime and checkTelegramTime have no setter here. Only the Bundle and
	 * Parcel paths carry them.
	 */
	private String[] checkTelegram;
	private long[] beforeSendTime;
	private long checkTelegramTime;
	private boolean relogin=false;
	public boolean isVoteWeb=true;
	
	private boolean hasSellStockForRepayment=false;
	
	private boolean ORDER_VOICE=true;
	private boolean SALE_TEL_ORDER=true;
	
	private boolean multiAccountLoginProcess=false;
	private boolean LOGIN_COMBINE_ACCOUNT_ID=false;
	
	private String HNS_FC_URL = "";
	private String HNS_ECounter_URL = "";
	
	private int ORDER_EDIT_SIZE=16;
	
	private boolean show_withdraw_MSG=false;
	
	private boolean needShowAlertText=true;
	private boolean needShowPriceText=true;
	/**
	 * Stays null until setFoidTran or setFOIDTRAN runs. getFoidTran can return null, while
	 * getProductNameMap returns an empty table in that case.
	 */
	private Hashtable<String, String> FOIDTRAN=null;
	private boolean isNewActiveMessage;
	private boolean STOCK_ORDER_BUTTONS=false;  
	private boolean MOVE_OLD_CATALBE_TO_NEW_CATABLE = false;
	
	
	private boolean FO_ORDER_TOUCH_FUTURES=false;
	private boolean FO_ORDER_TOUCH_OPTION=false;
	private boolean isUseCustomFonts=false;
	private boolean showConfirmViewSwitch=false;
	private boolean openStockMatching=false;
	private boolean newAccountPopupWindow=true;
	public boolean isUsingAccountsV2=false;
	/**
	 * The defaults 5000 and 8000 are repeated as the fallback values in readFromBundle, so change
	 * both places together.
	 */
	private int HALF_TRANSPARENT_TIME=5000;
	private int HALF_TRANSPARENT_TIME_DEAL=8000;
	private boolean STOCK_FO_FUTURE_ORDER_BUTTONS=false;
	private boolean STOCK_FO_OPTION_ORDER_BUTTONS=false;
	private boolean STOCK_EO_ORDER_BUTTONS=false;
	private boolean STOCK_GO_ORDER_BUTTONS=false;
	
	public boolean accountListUseNewIcon=true;
	public boolean dontCheckCADate=false;
	public boolean enableFakeAppValidate=false;
	private boolean isLoginPwdExpired=false;
	public boolean openOddLotTrading=false;
	private boolean isScreenshotSetting=true;
	private boolean isSoOpenSmartorder=false;
	private boolean isFoOpenSmartorder=false;
	private boolean isOpenWarning_US=false;
	private boolean SAVE_TWO_LOGIN_PASSWORD=false;
	private boolean showWarningDO=false;
	/**
	 * Starts as "0"; setFbsLoginMode writes it and getFBSLoginMode reads it.
	 */
	private String FBS_LoginMode="0";
	private boolean FBS_OpenOTP=true;
	
	/**
	 * Starts as "5"; setSignDoubleAuth writes it.
	 */
	private String signDoubleAuth="5";
	private boolean dontLimitAccountSearchEdit=false;
	
	public boolean isV3Map;
	public boolean subscription_caaply;
	
	public boolean isGenkeyMode;

	public boolean isTrimZero;
	
	public boolean isPwShow;
	
	public boolean isOrderPwShow;
	
	public boolean use7003Name;
	
	public boolean use7005Name;
	
	public boolean isEstimateCost;
	
	/**
	 * A rate written as a fraction: 0.001425 equals 0.1425 percent. The Bundle, the Parcel and the
	 * JSON double branch all carry it.
	 */
	public double charge = 0.001425;
	
	/**
	 * MinCharge travels on the Bundle and Parcel paths. MinCharge50 does not, and only the JSON
	 * int branch restores it.
	 */
	public int MinCharge = 20;
	public int MinCharge50 = 50;
	
	/**
	 * The fraction 0.003 equals 0.3 percent. Only the JSON double branch carries it.
	 */
	public double transferTax = 0.003;
	
	public boolean LOGIN_PW_LIMIT=false;
	public int LOGIN_PW_LIMIT_MIN =6; 
	public int LOGIN_PW_LIMIT_MAX =12;
	private boolean Account_TradeMenu=true;
	private boolean Future_Short=true;
	
	/**
	 * Eight zeros by default. A Bundle restore without the key sets it to null, because
	 * getIntArray returns null for a missing entry.
	 */
	public int[] estimateSetting={0,0,0,0,0,0,0,0};
	
	public boolean forceCleanGOFault=false;
	
	public boolean isORDER_PASSWORD_STATUS_CHANGE=false;
	
	
	public String CSKEY="";
	
	public boolean isROC_CA_BIRTHDAY=false;
	public boolean isFSCAState=false;
	/**
	 * Starts at 100 and travels on every save path.
	 */
	public int getNewsCount=100;
	public boolean isCGIgnoreBase64=false;
	public boolean isCTY_Token=false;
	public String CTYTokenUrl="";
	public boolean isLongTouchShowPw =false;
	public String productName ="";
	
	private String[] ORDER_STOP_MARKETTYPE;
	
	public boolean isORDER_SETUP_FLAG_new =false;
	public int TechDiagramSubChart = 2;
	public int TechDiagramHasFull = 0;
	public boolean hideUnusePersonalList = false;
	
	
	private boolean WLS_INFO=false;
	private String PW_RULE="";
	private boolean CA_BIRTHDAY = false;
	
	private boolean SO_ORDER_FIVE_BS=false;
	private boolean FO_ORDER_FIVE_BS=false;
	
	/**
	 * CA_GENKEY_INPUT_MODE is also returned by getTwcaType.
	 */
	private int CA_GENKEY_INPUT_MODE =0;
	/**
	 * Starts at 1024. getCaKeySize, getCaKeyLength and getRsaKeyLength all return it.
	 */
	private int CA_KEY_SIZE=1024;
	
	private boolean TWGETCA=true;
	/**
	 * Starts as "F". getCAType, getAccType, getCaType, getCertificateType, getCaFlag and
	 * getCaParam all return it; setCaType and setCaFlag write it.
	 */
	private String CATYPE="F";
	
	/**
	 * Starts true; isCaCheckRequired and isCertLogin return it.
	 */
	private boolean LOGIN_CHECKCA=true;
	private String NEARBASE_URL = "";
	private boolean NEW_TECH_DIAGRAM = false;
	private String[] ACC_QUERY_SAVE = null;
	private boolean isEOUseTPWD = false;
	private boolean BTN_CADEL_STATE = false;
	public boolean BTN_CAUPLOAD_STATE = false;
	public boolean BTN_CADOWNLOAD_STATE = false;
	private boolean BTN_CAPW_STATE = false;
	private String LOGIN_TRY_URL = "";
	private int FSCA_GENKEY_MODE = 0;
	private int FSCA_GENKEY_HASH = 0;
	private boolean LOGIN_TRY_SHOW = false;
	private boolean isOldCA = false;
	private boolean isShowDayTradeMsg = false;
	private boolean isShowMsgBySymbol = true;
	private boolean ShowDayTradeInConfirm = false;
	private String DayTradeMsgInConfirm = "";
	private boolean Use_New_FSCA_DB = false;
	private boolean FBSInfo = false;
	private boolean PRSInfo = false;
	private boolean isFIRST_SELL = false;
	private boolean isFIRST_BUY = false;
	private boolean isFORCE_FIRST_SELL_FLAG = false;
	/**
	 * getBothTradeIcon returns DayTradeFirstSellPic and getBuyOnlyIcon returns DayTradePic; both
	 * start with the names shown.
	 */
	private String DayTradeFirstSellPic = "bsinst";
	private String DayTradePic = "binst";
	private boolean DAY_TRADE_ANOTHER_TEXT = false;
	private boolean SHOW_FIRST_SELL_ALERT = true;
	private boolean SHOW_FIRST_BUY_ALERT = true;
	private boolean loginOpenAPP = false;
	private boolean isNEWCGNoGK = false;
	private boolean isTW_GENKEY_ACCOUNT_HIDE = false;
	private boolean isGO_SAVE_TEMP = false;
	private boolean isCHTCA = false;
	public boolean isCHTCANOGK = false;
	private boolean checkOverseasConnectionWithAccount = true;
	
	private boolean	HNS_OpenOTP = true;
	private String basicInformationState = "";
	private boolean OffInternationalBtn = false;
	private String PersonalInfoUpdate_URL = "";
	private String GoOnlineOpenAccount_URL = "";
	private String changePassWordMsg1= "";
	private String changePassWordMsg2= "";
	
	private boolean isCustomHtml=false;
	private boolean enableCustomDisplayAccName=false;
	/**
	 * Six "#rrggbb" colour strings by default. A restore replaces the array, and a Bundle without
	 * the key sets it to null, so getCustomDisplayAccNameColors can return null after
	 * readFromBundle.
	 */
	private String[] customDisplayAccNameColors={
			"#ffffff",
			"#80ff80",
			"#80f2ff",
			"#ffDB80",
			"#ff80ca",
			"#d966ff",
	};
	private boolean enableOrderHint=false;  
	private boolean highlightOrderStockOrderButtons=false;
	
	/**
	 * Starts at 0; getConfirmCountdown also returns it.
	 */
	private int orderCountDownTime=0;
	
	private boolean manualWelmeTraMsgDurationSystem=false;
	
	/**
	 * Starts at 500; getCountdownInterval also returns it. readFromBundle uses 500 as its
	 * fallback.
	 */
	private int timeInterval = 500;
	
	private String[] mainIDWebChannel;
	
	public boolean secureAccountNumber=false;
	private boolean loginIDSaveImeiAndModel=false;
	
	private String[] HOME_BOTTOM_NAME = null;
	private String[] HOME_BOTTOM_IMG = null;
	private String[] HOME_BOTTOM_TEST_URL = null;
	private String[] HOME_BOTTOM_UAT_URL = null;
	private String[] HOME_BOTTOM_URL = null;
	/**
	 * These two are Boolean objects rather than primitives. setSeldaRexSplitOrder accepts null;
	 * checkState turns a null back into FALSE, and isOrderSplitEnabled treats null as false.
	 */
	private Boolean seldaRexSplitOrder = Boolean.FALSE;
	private Boolean showAlarmProductExplainMsg = Boolean.TRUE;
	public boolean isMergeOverseasFutureAndOptionList;
	public boolean isUSE_W9907_SYNC;
	public boolean isUSE_W9907_AUTOSYNC;
	public boolean checkSubBrokerageAccount;
	private int loginType;
	
	public boolean isUpdateGenkeyBirthday=false;
	
	public boolean isFirst_ETF_limit=false;
	
	public boolean isMessageAddAccount=false;
	
	
	public boolean isActiveBackNew=false;
	
	
	private String orderVol = "";
	private int orderText_FKIND=0;
	private int orderText_FSELECT=0;
	
	public boolean isInSystem=false;
	
	public boolean isVoteDebug=false;
	
	public int notTradedClickItemName=0;
	
	public boolean isShowCustomList=true;
	
	public int dateShowMode=0;
	public boolean isShowSOTradeLoanInfo=true;
	public int FSCA_UPLOAD_PassLengthLimit=1;
	public boolean isAccountsToPersonalInfo=false;
	public String CTY_ELECBILL_URL="";
	
	 public boolean isOnlyShowPersonalInfo=false;
	 public boolean showPersonalInfo=false;
	 
	 /**
	  * Each instance starts with empty tables. The restore paths replace them with whatever the
	  * helpers return.
	  */
	 private Hashtable<String,String> MapAuctionCode = new Hashtable<String,String>();
	 private Hashtable<String,String> ACCOUNTS_SAVED_DATE = new Hashtable<String,String>();

	 private boolean isAccountSaveDatePeriod=false;
	 public int goSearchMarketSelect=0;
	 public boolean FINGER_TOUCH=false;
	    
	    public boolean BIOMETRIC=false;
	    
	public String CTY_SignOnlineUrl;
	public String CTY_EditProfileUrl;
	public String CTY_OrderServiceUrl;
	public String ESUN_forgetMPUrl;
	public String ESUN_NewsUrl;
	private String FBS_robot_url;
	public String CHKCODE;
	public String ServerCHKCODE;
	private boolean disableTelOrder;
	private String CaTypeForOrder;
	private String forwardFuncId;
	private boolean hideBirthday=false;
	  
	/**
	 * Public, so callers can assign it directly as well as through setDontConnectList.
	 */
	public String[] dontConnectList=null;
	private String[] ipxMap;
	private boolean sendCostExplanationLog =false;
	private boolean isTPHttpsProtocol;
	
	private boolean hasGOTouch=false;
	
	private String otpAuthNotesText;
	private String otpAuthNotes2Text;
	private boolean openFlagView;
	private boolean isSHOW_Permission_Description;
	private String changePassWordState;
	private boolean isVIPconnect;
	private boolean enableVIP;
	private boolean muitiFinger;
	private String CAAPPLY_MSG;
	private String u7003;
	private String w7003;
	private boolean noIntoMenu;
	private boolean secondLogin;
	private boolean isEmulator;
	private boolean UPDthenFRC;
	private boolean hideMiddleName;
	private boolean OTPBirthdayVerification;
	private boolean OTPmaskPhoneNumberMediaUri;
	private boolean OTPmaskEmailMediaUri;
	private String W7005CHANGEPASSWORDSTATE;
	private String newsIp;
	private String STOCKSPEEDORDER_WARN;
	private String FUTURESSPEEDORDER_WARN;
	private String OPTIONSPEEDORDER_WARN;
	private String SO_QUICK_LAUNCH_BTN1;
	private String SO_QUICK_LAUNCH_BTN2;
	private String SO_QUICK_LAUNCH_BTN3;
	private String FO_QUICK_LAUNCH_BTN1;
	private String FO_QUICK_LAUNCH_BTN2;
	private String FO_QUICK_LAUNCH_BTN3;
	private String[] Cash_Url;
	/**
	 * A Boolean that stays null until setHideMiddleAC or a restore assigns it, so getHideMiddleAC
	 * can return null.
	 */
	private boolean hideMiddleAC;

	/**
	 * Each text lookup in the class ends in this method or one of the two overloads below. All
	 * three delegate to the Message singleton.
	 */
	public static String getMessage(String s) {
		return Message.getInstance().getMessage(s);
	}

	public static String getMessage(String s, String s1) {
		return Message.getInstance().getMessage(s, s1);
	}

	/**
	 * Unlike the two shorter overloads, this one calls formatMessage on Message rather than
	 * getMessage.
	 */
	public static String getMessage(String s, String s1, String s2) {
		return Message.getInstance().formatMessage(s, s1, s2);
	}

	public static String getMessageOrDefault(String s, String s1) {
		return Message.getInstance().getMessageOrDefault(s, s1);
	}

	/**
	 * loadMessageFile and loadMessages forward here.
	 */
	public static void loadMessage(String s) {
		Message.getInstance().loadFile(s);
	}

	/**
	 * 清除帳號儲存資料並釋放單例
	 */
	public static void reset() {
		// The tables are cleared in place, so holders of them see them empty. accountNameMap,
		// accountCodeMap and goSaveMarketType are not touched here, but the name and code maps are
		// replaced when getInstance next builds an object.
		accountsSaveSelect.clear();
		accountsSaveSelectOld.clear();
		instance = null;
	}

	public static void putMessage(String s, String s1) {
		Message.getInstance().putMessage(s, s1);
	}

	public static void clearMessage() {
		Message.getInstance().clear();
	}

	/**
	 * Synchronized on the class, so concurrent first calls create a single object. Creating it
	 * resets the static name and code maps.
	 */
	public static synchronized ACCInfo getInstance() {
		if (instance == null) {
			instance = new ACCInfo();
		}
		return instance;
	}

	public static void releaseMessage() {
		Message.release();
	}

	public static boolean hasMessage(String s) {
		return Message.getInstance().hasMessage(s);
	}

	public String getDayTradeMsgInConfirm() {
		return DayTradeMsgInConfirm;
	}

	/**
	 * Forwards to the UserGroup singleton and keeps no state of its own.
	 */
	public String getUserGroupValue(boolean z) {
		return UserGroup.getInstance().getGroupValue(z);
	}

	public boolean isOrderVideo() {
		return orderVideo;
	}

	/**
	 * Stores the caller's array itself, not a copy. getAutoLogoutItem and getAccountTypes return
	 * that same array.
	 */
	public void setAutoLogoutItem(String[] autoLogoutItem) {
		this.autoLogoutItem = autoLogoutItem;
	}

	/**
	 * Same as setFOIDTRAN: the table is kept by reference.
	 */
	public void setFoidTran(Hashtable<String, String> hashtable) {
		FOIDTRAN = hashtable;
	}

	public void setLoginOpenAPP(boolean loginOpenAPP) {
		this.loginOpenAPP = loginOpenAPP;
	}

	public void setRelogin(boolean relogin) {
		this.relogin = relogin;
	}

	public void setW7005ChangePasswordState(String s) {
		W7005CHANGEPASSWORDSTATE = s;
	}

	public boolean isActiveMsgDeal() {
		return ACTIVE_MSG_DEAL;
	}

	public String getDayTradePic() {
		return DayTradePic;
	}

	public String[] getTempData() {
		return TEMPDATA;
	}

	public boolean isPnum() {
		return PNUM;
	}

	public void setAutoLogoutTime(long[] autoLogoutTime) {
		this.autoLogoutTime = autoLogoutTime;
	}

	public void setFoPopular(boolean z) {
		FO_POPULAR = z;
	}

	public void setLoginPwdExpired(boolean isLoginPwdExpired) {
		this.isLoginPwdExpired = isLoginPwdExpired;
	}

	public void setSavePw(boolean z) {
		SAVEPW = z;
	}

	public void setW9904(String s) {
		W9904 = s;
	}

	public boolean isActiveMsgOrder() {
		return ACTIVE_MSG_ORDER;
	}

	public String[] getDontConnectList() {
		return dontConnectList;
	}

	public String getProdID() {
		return TPProdID;
	}

	public boolean isPwdMd5() {
		return PWDMD5;
	}

	/**
	 * Stores the caller's table itself; getBranch reads it.
	 */
	public void setBranch(Hashtable<String, String[][]> branch) {
		this.branch = branch;
	}

	public void setFoStop(boolean z) {
		FO_STOP = z;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setSaveTwoLoginPassword(boolean z) {
		SAVE_TWO_LOGIN_PASSWORD = z;
	}

	public void setW9905(String s) {
		W9905 = s;
	}

	public int getWelmeTraMsgDuration() {
		return ACTIVE_POP_MSG_DURATION;
	}

	public boolean isCHTCA() {
		return isCHTCA;
	}

	public String getTPUniqueID() {
		return TPUniqueID;
	}

	public boolean isPassMothed() {
		return PassMothed;
	}

	public void setBiometric(boolean z) {
		BIOMETRIC = z;
	}

	public void setFoOrderTouch(boolean z) {
		FO_ORDER_TOUCH = z;
	}

	public void setLogin7005(boolean z) {
		Login_7005 = z;
	}

	public void setSecOption(boolean z) {
		SEC_OPTION = z;
	}

	public void setOpenWarning_US(boolean isOpenWarning_US) {
		this.isOpenWarning_US = isOpenWarning_US;
	}

	public boolean isAcSequence() {
		return AC_SEQUENCE;
	}

	public boolean isMuitiFinger() {
		return muitiFinger;
	}

	public boolean isTWCA() {
		return TWCA;
	}

	public boolean isSavePw() {
		return SAVEPW;
	}

	public void setBsMode(String s) {
		BSMODE = s;
	}

	public void setFscaGenkeyHash(int i) {
		FSCA_GENKEY_HASH = i;
	}

	public void setMultiAccountManage(boolean multiAccountManage) {
		this.multiAccountManage = multiAccountManage;
	}

	public void setServiceSetupTel(String s) {
		SERVICE_SETUP_TEL = s;
	}

	/**
	 * 啟用XOR加密並初始化加密元件
	 */
	public void enableXorEncrypt(Context context) {
		// The flag is set before XorCrypto.init runs, so encodeString and decodeString take the
		// cipher path from this point on.
		isXOREncrypt = true;
		XorCrypto.init(context);
	}

	public String getApId() {
		return APID;
	}

	public String getCaTypeForOrder() {
		return CaTypeForOrder;
	}

	public boolean isEmState() {
		return EMSTATE;
	}

	public boolean isNEWCG() {
		return isNEWCG;
	}

	public boolean isTWGetCA() {
		return TWGETCA;
	}

	public boolean isShowAlertRootMsg() {
		return IS_SHOW_ALERT_ROOT_MSG;
	}

	public void setBtnCadelState(boolean z) {
		BTN_CADEL_STATE = z;
	}

	/**
	 * Any positive mode also turns isGenkeyMode on, and nothing here turns it off. For example,
	 * setFscaGenkeyMode(2) leaves FSCA_GENKEY_MODE at 2 with genkey mode on; a later
	 * setFscaGenkeyMode(0) sets the mode to 0 but genkey mode stays on.
	 */
	public void setFscaGenkeyMode(int i) {
		FSCA_GENKEY_MODE = i;
		if (i > 0) {
			isGenkeyMode = true;
		}
	}

	public void setMultiAccountManageCap(boolean multiAccountManage_CAP) {
		this.multiAccountManage_CAP = multiAccountManage_CAP;
	}

	public void setSignSpace(boolean z) {
		SIGNSPACE = z;
	}

	public void setMcDefault(String s) {
		MC_Defalut = s;
	}

	public String getApSource() {
		return APSOURCE;
	}

	public boolean isNEWCGNoGK() {
		return isNEWCGNoGK;
	}

	public boolean isTWGenkeyAccountHide() {
		return isTW_GENKEY_ACCOUNT_HIDE;
	}

	public boolean isSignFlag() {
		return SIGNFLAG;
	}

	public void setBtnCapwState(boolean z) {
		BTN_CAPW_STATE = z;
	}

	public void setFTime(String s) {
		FTIME = s;
	}

	/**
	 * Replaces the empty array that the constructor put in place; the caller's array is kept by
	 * reference.
	 */
	public void setMarginTypeEnable(String[] ss) {
		MARGIN_TYPE_ENABLE = ss;
	}

	/**
	 * The same value also goes into Properties.getInstance().enableCache, so calling this method
	 * does more than assigning the field.
	 */
	public void setSmFlag(boolean z) {
		SMFLAG = z;
		Properties.getInstance().enableCache = z;
	}

	public void setUrlCallAppCode(String urlcallappCode) {
		this.urlcallappCode = urlcallappCode;
	}

	public String getNewsIp() {
		return newsIp;
	}

	public boolean isTendyInfo() {
		return isTendyInfo;
	}

	public boolean isSignSpace() {
		return SIGNSPACE;
	}

	public void setBasicInformationState(String basicInformationState) {
		this.basicInformationState = basicInformationState;
	}

	public void setSHOW_FIRST_BUY_ALERT(boolean z) {
		SHOW_FIRST_BUY_ALERT = z;
	}

	public void setMarginTypeParam(String[] ss) {
		MARGIN_TYPE_PARAM = ss;
	}

	public void setStockEoOrderButtons(boolean z) {
		STOCK_EO_ORDER_BUTTONS = z;
	}

	public void setUrlCallAppParam(String urlcallappPARAM) {
		this.urlcallappPARAM = urlcallappPARAM;
	}

	public boolean isEnforceLoginType() {
		return enforceLoginType;
	}

	public boolean isNoIntoMenu() {
		return noIntoMenu;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public boolean isStockEoOrderButtons() {
		return STOCK_EO_ORDER_BUTTONS;
	}

	public void setCAEX(boolean isCAEX) {
		this.isCAEX = isCAEX;
	}

	public void setFirstBuy(boolean isFIRST_BUY) {
		this.isFIRST_BUY = isFIRST_BUY;
	}

	public void setMoveOldCaTableToNewCaTable(boolean z) {
		MOVE_OLD_CATALBE_TO_NEW_CATABLE = z;
	}

	public void setStockFoFutureOrderButtons(boolean z) {
		STOCK_FO_FUTURE_ORDER_BUTTONS = z;
	}

	/**
	 * 開啟XOR加密時將字串加密，否則原樣回傳
	 */
	public String encodeString(String s) {
		// With the flag off, s is returned as is, null included. With it on, s must be non-null
		// because getBytes is called. The bytes use the platform default charset both here and
		// when the result is turned back into a String.
		if (isXOREncrypt) {
			byte[] bs = XorCrypto.encode(s.getBytes(), null, 0);
			return new String(bs);
		}
		return s;
	}

	/**
	 * Returns FINGER_TOUCH, the same flag as isFingerprintEnabled. setMiriRex writes it.
	 */
	public boolean isMiriRex() {
		return FINGER_TOUCH;
	}

	public boolean isOPENCA() {
		return isOPENCA;
	}

	public String getGroupId() {
		// Plain string concatenation, so a null part appears as the text "null". For example,
		// product "A1" and user "U9" give "G:A1U9".
		return "G:" + getProdID() + getUserId();
	}

	public boolean isStockFoFutureOrderButtons() {
		return STOCK_FO_FUTURE_ORDER_BUTTONS;
	}

	public void setCapw(boolean z) {
		CAPW = z;
	}

	public void setSHOW_FIRST_SELL_ALERT(boolean z) {
		SHOW_FIRST_SELL_ALERT = z;
	}

	public void setMultiAccountsMax(int i) {
		MULTI_ACCOUNTS_MAX = i;
	}

	public void setStockFoOptionOrderButtons(boolean z) {
		STOCK_FO_OPTION_ORDER_BUTTONS = z;
	}

	/**
	 * 開啟XOR加密時將字串解密，否則原樣回傳
	 */
	public String decodeString(String s) {
		// Mirrors encodeString: the input is returned unchanged when the flag is off, and must be
		// non-null when it is on.
		if (isXOREncrypt) {
			byte[] bs = XorCrypto.decode(null, s.getBytes(), 0);
			return new String(bs);
		}
		return s;
	}

	public Hashtable<String, String> getFoidTran() {
		return FOIDTRAN;
	}

	public String[] getOrderSetupEnable() {
		return ORDER_SETUP_ENABLE;
	}

	public String[] getUrlOrderData() {
		return URL_ORDER_DATA;
	}

	public boolean isStockFoOptionOrderButtons() {
		return STOCK_FO_OPTION_ORDER_BUTTONS;
	}

	public void setCaType(String s) {
		CATYPE = s;
	}

	public void setFirstSell(boolean isFIRST_SELL) {
		this.isFIRST_SELL = isFIRST_SELL;
	}

	public void setMultiSecurities(boolean z) {
		MULTI_SECURITIES = z;
	}

	public void setStockGoOrderButtons(boolean z) {
		STOCK_GO_ORDER_BUTTONS = z;
	}

	public boolean isAccountSaveDatePeriod() {
		return isAccountSaveDatePeriod;
	}

	public boolean isFoStop() {
		return FO_STOP;
	}

	public boolean isOrderSetupFlag() {
		return ORDER_SETUP_FLAG;
	}

	public String getUrlOrderType() {
		return URL_ORDER_TYPE;
	}

	public boolean isStockGoOrderButtons() {
		return STOCK_GO_ORDER_BUTTONS;
	}

	public void setCaActiveMsg(boolean z) {
		CA_ACTIVE_MSG = z;
	}

	public void setFoOpenSmartorder(boolean isFoOpenSmartorder) {
		this.isFoOpenSmartorder = isFoOpenSmartorder;
	}

	public void setMainIDWebChannel(String[] mainIDWebChannel) {
		this.mainIDWebChannel = mainIDWebChannel;
	}

	public void setStockHideInput(boolean z) {
		STOCK_HIDE_INPUT = z;
	}

	public String getAccountSavedDate(String s) {
		// Returns null for an account with no stored date. Hashtable rejects a null key with
		// NullPointerException.
		return ACCOUNTS_SAVED_DATE.get(s);
	}

	public String getChangePassWordState() {
		return changePassWordState;
	}

	public int getFscaGenkeyHash() {
		return FSCA_GENKEY_HASH;
	}

	public String getOrderSetupMode() {
		return ORDER_SETUP_MODE;
	}

	public boolean isUseNewFscaDb() {
		return Use_New_FSCA_DB;
	}

	public boolean isStockOrderButtons() {
		return STOCK_ORDER_BUTTONS;
	}

	public void setCaBirthday(boolean z) {
		CA_BIRTHDAY = z;
	}

	public void setForceFirstSellFlag(boolean isFORCE_FIRST_SELL_FLAG) {
		this.isFORCE_FIRST_SELL_FLAG = isFORCE_FIRST_SELL_FLAG;
	}

	public void setNEWCG(boolean isNEWCG) {
		this.isNEWCG = isNEWCG;
		// Like setFscaGenkeyMode, a true value switches genkey mode on for good. setNewCgGk writes
		// the same field without this side effect.
		if (isNEWCG) {
			isGenkeyMode = true;
		}
	}

	public void setStockOrderButtons(boolean z) {
		STOCK_ORDER_BUTTONS = z;
	}

	public String getClientIP() {
		return clientIP;
	}

	public int getFscaGenkeyMode() {
		return FSCA_GENKEY_MODE;
	}

	public String[] getOrderSetupParam() {
		return ORDER_SETUP_PARAM;
	}

	public String getVar() {
		return VAR;
	}

	public boolean isShowConfirmViewSwitch() {
		return showConfirmViewSwitch;
	}

	public void setCaGenkeyInputMode(int i) {
		CA_GENKEY_INPUT_MODE = i;
	}

	public void setForwardFuncId(String forwardFuncId) {
		this.forwardFuncId = forwardFuncId;
	}

	public void setNEWCGNoGK(boolean isNEWCGNoGK) {
		this.isNEWCGNoGK = isNEWCGNoGK;
	}

	public void setSecuritiesAccountLength(int securitiesAccountLength) {
		this.securitiesAccountLength = securitiesAccountLength;
	}

	public String getFTime() {
		return FTIME;
	}

	public String[] getOrderStopMarketType() {
		return ORDER_STOP_MARKETTYPE;
	}

	public String[] getVoiceOrderTel() {
		return VOICE_ORDER_TEL;
	}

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
    /**
     * Returns W9904, the same field as getStatus.
     */
    public String getStatusCode() {
        return W9904;
    }
    /**
     * Always false.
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
    public void addSecuritiesBranchInfo(String securitiesCode, String[][] branchInfo) {
        // The table is created on first use. Hashtable then rejects a null code or a null array
        // with NullPointerException.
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
     * Returns the static goSaveMarketType, so every instance gives the same answer.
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

    public void setChtca(boolean isChtca) {
        this.isCHTCA = isChtca;
        // A true value also turns isGenkeyMode on, and a later false does not turn it off.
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
     * p_param must be non-null because its length is read. For example, passing {"a","b"} and then
     * setting the caller's array[0] to "x" makes getOrderSetupParam show "x", while
     * getImmutableOrderSetupParam still shows "a". Replacing an element copies only the reference
     * to that string, not the string itself.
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

    public String[][] getBranch(String accNo) {
        // branch must have been set by setBranch or a restore, and accNo must be non-null, because
        // Hashtable.get rejects null. An unknown account returns null.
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
     * Can return null until setHideMiddleAC or a restore assigns the field.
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

    public void putAuctionCode(String key ,String value){
        // Hashtable rejects a null key or a null value with NullPointerException.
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
     * Returns the stored copy itself, so a caller that writes into it changes what later callers
     * see.
     */
    public String[] getImmutableOrderSetupParam() {
        return immutable_ORDER_SETUP_PARAM;
    }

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

    /**
     * Copies settings back from a Bundle written by toBundle, key by key. A key read with the
     * one-argument getters and missing from the Bundle gives false, 0 or null rather than the
     * field's declared default. The calls with a second argument supply their own fallback.
     * Several keys differ from the field names (ProductName, AREA_CODE, HIDE_BIRTHDAY,
     * GOSaveMarketype, CloundnotdownAfterEditorAdd), so search by key when renaming.
     */
    public void readFromBundle(Bundle state) {
        this.TPProdID = state.getString("TPProdID");
        this.TPUniqueID = state.getString("TPUniqueID");
        this.simpleSN = state.getString("simpleSN");
        this.TPUniqueAccount = state.getString("TPUniqueAccount");
        this.NeedChackCA = state.getBoolean("NeedChackCA");
        this.PassMothed = state.getBoolean("PassMothed");
        this.enforceLoginType = state.getBoolean("enforceLoginType");
        this.menuBackButton = state.getBoolean("menuBackButton");
        this.loginType = state.getInt("loginType");
        this.loginMode = state.getInt("loginMode");
        this.autoGetCA = state.getBoolean("autoGetCA");
        this.canGetCA = state.getBoolean("canGetCA");
        // Rebuilt through BundleUtils from the same key that toBundle writes with
        // putStringArrayMatrixHashtable.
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
        this.checkTelegram = state.getStringArray("checkTelegram");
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
        this.securitiesAccountLength = state.getInt("securitiesAccountLength");
        this.HIDEID = state.getBoolean("HIDEID");
        this.HIDEID_COUNT = state.getInt("HIDEID_COUNT");
        this.HIDEID_REMOVE_ALL = state.getBoolean("HIDEID_REMOVE_ALL");
        this.HIDE_PERSONAL_ID = state.getBoolean("HIDE_PERSONAL_ID");
        this.PW_KEY_LIMIT = state.getBoolean("PW_KEY_LIMIT");
        this.PW_LIMIT = state.getBoolean("PW_LIMIT");
        this.PW_LIMIT_MIN = state.getInt("PW_LIMIT_MIN");
        this.PW_LIMIT_MAX = state.getInt("PW_LIMIT_MAX");
        this.PW_KEY_UNLIMIT_OLD = state.getBoolean("PW_KEY_UNLIMIT_OLD");
        this.PW_RULE_BTN_GONE = state.getBoolean("PW_RULE_BTN_GONE");
        this.CA_PW_LIMIT = state.getBoolean("CA_PW_LIMIT");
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
        // The shared tables are replaced only when the Bundle holds them; otherwise the current
        // static tables stay in place for every instance.
        Hashtable<String, String> temp = BundleUtils.getStringHashtable(state, "ACCOUNTS_SAVE_SELECT");
        if (temp != null) {
            accountsSaveSelect = temp;
        }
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
        // charge comes back as 0.0 when the key is missing, because getDouble defaults to zero.
        this.charge = state.getDouble("charge");
        this.MinCharge = state.getInt("MinCharge");
        this.estimateSetting = state.getIntArray("estimateSetting");
        this.forceCleanGOFault = state.getBoolean("forceCleanGOFault");
        this.isORDER_PASSWORD_STATUS_CHANGE = state.getBoolean("isORDER_PASSWORD_STATUS_CHANGE");
        this.isROC_CA_BIRTHDAY = state.getBoolean("isROC_CA_BIRTHDAY");
        this.isFSCAState = state.getBoolean("isFSCAState");
        this.getNewsCount = state.getInt("getNewsCount");
        this.isCGIgnoreBase64 = state.getBoolean("isCGIgnoreBase64");
        this.isLongTouchShowPw = state.getBoolean("isLongTouchShowPw");
        // The key is "ProductName" with a capital P, matching toBundle.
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
        // MapAuctionCode, areaList and ACCOUNTS_SAVED_DATE take whatever BundleUtils returns for
        // their keys, replacing the empty tables made at construction.
        this.MapAuctionCode = BundleUtils.getStringHashtable(state, "MapAuctionCode");
        this.areaList = BundleUtils.getStringHashtable(state, "AREA_CODE");
        this.ACCOUNTS_SAVED_DATE = BundleUtils.getStringHashtable(state, "ACCOUNTS_SAVED_DATE");
        this.isAccountSaveDatePeriod = state.getBoolean("isAccountSaveDatePeriod");
        this.LOGIN_PW_LIMIT = state.getBoolean("LOGIN_PW_LIMIT");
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
        // This assigns the static field, so restoring one Bundle changes the current account for
        // every instance.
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
        this.isCloundnotdownAfterEditorAdd = state.getBoolean("CloundnotdownAfterEditorAdd");
        this.isFromEditorAdd = state.getBoolean("FromEditorAdd");
        this.SALE_TEL_ORDER = state.getBoolean("SALE_TEL_ORDER");
        this.FBS_robot_url = state.getString("FBS_robot_url");
        this.CHKCODE = state.getString("CHKCODE");
        this.ServerCHKCODE = state.getString("ServerCHKCODE");
        this.MatchWithCHKCODE = state.getBoolean("MatchWithCHKCODE");
        this.mainIDWebChannel = state.getStringArray("mainIDWebChannel");
        // From here on many reads pass a fallback, so a Bundle saved before a key existed still
        // gives the intended default.
        this.checkSubBrokerageAccount = state.getBoolean("checkSubBrokerageAccount", false);
        this.disableTelOrder = state.getBoolean("disableTelOrder");
        this.intoBGTime = state.getLong("intoBGTime");
        this.intoBG = state.getBoolean("intoBG");
        this.show_withdraw_MSG = state.getBoolean("show_withdraw_MSG");
        this.CaTypeForOrder = state.getString("CaTypeForOrder");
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
        this.hideBirthday = state.getBoolean("HIDE_BIRTHDAY", false);
        this.showConfirmViewSwitch = state.getBoolean("showConfirmViewSwitch", false);
        this.openStockMatching = state.getBoolean("openStockMatching", false);
        this.isUsingAccountsV2 = state.getBoolean("isUsingAccountsV2", false);
        this.HALF_TRANSPARENT_TIME = state.getInt("HALF_TRANSPARENT_TIME", 5000);
        this.HALF_TRANSPARENT_TIME_DEAL = state.getInt("HALF_TRANSPARENT_TIME_DEAL", 8000);
        this.dontCheckCADate = state.getBoolean("dontCheckCADate", false);
        this.dontConnectList = state.getStringArray("dontConnectList");
        this.ipxMap = state.getStringArray("ipxMap");
        this.hasGOTouch = state.getBoolean("hasGOTouch");
        this.enableFakeAppValidate = state.getBoolean("enableFakeAppValidate", false);
        this.isLoginPwdExpired = state.getBoolean("isLoginPwdExpired", false);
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
        // These two are read under the same key names that toBundle writes.
        this.PersonalInfoUpdate_URL = state.getString("PersonalInfoUpdate_URL");
        this.GoOnlineOpenAccount_URL = state.getString("GoOnlineOpenAccount_URL");
        this.HNS_OpenOTP = state.getBoolean("HNS_OpenOTP", true);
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
        this.orderCountDownTime = state.getInt("orderCountDownTime", 0);
        this.manualWelmeTraMsgDurationSystem = state.getBoolean("manualWelmeTraMsgDurationSystem", false);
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
        // Falls back to the value already held, so a Bundle without this key leaves the field
        // unchanged instead of clearing it.
        this.W7005CHANGEPASSWORDSTATE = state.getString("W7005CHANGEPASSWORDSTATE", this.W7005CHANGEPASSWORDSTATE);
        this.Cash_Url = state.getStringArray("Cash_Url");
        this.secureAccountNumber = state.getBoolean("secureAccountNumber", false);
        // getBoolean returns a primitive that is boxed here, so after this line hideMiddleAC is
        // never null.
        this.hideMiddleAC = state.getBoolean("hideMiddleAC", false);
        this.HOME_BOTTOM_NAME = state.getStringArray("HOME_BOTTOM_NAME");
        this.HOME_BOTTOM_IMG = state.getStringArray("HOME_BOTTOM_IMG");
        this.HOME_BOTTOM_TEST_URL = state.getStringArray("HOME_BOTTOM_TEST_URL");
        this.HOME_BOTTOM_UAT_URL = state.getStringArray("HOME_BOTTOM_UAT_URL");
        this.HOME_BOTTOM_URL = state.getStringArray("HOME_BOTTOM_URL");
        // The two Boolean-object fields come back non-null, FALSE when their keys are missing.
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

  // Copies all settings into a Bundle, keyed by setting name
  public Bundle toBundle() {
    // Each value goes under a string key that readFromBundle must use unchanged. Tables and
    // matrices go through BundleUtils helpers, and arrays are put by reference.
    Bundle bundle = new Bundle();
    bundle.putString("TPProdID", TPProdID);
    bundle.putString("TPUniqueID", TPUniqueID);
    bundle.putString("simpleSN", simpleSN);
    bundle.putString("TPUniqueAccount", TPUniqueAccount);
    bundle.putBoolean("NeedChackCA", NeedChackCA);
    bundle.putBoolean("PassMothed", PassMothed);
    bundle.putBoolean("enforceLoginType", enforceLoginType);
    bundle.putBoolean("menuBackButton", menuBackButton);
    bundle.putInt("loginType", loginType);
    bundle.putInt("loginMode", loginMode);
    bundle.putBoolean("autoGetCA", autoGetCA);
    bundle.putBoolean("canGetCA", canGetCA);
    // The table is converted by the BundleUtils helper; readFromBundle reads it back with the
    // matching getStringArrayMatrixHashtable.
    BundleUtils.putStringArrayMatrixHashtable(bundle, "branch", branch);

    bundle.putString("directoryName", directoryName);
    bundle.putBoolean("TWCA", TWCA);
    bundle.putBoolean("intoInputOrderMode", intoInputOrderMode);
    bundle.putBoolean("multiAccountManage", multiAccountManage);
    bundle.putBoolean("orderTurnStatus", orderTurnStatus);
    bundle.putBoolean("orderVideo", orderVideo);
    bundle.putBoolean("orderVibrate", orderVibrate);
    bundle.putBoolean("dealTurnStatus", dealTurnStatus);
    bundle.putBoolean("dealVideo", dealVideo);
    bundle.putBoolean("dealVibrate", dealVibrate);
    bundle.putBoolean("openGetCA", openGetCA);
    bundle.putBoolean("openStockInfo", openStockInfo);
    bundle.putBoolean("isTPHttpsProtocol", isTPHttpsProtocol);
    bundle.putStringArray("checkTelegram", checkTelegram);
    bundle.putLongArray("beforeSendTime", beforeSendTime);
    bundle.putLong("checkTelegramTime", checkTelegramTime);
    bundle.putBoolean("relogin", relogin);
    bundle.putString("subscribeAccount", subscribeAccount);
    bundle.putString("VAR", VAR);
    bundle.putString("VARCOMM", VARCOMM);
    bundle.putString("HTML", HTML);
    bundle.putString("BSMODE", BSMODE);
    bundle.putBoolean("SMFLAG", SMFLAG);
    bundle.putBoolean("OVERDAY", OVERDAY);
    bundle.putBoolean("ShowBranchName", ShowBranchName);
    bundle.putBoolean("ShowAccName", ShowAccName);
    bundle.putBoolean("CostPrice", CostPrice);
    bundle.putString("filename", filename);
    bundle.putString("headername", headername);
    bundle.putString("securitiesName", securitiesName);
    bundle.putBoolean("MULTI_SECURITIES", MULTI_SECURITIES);
    bundle.putBoolean("securitySingle", securitySingle);
    bundle.putInt("LASTMYVIEW", LASTMYVIEW);
    bundle.putString("W9904", W9904);
    bundle.putString("W9905", W9905);
    bundle.putString("clientIP", clientIP);
    bundle.putBoolean("EMSTATE", EMSTATE);
    bundle.putBoolean("EMORDER_ESTIMATE", EMORDER_ESTIMATE);
    bundle.putBoolean("SEC_OPTION", SEC_OPTION);
    bundle.putBoolean("FO_STOP", FO_STOP);
    bundle.putInt("securitiesAccountLength", securitiesAccountLength);
    bundle.putBoolean("HIDEID", HIDEID);
    bundle.putInt("HIDEID_COUNT", HIDEID_COUNT);
    bundle.putBoolean("HIDEID_REMOVE_ALL", HIDEID_REMOVE_ALL);
    bundle.putBoolean("HIDE_PERSONAL_ID", HIDE_PERSONAL_ID);
    bundle.putBoolean("PW_KEY_LIMIT", PW_KEY_LIMIT);
    bundle.putBoolean("PW_LIMIT", PW_LIMIT);
    bundle.putInt("PW_LIMIT_MIN", PW_LIMIT_MIN);
    bundle.putInt("PW_LIMIT_MAX", PW_LIMIT_MAX);
    bundle.putBoolean("PW_KEY_UNLIMIT_OLD", PW_KEY_UNLIMIT_OLD);
    bundle.putBoolean("PW_RULE_BTN_GONE", PW_RULE_BTN_GONE);
    bundle.putBoolean("CA_PW_LIMIT", CA_PW_LIMIT);
    bundle.putInt("CA_PW_LIMIT_MIN", CA_PW_LIMIT_MIN);
    bundle.putInt("CA_PW_LIMIT_MAX", CA_PW_LIMIT_MAX);
    bundle.putInt("CA_PW_INPUT_TYPE", CA_PW_INPUT_TYPE);
    bundle.putStringArray("secFunCode", secFunCode);
    bundle.putString("secHeaderName", secHeaderName);
    bundle.putBoolean("isMenuSecFun", isMenuSecFun);
    bundle.putString("inputUserID", inputUserID);
    bundle.putBoolean("isTendyInfo", isTendyInfo);
    bundle.putBoolean("isCAEX", isCAEX);
    bundle.putBoolean("isNEWCG", isNEWCG);
    bundle.putBoolean("multiAccountManage_CAP", multiAccountManage_CAP);
    bundle.putBoolean("isAccountManage", isAccountManage);
    bundle.putBoolean("TWGETCA", TWGETCA);
    bundle.putString("CATYPE", CATYPE);
    bundle.putBoolean("isOPENCA", isOPENCA);
    bundle.putString("MC_Defalut", MC_Defalut);
    bundle.putString("FTIME", FTIME);
    bundle.putBoolean("CAPW", CAPW);
    bundle.putInt("AC_Mode", AC_Mode);
    bundle.putBoolean("PWDMD5", PWDMD5);
    bundle.putBoolean("FO_POPULAR", FO_POPULAR);
    bundle.putString("ORDER_STYLE", ORDER_STYLE);
    bundle.putString("RE_QUERY_FUNC", RE_QUERY_FUNC);
    bundle.putBoolean("FO_ORDER_TOUCH", FO_ORDER_TOUCH);
    bundle.putBoolean("Login_7005", Login_7005);
    bundle.putInt("Login_7005_Mode", Login_7005_Mode);
    bundle.putBoolean("EO_PUSH", EO_PUSH);
    bundle.putBoolean("CustomList_Show", CustomList_Show);
    bundle.putBoolean("Option_Short", Option_Short);
    bundle.putBoolean("PNUM", PNUM);
    bundle.putBoolean("SIGNSPACE", SIGNSPACE);
    bundle.putString("keyInBID", keyInBID);
    bundle.putString("keyInAC", keyInAC);
    bundle.putBoolean("TWCA_GENKEY", TWCA_GENKEY);
    bundle.putBoolean("TWCA_REG", TWCA_REG);
    bundle.putBoolean("TWCA_SINGLE", TWCA_SINGLE);
    bundle.putBoolean("SIGNFLAG", SIGNFLAG);
    bundle.putBoolean("MAM_SINGLE", MAM_SINGLE);
    bundle.putBoolean("ESUN_MAM", ESUN_MAM);
    bundle.putStringArray("ORDER_SETUP_ENABLE", ORDER_SETUP_ENABLE);
    bundle.putStringArray("ORDER_SETUP_PARAM", ORDER_SETUP_PARAM);
    bundle.putStringArray("Immutable_ORDER_SETUP_PARAM", immutable_ORDER_SETUP_PARAM);
    bundle.putStringArray("MARGIN_TYPE_ENABLE", MARGIN_TYPE_ENABLE);
    bundle.putStringArray("MARGIN_TYPE_PARAM", MARGIN_TYPE_PARAM);
    bundle.putBoolean("SAVEPW", SAVEPW);
    bundle.putBoolean("KEEP_ORDER", KEEP_ORDER);
    bundle.putBoolean("CA_ACTIVE_MSG", CA_ACTIVE_MSG);
    bundle.putStringArray("VOICE_ORDER_NAME", VOICE_ORDER_NAME);
    bundle.putStringArray("VOICE_ORDER_TEL", VOICE_ORDER_TEL);
    bundle.putStringArray("LOGIN_OPTION_DATA", LOGIN_OPTION_DATA);
    bundle.putString("SERVICE_SETUP_TEL", SERVICE_SETUP_TEL);
    bundle.putString("URL_ORDER_TYPE", URL_ORDER_TYPE);
    bundle.putStringArray("URL_ORDER_DATA", URL_ORDER_DATA);
    bundle.putString("ORDER_SETUP_STATUS", ORDER_SETUP_STATUS);
    bundle.putString("ORDER_SETUP_MODE", ORDER_SETUP_MODE);
    bundle.putBoolean("ORDER_SETUP_FLAG", ORDER_SETUP_FLAG);
    bundle.putStringArray("HIDE_ACC_QUERY", HIDE_ACC_QUERY);
    bundle.putStringArray("ACCOUNT_AUTO_REQUERY", ACCOUNT_AUTO_REQUERY);
    // The static selection tables are included, so restoring this Bundle replaces them for every
    // instance.
    BundleUtils.putStringHashtable(bundle, "ACCOUNTS_SAVE_SELECT", accountsSaveSelect);
    BundleUtils.putIntHashtable(bundle, "ACCOUNTS_SAVE_SELECT_OLD", accountsSaveSelectOld);
    bundle.putString("APSOURCE", APSOURCE);
    bundle.putString("APID", APID);
    bundle.putString("APACCOUNT", APACCOUNT);
    bundle.putStringArray("TEMPDATA", TEMPDATA);
    bundle.putBoolean("AC_SEQUENCE", AC_SEQUENCE);
    bundle.putBoolean("ACTIVE_MSG_ORDER", ACTIVE_MSG_ORDER);
    bundle.putBoolean("ACTIVE_MSG_DEAL", ACTIVE_MSG_DEAL);
    bundle.putBoolean("WLS_INFO", WLS_INFO);
    bundle.putBoolean("SO_ORDER_FIVE_BS", SO_ORDER_FIVE_BS);
    bundle.putBoolean("FO_ORDER_FIVE_BS", FO_ORDER_FIVE_BS);
    bundle.putInt("CA_KEY_SIZE", CA_KEY_SIZE);
    bundle.putBoolean("LOGIN_CHECKCA", LOGIN_CHECKCA);
    bundle.putBoolean("Account_TradeMenu", Account_TradeMenu);
    bundle.putBoolean("Future_Short", Future_Short);
    bundle.putBoolean("TWCA_SN_TRANS", TWCA_SN_TRANS);
    bundle.putBoolean("TWCA_GENKEY_LOGINPW", TWCA_GENKEY_LOGINPW);
    bundle.putString("NEARBASE_URL", NEARBASE_URL);
    bundle.putBoolean("NEW_TECH_DIAGRAM", NEW_TECH_DIAGRAM);
    bundle.putStringArray("ACC_QUERY_SAVE", ACC_QUERY_SAVE);
    bundle.putBoolean("STOCK_HIDE_INPUT", STOCK_HIDE_INPUT);
    bundle.putStringArray("ORDER_STOP_MARKETTYPE", ORDER_STOP_MARKETTYPE);
    bundle.putString("PW_RULE", PW_RULE);
    bundle.putBoolean("CA_BIRTHDAY", CA_BIRTHDAY);
    bundle.putInt("CA_GENKEY_INPUT_MODE", CA_GENKEY_INPUT_MODE);
    bundle.putBoolean("isEOUseTPWD", isEOUseTPWD);
    bundle.putBoolean("BTN_CADEL_STATE", BTN_CADEL_STATE);
    bundle.putBoolean("BTN_CAUPLOAD_STATE", BTN_CAUPLOAD_STATE);
    bundle.putBoolean("BTN_CADOWNLOAD_STATE", BTN_CADOWNLOAD_STATE);
    bundle.putString("LOGIN_TRY_URL", LOGIN_TRY_URL);
    bundle.putString("HNS_FC_URL", HNS_FC_URL);
    bundle.putString("HNS_ECounter_URL", HNS_ECounter_URL);
    bundle.putInt("FSCA_GENKEY_MODE", FSCA_GENKEY_MODE);
    bundle.putInt("FSCA_GENKEY_HASH", FSCA_GENKEY_HASH);
    bundle.putBoolean("LOGIN_TRY_SHOW", LOGIN_TRY_SHOW);
    bundle.putBoolean("isOldCA", isOldCA);
    bundle.putBoolean("isShowDayTradeMsg", isShowDayTradeMsg);
    bundle.putBoolean("ShowDayTradeInConfirm", ShowDayTradeInConfirm);
    bundle.putString("DayTradeMsgInConfirm", DayTradeMsgInConfirm);


    bundle.putBoolean("Use_New_FSCA_DB", Use_New_FSCA_DB);
    bundle.putBoolean("PRSInfo", PRSInfo);
    bundle.putBoolean("isFIRST_SELL", isFIRST_SELL);
    bundle.putBoolean("isFORCE_FIRST_SELL_FLAG", isFORCE_FIRST_SELL_FLAG);
    bundle.putString("DayTradeFirstSellPic", DayTradeFirstSellPic);
    bundle.putString("DayTradePic", DayTradePic);
    bundle.putBoolean("DAY_TRADE_ANOTHER_TEXT", DAY_TRADE_ANOTHER_TEXT);
    bundle.putBoolean("SHOW_FIRST_SELL_ALERT", SHOW_FIRST_SELL_ALERT);
    bundle.putBoolean("loginOpenAPP", loginOpenAPP);
    bundle.putBoolean("isNEWCGNoGK", isNEWCGNoGK);
    bundle.putBoolean("isTW_GENKEY_ACCOUNT_HIDE", isTW_GENKEY_ACCOUNT_HIDE);
    bundle.putBoolean("isGO_SAVE_TEMP", isGO_SAVE_TEMP);
    bundle.putInt("MULTI_ACCOUNTS_MAX", MULTI_ACCOUNTS_MAX);
    bundle.putBoolean("DELETE_OVER_MAX_ACCOUNTS", DELETE_OVER_MAX_ACCOUNTS);
    BundleUtils.putStringArrayMatrix(bundle, "securitiesBranchCity", securitiesBranchCity);
    BundleUtils.putStringArrayMatrixHashtable(bundle, "securitiesBranchInfo", securitiesBranchInfo);
    bundle.putBoolean("isCHTCA", isCHTCA);
    bundle.putBoolean("isCHTCANOGK", isCHTCANOGK);
    bundle.putBoolean("checkOverseasConnectionWithAccount", checkOverseasConnectionWithAccount);
    bundle.putBoolean("hasOverseasAccounts", hasOverseasAccounts);
    bundle.putString("overseasFuturesName", overseasFuturesName);
    bundle.putString("accountOsfTabName", accountOsfTabName);
    bundle.putString("singleBID", singleBID);
    bundle.putString("singleAC", singleAC);
    bundle.putString("phoneIP", phoneIP);
    bundle.putBoolean("isV3Map", isV3Map);
    bundle.putBoolean("subscription_caaply", subscription_caaply);
    bundle.putBoolean("isGenkeyMode", isGenkeyMode);
    bundle.putBoolean("isTrimZero", isTrimZero);
    bundle.putBoolean("isPwShow", isPwShow);
    bundle.putBoolean("isOrderPwShow", isOrderPwShow);
    bundle.putBoolean("use7003Name", use7003Name);
    bundle.putBoolean("use7005Name", use7005Name);
    bundle.putBoolean("isEstimateCost", isEstimateCost);
    bundle.putDouble("charge", charge);
    bundle.putInt("MinCharge", MinCharge);
    bundle.putIntArray("estimateSetting", estimateSetting);
    bundle.putBoolean("forceCleanGOFault", forceCleanGOFault);
    bundle.putBoolean("isORDER_PASSWORD_STATUS_CHANGE", isORDER_PASSWORD_STATUS_CHANGE);
    bundle.putBoolean("isROC_CA_BIRTHDAY", isROC_CA_BIRTHDAY);
    bundle.putBoolean("isFSCAState", isFSCAState);
    bundle.putInt("getNewsCount", getNewsCount);
    bundle.putBoolean("isCGIgnoreBase64", isCGIgnoreBase64);
    bundle.putBoolean("isLongTouchShowPw", isLongTouchShowPw);
    bundle.putString("ProductName", productName);
    bundle.putString("CSKEY", CSKEY);
    bundle.putBoolean("showPersonalInfo", showPersonalInfo);
    bundle.putBoolean("hideUnusePersonalList", hideUnusePersonalList);
    bundle.putBoolean("isUpdateGenkeyBirthday", isUpdateGenkeyBirthday);
    bundle.putBoolean("isFirst_ETF_limit", isFirst_ETF_limit);
    bundle.putBoolean("isMessageAddAccount", isMessageAddAccount);
    bundle.putBoolean("isTrail", isTrail);
    bundle.putBoolean("isXOREncrypt", isXOREncrypt);
    bundle.putBoolean("isActiveBackNew", isActiveBackNew);
    bundle.putBoolean("isVoteDebug", isVoteDebug);
    bundle.putBoolean("isVoteWeb", isVoteWeb);
    bundle.putInt("notTradedClickItemName", notTradedClickItemName);
    bundle.putBoolean("isShowCustomList", isShowCustomList);
    bundle.putInt("dateShowMode", dateShowMode);
    bundle.putBoolean("isShowSOTradeLoanInfo", isShowSOTradeLoanInfo);
    bundle.putInt("FSCA_UPLOAD_PassLengthLimit", FSCA_UPLOAD_PassLengthLimit);
    bundle.putBoolean("isAccountsToPersonalInfo", isAccountsToPersonalInfo);
    bundle.putBoolean("FINGER_TOUCH", FINGER_TOUCH);
    bundle.putBoolean("ORDER_VOICE", ORDER_VOICE);
    bundle.putBoolean("MOVE_OLD_CATALBE_TO_NEW_CATABLE", MOVE_OLD_CATALBE_TO_NEW_CATABLE);
    bundle.putBoolean("STOCK_ORDER_BUTTONS", STOCK_ORDER_BUTTONS);
    bundle.putBoolean("LOGIN_COMBINE_ACCOUNT_ID", LOGIN_COMBINE_ACCOUNT_ID);
    bundle.putInt("WearCustomListMode", WearCustomListMode);
    BundleUtils.putStringHashtable(bundle, "MapAuctionCode", MapAuctionCode);
    BundleUtils.putStringHashtable(bundle, "AREA_CODE", areaList);
    BundleUtils.putStringHashtable(bundle, "ACCOUNTS_SAVED_DATE", ACCOUNTS_SAVED_DATE);
    bundle.putBoolean("isAccountSaveDatePeriod", isAccountSaveDatePeriod);
    bundle.putBoolean("LOGIN_PW_LIMIT", LOGIN_PW_LIMIT);
    bundle.putInt("LOGIN_PW_LIMIT_MIN", LOGIN_PW_LIMIT_MIN);
    bundle.putInt("LOGIN_PW_LIMIT_MAX", LOGIN_PW_LIMIT_MAX);
    bundle.putBoolean("isW7006", isW7006);
    bundle.putBoolean("FUNTINVEST_ENABLE", FUNTINVEST_ENABLE);
    bundle.putBoolean("isPayExplain", isPayExplain);
    bundle.putBoolean("isUSE_W9907_SYNC", isUSE_W9907_SYNC);
    bundle.putBoolean("isUSE_W9907_AUTOSYNC", isUSE_W9907_AUTOSYNC);
    bundle.putBoolean("is_ETF_Goup", is_ETF_Goup);
    bundle.putBoolean("SCREEN_ON", SCREEN_ON);
    bundle.putBoolean("isShowMPMsg", isShowMPMsg);
    bundle.putBoolean("isOnlyShowPersonalInfo", isOnlyShowPersonalInfo);
    bundle.putString("CTY_ELECBILL_URL", CTY_ELECBILL_URL);
    bundle.putBoolean("isCTY_Token", isCTY_Token);
    bundle.putString("CTYTokenUrl", CTYTokenUrl);
    bundle.putBoolean("TWCA_GENKEY_LOGINPW_BIRTHDAY", TWCA_GENKEY_LOGINPW_BIRTHDAY);
    bundle.putString("CTY_SignOnlineUrl", CTY_SignOnlineUrl);
    bundle.putString("CTY_EditProfileUrl", CTY_EditProfileUrl);
    bundle.putString("CTY_OrderServiceUrl", CTY_OrderServiceUrl);
    // Saves the static field under the key "GOSaveMarketype"; readFromBundle reads the same
    // spelling.
    bundle.putString("GOSaveMarketype",goSaveMarketType);
    bundle.putString("ESUN_NewsUrl",ESUN_NewsUrl);
    bundle.putString("ESUN_forgetMPUrl",ESUN_forgetMPUrl);
    bundle.putBoolean("isFIRST_BUY", isFIRST_BUY);
    bundle.putBoolean("SHOW_FIRST_BUY_ALERT", SHOW_FIRST_BUY_ALERT);

    bundle.putBoolean("ACTIVE_POP_MSG", ACTIVE_POP_MSG);


    bundle.putInt("ACTIVE_POP_MSG_DURATION", ACTIVE_POP_MSG_DURATION);
    bundle.putBoolean("IS_SHOW_ALERT_ROOT_MSG", IS_SHOW_ALERT_ROOT_MSG);


    // Puts in the current TickInfoUtil singleton as a Parcelable.
    bundle.putParcelable("TickInfoUtil", TickInfoUtil.getInstance());

    bundle.putInt("DEFAULT_AUTO_LOGOUT_INDEX", DEFAULT_AUTO_LOGOUT_INDEX);
    bundle.putStringArray("autoLogoutItem", autoLogoutItem);
    bundle.putLongArray("autoLogoutTime", autoLogoutTime);
    bundle.putBoolean("hasSellStockForRepayment", hasSellStockForRepayment);

    bundle.putString("urlcallappCode", urlcallappCode);
    bundle.putString("urlcallappPARAM", urlcallappPARAM);
    bundle.putBoolean("CloundnotdownAfterEditorAdd",isCloundnotdownAfterEditorAdd);
    bundle.putBoolean("FromEditorAdd", isFromEditorAdd);

    bundle.putBoolean("SALE_TEL_ORDER", SALE_TEL_ORDER);
    bundle.putString("FBS_robot_url", FBS_robot_url);

    bundle.putString("CHKCODE", CHKCODE);
    bundle.putString("ServerCHKCODE", ServerCHKCODE);
    bundle.putBoolean("MatchWithCHKCODE", MatchWithCHKCODE);
    bundle.putStringArray("mainIDWebChannel",mainIDWebChannel);
    bundle.putBoolean("checkSubBrokerageAccount", checkSubBrokerageAccount);
    bundle.putBoolean("disableTelOrder",disableTelOrder);
    bundle.putLong("intoBGTime",intoBGTime);
    bundle.putBoolean("intoBG",intoBG);
    bundle.putBoolean("show_withdraw_MSG",show_withdraw_MSG);
    bundle.putString("CaTypeForOrder",CaTypeForOrder);
    bundle.putBoolean("needShowPriceText", needShowPriceText);
    bundle.putBoolean("needShowAlertText", needShowAlertText);
    bundle.putBoolean("isNewActiveMessage", isNewActiveMessage);

    bundle.putString("forwardFuncId", forwardFuncId);
    bundle.putBoolean("isUseCustomFonts", isUseCustomFonts);
    // FOIDTRAN goes in through putSerializableMap, not putStringHashtable like the other string
    // tables.
    BundleUtils.putSerializableMap(bundle, "FOIDTRAN", FOIDTRAN);

    bundle.putBoolean("FO_ORDER_TOUCH_FUTURES",FO_ORDER_TOUCH_FUTURES);
    bundle.putBoolean("FO_ORDER_TOUCH_OPTION",FO_ORDER_TOUCH_OPTION);
    bundle.putBoolean("STOCK_FO_FUTURE_ORDER_BUTTONS",STOCK_FO_FUTURE_ORDER_BUTTONS);
    bundle.putBoolean("STOCK_FO_OPTION_ORDER_BUTTONS",STOCK_FO_OPTION_ORDER_BUTTONS);
    bundle.putBoolean("STOCK_EO_ORDER_BUTTONS",STOCK_EO_ORDER_BUTTONS);
    bundle.putBoolean("HIDE_BIRTHDAY",hideBirthday);
    bundle.putBoolean("showConfirmViewSwitch",showConfirmViewSwitch);
    bundle.putBoolean("openStockMatching",openStockMatching);
    bundle.putBoolean("isUsingAccountsV2",isUsingAccountsV2);
    bundle.putInt("HALF_TRANSPARENT_TIME",HALF_TRANSPARENT_TIME);
    bundle.putInt("HALF_TRANSPARENT_TIME_DEAL",HALF_TRANSPARENT_TIME_DEAL);
    bundle.putBoolean("dontCheckCADate", dontCheckCADate);
    bundle.putStringArray("dontConnectList", dontConnectList);
    bundle.putStringArray("ipxMap", ipxMap);
    bundle.putBoolean("hasGOTouch",hasGOTouch);
    bundle.putBoolean("enableFakeAppValidate",enableFakeAppValidate);
    bundle.putBoolean("isLoginPwdExpired", isLoginPwdExpired);
    bundle.putBoolean("newAccountPopupWindow", newAccountPopupWindow);
    bundle.putBoolean("sendCostExplanationLog", sendCostExplanationLog);

    bundle.putBoolean("openOddLotTrading",openOddLotTrading);
    bundle.putBoolean("openFlagView", openFlagView);
    bundle.putBoolean("isSHOW_Permission_Description", isSHOW_Permission_Description);
    bundle.putBoolean("isScreenshotSetting",isScreenshotSetting);
    bundle.putBoolean("isOpenWarning_US",isOpenWarning_US);

    bundle.putString("changePassWordState", changePassWordState);
    bundle.putString("changePassWordMsg1", changePassWordMsg1);
    bundle.putString("changePassWordMsg2", changePassWordMsg2);

    bundle.putBoolean("SAVE_TWO_LOGIN_PASSWORD",SAVE_TWO_LOGIN_PASSWORD);
    bundle.putBoolean("isVIPconnect",isVIPconnect);
    bundle.putBoolean("enableVIP",enableVIP);
    bundle.putBoolean("muitiFinger",muitiFinger);

    bundle.putBoolean("isSoOpenSmartorder",isSoOpenSmartorder);
    bundle.putBoolean("isFoOpenSmartorder",isFoOpenSmartorder);

    bundle.putBoolean("FBS_OpenOTP",FBS_OpenOTP);
    bundle.putString("PersonalInfoUpdate_URL",PersonalInfoUpdate_URL);
    bundle.putString("GoOnlineOpenAccount_URL",GoOnlineOpenAccount_URL);
    bundle.putBoolean("HNS_OpenOTP",HNS_OpenOTP);
    bundle.putString("otpAuthNotesText",otpAuthNotesText);
    bundle.putString("otpAuthNotes2Text",otpAuthNotes2Text);
    bundle.putString("basicInformationState",basicInformationState);
    bundle.putString("CAAPPLY_MSG",CAAPPLY_MSG);
    bundle.putBoolean("OffInternationalBtn",OffInternationalBtn);
    bundle.putString("signDoubleAuth",signDoubleAuth);
    bundle.putString("u7003",u7003);
    bundle.putString("w7003",w7003);
    bundle.putBoolean("noIntoMenu",noIntoMenu);

    bundle.putBoolean("secondLogin", secondLogin);
    bundle.putBoolean("dontLimitAccountSearchEdit",dontLimitAccountSearchEdit);
    bundle.putBoolean("isEmulator",isEmulator);
    bundle.putBoolean("UPDthenFRC",UPDthenFRC);
    bundle.putBoolean("showWarningDO",showWarningDO);
    bundle.putBoolean("hideMiddleName",hideMiddleName);
    bundle.putBoolean("BIOMETRIC",BIOMETRIC);
    bundle.putBoolean("OTPBirthdayVerification",OTPBirthdayVerification);
    bundle.putBoolean("OTPmaskPhoneNumberMediaUri", OTPmaskPhoneNumberMediaUri);
    bundle.putBoolean("OTPmaskEmailMediaUri", OTPmaskEmailMediaUri);
    bundle.putBoolean("enableCustomDisplayAccName", enableCustomDisplayAccName);
    bundle.putStringArray("customDisplayAccNameColors", customDisplayAccNameColors);
    bundle.putBoolean("enableOrderHint",enableOrderHint);
    bundle.putBoolean("highlightOrderStockOrderButtons",highlightOrderStockOrderButtons);
    bundle.putInt("orderCountDownTime",orderCountDownTime);
    bundle.putBoolean("manualWelmeTraMsgDurationSystem",manualWelmeTraMsgDurationSystem);
    bundle.putInt("timeInterval",timeInterval);
    bundle.putString("newsIp",newsIp);
    bundle.putString("STOCKSPEEDORDER_WARN",STOCKSPEEDORDER_WARN);
    bundle.putString("FUTURESSPEEDORDER_WARN",FUTURESSPEEDORDER_WARN);
    bundle.putString("OPTIONSPEEDORDER_WARN",OPTIONSPEEDORDER_WARN);
    bundle.putString("SO_QUICK_LAUNCH_BTN1", SO_QUICK_LAUNCH_BTN1);
    bundle.putString("SO_QUICK_LAUNCH_BTN2", SO_QUICK_LAUNCH_BTN2);
    bundle.putString("SO_QUICK_LAUNCH_BTN3", SO_QUICK_LAUNCH_BTN3);
    bundle.putString("FO_QUICK_LAUNCH_BTN1", FO_QUICK_LAUNCH_BTN1);
    bundle.putString("FO_QUICK_LAUNCH_BTN2", FO_QUICK_LAUNCH_BTN2);
    bundle.putString("FO_QUICK_LAUNCH_BTN3", FO_QUICK_LAUNCH_BTN3);
    bundle.putBoolean("loginIDSaveImeiAndModel",loginIDSaveImeiAndModel);
    bundle.putString("W7005CHANGEPASSWORDSTATE",W7005CHANGEPASSWORDSTATE);
    bundle.putStringArray("Cash_Url",Cash_Url);
    // putBoolean unboxes hideMiddleAC, so it must be non-null at this point; setHideMiddleAC or a
    // restore has to have run first.
    bundle.putBoolean("hideMiddleAC",hideMiddleAC);
    bundle.putStringArray("HOME_BOTTOM_NAME",HOME_BOTTOM_NAME);
    bundle.putStringArray("HOME_BOTTOM_IMG",HOME_BOTTOM_IMG);
    bundle.putStringArray("HOME_BOTTOM_TEST_URL",HOME_BOTTOM_TEST_URL);
    bundle.putStringArray("HOME_BOTTOM_UAT_URL",HOME_BOTTOM_UAT_URL);
    bundle.putStringArray("HOME_BOTTOM_URL",HOME_BOTTOM_URL);
    // Both Boolean objects are unboxed here, so a null set through setSeldaRexSplitOrder or
    // setShowAlarmProductExplainMsg must be cleared, for example by checkState, before calling
    // toBundle.
    bundle.putBoolean("seldaRexSplitOrder",seldaRexSplitOrder);
    bundle.putBoolean("showAlarmProductExplainMsg", showAlarmProductExplainMsg);
    return bundle;
  }

    public String[] getCustomDisplayAccNameColors() {
        return customDisplayAccNameColors;
    }

    public String[] getIpxMap() {
        return ipxMap;
    }

    public boolean getSecOption() {
        return SEC_OPTION;
    }

    public boolean getFoOrderTouchFutures() {
        return FO_ORDER_TOUCH_FUTURES;
    }


    /**
     * 以反射依欄位名稱從JSON還原欄位值，較複雜的資料則從Bundle還原
     */
    public void loadFromJson(JSONObject jsonObject, Bundle getSecuritiesParameterBundle) {
        // Walks every field declared in ACCInfo, in the order getDeclaredFields returns, which
        // Java does not fix. For each field it tries to read a JSON value under that field's name.
        // Any exception for a field is swallowed and leaves that field as it was.
        Class<ACCInfo> aClass = ACCInfo.class;
        Field[] fields = aClass.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            String fieldName = field.getName();
            Class<?> typeClass = field.getType();
            // Only String[], int[] and long[] are rebuilt. Other array types such as String[][]
            // are left to the nested store bundle.
            if (typeClass.isArray()) {
                try {
                    // getJSONArray throws when the key is missing or not an array, so such fields
                    // keep their current value.
                    JSONArray arrayJson = jsonObject.getJSONArray(fieldName);
                    field.setAccessible(true);
                    // An empty JSON array leaves the field unchanged rather than setting an empty
                    // array.
                    if (arrayJson != null && arrayJson.length() > 0) {
                        field.setAccessible(true);
                        if (typeClass.getSimpleName().equals("String[]")) {
                            String[] tmp = new String[arrayJson.length()];
                            for (int j = 0; j < arrayJson.length(); j++) {
                                tmp[j] = arrayJson.getString(j);
                            }
                            // For a static field the target object is null. Instance fields are
                            // written on the singleton, not on this, so the singleton must exist
                            // before the call.
                            if (Modifier.isStatic(field.getModifiers())) {
                                field.set(null, tmp);
                            } else {
                                field.set(instance, tmp);
                            }
                        } else if (typeClass.getSimpleName().equals("int[]")) {
                            int[] tmp = new int[arrayJson.length()];
                            for (int j = 0; j < arrayJson.length(); j++) {
                                tmp[j] = arrayJson.getInt(j);
                            }
                            if (Modifier.isStatic(field.getModifiers())) {
                                field.set(null, tmp);
                            } else {
                                field.set(instance, tmp);
                            }
                        } else if (typeClass.getSimpleName().equals("long[]")) {
                            long[] tmp = new long[arrayJson.length()];
                            for (int j = 0; j < arrayJson.length(); j++) {
                                tmp[j] = arrayJson.getLong(j);
                            }
                            if (Modifier.isStatic(field.getModifiers())) {
                                field.set(null, tmp);
                            } else {
                                field.set(instance, tmp);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            } else if (typeClass.equals(String.class)) {
                // Strings follow the same rule: a static field is written with no target and an
                // instance field on the singleton. A missing key throws and is skipped.
                try {
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.set(null, jsonObject.getString(fieldName));
                    } else {
                        field.set(instance, jsonObject.getString(fieldName));
                    }
                } catch (Exception e) {

                }
            } else if (typeClass.equals(int.class)) {
                try {
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.setInt(null, jsonObject.getInt(fieldName));
                    } else {
                        field.setInt(instance, jsonObject.getInt(fieldName));
                    }
                } catch (Exception e) {

                }
            } else if (typeClass.equals(float.class)) {
                try {
                    if (Modifier.isStatic(field.getModifiers())) {
                        // The JSON number is read as a double and narrowed to float.
                        field.setFloat(null, (float) jsonObject.getDouble(fieldName));
                    } else {
                        field.setFloat(instance, (float) jsonObject.getDouble(fieldName));
                    }
                } catch (Exception e) {

                }
            } else if (typeClass.equals(double.class)) {
                try {
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.setDouble(null, jsonObject.getDouble(fieldName));
                    } else {
                        field.setDouble(instance, jsonObject.getDouble(fieldName));
                    }
                } catch (Exception e) {

                }
            } else if (typeClass.equals(boolean.class)) {
                try {
                    if (Modifier.isStatic(field.getModifiers())) {
                        field.setBoolean(null, jsonObject.getBoolean(fieldName));
                    } else {
                        field.setBoolean(instance, jsonObject.getBoolean(fieldName));
                    }
                } catch (Exception e) {

                }
            } else if (typeClass.equals(android.os.Bundle.class)) {
                // A Bundle-typed field is rebuilt from a JSON object. Its values are copied as
                // int, String, boolean or String[], and the field is assigned inside the array
                // branch only.
                try {
                    JSONObject object = jsonObject.getJSONObject(fieldName);
                    Bundle bundle = new Bundle();
                    for (Iterator iterator = object.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        Object value = object.get(key);
                        if (value instanceof Integer) {
                            bundle.putInt(key, (Integer) value);
                        } else if (value instanceof String) {
                            bundle.putString(key, (String) value);
                        } else if (value instanceof Boolean) {
                            bundle.putBoolean(key, (Boolean) value);
                        } else if (value instanceof JSONArray) {
                            JSONArray arrayJson = (JSONArray) value;
                            String[] tmp2 = new String[arrayJson.length()];
                            for (int j = 0; j < arrayJson.length(); j++) {
                                tmp2[j] = arrayJson.getString(j);
                            }
                            bundle.putStringArray(key, tmp2);
                            if (Modifier.isStatic(field.getModifiers())) {
                                field.set(null, bundle);
                            } else {
                                field.set(instance, bundle);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            } else if (typeClass.equals(java.util.Hashtable.class)) {
                try {
                    JSONObject object = jsonObject.getJSONObject(fieldName);
                    Iterator iterator = object.keys();
                    // An empty JSON object leaves the field as it was.
                    if (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        Object value = object.get(key);
                        // Only tables whose first value is a String are rebuilt, so tables holding
                        // arrays or numbers, such as branch and accountsSaveSelectOld, are skipped
                        // here and restored from the store bundle below.
                        if (value instanceof String) {
                            Hashtable<String, String> hashtable = new Hashtable<String, String>();
                            hashtable.put(key, (String) value);
                            while (iterator.hasNext()) {
                                key = (String) iterator.next();
                                hashtable.put(key, (String) object.get(key));
                            }
                            // For a static table Java ignores the instance argument, so the shared
                            // table is replaced.
                            field.set(instance, hashtable);
                        }
                    }
                } catch (Exception e) {

                }
            } else if (typeClass.equals(java.util.HashMap.class)) {
                try {
                    JSONObject object = jsonObject.getJSONObject(fieldName);
                    Iterator iterator = object.keys();
                    if (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        Object value = object.get(key);
                        if (value instanceof String) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(key, (String) value);
                            while (iterator.hasNext()) {
                                key = (String) iterator.next();
                                map.put(key, (String) object.get(key));
                            }
                            field.set(instance, map);
                        }
                    }
                } catch (Exception e) {

                }
            } else if (typeClass.equals(java.util.LinkedHashMap.class)) {
                try {
                    JSONObject object = jsonObject.getJSONObject(fieldName);
                    Iterator iterator = object.keys();
                    if (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        Object value = object.get(key);
                        if (value instanceof String) {
                            LinkedHashMap<String, String> linkedMap = new LinkedHashMap<String, String>();
                            linkedMap.put(key, (String) value);
                            while (iterator.hasNext()) {
                                key = (String) iterator.next();
                                linkedMap.put(key, (String) object.get(key));
                            }
                            field.set(instance, linkedMap);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        // Reads the nested Bundle that saveToJson stored under the simple class name "ACCInfo".
        // Unlike the reflective pass, these assignments go to this object.
        Bundle storeBundle = getSecuritiesParameterBundle.getBundle(ACCInfo.class.getSimpleName());
        branch = BundleUtils.getStringArrayMatrixHashtable(storeBundle, "branch");
        Hashtable<String, String> ACCOUNTS_SAVE_SELECT = BundleUtils.getStringHashtable(storeBundle, "ACCOUNTS_SAVE_SELECT");
        // The shared selection tables are replaced only when present, the same rule readFromBundle
        // follows.
        if (ACCOUNTS_SAVE_SELECT != null) {
            accountsSaveSelect = ACCOUNTS_SAVE_SELECT;
        }
        Hashtable<String, Integer> ACCOUNTS_SAVE_SELECT_OLD = BundleUtils.getIntHashtable(storeBundle, "ACCOUNTS_SAVE_SELECT_OLD");
        if (ACCOUNTS_SAVE_SELECT_OLD != null) {
            accountsSaveSelectOld = ACCOUNTS_SAVE_SELECT_OLD;
        }

        securitiesBranchCity = BundleUtils.getStringArrayMatrix(storeBundle, "securitiesBranchCity");
        securitiesBranchInfo = BundleUtils.getStringArrayMatrixHashtable(storeBundle, "securitiesBranchInfo");

        MapAuctionCode = BundleUtils.getStringHashtable(storeBundle, "MapAuctionCode");
        areaList = BundleUtils.getStringHashtable(storeBundle, "AREA_CODE");
        ACCOUNTS_SAVED_DATE = BundleUtils.getStringHashtable(storeBundle, "ACCOUNTS_SAVED_DATE");

        // After the fields are in place, the price scales are reloaded and TPLogin.loadMessages
        // receives the activity field. setActivity or setContext therefore decides which Context
        // it gets.
        TickInfoUtil.loadPriceScales();

        TPLogin.loadMessages(activity);
        // FOIDTRAN is read with getStringHashtable, although saveToJson stored it through
        // putSerializableMap.
        FOIDTRAN = BundleUtils.getStringHashtable(storeBundle, "FOIDTRAN");
    }

    public void setDeleteOverMaxAccounts(boolean DELETE_OVER_MAX_ACCOUNTS) {
        this.DELETE_OVER_MAX_ACCOUNTS = DELETE_OVER_MAX_ACCOUNTS;
    }

    public void setIpxMap(String[] ipxMap) {
        this.ipxMap = ipxMap;
    }

    public void setOrderTurnStatus(boolean orderTurnStatus) {
        this.orderTurnStatus = orderTurnStatus;
    }


    public void setTPProdID(String TPProdID) {
        this.TPProdID = TPProdID;
    }

    /**
     * 以反射將欄位值寫入JSON，較複雜的資料則存入Bundle
     */
    public JSONObject saveToJson(Bundle securitiesParameterBundle) {
        // The reverse of loadFromJson. Every declared field, static ones included, is handed to
        // JsonBundleUtils.putToJson with its declared type, and that helper decides what gets
        // stored. A field that throws is skipped without stopping the rest.
        JSONObject jsonObject = new JSONObject();
        Field[] fields = ACCInfo.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            try {
                if (Modifier.isStatic(field.getModifiers())) {
                    JsonBundleUtils.putToJson(field.get(null), field.getType(), jsonObject, field.getName());
                } else {
                    // Instance fields are read from the singleton, not from this object.
                    JsonBundleUtils.putToJson(field.get(instance), field.getType(), jsonObject, field.getName());
                }
            } catch (Exception e) {

            }
        }

        // Tables and matrices are kept out of the JSON and go into a nested Bundle instead.
        // securitiesParameterBundle must be non-null, and the same Bundle must later be passed to
        // loadFromJson.
        Bundle storeBundle = new Bundle();
        BundleUtils.putStringArrayMatrixHashtable(storeBundle, "branch", branch);
        BundleUtils.putStringHashtable(storeBundle, "ACCOUNTS_SAVE_SELECT", accountsSaveSelect);
        BundleUtils.putIntHashtable(storeBundle, "ACCOUNTS_SAVE_SELECT_OLD", accountsSaveSelectOld);
        BundleUtils.putStringArrayMatrix(storeBundle, "securitiesBranchCity", securitiesBranchCity);
        BundleUtils.putStringArrayMatrixHashtable(storeBundle, "securitiesBranchInfo", securitiesBranchInfo);
        BundleUtils.putStringHashtable(storeBundle, "MapAuctionCode", MapAuctionCode);
        BundleUtils.putStringHashtable(storeBundle, "AREA_CODE", areaList);
        BundleUtils.putStringHashtable(storeBundle, "ACCOUNTS_SAVED_DATE", ACCOUNTS_SAVED_DATE);
        storeBundle.putParcelable("TickInfoUtil", TickInfoUtil.getInstance());
        BundleUtils.putSerializableMap(storeBundle, "FOIDTRAN", FOIDTRAN);
        securitiesParameterBundle.putBundle(ACCInfo.class.getSimpleName(), storeBundle);
        return jsonObject;

    }

    public boolean isCAEX() {
        return isCAEX;
    }

    public boolean isVIPConnect() {
        boolean result;
        // Returns isVIPconnect only while enableVIP is on, and false otherwise. For example,
        // enableVIP false with isVIPconnect true gives false.
        if (enableVIP) {
            result = isVIPconnect;
        } else {
            result = false;
        }
        return result;
    }

    public String getServiceSetupTel() {
        return SERVICE_SETUP_TEL;
    }

    public boolean getFoOrderTouchOption() {
        return FO_ORDER_TOUCH_OPTION;
    }

    public void setAccountAutoRequery(String[] str) {
        ACCOUNT_AUTO_REQUERY = str;
    }


    public void setDayTradeAnotherText(boolean flag) {
        this.DAY_TRADE_ANOTHER_TEXT = flag;
    }

    public void setShowAlertRootMsg(boolean b) {
        this.IS_SHOW_ALERT_ROOT_MSG = b;
    }

    public void setOtpAuthNotesText(String str) {
        this.otpAuthNotesText = str;
    }

    public void setTPUniqueID(String TPUniqueID) {
        this.TPUniqueID = TPUniqueID;
    }

    public boolean isDontCheckCADate() {
        return this.dontCheckCADate;
    }

    public int getDefaultAutoLogoutIndex() {
        return this.DEFAULT_AUTO_LOGOUT_INDEX;
    }

    public String getKeyInAC() {
        return this.keyInAC;
    }

    public boolean isSMFlag() {
        return this.SMFLAG;
    }

    public boolean isFutureShort() {
        return this.Future_Short;
    }

    public void setAccQuerySave(String[] accQuerySave) {
        this.ACC_QUERY_SAVE = accQuerySave;
    }

    public void setDayTradeFirstSellPic(String dayTradeFirstSellPic) {
        this.DayTradeFirstSellPic = dayTradeFirstSellPic;
    }

    public void setInputUserID(String id) {
        this.inputUserID = id;
    }

    public void setPNUM(boolean pNUM) {
        this.PNUM = pNUM;
    }

    public void setTWCA(boolean tWCA) {
        this.TWCA = tWCA;
    }

    public String getKeyInBID() {
        return this.keyInBID;
    }

    public int getSecuritiesAccountLength() {
        return securitiesAccountLength;
    }

    public boolean isHighlightOrderStockOrderButtons() {
        return this.highlightOrderStockOrderButtons;
    }

    public void setActive(boolean aCTIVE) {
        this.ACTIVE = aCTIVE;
    }

    public void setDayTradeMsgInConfirm(String dayTradeMsgInConfirm) {
        this.DayTradeMsgInConfirm = dayTradeMsgInConfirm;
    }

    public void setIntoBG(boolean intoBG) {
        this.intoBG = intoBG;
    }

    public void setPRSInfo(boolean pRSInfo) {
        PRSInfo = pRSInfo;
    }

    public void setTwcaGenkey(boolean tWCA_GENKEY) {
        this.TWCA_GENKEY = tWCA_GENKEY;
        if (this.TWCA_GENKEY) {
            this.isGenkeyMode = true;
        }
    }

    public boolean isCAPW() {
        return CAPW;
    }

    public int getLastMyView() {
        return LASTMYVIEW;
    }

    public String getSecuritiesName() {
        return securitiesName;
    }

    public boolean isLoginCombineAccountId() {
        return this.LOGIN_COMBINE_ACCOUNT_ID;
    }

    public void setActiveMsgDeal(boolean aCTIVE_MSG_DEAL) {
        this.ACTIVE_MSG_DEAL = aCTIVE_MSG_DEAL;
    }

    public void setDayTradePic(String dayTradePic) {
        this.DayTradePic = dayTradePic;
    }

    public void setIntoBGTime(long intoBGTime) {
        this.intoBGTime = intoBGTime;
    }

    public void setPWDMD5(boolean pWDMD5) {
        this.PWDMD5 = pWDMD5;
    }

    public void setTwcaGenkeyLoginPw(boolean tWCA_GENKEY_LOGINPW) {
        this.TWCA_GENKEY_LOGINPW = tWCA_GENKEY_LOGINPW;
    }

    public String getCAType() {
        return CATYPE;
    }

    public String[] getLoginOptionData() {
        return LOGIN_OPTION_DATA;
    }

    public String getSecuritySingleFlag() {

        // Turns securitySingle into "Y" when true and "N" when false.
        String result = "N";
        if (securitySingle) {
            result = "Y";
        }
        return result;
    }

    public boolean isLoginIdSaveImeiAndModel() {
        return loginIDSaveImeiAndModel;
    }

    public void setActiveMsgOrder(boolean aCTIVE_MSG_ORDER) {
        this.ACTIVE_MSG_ORDER = aCTIVE_MSG_ORDER;
    }

    public void setDontConnectList(String[] dontConnectList) {
        this.dontConnectList = dontConnectList;
    }

    public void setIntoInputOrderMode(boolean intoInputOrderMode) {
        this.intoInputOrderMode = intoInputOrderMode;
    }

    public void setPwKeyLimit(boolean pWKeyLimit) {
        this.PW_KEY_LIMIT = pWKeyLimit;
    }

    public void setTwcaGenkeyLoginPwBirthday(boolean tWCA_GENKEY_LOGINPW_BIRTHDAY) {
        this.TWCA_GENKEY_LOGINPW_BIRTHDAY = tWCA_GENKEY_LOGINPW_BIRTHDAY;
    }

    public boolean isCABirthday() {
        return CA_BIRTHDAY;
    }

    public boolean isDeleteOverMaxAccounts() {
        return this.DELETE_OVER_MAX_ACCOUNTS;
    }

    public boolean isLoginTryShow() {
        return LOGIN_TRY_SHOW;
    }


    public boolean isShowAccName() {
        return ShowAccName;
    }

    /**
     * Whether the current login type is one of the types 5, 6, 8, 10, 9 or 13.
     */
    public boolean isSpecialLoginType() {
        // loginType starts at 0 and comes from setLoginType or a restore, so an object that was
        // never set returns false here.
        int loginType = this.loginType;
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

    public String[] getAccountAutoRequery() {
        return ACCOUNT_AUTO_REQUERY;
    }

    /**
     * Reads the order and deal notification flags from a comma-separated string;
     * fields 0, 2, 3 are the order flags and fields 4, 6, 7 the deal flags ("1" means on).
     */
    public void setTradeFlags(String trade_flags) {
        // String.split drops trailing empty fields, so the string must keep at least eight fields
        // after trimming or an index throws. Fields 1 and 5 are ignored, and any text other than
        // "1" counts as off. For example, "1,x,0,1,1,x,0,1" gives order on, video off, vibrate on,
        // and deal on, video off, vibrate on.
        String[] trade_flag = trade_flags.split(",");
        orderTurnStatus = trade_flag[0].equals("1");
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

    public String[] getMarginTypeEnable() {
        return MARGIN_TYPE_ENABLE;
    }

    public String[] getMarginTypeParam() {
        return MARGIN_TYPE_PARAM;
    }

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
        // The newest date replaces any earlier one for the account. A null account or date throws,
        // because Hashtable rejects nulls.
        if (ACCOUNTS_SAVED_DATE.get(account) != null) {
            ACCOUNTS_SAVED_DATE.remove(account);
        }
        ACCOUNTS_SAVED_DATE.put(account, date);
    }

    public void setEnableOrderHint(boolean enableOrderHint) {
        this.enableOrderHint = enableOrderHint;
    }

    public void setLoginOptionData(String[] LOGIN_OPTION_DATA) {
        this.LOGIN_OPTION_DATA = LOGIN_OPTION_DATA;
    }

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
        // The array needs at least six non-null elements; anything other than "1" counts as off.
        // For example, {"1","0","1","0","1","1"} turns the order status on, order video off, order
        // vibrate on, deal status off, and deal video and vibrate on.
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every value by position with no keys, so the Parcel constructor must read the
        // same types in the same order. Booleans go through writeValue as boxed values, and tables
        // and matrices go through ParcelHelper.
        dest.writeString(TPProdID);
        dest.writeString(TPUniqueID);
        dest.writeString(simpleSN);
        dest.writeString(TPUniqueAccount);
        // The static name and code maps travel inside every Parcel, and reading them back replaces
        // them for all instances.
        ParcelHelper.writeMap(dest, flags, accountNameMap);
        ParcelHelper.writeMap(dest, flags, accountCodeMap);
        dest.writeValue(NeedChackCA);
        dest.writeValue(PassMothed);
        dest.writeValue(enforceLoginType);
        dest.writeValue(menuBackButton);
        dest.writeInt(loginType);
        dest.writeInt(loginMode);
        dest.writeValue(autoGetCA);
        dest.writeValue(canGetCA);
        // Paired with ParcelHelper.readMap in the constructor; the matrix city list further down
        // is paired with readList.
        ParcelHelper.writeBranchData(dest, flags, branch);
        dest.writeString(directoryName);
        dest.writeValue(TWCA);
        dest.writeValue(intoInputOrderMode);
        dest.writeValue(multiAccountManage);
        dest.writeValue(orderTurnStatus);
        dest.writeValue(orderVideo);
        dest.writeValue(orderVibrate);
        dest.writeValue(dealTurnStatus);
        dest.writeValue(dealVideo);
        dest.writeValue(dealVibrate);
        dest.writeValue(openGetCA);
        dest.writeValue(openStockInfo);
        dest.writeValue(isTPHttpsProtocol);
        dest.writeStringArray(checkTelegram);
        dest.writeLongArray(beforeSendTime);
        dest.writeLong(checkTelegramTime);
        dest.writeValue(relogin);
        dest.writeString(subscribeAccount);
        dest.writeString(VAR);
        dest.writeString(VARCOMM);
        dest.writeString(HTML);
        dest.writeString(BSMODE);
        dest.writeValue(SMFLAG);
        dest.writeValue(ACTIVE);
        dest.writeValue(OVERDAY);
        dest.writeValue(ShowBranchName);
        dest.writeValue(ShowAccName);
        dest.writeValue(CostPrice);
        dest.writeString(filename);
        dest.writeString(headername);
        dest.writeString(securitiesName);
        dest.writeValue(MULTI_SECURITIES);
        dest.writeValue(securitySingle);
        dest.writeInt(LASTMYVIEW);
        dest.writeString(W9904);
        dest.writeString(W9905);
        dest.writeString(clientIP);
        dest.writeValue(EMSTATE);
        dest.writeValue(EMORDER_ESTIMATE);
        dest.writeValue(SEC_OPTION);
        dest.writeValue(FO_STOP);
        dest.writeInt(securitiesAccountLength);
        dest.writeValue(HIDEID);
        dest.writeInt(HIDEID_COUNT);
        dest.writeValue(HIDEID_REMOVE_ALL);
        dest.writeValue(HIDE_PERSONAL_ID);
        dest.writeValue(PW_KEY_LIMIT);
        dest.writeValue(PW_LIMIT);
        dest.writeInt(PW_LIMIT_MIN);
        dest.writeInt(PW_LIMIT_MAX);
        dest.writeValue(PW_KEY_UNLIMIT_OLD);
        dest.writeValue(PW_RULE_BTN_GONE);
        dest.writeValue(CA_PW_LIMIT);
        dest.writeInt(CA_PW_LIMIT_MIN);
        dest.writeInt(CA_PW_LIMIT_MAX);
        dest.writeInt(CA_PW_INPUT_TYPE);
        dest.writeStringArray(secFunCode);
        dest.writeString(secHeaderName);
        dest.writeValue(isMenuSecFun);
        dest.writeString(inputUserID);
        dest.writeValue(isTendyInfo);
        dest.writeValue(isCAEX);
        dest.writeValue(isNEWCG);
        dest.writeValue(multiAccountManage_CAP);
        dest.writeValue(isAccountManage);
        dest.writeValue(TWGETCA);
        dest.writeString(CATYPE);
        dest.writeValue(isOPENCA);
        dest.writeString(MC_Defalut);
        dest.writeString(FTIME);
        dest.writeValue(CAPW);
        dest.writeInt(AC_Mode);
        dest.writeValue(PWDMD5);
        dest.writeValue(FO_POPULAR);
        dest.writeString(ORDER_STYLE);
        dest.writeString(RE_QUERY_FUNC);
        dest.writeValue(FO_ORDER_TOUCH);
        dest.writeValue(Login_7005);
        dest.writeInt(Login_7005_Mode);
        dest.writeValue(EO_PUSH);
        dest.writeValue(CustomList_Show);
        dest.writeValue(Option_Short);
        dest.writeValue(PNUM);
        dest.writeValue(SIGNSPACE);
        dest.writeString(keyInBID);
        dest.writeString(keyInAC);
        dest.writeValue(TWCA_GENKEY);
        dest.writeValue(TWCA_REG);
        dest.writeValue(TWCA_SINGLE);
        dest.writeValue(SIGNFLAG);
        dest.writeValue(MAM_SINGLE);
        dest.writeValue(ESUN_MAM);
        dest.writeStringArray(ORDER_SETUP_ENABLE);
        dest.writeStringArray(ORDER_SETUP_PARAM);
        dest.writeStringArray(immutable_ORDER_SETUP_PARAM);
        dest.writeStringArray(MARGIN_TYPE_ENABLE);
        dest.writeStringArray(MARGIN_TYPE_PARAM);
        dest.writeValue(SAVEPW);
        dest.writeValue(KEEP_ORDER);
        dest.writeValue(CA_ACTIVE_MSG);
        dest.writeStringArray(VOICE_ORDER_NAME);
        dest.writeStringArray(VOICE_ORDER_TEL);
        dest.writeStringArray(LOGIN_OPTION_DATA);
        dest.writeString(SERVICE_SETUP_TEL);
        dest.writeString(URL_ORDER_TYPE);
        dest.writeStringArray(URL_ORDER_DATA);
        dest.writeString(ORDER_SETUP_STATUS);
        dest.writeString(ORDER_SETUP_MODE);
        dest.writeValue(ORDER_SETUP_FLAG);
        dest.writeStringArray(HIDE_ACC_QUERY);
        dest.writeStringArray(ACCOUNT_AUTO_REQUERY);
        // The shared selection tables are written here and replaced for all instances on read.
        ParcelHelper.writeMap(dest, flags, accountsSaveSelect);
        ParcelHelper.writeMap(dest, flags, accountsSaveSelectOld);
        dest.writeString(APSOURCE);
        dest.writeString(APID);
        dest.writeString(APACCOUNT);
        dest.writeStringArray(TEMPDATA);
        dest.writeValue(AC_SEQUENCE);
        dest.writeValue(ACTIVE_MSG_ORDER);
        dest.writeValue(ACTIVE_MSG_DEAL);
        dest.writeValue(WLS_INFO);
        dest.writeValue(SO_ORDER_FIVE_BS);
        dest.writeValue(FO_ORDER_FIVE_BS);
        dest.writeInt(CA_KEY_SIZE);
        dest.writeValue(LOGIN_CHECKCA);
        dest.writeValue(Account_TradeMenu);
        dest.writeValue(Future_Short);
        dest.writeValue(TWCA_SN_TRANS);
        dest.writeValue(TWCA_GENKEY_LOGINPW);
        dest.writeString(NEARBASE_URL);
        dest.writeValue(NEW_TECH_DIAGRAM);
        dest.writeStringArray(ACC_QUERY_SAVE);
        dest.writeValue(STOCK_HIDE_INPUT);
        dest.writeStringArray(ORDER_STOP_MARKETTYPE);
        dest.writeString(PW_RULE);
        dest.writeValue(CA_BIRTHDAY);
        dest.writeInt(CA_GENKEY_INPUT_MODE);
        dest.writeValue(isEOUseTPWD);
        dest.writeValue(BTN_CADEL_STATE);
        dest.writeValue(BTN_CAUPLOAD_STATE);
        dest.writeValue(BTN_CADOWNLOAD_STATE);
        dest.writeString(LOGIN_TRY_URL);
        dest.writeString(HNS_FC_URL);
        dest.writeString(HNS_ECounter_URL);
        dest.writeInt(FSCA_GENKEY_MODE);
        dest.writeInt(FSCA_GENKEY_HASH);
        dest.writeValue(LOGIN_TRY_SHOW);
        dest.writeValue(isOldCA);
        dest.writeValue(isShowDayTradeMsg);
        dest.writeValue(isShowMsgBySymbol);
        dest.writeValue(ShowDayTradeInConfirm);
        dest.writeString(DayTradeMsgInConfirm);
        dest.writeValue(Use_New_FSCA_DB);
        dest.writeValue(PRSInfo);
        dest.writeValue(isFIRST_SELL);
        dest.writeValue(isFORCE_FIRST_SELL_FLAG);
        dest.writeString(DayTradeFirstSellPic);
        dest.writeString(DayTradePic);
        dest.writeValue(DAY_TRADE_ANOTHER_TEXT);
        dest.writeValue(SHOW_FIRST_SELL_ALERT);
        dest.writeValue(loginOpenAPP);
        dest.writeValue(isNEWCGNoGK);
        dest.writeValue(isTW_GENKEY_ACCOUNT_HIDE);
        dest.writeValue(isGO_SAVE_TEMP);
        dest.writeInt(MULTI_ACCOUNTS_MAX);
        dest.writeValue(DELETE_OVER_MAX_ACCOUNTS);
        ParcelHelper.writeBranchCities(dest, securitiesBranchCity);
        ParcelHelper.writeBranchData(dest, flags, securitiesBranchInfo);
        dest.writeValue(isCHTCA);
        dest.writeValue(isCHTCANOGK);
        dest.writeValue(checkOverseasConnectionWithAccount);
        dest.writeValue(hasOverseasAccounts);
        dest.writeString(overseasFuturesName);
        dest.writeString(accountOsfTabName);
        dest.writeString(singleBID);
        dest.writeString(singleAC);
        dest.writeString(phoneIP);
        dest.writeValue(isV3Map);
        dest.writeValue(subscription_caaply);
        dest.writeValue(isGenkeyMode);
        dest.writeValue(isTrimZero);
        dest.writeValue(isPwShow);
        dest.writeValue(isOrderPwShow);
        dest.writeValue(isORDER_PASSWORD_STATUS_CHANGE);
        dest.writeValue(isROC_CA_BIRTHDAY);
        dest.writeValue(isFSCAState);
        dest.writeValue(isLongTouchShowPw);
        // HIDE_PERSONAL_ID appears a second time here, and the constructor reads it again at the
        // matching position, so the two copies must stay paired.
        dest.writeValue(HIDE_PERSONAL_ID);
        dest.writeValue(use7003Name);
        dest.writeValue(isEstimateCost);
        dest.writeDouble(charge);
        dest.writeInt(MinCharge);
        dest.writeIntArray(estimateSetting);
        dest.writeValue(forceCleanGOFault);
        dest.writeInt(getNewsCount);
        dest.writeValue(isCGIgnoreBase64);
        dest.writeString(productName);
        dest.writeString(CSKEY);
        dest.writeValue(showPersonalInfo);
        dest.writeValue(hideUnusePersonalList);
        dest.writeValue(isUpdateGenkeyBirthday);
        dest.writeValue(isFirst_ETF_limit);
        dest.writeValue(isMessageAddAccount);
        dest.writeValue(isTrail);
        dest.writeValue(isXOREncrypt);
        dest.writeValue(isActiveBackNew);
        dest.writeValue(isVoteDebug);
        dest.writeValue(isVoteWeb);
        dest.writeValue(isMergeOverseasFutureAndOptionList);
        dest.writeInt(preventFastClickInterval);
        dest.writeInt(notTradedClickItemName);
        dest.writeValue(isShowCustomList);
        dest.writeInt(dateShowMode);
        dest.writeValue(isShowSOTradeLoanInfo);
        dest.writeInt(FSCA_UPLOAD_PassLengthLimit);
        dest.writeValue(isAccountsToPersonalInfo);
        dest.writeValue(FINGER_TOUCH);
        dest.writeValue(ORDER_VOICE);
        dest.writeValue(MOVE_OLD_CATALBE_TO_NEW_CATABLE);
        dest.writeValue(STOCK_ORDER_BUTTONS);
        dest.writeValue(LOGIN_COMBINE_ACCOUNT_ID);
        ParcelHelper.writeMap(dest, flags, MapAuctionCode);
        ParcelHelper.writeMap(dest, flags, areaList);
        ParcelHelper.writeMap(dest, flags, ACCOUNTS_SAVED_DATE);
        dest.writeValue(isAccountSaveDatePeriod);
        dest.writeValue(LOGIN_PW_LIMIT);
        dest.writeInt(LOGIN_PW_LIMIT_MIN);
        dest.writeInt(LOGIN_PW_LIMIT_MAX);
        dest.writeValue(isW7006);
        dest.writeValue(FUNTINVEST_ENABLE);
        dest.writeValue(isPayExplain);
        dest.writeValue(isUSE_W9907_SYNC);
        dest.writeValue(isUSE_W9907_AUTOSYNC);
        dest.writeValue(is_ETF_Goup);
        dest.writeValue(SCREEN_ON);
        dest.writeValue(isShowMPMsg);
        dest.writeValue(isOnlyShowPersonalInfo);
        dest.writeString(CTY_ELECBILL_URL);
        dest.writeValue(isCTY_Token);
        dest.writeString(CTYTokenUrl);
        dest.writeValue(TWCA_GENKEY_LOGINPW_BIRTHDAY);
        dest.writeString(CTY_SignOnlineUrl);
        dest.writeString(CTY_EditProfileUrl);
        dest.writeString(CTY_OrderServiceUrl);
        // Writes the static field, so the Parcel carries the current account of the whole process.
        dest.writeString(goSaveMarketType);
        dest.writeInt(WearCustomListMode);
        dest.writeString(ESUN_forgetMPUrl);
        dest.writeString(ESUN_NewsUrl);
        dest.writeValue(isFIRST_BUY);
        dest.writeValue(SHOW_FIRST_BUY_ALERT);
        dest.writeValue(ACTIVE_POP_MSG);
        dest.writeInt(ACTIVE_POP_MSG_DURATION);
        dest.writeValue(IS_SHOW_ALERT_ROOT_MSG);
        dest.writeInt(DEFAULT_AUTO_LOGOUT_INDEX);
        dest.writeStringArray(autoLogoutItem);
        dest.writeLongArray(autoLogoutTime);
        dest.writeValue(hasSellStockForRepayment);
        dest.writeString(urlcallappCode);
        dest.writeString(urlcallappPARAM);
        dest.writeValue(isCloundnotdownAfterEditorAdd);
        dest.writeValue(isFromEditorAdd);
        dest.writeValue(use7005Name);
        dest.writeValue(SALE_TEL_ORDER);
        dest.writeString(FBS_robot_url);
        dest.writeString(CHKCODE);
        dest.writeString(ServerCHKCODE);
        dest.writeValue(MatchWithCHKCODE);
        dest.writeValue(disableTelOrder);
        dest.writeLong(intoBGTime);
        dest.writeValue(intoBG);
        dest.writeValue(show_withdraw_MSG);
        dest.writeString(CaTypeForOrder);
        dest.writeStringArray(mainIDWebChannel);
        // TickInfoUtil and Message are written as Parcelables. The constructor installs the first
        // as the TickInfoUtil singleton and reads past the second.
        dest.writeParcelable(TickInfoUtil.getInstance(), flags);
        dest.writeParcelable(Message.getInstance(), flags);
        dest.writeValue(checkSubBrokerageAccount);
        dest.writeValue(needShowPriceText);
        dest.writeValue(needShowAlertText);
        dest.writeValue(isNewActiveMessage);
        dest.writeString(forwardFuncId);
        dest.writeValue(isUseCustomFonts);
        ParcelHelper.writeMap(dest, flags, FOIDTRAN);
        dest.writeValue(FO_ORDER_TOUCH_FUTURES);
        dest.writeValue(FO_ORDER_TOUCH_OPTION);
        dest.writeValue(STOCK_FO_FUTURE_ORDER_BUTTONS);
        dest.writeValue(STOCK_FO_OPTION_ORDER_BUTTONS);
        dest.writeValue(STOCK_EO_ORDER_BUTTONS);
        dest.writeValue(hideBirthday);
        dest.writeValue(showConfirmViewSwitch);
        dest.writeValue(openStockMatching);
        dest.writeValue(isUsingAccountsV2);
        dest.writeInt(HALF_TRANSPARENT_TIME);
        dest.writeInt(HALF_TRANSPARENT_TIME_DEAL);
        dest.writeValue(dontCheckCADate);
        dest.writeStringArray(dontConnectList);
        dest.writeStringArray(ipxMap);
        dest.writeValue(isLoginPwdExpired);
        dest.writeValue(enableFakeAppValidate);
        dest.writeValue(newAccountPopupWindow);
        dest.writeValue(sendCostExplanationLog);
        dest.writeValue(hasGOTouch);
        dest.writeValue(isOpenWarning_US);
        dest.writeString(otpAuthNotesText);
        dest.writeString(otpAuthNotes2Text);
        dest.writeValue(FBS_OpenOTP);
        dest.writeValue(openOddLotTrading);
        dest.writeValue(openFlagView);
        dest.writeValue(isSHOW_Permission_Description);
        dest.writeValue(isScreenshotSetting);
        dest.writeString(changePassWordState);
        dest.writeString(changePassWordMsg1);
        dest.writeString(changePassWordMsg2);
        dest.writeValue(SAVE_TWO_LOGIN_PASSWORD);
        dest.writeValue(isVIPconnect);
        dest.writeValue(enableVIP);
        dest.writeValue(muitiFinger);
        dest.writeValue(isSoOpenSmartorder);
        dest.writeValue(isFoOpenSmartorder);
        dest.writeString(CAAPPLY_MSG);
        dest.writeValue(OffInternationalBtn);
        dest.writeString(signDoubleAuth);
        dest.writeString(PersonalInfoUpdate_URL);
        dest.writeString(GoOnlineOpenAccount_URL);
        dest.writeString(u7003);
        dest.writeString(w7003);
        dest.writeValue(noIntoMenu);
        dest.writeValue(secondLogin);
        // FBS_OpenOTP is written a second time here, and the constructor reads it again at the
        // same position.
        dest.writeValue(FBS_OpenOTP);
        dest.writeValue(dontLimitAccountSearchEdit);
        dest.writeValue(isEmulator);
        dest.writeString(basicInformationState);
        dest.writeValue(UPDthenFRC);
        dest.writeValue(showWarningDO);
        dest.writeValue(hideMiddleName);
        dest.writeValue(BIOMETRIC);
        dest.writeValue(OTPBirthdayVerification);
        dest.writeValue(OTPmaskPhoneNumberMediaUri);
        dest.writeValue(OTPmaskEmailMediaUri);
        dest.writeValue(enableCustomDisplayAccName);
        dest.writeStringArray(customDisplayAccNameColors);
        dest.writeValue(enableOrderHint);
        dest.writeValue(highlightOrderStockOrderButtons);
        dest.writeInt(orderCountDownTime);
        dest.writeValue(manualWelmeTraMsgDurationSystem);
        dest.writeString(W7005CHANGEPASSWORDSTATE);
        dest.writeInt(timeInterval);
        dest.writeString(newsIp);
        dest.writeString(STOCKSPEEDORDER_WARN);
        dest.writeString(FUTURESSPEEDORDER_WARN);
        dest.writeString(OPTIONSPEEDORDER_WARN);
        dest.writeValue(HNS_OpenOTP);
        // otpAuthNotesText, otpAuthNotes2Text and CAAPPLY_MSG were written earlier as well. The
        // constructor reads these second copies last, so they decide the final values.
        dest.writeString(otpAuthNotesText);
        dest.writeString(otpAuthNotes2Text);
        dest.writeString(CAAPPLY_MSG);
        dest.writeString(SO_QUICK_LAUNCH_BTN1);
        dest.writeString(SO_QUICK_LAUNCH_BTN2);
        dest.writeString(SO_QUICK_LAUNCH_BTN3);
        dest.writeString(FO_QUICK_LAUNCH_BTN1);
        dest.writeString(FO_QUICK_LAUNCH_BTN2);
        dest.writeString(FO_QUICK_LAUNCH_BTN3);
        // isEmulator is written twice, and the constructor reads a matching second copy here.
        dest.writeValue(isEmulator);
        dest.writeValue(secureAccountNumber);
        dest.writeValue(loginIDSaveImeiAndModel);
        dest.writeStringArray(Cash_Url);
        dest.writeValue(hideMiddleAC);
        dest.writeStringArray(HOME_BOTTOM_NAME);
        dest.writeStringArray(HOME_BOTTOM_IMG);
        dest.writeStringArray(HOME_BOTTOM_TEST_URL);
        dest.writeStringArray(HOME_BOTTOM_UAT_URL);
        dest.writeStringArray(HOME_BOTTOM_URL);
        dest.writeValue(seldaRexSplitOrder);
        dest.writeValue(showAlarmProductExplainMsg);

    }

    public int getCaPwLimitMax() {
        return this.CA_PW_LIMIT_MAX;
    }

    public int getMultiAccountsMax() {
        return this.MULTI_ACCOUNTS_MAX;
    }

    public Boolean getSeldaRexSplitOrder() {
        return this.seldaRexSplitOrder;
    }

    public boolean isOpenStockMatching() {
        return this.openStockMatching;
    }

    public void setActivity(Context activity) {
        this.activity = activity;
    }

    public void setFBSOpenOTP(boolean FBS_OpenOTP) {
        this.FBS_OpenOTP = FBS_OpenOTP;
    }

    public void setDontLimitAccountSearchEdit(boolean dontLimitAccountSearchEdit) {
        this.dontLimitAccountSearchEdit = dontLimitAccountSearchEdit;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setVoiceOrderName(String[] VOICE_ORDER_NAME) {
        this.VOICE_ORDER_NAME = VOICE_ORDER_NAME;
    }

    public String[] getMainIDWebChannel() {
        // Never returns null: an unset channel list comes back as a new empty array.
        String[] strArr = this.mainIDWebChannel;
        return strArr != null ? strArr : new String[0];
    }

    public String getDisplayName() {
        return buildDisplayName(false);
    }

    /**
     * The signed-in user's name from accountNameMap followed by the user id, masked by maskInfo
     * when maskId is true.
     */
    private String buildDisplayName(boolean maskId) {
        // getUserId is called again for the lookup rather than using id, so the masked text never
        // becomes a key. For example, id "A123456" with HIDEID on, count 4 and name "N" gives "N
        // A12****"; an empty or missing name gives just the id.
        String id = getUserId() == null ? "" : getUserId();
        if (maskId) {
            id = maskInfo(id);
        }
        String name = getUserId() == null ? null : accountNameMap.get(getUserId());
        return name == null || name.length() == 0 ? id : name + " " + id;
    }

    /**
     * Returns TPUniqueID. getToken and getUserData return the same value.
     */
    public String getUserId() {
        return TPUniqueID;
    }

    public boolean isOrderTurnStatus() {
        return this.orderTurnStatus;
    }

    public void setAreaList(Hashtable<String, String> areaList) {
        this.areaList = areaList;
    }

    public void setFBSRobotUrl(String FBS_robot_url) {
        this.FBS_robot_url = FBS_robot_url;
    }

    public void setLoginIDSaveImeiAndModel(boolean isActive) {
        this.loginIDSaveImeiAndModel = isActive;
    }

    public void setPwdCenterStatus(boolean pwdCenterStatus) {
        this.pwdCenterStatus = pwdCenterStatus;
    }

    public void setVoiceOrderTel(String[] VOICE_ORDER_TEL) {
        this.VOICE_ORDER_TEL = VOICE_ORDER_TEL;
    }

    public int getCaPwLimitMin() {
        return this.CA_PW_LIMIT_MIN;
    }

    public boolean isManualWelmeTraMsgDurationSystem() {
        return this.manualWelmeTraMsgDurationSystem;
    }

    /**
     * Forwards to UserGroup.buildMessage; getLoginMessage is another name for this method.
     */
    public String getUserGroupLabel(UserInfo userInfo) {
        return UserGroup.getInstance().buildMessage(userInfo);
    }

    public boolean isOrderVibrate() {
        return this.orderVibrate;
    }

    public void setAutoGetCA(boolean autoGetCA) {
        this.autoGetCA = autoGetCA;
    }

    public void setMiriRex(boolean isFinger) {
        this.FINGER_TOUCH = isFinger;
    }

    // Only modes 0 and 1 are accepted; other values leave the current mode unchanged.
    public void setLoginMode(int mode) {
        // Any other value, -1 included, is ignored without error. The Bundle and Parcel restores
        // assign the field directly and skip this check.
        if (mode == 0 || mode == 1) {
            this.loginMode = mode;
        }
    }

    public void setReQueryFunc(String func) {
        this.RE_QUERY_FUNC = func;
    }

    public void setAccountToken(String w7003) {
        this.w7003 = w7003;
    }

    /**
     * Private, so instances come only from getInstance or the Parcel CREATOR. Each construction
     * replaces the static name and code maps with empty tables and gives the margin arrays an
     * empty, non-null start.
     */
    private ACCInfo() {
        accountNameMap = new Hashtable<>();
        accountCodeMap = new Hashtable<>();
        this.MARGIN_TYPE_ENABLE = new String[0];
        this.MARGIN_TYPE_PARAM = new String[0];
    }

    /**
     * Public and static, so the declared-field loops of saveToJson and loadFromJson reach it under
     * the name extraInfo.
     */
    public static String extraInfo;

    // Restores the settings in the same order in which they were written to the parcel.
    private ACCInfo(Parcel parcel) {
        // this() runs first and resets the static name and code maps, and the parcel reads below
        // then overwrite them.
        this();
        TPProdID = parcel.readString();
        TPUniqueID = parcel.readString();
        simpleSN = parcel.readString();
        TPUniqueAccount = parcel.readString();
        accountNameMap = ParcelHelper.readHashtable(parcel, String.class, String.class);
        ACCInfo.accountCodeMap = ParcelHelper.readHashtable(parcel, String.class, String.class);
        // boolean.class has no class loader, so readValue receives null, which is enough to read
        // the boxed Boolean values written with writeValue.
        Class<Boolean> booleanClass = boolean.class;
        NeedChackCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        PassMothed = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        enforceLoginType = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        menuBackButton = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        loginType = parcel.readInt();
        loginMode = parcel.readInt();
        autoGetCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        canGetCA = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        // Reads the data written by ParcelHelper.writeBranchData for branch.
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
        checkTelegram = parcel.createStringArray();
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
        securitiesAccountLength = parcel.readInt();
        HIDEID = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        HIDEID_COUNT = parcel.readInt();
        HIDEID_REMOVE_ALL = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        HIDE_PERSONAL_ID = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        PW_KEY_LIMIT = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        PW_LIMIT = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        PW_LIMIT_MIN = parcel.readInt();
        PW_LIMIT_MAX = parcel.readInt();
        PW_KEY_UNLIMIT_OLD = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        PW_RULE_BTN_GONE = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CA_PW_LIMIT = (Boolean) parcel.readValue(booleanClass.getClassLoader());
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
        // Replaces the shared selection tables for the whole process, whatever their content was
        // before.
        accountsSaveSelect = ParcelHelper.readHashtable(parcel, String.class, String.class);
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
        // Reads the matrix written by ParcelHelper.writeBranchCities.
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
        // Second read of HIDE_PERSONAL_ID, matching the second write; this copy is the one kept.
        HIDE_PERSONAL_ID = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        use7003Name = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        isEstimateCost = (Boolean) parcel.readValue(booleanClass.getClassLoader());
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
        // goSaveMarketType is static, so this read changes the value seen by all instances.
        goSaveMarketType = parcel.readString();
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
        intoBGTime = parcel.readLong();
        intoBG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        show_withdraw_MSG = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        CaTypeForOrder = parcel.readString();
        mainIDWebChannel = parcel.createStringArray();
        // Reading a Parcel replaces the process-wide TickInfoUtil singleton with the one stored in
        // it.
        TickInfoUtil.setInstance(parcel.readParcelable(TickInfoUtil.class.getClassLoader()));
        // The Message slot is consumed so the reads that follow stay aligned.
        parcel.readParcelable(Message.class.getClassLoader());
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
        // Uses Boolean.class instead of boolean.class for the loader; either works for a boxed
        // Boolean.
        isOpenWarning_US = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        otpAuthNotesText = parcel.readString();
        otpAuthNotes2Text = parcel.readString();
        FBS_OpenOTP = (Boolean) parcel.readValue(booleanClass.getClassLoader());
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
        // Matches the second FBS_OpenOTP write; the value read here is the one kept.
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
        // These reads match the second copies written near the end, so they overwrite the values
        // read earlier.
        otpAuthNotesText = parcel.readString();
        otpAuthNotes2Text = parcel.readString();
        CAAPPLY_MSG = parcel.readString();
        SO_QUICK_LAUNCH_BTN1 = parcel.readString();
        SO_QUICK_LAUNCH_BTN2 = parcel.readString();
        SO_QUICK_LAUNCH_BTN3 = parcel.readString();
        FO_QUICK_LAUNCH_BTN1 = parcel.readString();
        FO_QUICK_LAUNCH_BTN2 = parcel.readString();
        FO_QUICK_LAUNCH_BTN3 = parcel.readString();
        // Second read of isEmulator, matching the second write.
        isEmulator = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        secureAccountNumber = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        loginIDSaveImeiAndModel = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        Cash_Url = parcel.createStringArray();
        hideMiddleAC = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        HOME_BOTTOM_NAME = parcel.createStringArray();
        HOME_BOTTOM_IMG = parcel.createStringArray();
        HOME_BOTTOM_TEST_URL = parcel.createStringArray();
        HOME_BOTTOM_UAT_URL = parcel.createStringArray();
        HOME_BOTTOM_URL = parcel.createStringArray();
        seldaRexSplitOrder = (Boolean) parcel.readValue(booleanClass.getClassLoader());
        showAlarmProductExplainMsg = (Boolean) parcel.readValue(booleanClass.getClassLoader());
    }
	

    /**
     * These flags are written only by their setters here; isLoginInfoLoaded reads loggedIn.
     */
    private boolean certLoaded;
    private boolean caChecked;
    private boolean caImported;
    private boolean caDeferred;
    private boolean caApplyRequested;
    private boolean uploadPending;
    private boolean appConfigured;
    private boolean tradeConfigured;
    private boolean quoteConfigured;
    private boolean securityConfigured;
    /**
     * Starts true and is changed only by setStandardProduct.
     */
    private boolean standardProduct = true;
    private boolean loggedIn;
    private String serverList;
    private String[] retryData;
    /**
     * Transient, so Java serialization skips the handler given to setLoginHandler.
     */
    private transient Object loginHandler;
    /**
     * setProductId writes this field together with TPProdID, and getVersion returns it.
     */
    private String productVersion;

    /**
     * Trims, then parses. Any RuntimeException, including the NullPointerException from a null
     * string and NumberFormatException, gives 0. For example, " 42 " gives 42 and "4x" gives 0.
     */
    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * With HIDEID on, the last HIDEID_COUNT characters of info are shown as '*' (all of them
     * with HIDEID_REMOVE_ALL).
     */
    public String maskInfo(String info) {
        // keep is the number of leading characters left visible; HIDEID_COUNT must not be negative
        // or keep exceeds the length and substring throws. For example, "A123456789" (10
        // characters) with count 4 keeps 6 and gives "A12345****"; with count 12, keep is 0 and
        // every character becomes '*'.
        if (info == null || !HIDEID) {
            return info;
        }
        int keep = HIDEID_REMOVE_ALL ? 0 : Math.max(0, info.length() - HIDEID_COUNT);
        StringBuilder sb = new StringBuilder(info.substring(0, keep));
        for (int i = keep; i < info.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    // Other names the callers use for the settings above.

    public static String getString(String key) {
        // This and each one-argument name that follows, down to getConfigValue(key), return
        // getMessage(key) unchanged.
        return getMessage(key);
    }

    public static String getMLangTranslation(String key) {
        return getMessage(key);
    }

    public static String getText(String key) {
        return getMessage(key);
    }

    public static String A2(String key) {
        return getMessage(key);
    }

    public static String getLabel(String key) {
        return getMessage(key);
    }

    public static String getMessageByKey(String key) {
        return getMessage(key);
    }

    public static String getProperty(String key) {
        return getMessage(key);
    }

    public static String getLocalizedText(String key) {
        return getMessage(key);
    }

    public static String getStringValue(String key) {
        return getMessage(key);
    }

    public static String getConfigString(String key) {
        return getMessage(key);
    }

    public static String getSTKCurrentState(String key) {
        return getMessage(key);
    }

    /**
     * Instance form of the same lookup; it does not use this object's fields.
     */
    public String getLocalized(String key) {
        return getMessage(key);
    }

    public static String getConfigValue(String key) {
        return getMessage(key);
    }

    /**
     * Each two-argument name from here to getStringSetting returns getMessageOrDefault(key, def).
     */
    public static String getStringOrDefault(String key, String def) {
        return getMessageOrDefault(key, def);
    }

    /**
     * Unlike getLabel(key), this overload falls back to def.
     */
    public static String getLabel(String key, String def) {
        return getMessageOrDefault(key, def);
    }

    public static String getValue(String key, String def) {
        return getMessageOrDefault(key, def);
    }

    public static String getConfigValue(String key, String def) {
        return getMessageOrDefault(key, def);
    }

    public static String getProperty(String key, String def) {
        return getMessageOrDefault(key, def);
    }

    public static String getText(String key, String def) {
        return getMessageOrDefault(key, def);
    }

    public static String getStringValue(String key, String def) {
        return getMessageOrDefault(key, def);
    }

    public static String getConfigString(String key, String def) {
        return getMessageOrDefault(key, def);
    }

    public static String getStringSetting(String key, String def) {
        return getMessageOrDefault(key, def);
    }

    /**
     * The (key, m0) names from here to getMessageWithBreak go through getMessage(key, m0), which
     * calls Message.getMessage with two arguments.
     */
    public static String formatMessage(String key, String m0) {
        return getMessage(key, m0);
    }

    public static String getFormattedMessage(String key, String m0) {
        return getMessage(key, m0);
    }

    public static String getTextJoined(String key, String m0) {
        return getMessage(key, m0);
    }

    public static String getMessageWithArg(String key, String m0) {
        return getMessage(key, m0);
    }

    public static String getPropertyFormatted(String key, String m0) {
        return getMessage(key, m0);
    }

    public static String getMessageReplaced(String key, String m0) {
        return getMessage(key, m0);
    }

    public static String getMessageWithBreak(String key, String m0) {
        return getMessage(key, m0);
    }

    /**
     * The (key, m0, m1) names from here to getMessageFormatted go through getMessage with three
     * arguments, which ends in Message.formatMessage.
     */
    public static String formatMessage(String key, String m0, String m1) {
        return getMessage(key, m0, m1);
    }

    public static String getFormattedMessage(String key, String m0, String m1) {
        return getMessage(key, m0, m1);
    }

    public static String formatString(String key, String m0, String m1) {
        return getMessage(key, m0, m1);
    }

    public static String getRangeTranslation(String key, String m0, String m1) {
        return getMessage(key, m0, m1);
    }

    public static String getTextFormatted(String key, String m0, String m1) {
        return getMessage(key, m0, m1);
    }

    public static String getMessageFormatted(String key, String m0, String m1) {
        return getMessage(key, m0, m1);
    }

    /**
     * loadMessageFile and loadMessages both forward to loadMessage.
     */
    public static void loadMessageFile(String file) {
        loadMessage(file);
    }

    public static void loadMessages(String file) {
        loadMessage(file);
    }

    /**
     * Same effect as reset: the selection tables are cleared and the singleton is dropped.
     */
    public static void resetInstance() {
        reset();
    }

    /**
     * Clears the two selection tables like reset, but keeps the singleton and all its fields.
     */
    public static void resetDefaults() {
        accountsSaveSelect.clear();
        accountsSaveSelectOld.clear();
    }

    /**
     * Forwards to clearMessage, which empties the Message singleton.
     */
    public static void clearCache() {
        clearMessage();
    }

    /**
     * This and each String getter from here to getServerName, C3 included, return TPProdID, so
     * they all change together when setTPProdID, setStatus or setProductId runs.
     */
    public String getBrokerId() {
        return TPProdID;
    }

    public String getBrokerCode() {
        return TPProdID;
    }

    public String getProductId() {
        return TPProdID;
    }

    public String getProdId() {
        return TPProdID;
    }

    public String getTpProdId() {
        return TPProdID;
    }

    public String getSecuritiesCode() {
        return TPProdID;
    }

    public String getSecuritiesId() {
        return TPProdID;
    }

    public String getCompanyCode() {
        return TPProdID;
    }

    public String getCompanyId() {
        return TPProdID;
    }

    public String getCompany() {
        return TPProdID;
    }

    public String getServiceId() {
        return TPProdID;
    }

    public String getCaServiceId() {
        return TPProdID;
    }

    public String getPid() {
        return TPProdID;
    }

    public String getPID() {
        return TPProdID;
    }

    public String getBrokerType() {
        return TPProdID;
    }

    public String getSystemType() {
        return TPProdID;
    }

    public String getCommunicationType() {
        return TPProdID;
    }

    public String getMarketCode() {
        return TPProdID;
    }

    public String C3() {
        return TPProdID;
    }

    public String getAccountId() {
        return TPProdID;
    }

    public String getAppId() {
        return TPProdID;
    }

    public String getClientId() {
        return TPProdID;
    }

    public String getTelegramId() {
        return TPProdID;
    }

    public String getTelegramParam() {
        return TPProdID;
    }

    public String getAccountType() {
        return TPProdID;
    }

    public String getCertType() {
        return TPProdID;
    }

    public String getCertificateKey() {
        return TPProdID;
    }

    public String getKeyPrefix() {
        return TPProdID;
    }

    public String getAccountKeyPrefix() {
        return TPProdID;
    }

    public String getIdPrefix() {
        return TPProdID;
    }

    public String getTradeServerCode() {
        return TPProdID;
    }

    public String getServerName() {
        return TPProdID;
    }

    /**
     * Writes TPProdID, so every TPProdID name above changes. getStatus reads W9904, a different
     * field.
     */
    public void setStatus(String id) {
        this.TPProdID = id;
    }

    /**
     * getProdName and getAppName return productName, which setProductName and setTPProdName write.
     */
    public String getProdName() {
        return productName;
    }

    public String getAppName() {
        return productName;
    }

    /**
     * getSubBrokerCode, getAccountSuffix and getKeySection return securitiesName, which
     * setSecuritiesName and setName write.
     */
    public String getSubBrokerCode() {
        return securitiesName;
    }

    public String getAccountSuffix() {
        return securitiesName;
    }

    public String getKeySection() {
        return securitiesName;
    }

    /**
     * getBid and getBranchCode return singleBID; setBid writes the same field as setSingleBID.
     */
    public String getBid() {
        return singleBID;
    }

    public void setBid(String bid) {
        this.singleBID = bid;
    }

    public String getBranchCode() {
        return singleBID;
    }

    /**
     * getAc, getAccountNo, getAccountCode and getAccounts return singleAC; setAc and setAccount
     * write the same field as setSingleAC.
     */
    public String getAc() {
        return singleAC;
    }

    public void setAc(String ac) {
        this.singleAC = ac;
    }

    public String getAccountNo() {
        return singleAC;
    }

    public String getAccountCode() {
        return singleAC;
    }

    public void setAccount(String ac) {
        this.singleAC = ac;
    }

    public String getAccounts() {
        return singleAC;
    }

    /**
     * Writes TPUniqueID, so getUserId, getToken, getUserData, getGroupId and the display name all
     * change.
     */
    public void setLoginAccount(String id) {
        this.TPUniqueID = id;
    }

    /**
     * Writes inputUserID, not TPUniqueID.
     */
    public void setLoginId(String id) {
        this.inputUserID = id;
    }

    /** The user ID the calling app's link named (USERID, setApid). */
    public String getCallerUserId() {
        // A null APID comes back as "", the same as getAid.
        return APID == null ? "" : APID;
    }

    public String getAccountLogin() {
        return inputUserID;
    }

    /**
     * Returns the user id TPUniqueID, the same value as getUserId.
     */
    public String getToken() {
        return getUserId();
    }

    public String getAccType() {
        return CATYPE;
    }

    public String getCaType() {
        return CATYPE;
    }

    public String getCertificateType() {
        return CATYPE;
    }

    public String getCaFlag() {
        return CATYPE;
    }

    /**
     * Writes CATYPE, the same field as setCaType.
     */
    public void setCaFlag(String type) {
        this.CATYPE = type;
    }

    public String[] getLoginAccountPair() {
        return TEMPDATA;
    }

    public String[] getDefaultAccount() {
        return TEMPDATA;
    }

    public void setLoginTempData(String[] data) {
        this.TEMPDATA = data;
    }

    /**
     * getAccountKeys and getAccountArray return ACC_QUERY_SAVE by reference.
     */
    public String[] getAccountKeys() {
        return ACC_QUERY_SAVE;
    }

    public String[] getAccountArray() {
        return ACC_QUERY_SAVE;
    }

    public String[] getAccountNames() {
        return VOICE_ORDER_NAME;
    }

    /**
     * Returns the autoLogoutItem array.
     */
    public String[] getAccountTypes() {
        return autoLogoutItem;
    }

    /**
     * getPortfolios returns HIDE_ACC_QUERY, getLists returns ACCOUNT_AUTO_REQUERY and
     * getDeviceList returns ipxMap.
     */
    public String[] getPortfolios() {
        return HIDE_ACC_QUERY;
    }

    public String[] getLists() {
        return ACCOUNT_AUTO_REQUERY;
    }

    public String[] getDeviceList() {
        return ipxMap;
    }

    public String getLoginMessage(UserInfo user) {
        return getUserGroupLabel(user);
    }

    /**
     * Forwards to getAccountSavedDate, so a null key throws as it does there.
     */
    public String getSavedDate(String key) {
        return getAccountSavedDate(key);
    }

    public boolean hasSavedDateRange() {
        return isAccountSaveDatePeriod;
    }

    public Hashtable<String, String> getProductNameMap() {
        // When FOIDTRAN is null, a new empty table is returned but not stored, so entries put into
        // it are lost.
        return FOIDTRAN != null ? FOIDTRAN : new Hashtable<String, String>();
    }

    /**
     * Same as setFoidTran: the table is kept by reference.
     */
    public void setFOIDTRAN(Hashtable<String, String> table) {
        this.FOIDTRAN = table;
    }

    /**
     * Replaces the whole table that addSecuritiesBranchInfo would otherwise create entry by entry.
     */
    public void setSecuritiesBranch(Hashtable<String, String[][]> table) {
        this.securitiesBranchInfo = table;
    }

    public int getMaxAccounts() {
        return MULTI_ACCOUNTS_MAX;
    }

    public void setSecAccountLen(Integer len) {
        // Unboxing a null Integer throws NullPointerException.
        this.securitiesAccountLength = len;
    }

    /**
     * getLoginTypeCode and getLoginStatusCode both return loginType.
     */
    public int getLoginTypeCode() {
        return loginType;
    }

    public int getLoginStatusCode() {
        return loginType;
    }

    public int getAccountListMode() {
        return AC_Mode;
    }

    public int getAccountMode() {
        return AC_Mode;
    }

    /**
     * getTwcaType returns CA_GENKEY_INPUT_MODE. getCaMode and getCaApplyMode return
     * FSCA_GENKEY_MODE, and getCaHashMode returns FSCA_GENKEY_HASH.
     */
    public int getTwcaType() {
        return CA_GENKEY_INPUT_MODE;
    }

    public int getCaMode() {
        return FSCA_GENKEY_MODE;
    }

    public int getCaApplyMode() {
        return FSCA_GENKEY_MODE;
    }

    public int getCaHashMode() {
        return FSCA_GENKEY_HASH;
    }

    /**
     * Returns CA_PW_INPUT_TYPE, the same value as getCaPwInputType.
     */
    public int getCaButtonMode() {
        return CA_PW_INPUT_TYPE;
    }

    public int getCaKeyLength() {
        return CA_KEY_SIZE;
    }

    public int getRsaKeyLength() {
        return CA_KEY_SIZE;
    }

    public int getCaPwdMinLength() {
        return CA_PW_LIMIT_MIN;
    }

    public int getCaPwdMaxLength() {
        return CA_PW_LIMIT_MAX;
    }

    public int getCaPwMinLength() {
        return CA_PW_LIMIT_MIN;
    }

    public int getCaPwMaxLength() {
        return CA_PW_LIMIT_MAX;
    }

    public int getCaPasswordMin() {
        return CA_PW_LIMIT_MIN;
    }

    public int getCaPasswordMax() {
        return CA_PW_LIMIT_MAX;
    }

    /**
     * isCaPwdLengthLimit, isCaPwLengthCheck and isCaPasswordLimited all return CA_PW_LIMIT.
     */
    public boolean isCaPwdLengthLimit() {
        return CA_PW_LIMIT;
    }

    public boolean isCaPwLengthCheck() {
        return CA_PW_LIMIT;
    }

    public boolean isCaPasswordLimited() {
        return CA_PW_LIMIT;
    }

    public int getConfirmCountdown() {
        return orderCountDownTime;
    }

    public int getCountdownInterval() {
        return timeInterval;
    }

    public int getClickInterval() {
        return preventFastClickInterval;
    }

    public int getActiveMessageDuration() {
        return ACTIVE_POP_MSG_DURATION;
    }

    /**
     * getFtime matches getFTime; setFtime, setFirstTime and setFirstUseTime all write FTIME like
     * setFTime.
     */
    public String getFtime() {
        return FTIME;
    }

    public void setFtime(String t) {
        this.FTIME = t;
    }

    public void setFirstTime(String t) {
        this.FTIME = t;
    }

    public void setFirstUseTime(String t) {
        this.FTIME = t;
    }

    /**
     * Returns VARCOMM, not VAR.
     */
    public String getParam() {
        return VARCOMM;
    }

    public String getVarCode() {
        return VAR;
    }

    public String getLoginVar() {
        return VAR;
    }

    public String getVarLogin() {
        return VAR;
    }

    public String getVarCheck() {
        return VAR;
    }

    public void setLoginVar(String v) {
        this.VAR = v;
    }

    public String getDefaultBuySell() {
        return BSMODE;
    }

    public String getDefaultBsSide() {
        return BSMODE;
    }

    public String d0() {
        return BSMODE;
    }

    public String getDefaultSide() {
        return BSMODE;
    }

    /**
     * Writes BSMODE like setBsMode.
     */
    public void setBSMode(String mode) {
        this.BSMODE = mode;
    }

    /**
     * getClientIp and setClientIp use clientIP like getClientIP and setClientIP. getLocalIP
     * returns phoneIP.
     */
    public String getClientIp() {
        return clientIP;
    }

    public void setClientIp(String ip) {
        this.clientIP = ip;
    }

    public String getLocalIP() {
        return phoneIP;
    }

    public String getSimpleSN() {
        return simpleSN;
    }

    /**
     * Returns CSKEY, which syncExtraInfo fills from the message table when empty.
     */
    public String getSignKey() {
        return CSKEY;
    }

    /**
     * getCallAppUrl and getCallAppParam return the values that setUrlCallAppCode and
     * setUrlCallAppParam store.
     */
    public String getCallAppUrl() {
        return urlcallappCode;
    }

    public String getCallAppParam() {
        return urlcallappPARAM;
    }

    public String[] getOrderSetupDefaults() {
        // Never null: returns the copy made by setOrderSetupParam, or an empty array when none was
        // made.
        return immutable_ORDER_SETUP_PARAM != null ? immutable_ORDER_SETUP_PARAM : new String[0];
    }

    public String[] getOrderSetupParams() {
        return ORDER_SETUP_PARAM;
    }

    /**
     * isOrderSetupEnabled, hasOrderSettings and isOrderSettingsEnabled read ORDER_SETUP_FLAG,
     * which setOrderSetup writes.
     */
    public boolean isOrderSetupEnabled() {
        return ORDER_SETUP_FLAG;
    }

    public void setOrderSetup(boolean b) {
        this.ORDER_SETUP_FLAG = b;
    }

    public boolean hasOrderSettings() {
        return ORDER_SETUP_FLAG;
    }

    public boolean isOrderSettingsEnabled() {
        return ORDER_SETUP_FLAG;
    }

    public String getOrderSettingsKey() {
        // Returns TPProdID.
        return TPProdID;
    }

    /**
     * getDayTradeName returns DayTradeMsgInConfirm.
     */
    public String getDayTradeName() {
        return DayTradeMsgInConfirm;
    }

    public String getBuyOnlyIcon() {
        return DayTradePic;
    }

    public String getBothTradeIcon() {
        return DayTradeFirstSellPic;
    }

    /**
     * isMultiLogin and isMultiAccount return multiAccountManage, which setMamEnabled writes.
     * isMainAccountShared returns multiAccountManage_CAP, which setMamCap writes.
     */
    public boolean isMultiLogin() {
        return multiAccountManage;
    }

    public boolean isMultiAccount() {
        return multiAccountManage;
    }

    public boolean isMainAccountShared() {
        return multiAccountManage_CAP;
    }

    public void setMamEnabled(boolean b) {
        this.multiAccountManage = b;
    }

    public void setMamCap(boolean b) {
        this.multiAccountManage_CAP = b;
    }

    /** A multi-product build (one app for several products' logins, confirmed by a server telegram, TPLogin); not this one. */
    public boolean isMultiProduct() {
        // Always false.
        return false;
    }

    public boolean isSimpleMode() {
        return securitySingle;
    }

    public boolean isSingleIdMode() {
        return securitySingle;
    }

    /**
     * isCgCertMode returns isNEWCG and isCgSignMode returns isNEWCGNoGK.
     */
    public boolean isCgCertMode() {
        return isNEWCG;
    }

    public boolean isCgSignMode() {
        return isNEWCGNoGK;
    }

    /**
     * Writes isNEWCG without the isGenkeyMode side effect that setNEWCG has.
     */
    public void setNewCgGk(boolean b) {
        this.isNEWCG = b;
    }

    public void setNewCgNoGk(boolean b) {
        this.isNEWCGNoGK = b;
    }

    /**
     * Returns isCGIgnoreBase64.
     */
    public boolean isCgSignExcluded() {
        return isCGIgnoreBase64;
    }

    /**
     * isCgCertStore returns Use_New_FSCA_DB and isAltCertStore returns isOldCA.
     */
    public boolean isCgCertStore() {
        return Use_New_FSCA_DB;
    }

    public boolean isAltCertStore() {
        return isOldCA;
    }

    /**
     * isCertStoreEnabled, isFscaPkcs12 and isFscaMode return isFSCAState.
     */
    public boolean isCertStoreEnabled() {
        return isFSCAState;
    }

    /**
     * isCgPkcs12Mode and isCgPkcs12 return isCHTCANOGK.
     */
    public boolean isCgPkcs12Mode() {
        return isCHTCANOGK;
    }

    public boolean isCgPkcs12() {
        return isCHTCANOGK;
    }

    public boolean isFscaPkcs12() {
        return isFSCAState;
    }

    public boolean isFscaMode() {
        return isFSCAState;
    }

    /**
     * isChtCa, isCHCA and isChtCaRequired return isCHTCA, which setChtca writes together with its
     * genkey side effect.
     */
    public boolean isChtCa() {
        return isCHTCA;
    }

    public boolean isCHCA() {
        return isCHTCA;
    }

    public boolean isChtCaRequired() {
        return isCHTCA;
    }

    /**
     * isTwca and isTwcaLib return TWCA, the same as isTWCA.
     */
    public boolean isTwca() {
        return TWCA;
    }

    public boolean isTwcaLib() {
        return TWCA;
    }

    /**
     * isOwnCa returns isOPENCA; isCustomCa returns isCAEX, which setCaex and setCAEX both write.
     */
    public boolean isOwnCa() {
        return isOPENCA;
    }

    public boolean isCustomCa() {
        return isCAEX;
    }

    public void setCaex(boolean b) {
        this.isCAEX = b;
    }

    /**
     * Returns TWCA_REG, the same as isTwcaReg and isCaForceUpdate.
     */
    public boolean isTwcaUpdate() {
        return TWCA_REG;
    }

    public boolean isCaCheckRequired() {
        return LOGIN_CHECKCA;
    }

    public boolean isCaEnabled() {
        return NeedChackCA;
    }

    public boolean isCAEnabled() {
        return NeedChackCA;
    }

    public boolean isCaRequired() {
        return NeedChackCA;
    }

    /**
     * isCaSupported and isCaAllowed return canGetCA; isCaDisabled returns its negation.
     */
    public boolean isCaSupported() {
        return canGetCA;
    }

    public boolean isCaAllowed() {
        return canGetCA;
    }

    /**
     * isCaApplyEnabled and isShowGetCa return openGetCA.
     */
    public boolean isCaApplyEnabled() {
        return openGetCA;
    }

    public boolean isShowGetCa() {
        return openGetCA;
    }

    public boolean isAutoGetCa() {
        return autoGetCA;
    }

    public boolean isCaSignEnabled() {
        return NeedChackCA;
    }

    public boolean isCheckCaSign() {
        return NeedChackCA;
    }

    /** Whether the broker trades through a service provider, whose option orders carry a sign code; none here. */
    private boolean serviceProvider;

    /**
     * Returns false, since no method here assigns serviceProvider.
     */
    public boolean isServiceProvider() {
        return serviceProvider;
    }

    /**
     * Returns SIGNFLAG.
     */
    public boolean isAlwaysSign() {
        return SIGNFLAG;
    }

    public boolean isCertOrder() {
        return NeedChackCA;
    }

    public boolean isCertLogin() {
        return LOGIN_CHECKCA;
    }

    /**
     * Returns the negation of dontCheckCADate, so the date check is forced unless that public flag
     * is set.
     */
    public boolean isCaDateCheckForced() {
        return !dontCheckCADate;
    }

    /**
     * isCaBirthdayInput and isBirthdayPassword return CA_BIRTHDAY.
     */
    public boolean isCaBirthdayInput() {
        return CA_BIRTHDAY;
    }

    public boolean isBirthdayPassword() {
        return CA_BIRTHDAY;
    }

    /**
     * isRenewByBirthday returns TWCA_GENKEY_LOGINPW_BIRTHDAY. isRenewByLoginPw and
     * isCaPwSameAsLoginPw return TWCA_GENKEY_LOGINPW.
     */
    public boolean isRenewByBirthday() {
        return TWCA_GENKEY_LOGINPW_BIRTHDAY;
    }

    public boolean isRenewByLoginPw() {
        return TWCA_GENKEY_LOGINPW;
    }

    public boolean isCaPwSameAsLoginPw() {
        return TWCA_GENKEY_LOGINPW;
    }

    /**
     * isCaPasswordInput and isCaPasswordRequired return CAPW.
     */
    public boolean isCaPasswordInput() {
        return CAPW;
    }

    public boolean isCaPasswordRequired() {
        return CAPW;
    }

    /**
     * setCaUploadFlag writes BTN_CAUPLOAD_STATE, which is also public.
     */
    public boolean isCaUploadEnabled() {
        return BTN_CAUPLOAD_STATE;
    }

    public void setCaUploadFlag(boolean b) {
        this.BTN_CAUPLOAD_STATE = b;
    }

    /**
     * isCaDownloadEnabled and isCertDownloadEnabled return BTN_CADOWNLOAD_STATE.
     */
    public boolean isCaDownloadEnabled() {
        return BTN_CADOWNLOAD_STATE;
    }

    public boolean isCertDownloadEnabled() {
        return BTN_CADOWNLOAD_STATE;
    }

    /**
     * isShowCaDelete returns BTN_CADEL_STATE; isCaButtonLimited returns BTN_CAPW_STATE, which
     * setCaChangePwdEnable writes.
     */
    public boolean isShowCaDelete() {
        return BTN_CADEL_STATE;
    }

    public boolean isCaButtonLimited() {
        return BTN_CAPW_STATE;
    }

    public boolean isShowCaOpen() {
        return isOPENCA;
    }

    public boolean isShowCaExtra() {
        return isCAEX;
    }

    /**
     * Each masking name from here to isHidePassword returns the negation of isPwShow.
     */
    public boolean isCaPwMasked() {
        return !isPwShow;
    }

    public boolean isPasswordMasked() {
        return !isPwShow;
    }

    public boolean isPasswordMask() {
        return !isPwShow;
    }

    public boolean isMaskPassword() {
        return !isPwShow;
    }

    public boolean isHidePassword() {
        return !isPwShow;
    }

    /**
     * Returns the negation of HIDE_PERSONAL_ID.
     */
    public boolean isShowUid() {
        return !HIDE_PERSONAL_ID;
    }

    /**
     * Returns HIDEID, the switch that maskInfo checks.
     */
    public boolean isMaskId() {
        return HIDEID;
    }

    /**
     * isMaskAccount returns secureAccountNumber and isMaskName returns hideMiddleName.
     */
    public boolean isMaskAccount() {
        return secureAccountNumber;
    }

    public boolean isMaskName() {
        return hideMiddleName;
    }

    /**
     * isShowBidName and isBranchKey return ShowBranchName; isShowNameInSummary returns
     * ShowAccName.
     */
    public boolean isShowBidName() {
        return ShowBranchName;
    }

    public boolean isShowNameInSummary() {
        return ShowAccName;
    }

    /**
     * Returns TWCA_GENKEY; isHideAccountDisabled returns isTW_GENKEY_ACCOUNT_HIDE.
     */
    public boolean isAllowHideAccount() {
        return TWCA_GENKEY;
    }

    public boolean isHideAccountDisabled() {
        return isTW_GENKEY_ACCOUNT_HIDE;
    }

    /**
     * isCustomDisplayAccName and isAccountColorEnabled return enableCustomDisplayAccName.
     */
    public boolean isCustomDisplayAccName() {
        return enableCustomDisplayAccName;
    }

    public boolean isAccountColorEnabled() {
        return enableCustomDisplayAccName;
    }

    /**
     * isWeeklyContractEnabled and isWeeklyOptionEnabled return Option_Short.
     */
    public boolean isWeeklyContractEnabled() {
        return Option_Short;
    }

    public boolean isWeeklyOptionEnabled() {
        return Option_Short;
    }

    /**
     * Returns isAccountSaveDatePeriod, the same as hasSavedDateRange.
     */
    public boolean isDateSearchEnabled() {
        return isAccountSaveDatePeriod;
    }

    public boolean isCustomFontEnabled() {
        return isUseCustomFonts;
    }

    /**
     * isStopOrderEnabled returns FO_STOP and isShowCondition returns EO_PUSH.
     */
    public boolean isStopOrderEnabled() {
        return FO_STOP;
    }

    public boolean isShowCondition() {
        return EO_PUSH;
    }

    public boolean isOrderBoxEnabled() {
        return KEEP_ORDER;
    }

    public boolean isOrderBoxAllowed() {
        return KEEP_ORDER;
    }

    /**
     * Each of these returns SAVEPW, which setSavePw and setKeepLoginPw both write.
     */
    public boolean isSavedPasswordEnabled() {
        return SAVEPW;
    }

    public boolean isSavePassword() {
        return SAVEPW;
    }

    public boolean useSavedPassword() {
        return SAVEPW;
    }

    public boolean canKeepPassword() {
        return SAVEPW;
    }

    public boolean isKeepPasswordEnabled() {
        return SAVEPW;
    }

    /**
     * Returns SAVE_TWO_LOGIN_PASSWORD.
     */
    public boolean isBidPasswordSaved() {
        return SAVE_TWO_LOGIN_PASSWORD;
    }

    public void setKeepLoginPw(boolean b) {
        this.SAVEPW = b;
    }

    /**
     * isLoginFlowMode returns loginOpenAPP; setLoginOpenApp writes the same field as
     * setLoginOpenAPP.
     */
    public boolean isLoginFlowMode() {
        return loginOpenAPP;
    }

    public void setLoginOpenApp(boolean b) {
        this.loginOpenAPP = b;
    }

    public boolean isLoginEnabled() {
        return ACTIVE;
    }

    /**
     * isAccountSequenceEnabled and isSaveAccountSequence return AC_SEQUENCE.
     */
    public boolean isAccountSequenceEnabled() {
        return AC_SEQUENCE;
    }

    public boolean isSaveAccountSequence() {
        return AC_SEQUENCE;
    }

    /**
     * isTrimAccounts returns isTrimZero and isCorporate returns isTendyInfo.
     */
    public boolean isTrimAccounts() {
        return isTrimZero;
    }

    public boolean isCorporate() {
        return isTendyInfo;
    }

    /**
     * isTouchOrderEnabled and isFoTouchOrderEnabled return FO_ORDER_TOUCH, which setFoTouch writes
     * like setFoOrderTouch.
     */
    public boolean isTouchOrderEnabled() {
        return FO_ORDER_TOUCH;
    }

    public boolean isFoTouchOrderEnabled() {
        return FO_ORDER_TOUCH;
    }

    public void setFoTouch(boolean b) {
        this.FO_ORDER_TOUCH = b;
    }

    /**
     * The futures and option touch flags are separate fields and are not derived from
     * FO_ORDER_TOUCH.
     */
    public boolean isFuturesTouchOrderEnabled() {
        return FO_ORDER_TOUCH_FUTURES;
    }

    public boolean isOptionTouchOrderEnabled() {
        return FO_ORDER_TOUCH_OPTION;
    }

    /**
     * isOrderConditionEnabled and isConditionEnabled read the stock flag; isConditionOrderEnabled
     * reads the futures/options flag, which setFoSmartOrder writes.
     */
    public boolean isOrderConditionEnabled() {
        return isSoOpenSmartorder;
    }

    public boolean isConditionEnabled() {
        return isSoOpenSmartorder;
    }

    public boolean isConditionOrderEnabled() {
        return isFoOpenSmartorder;
    }

    public void setFoSmartOrder(boolean b) {
        this.isFoOpenSmartorder = b;
    }

    /**
     * isDayTradeTipEnabled and isDayTradeSupported return isShowDayTradeMsg.
     */
    public boolean isDayTradeTipEnabled() {
        return isShowDayTradeMsg;
    }

    public boolean isDayTradeSupported() {
        return isShowDayTradeMsg;
    }

    /**
     * isAccountDayTrade returns ShowDayTradeInConfirm and isShowDayTradeName returns
     * DAY_TRADE_ANOTHER_TEXT.
     */
    public boolean isAccountDayTrade() {
        return ShowDayTradeInConfirm;
    }

    public boolean isShowDayTradeName() {
        return DAY_TRADE_ANOTHER_TEXT;
    }

    /**
     * Returns isFORCE_FIRST_SELL_FLAG.
     */
    public boolean isAutoFirstSell() {
        return isFORCE_FIRST_SELL_FLAG;
    }

    /**
     * These setters write the same fields as setFirstSell, setFirstBuy, setSHOW_FIRST_SELL_ALERT,
     * setSHOW_FIRST_BUY_ALERT, setOpenWarning_US, setMoveOldCaTableToNewCaTable and
     * setMainIDWebChannel.
     */
    public void setFirstSellFlag(boolean b) {
        this.isFIRST_SELL = b;
    }

    public void setFirstBuyFlag(boolean b) {
        this.isFIRST_BUY = b;
    }

    public void setShowFirstSellAlert(boolean b) {
        this.SHOW_FIRST_SELL_ALERT = b;
    }

    public void setShowFirstBuyAlert(boolean b) {
        this.SHOW_FIRST_BUY_ALERT = b;
    }

    public void setShowWarningUs(boolean b) {
        this.isOpenWarning_US = b;
    }

    public void setMoveOldCatalbeToNewCatable(boolean b) {
        this.MOVE_OLD_CATALBE_TO_NEW_CATABLE = b;
    }

    public void setMainIdWebChannel(String[] channels) {
        this.mainIDWebChannel = channels;
    }

    public boolean isOrderHintEnabled() {
        return enableOrderHint;
    }

    public boolean isHighlightFunctionButtons() {
        return highlightOrderStockOrderButtons;
    }

    /**
     * Returns STOCK_ORDER_BUTTONS; showAccountButtons and isAccountButtonEnabled return
     * Account_TradeMenu.
     */
    public boolean isShowFunctionButtons() {
        return STOCK_ORDER_BUTTONS;
    }

    public boolean showAccountButtons() {
        return Account_TradeMenu;
    }

    public boolean isAccountButtonEnabled() {
        return Account_TradeMenu;
    }

    /**
     * Returns isAccountManage, the same as isSaveAccountList.
     */
    public boolean isAccountEditEnabled() {
        return isAccountManage;
    }

    /**
     * isOddLotEnabled and isOddLotOrderEnabled return the public openOddLotTrading flag.
     */
    public boolean isOddLotEnabled() {
        return openOddLotTrading;
    }

    public boolean isOddLotOrderEnabled() {
        return openOddLotTrading;
    }

    /**
     * isVoiceOrderEnabled returns ORDER_VOICE and isSalesOrderEnabled returns SALE_TEL_ORDER.
     */
    public boolean isVoiceOrderEnabled() {
        return ORDER_VOICE;
    }

    public boolean isSalesOrderEnabled() {
        return SALE_TEL_ORDER;
    }

    public boolean isOrderConfirmSettingEnabled() {
        return showConfirmViewSwitch;
    }

    public boolean isOrderSplitEnabled() {
        // Treats a null Boolean as false, so it never throws.
        return seldaRexSplitOrder != null && seldaRexSplitOrder;
    }

    /**
     * Returns orderTurnStatus.
     */
    public boolean isOrderTurnOn() {
        return orderTurnStatus;
    }

    /**
     * Returns dealTurnStatus, the same value as isDealTurnStatus.
     */
    public boolean isOrderTurnOff() {
        return dealTurnStatus;
    }

    /**
     * Returns ACTIVE_POP_MSG, which setWelmeTraMsg writes.
     */
    public boolean isShowWelmeTra() {
        return ACTIVE_POP_MSG;
    }

    public boolean isShowWelmeTraPartial() {
        return ACTIVE_MSG_DEAL;
    }

    public boolean isShowOrderResult() {
        return ACTIVE_MSG_ORDER;
    }

    public boolean isShowAccountResult() {
        return ACTIVE_MSG_DEAL;
    }

    public boolean showResultDialog() {
        return ACTIVE_MSG_ORDER;
    }

    /**
     * Each of these three returns CA_ACTIVE_MSG.
     */
    public boolean isShowCertRenewMsg() {
        return CA_ACTIVE_MSG;
    }

    public boolean isRenewMsgEnabled() {
        return CA_ACTIVE_MSG;
    }

    public boolean useCertRenewMessage() {
        return CA_ACTIVE_MSG;
    }

    /**
     * isFscaRenewMsgEnabled and useFscaRenewMessage return isFSCAState.
     */
    public boolean isFscaRenewMsgEnabled() {
        return isFSCAState;
    }

    public boolean useFscaRenewMessage() {
        return isFSCAState;
    }

    /**
     * Returns isShowMsgBySymbol, which setShowMsgBySymbol and setShowStockMsg both write.
     */
    public boolean isCheckStockMessage() {
        return isShowMsgBySymbol;
    }

    /**
     * Returns isLoginPwdExpired, which setChangePassWordFlag and setLoginPwdExpired both write.
     */
    public boolean isCheckPwChange() {
        return isLoginPwdExpired;
    }

    /**
     * Returns intoInputOrderMode.
     */
    public boolean isAlwaysShowLoading() {
        return intoInputOrderMode;
    }

    /**
     * isBidRelogin returns relogin, which setOpenRelogin and setRelogin both write.
     */
    public boolean isBidRelogin() {
        return relogin;
    }

    public void setOpenRelogin(boolean b) {
        this.relogin = b;
    }

    /**
     * isIdLogin returns LOGIN_COMBINE_ACCOUNT_ID and isLoginIdFixed returns enforceLoginType.
     */
    public boolean isIdLogin() {
        return LOGIN_COMBINE_ACCOUNT_ID;
    }

    public boolean isLoginIdFixed() {
        return enforceLoginType;
    }

    /**
     * isGroupPassword and isEncryptPassword return PWDMD5.
     */
    public boolean isGroupPassword() {
        return PWDMD5;
    }

    public boolean isEncryptPassword() {
        return PWDMD5;
    }

    /**
     * Returns isXOREncrypt.
     */
    public boolean isWorkerAccountEncrypt() {
        return isXOREncrypt;
    }

    /**
     * Same as enableXorEncrypt: it sets the flag and initialises XorCrypto with the given Context.
     */
    public void applyXorEncrypt(Context context) {
        enableXorEncrypt(context);
    }

    /**
     * True only for a non-null, non-empty APSOURCE.
     */
    public boolean isApKeyMode() {
        return APSOURCE != null && APSOURCE.length() > 0;
    }

    /**
     * These return FINGER_TOUCH, the same field as isMiriRex; isBiometricEnabled reads the
     * separate BIOMETRIC flag.
     */
    public boolean isFingerprintEnabled() {
        return FINGER_TOUCH;
    }

    public boolean isFingerprintSupported() {
        return FINGER_TOUCH;
    }

    public boolean isTouchLoginEnabled() {
        return FINGER_TOUCH;
    }

    public boolean isBiometricEnabled() {
        return BIOMETRIC;
    }

    public boolean isSaveAccountList() {
        return isAccountManage;
    }

    /**
     * Returns isGO_SAVE_TEMP.
     */
    public boolean isSaveMarketSelection() {
        return isGO_SAVE_TEMP;
    }

    public boolean isBranchKey() {
        return ShowBranchName;
    }

    /**
     * Returns WLS_INFO.
     */
    public boolean isExtraFieldEnabled() {
        return WLS_INFO;
    }

    /**
     * Returns isGenkeyMode, which several setters switch on and none switches off.
     */
    public boolean isMobileCertificate() {
        return isGenkeyMode;
    }

    /**
     * Returns loginIDSaveImeiAndModel.
     */
    public boolean isDeviceBound() {
        return loginIDSaveImeiAndModel;
    }

    /**
     * isCustomKeyboard and useDigitKeyListener return PW_KEY_LIMIT.
     */
    public boolean isCustomKeyboard() {
        return PW_KEY_LIMIT;
    }

    public boolean useDigitKeyListener() {
        return PW_KEY_LIMIT;
    }

    /**
     * Returns the public isORDER_PASSWORD_STATUS_CHANGE flag.
     */
    public boolean isOrderPasswordInput() {
        return isORDER_PASSWORD_STATUS_CHANGE;
    }

    /**
     * Returns TWCA_SN_TRANS.
     */
    public boolean isApsCaCheck() {
        return TWCA_SN_TRANS;
    }

    /**
     * isCaQueryDialog and isCaInstalled both return TWGETCA.
     */
    public boolean isCaQueryDialog() {
        return TWGETCA;
    }

    public boolean isCaCheckBypassed() {
        return !NeedChackCA;
    }

    public boolean isCaBypass() {
        return !NeedChackCA;
    }

    public boolean isCaInstalled() {
        return TWGETCA;
    }

    public boolean isCaForceUpdate() {
        return TWCA_REG;
    }

    public boolean isOrderActionEnabled() {
        return KEEP_ORDER;
    }

    /**
     * isActionEnabled returns SMFLAG. isActionSupported returns SEC_OPTION, which setOption,
     * setHasOptionAccounts and setSecOption all write.
     */
    public boolean isActionEnabled() {
        return SMFLAG;
    }

    public boolean isActionSupported() {
        return SEC_OPTION;
    }

    public void setOption(boolean b) {
        this.SEC_OPTION = b;
    }

    /**
     * isPremium returns isPayExplain and isIpServerEnabled returns isTPHttpsProtocol.
     */
    public boolean isPremium() {
        return isPayExplain;
    }

    public boolean isIpServerEnabled() {
        return isTPHttpsProtocol;
    }

    /**
     * useThreeDigitSuffix returns PNUM and useCertificateOrder returns TWCA_SINGLE.
     */
    public boolean useThreeDigitSuffix() {
        return PNUM;
    }

    public boolean useCertificateOrder() {
        return TWCA_SINGLE;
    }

    /**
     * L2, U3 and b4 return KEEP_ORDER, Future_Short and SAVEPW, each also reachable by a longer
     * name.
     */
    public boolean L2() {
        return KEEP_ORDER;
    }

    public boolean U3() {
        return Future_Short;
    }

    public boolean b4() {
        return SAVEPW;
    }

    /**
     * Writes isShowMsgBySymbol; setFbsOtp writes FBS_OpenOTP like setFBSOpenOTP.
     */
    public void setShowStockMsg(boolean b) {
        this.isShowMsgBySymbol = b;
    }

    public void setFbsOtp(boolean b) {
        this.FBS_OpenOTP = b;
    }

    /**
     * Writes EMORDER_ESTIMATE, the same field as setEmOrderEstimate.
     */
    public void setOrcn(boolean b) {
        this.EMORDER_ESTIMATE = b;
    }

    /** The TP parameters' #ORCN flag, as setOrcn writes it. */
    public boolean isOrcn() {
        // Returns EMORDER_ESTIMATE.
        return EMORDER_ESTIMATE;
    }

    public void setHasOptionAccounts(boolean b) {
        this.SEC_OPTION = b;
    }

    /**
     * Same field as setMcDefault.
     */
    public void setMailCenterDefault(String mc) {
        this.MC_Defalut = mc;
    }

    /**
     * Writes otpAuthNotesText like setOtpAuthNotesText.
     */
    public void setOtpText(String text) {
        this.otpAuthNotesText = text;
    }

    /**
     * Writes forwardFuncId, the same field as setForwardFuncId.
     */
    public void setActiveBackCode(String code) {
        this.forwardFuncId = code;
    }

    /**
     * setAccountUrl and setWebLoginUrl both write LOGIN_TRY_URL, the value getLoginTryUrl returns.
     */
    public void setAccountUrl(String url) {
        this.LOGIN_TRY_URL = url;
    }

    public void setWebLoginUrl(String url) {
        this.LOGIN_TRY_URL = url;
    }

    /**
     * Writes changePassWordMsg1, so getAccountMessage(true) returns it.
     */
    public void setChangePassWordDate(String date) {
        this.changePassWordMsg1 = date;
    }

    public void setChangePassWordFlag(boolean b) {
        this.isLoginPwdExpired = b;
    }

    /**
     * Same field as setActivity; loadFromJson passes it on to TPLogin.loadMessages.
     */
    public void setContext(Context context) {
        this.activity = context;
    }

    /**
     * Writes securitiesName like setSecuritiesName.
     */
    public void setName(String name) {
        this.securitiesName = name;
    }

    /**
     * Writes simpleSN like setSimpleSN.
     */
    public void setSession(String session) {
        this.simpleSN = session;
    }

    /**
     * Returns HTML.
     */
    public String getLanguage() {
        return HTML;
    }

    public String getRegion() {
        // Looks up areaList by TPProdID, using "" when TPProdID is null because Hashtable rejects
        // null keys. Returns null when there is no table or no entry.
        return areaList != null ? areaList.get(TPProdID == null ? "" : TPProdID) : null;
    }

    public String getStatus() {
        return W9904;
    }

    public boolean isConnected() {
        // True while intoBG is false, so it reflects only the background flag set through
        // setIntoBG.
        return !intoBG;
    }

    public void setCertLoaded(boolean b) {
        this.certLoaded = b;
    }

    public void setCaChecked(boolean b) {
        this.caChecked = b;
    }

    public void setCaImported(boolean b) {
        this.caImported = b;
    }

    public void setCaDeferred(boolean b) {
        this.caDeferred = b;
    }

    /**
     * isCaSuspended returns caDeferred, which setCaDeferred writes.
     */
    public boolean isCaSuspended() {
        return caDeferred;
    }

    public boolean isCaDisabled() {
        return !canGetCA;
    }

    public void setCaApplyRequested(boolean b) {
        this.caApplyRequested = b;
    }

    public void setUploadPending(boolean b) {
        this.uploadPending = b;
    }

    public void setCaChangePwdEnable(boolean b) {
        this.BTN_CAPW_STATE = b;
    }

    public void setAppConfigured(boolean b) {
        this.appConfigured = b;
    }

    public void setTradeConfigured(boolean b) {
        this.tradeConfigured = b;
    }

    public void setQuoteConfigured(boolean b) {
        this.quoteConfigured = b;
    }

    public void setSecurityConfigured(boolean b) {
        this.securityConfigured = b;
    }

    public void setStandardProduct(boolean b) {
        this.standardProduct = b;
    }

    public void setLoggedIn(boolean b) {
        this.loggedIn = b;
    }

    /**
     * Returns loggedIn, which only setLoggedIn changes.
     */
    public boolean isLoginInfoLoaded() {
        return loggedIn;
    }

    public void setServerList(String list) {
        this.serverList = list;
    }

    public void setRetryData(String[] data) {
        this.retryData = data;
    }

    public void setLoginHandler(Object handler) {
        this.loginHandler = handler;
    }

    /**
     * Returns TPUniqueID.
     */
    public String getUserData() {
        return TPUniqueID;
    }

    public void setProductId(String version) {
        // Sets both productVersion and TPProdID, so getVersion and every TPProdID getter return
        // the same string afterwards.
        this.productVersion = version;
        this.TPProdID = version;
    }

    public String getVersion() {
        return productVersion;
    }

    /**
     * getAppInfo returns APID, getClientInfo returns APSOURCE, and getAccountKey and
     * getAccountData return APACCOUNT.
     */
    public String getAppInfo() {
        return APID;
    }

    public String getClientInfo() {
        return APSOURCE;
    }

    public String getAccountKey() {
        return APACCOUNT;
    }

    public String getAccountData() {
        return APACCOUNT;
    }

    public String getAid() {
        return APID == null ? "" : APID;
    }

    public String getExtraInfo() {
        return VARCOMM;
    }

    public String getCaParam() {
        return CATYPE;
    }

    public String getDeviceId() {
        // Delegates to CommonInfo.getDeviceId and stores nothing here.
        return com.drateto.variable.object.CommonInfo.getDeviceId();
    }

    public String getAccountMessage(boolean caOk) {
        // true selects changePassWordMsg1 and false selects changePassWordMsg2.
        return caOk ? changePassWordMsg1 : changePassWordMsg2;
    }

    public String getIdHeader(String id) {
        // Same result as maskInfo(id), including returning null for a null id.
        return maskInfo(id);
    }

    public String mapAccountId(String id) {
        // Returns the mapped code, or id itself when unmapped. A null id throws, because
        // Hashtable.containsKey rejects null.
        return accountCodeMap.containsKey(id) ? accountCodeMap.get(id) : id;
    }

    public boolean hasIdPrefix() {
        // True for any non-null, non-empty TPProdID.
        return TPProdID != null && TPProdID.length() > 0;
    }

    public void syncExtraInfo() {
        // Fills CSKEY from the message table only when it is null or empty; an existing key is
        // never overwritten.
        if (CSKEY == null || CSKEY.length() == 0) CSKEY = getMessageOrDefault("CSKEY", "");
    }

    public void checkState() {
        // Replaces a null seldaRexSplitOrder with FALSE, which keeps toBundle and the Parcel from
        // carrying a null there.
        if (seldaRexSplitOrder == null) seldaRexSplitOrder = Boolean.FALSE;
    }

    public static String getFormattedTranslation(String key, String m0) {
        // Same as getMessage(key, m0).
        return getMessage(key, m0);
    }

    public void setTPProdName(String name) {
        // Writes productName like setProductName.
        this.productName = name;
    }
    // End of other names.

    // Switches of the account and confirm pages that the trade library's settings would carry;
    // nothing in the tree sets them, so they stay off.
    private boolean pagerConfirm;
    /**
     * These two keep their default of false, like pagerConfirm.
     */
    private boolean bestFiveEnabled;
    private boolean showBestFive;
    private boolean extraDataEnabled;

    /** True when the order confirm dialog is shown as a page of the action pager. */
    public boolean isPagerConfirm() {
        return pagerConfirm;
    }

    /** True when the change and delete pages of an order show the best five prices. */
    public boolean isBestFiveEnabled() {
        return bestFiveEnabled;
    }

    /**
     * Returns showBestFive, which is separate from bestFiveEnabled.
     */
    public boolean isShowBestFive() {
        return showBestFive;
    }

    /** True when the account page keeps the extra data (Ibt) of a W3093 reply. */
    public boolean isExtraDataEnabled() {
        return extraDataEnabled;
    }
}
