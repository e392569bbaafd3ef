package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.securities.phone.login.TPLoginMarker;

import observer.LoginObserver;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds one session's broker settings and login state, shared through a single static instance and
 * also passed between Android components as a Parcel or through Java serialization. The CREATOR
 * builds instances through a constructor that takes a Parcel.
 */
public class ACCInfo implements Serializable,Parcelable {
	private String customUrl;
	public static String goSaveMarketType;
	/**
	 * Serialized instances are only read back while this value stays the same. Changing it, or
	 * changing the fields in ways serialization does not tolerate, makes previously stored objects
	 * fail to load.
	 */
	private static final long serialVersionUID = 4480091708441092086L;
	// shared instance
    private static ACCInfo instance;
    /**
     * These static tables belong to the class rather than to an instance. Neither Parcel nor Java
     * serialization carries them, so they keep their contents across instance replacement until
     * they are cleared or reassigned. Hashtable locks each call, but a sequence of several calls
     * is not atomic.
     */
    public static Hashtable<String, String> accountNameMap = new Hashtable<String, String>();
    public static Hashtable<String, String> accountCodeMap = new Hashtable<String, String>();
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<String, String>();
	/**
	 * This table holds Integer values, while accountsSaveSelect holds Strings. Code that moves
	 * entries between the two must convert each value.
	 */
	public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>();
	/**
	 * A Context cannot be serialized. Writing this object through Java serialization while this
	 * field is set throws NotSerializableException unless the field is excluded from the written
	 * form.
	 */
	private Context activity; 

	/**
	 * Android finds this creator by its exact name, CREATOR, and requires it to be public and
	 * static. Renaming it or making it non-static breaks unparcelling from Intents and Bundles.
	 */
	public static final Parcelable.Creator<ACCInfo> CREATOR = new Parcelable.Creator<ACCInfo>() {
	    @Override
	    public ACCInfo createFromParcel(Parcel in) {
	        return new ACCInfo(in);
	    }

	    @Override
	    public ACCInfo[] newArray(int size) {
	        // Slots start out null. The framework fills them afterwards.
	        return new ACCInfo[size];
	    }
	};
    
	private boolean pwdCenterStatus;
    private boolean NeedChackCA = true; 
    
    private boolean PassMothed = true; 
    
    private boolean enforceLoginType = false;
    private boolean menuBackButton = false;
    /**
     * -1 marks that no login mode has been chosen yet. Code reading this value must treat the
     * negative case separately from the valid modes.
     */
    private int loginMode = -1;
    private boolean autoGetCA = false;
    private boolean canGetCA = true;
    private boolean TWCA = false;
    private boolean openGetCA = false;
        
    private boolean orderVideo;
    private boolean orderVibrate;
    private boolean dealVideo;
    private boolean dealVibrate;
    private String subscribeAccount;
    private String filename;
    private String headername;
    private String directoryName;
    
    private boolean openStockInfo;
    
    private String securitiesName;
    private Hashtable<String, String[][]> branch;
    private String securitiesBranchCity[][];
    public Hashtable<String, String[][]> securitiesBranchInfo;
	/**
	 * The observer references are listeners, not settings. Whether they survive serialization
	 * depends on their runtime classes being Serializable.
	 */
	private List<Object> observers;
	private LoginObserver loginObserver;
	private TPLoginMarker observer;
	private String SERVICE_SETUP_TEL = "";
	private String URL_ORDER_TYPE = "";
	private String ORDER_SETUP_STATUS = "";
	/**
	 * Mode is kept as a string, so comparisons must use the string "0", not the number 0.
	 */
	private String ORDER_SETUP_MODE = "0";
	private boolean ORDER_SETUP_FLAG;
	public boolean USE_SUN_NEW_FIRST_LOGIN;
	private String APSOURCE = "";
	private String APID = "";
	private String APACCOUNT = "";
	private boolean AC_SEQUENCE;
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
	private boolean KEEP_ORDER = true;
	private boolean CA_ACTIVE_MSG = true;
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
	 * Public and mutable, so any caller can change the mode without going through this class.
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
	private boolean SIGNSPACE = true;
	private String simpleSN;
	private boolean TWCA_SN_TRANS;
	private boolean TWCA_GENKEY_LOGINPW;
	private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY;
	
	private boolean STOCK_HIDE_INPUT = true;
	
    public String goSearchItemText ="";

	private String VAR = "";
	private String VARCOMM = "";
	private String HTML = "";
	private String BSMODE = "0";
	private boolean SMFLAG;
	/**
	 * A click that arrives within this many milliseconds of the previous one counts as too fast.
	 * 1000 means one second.
	 */
	private int preventFastClickInterval = 1000;
	private boolean ACTIVE = true;
	private boolean OVERDAY;
	private boolean ShowBranchName;
	private boolean ShowAccName;
	private boolean CostPrice;
	
	private boolean securitySingle = true;
	private int LASTMYVIEW;
	private String W9904 = "N";
	private String W9905 = "N";
	private String TPProdID;
	private String TPUniqueID;
	private String singleBID;
	private String singleAC;
	private boolean EMORDER_ESTIMATE;
	private boolean EMSTATE;
	private boolean SEC_OPTION;
	
	private String phoneIP;
	
	private boolean FO_STOP;
	private String[] ORDER_SETUP_PARAM;
	/**
	 * This sits beside ORDER_SETUP_PARAM as a second copy. If both fields point to the same array,
	 * edits made through one show through the other.
	 */
	private String[] immutable_ORDER_SETUP_PARAM;
	private String[] ORDER_SETUP_ENABLE;
	private String[] URL_ORDER_DATA;
	private String[] HIDE_ACC_QUERY;
	private String[] ACCOUNT_AUTO_REQUERY;
	public boolean isTrail;
	private String[] MARGIN_TYPE_ENABLE;
	private String[] MARGIN_TYPE_PARAM;
	private Hashtable<String,String> areaList;
	
	public boolean isXOREncrypt;
	public boolean isW7006;
	/**
	 * The default account number length is seven characters.
	 */
	private int securitiesAccountLength = 7;
	
	private boolean HIDEID = false;
	/**
	 * Sets how many characters are hidden when HIDEID masking is on.
	 */
	public int HIDEID_COUNT = 4;
	public boolean HIDEID_REMOVE_ALL = false;
	private boolean HIDE_PERSONAL_ID = false;
	private boolean PW_KEY_LIMIT = true;
	private boolean PW_LIMIT = false;
	/**
	 * The password length bounds are inclusive only if the checking code treats them that way. The
	 * default range is 6 to 10.
	 */
	private int PW_LIMIT_MIN = 6;
	private int PW_LIMIT_MAX = 10;
	private boolean PW_KEY_UNLIMIT_OLD = false;
	private boolean PW_RULE_BTN_GONE = false;
	private boolean CA_PW_LIMIT = false;
	private int CA_PW_LIMIT_MIN = 6;
	private int CA_PW_LIMIT_MAX = 10;
	private int CA_PW_INPUT_TYPE = 0;
	private boolean isMenuSecFun = false;
	
	public boolean FUNTINVEST_ENABLE;
	
	public boolean isPayExplain;
	
	
	private int MULTI_ACCOUNTS_MAX;
	private boolean DELETE_OVER_MAX_ACCOUNTS;
	private String secHeaderName;
	private String[] secFunCode;
	private String clientIP;
	private String inputUserID="";
	private boolean isTendyInfo = false;
	private boolean isCAEX = false;
	private boolean isNEWCG = false;
	private boolean isAccountManage = true;
	private boolean isOPENCA = false;
	private String MC_Defalut = "01";
	private String FTIME = "";
	private boolean CAPW = true;
	private String[] TEMPDATA;
	public boolean MatchWithCHKCODE=true;
	
	
	private int WearCustomListMode=0;
	
	
	public boolean SCREEN_ON;
	public boolean is_ETF_Goup;
	
	private boolean ACTIVE_POP_MSG=false;
	/**
	 * The pop-up message shows for 2500 ms, which is 2.5 seconds.
	 */
	private int ACTIVE_POP_MSG_DURATION=2500;
	private boolean IS_SHOW_ALERT_ROOT_MSG=false;
	private String urlcallappCode;
	private String urlcallappPARAM;
	
	/**
	 * -1 marks that no auto-logout option is selected. A non-negative index is only valid if it is
	 * less than the lengths of autoLogoutItem and autoLogoutTime, which start out null.
	 */
	private int DEFAULT_AUTO_LOGOUT_INDEX=-1;
	private String[] autoLogoutItem=null;
	private long[] autoLogoutTime=null;
	/**
	 * Holds a timestamp taken on entering the background. It is 0 while the app has never gone to
	 * the background.
	 */
	private long intoBGTime=0;
	private boolean intoBG=false;
	private boolean openAutoLogout=false;
	
	private boolean isCloundnotdownAfterEditorAdd;
	private boolean isFromEditorAdd;
	
	public boolean isShowMPMsg;
	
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
	 * The half-transparent period lasts 5000 ms normally and 8000 ms for deals.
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
	private String FBS_LoginMode="0";
	private boolean FBS_OpenOTP=true;
	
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
	 * This is a fee rate, not a percentage. For example, 100000 × 0.001425 = 142.5.
	 */
	public double charge = 0.001425;
	
	/**
	 * A minimum fee is applied when the computed fee is lower. For example, 10000 × 0.001425 =
	 * 14.25, which is raised to 20.
	 */
	public int MinCharge = 20;
	public int MinCharge50 = 50;
	
	/**
	 * Tax is charged as a fraction of the amount. For example, 100000 × 0.003 = 300.
	 */
	public double transferTax = 0.003;
	
	public boolean LOGIN_PW_LIMIT=false;
	public int LOGIN_PW_LIMIT_MIN =6; 
	public int LOGIN_PW_LIMIT_MAX =12;
	private boolean Account_TradeMenu=true;
	private boolean Future_Short=true;
	
	/**
	 * This array has eight slots, all zero by default. Code that indexes it must stay within 0 to
	 * 7.
	 */
	public int[] estimateSetting={0,0,0,0,0,0,0,0};
	
	public boolean forceCleanGOFault=false;
	
	public boolean isORDER_PASSWORD_STATUS_CHANGE=false;
	
	
	public String CSKEY="";
	
	public boolean isROC_CA_BIRTHDAY=false;
	public boolean isFSCAState=false;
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
	
	private int CA_GENKEY_INPUT_MODE =0;
	/**
	 * The key size is given in bits.
	 */
	private int CA_KEY_SIZE=1024;
	
	private boolean TWGETCA=true;
	private String CATYPE="F";
	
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
	 * The colours are #RRGGBB strings. Adding or removing an entry changes how many distinct
	 * colours can be assigned.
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
	
	private int orderCountDownTime=0;
	
	private boolean manualWelmeTraMsgDurationSystem=false;
	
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
	 * These flags are boxed Booleans. Unboxing one after it has been set to null throws
	 * NullPointerException.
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
	  
	public String[] dontConnectList=null;
	private String[] ipxMap;
	private boolean sendCostExplanationLog =false;
	private boolean isTPHttpsProtocol;
	
	private boolean hasGOTouch=false;
	
	private String otpAuthNotesText;
	private String otpAuthNotes2Text;
	
}
