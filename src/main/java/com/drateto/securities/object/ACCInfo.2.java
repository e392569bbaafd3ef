package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcelable;

import crypto.XorCrypto;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Process-wide holder of login and trading settings, reached through getInstance(). Most setters
 * store the value as given, without copying or checking it, so a caller that later mutates an
 * array or table it passed in changes what this object returns.
 */
public class ACCInfo implements Serializable, Parcelable {
	private static ACCInfo instance;
	public static String goSaveMarketType;
	/**
	 * These are static, so they belong to the process rather than to any one instance. They
	 * outlive a discarded instance and are emptied only by reset().
	 */
	public static Hashtable<String, String> accountsSaveSelect = new Hashtable<>();
	public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<>();

	/**
	 * 登入方式
	 */
	private boolean PassMothed = true;
	private boolean enforceLoginType = false;
	private boolean TWCA = false;
	private boolean multiAccountManage = false;
	private String VAR = "";
	private String BSMODE = "0";
	private boolean SMFLAG = false;
	private boolean MULTI_SECURITIES = false;
	private String W9904 = "N";
	private String W9905 = "N";
	private boolean EMSTATE = false;
	private boolean SEC_OPTION = false;
	private boolean FO_STOP = false;
	private boolean isTendyInfo = false;
	private boolean isCAEX = false;
	private boolean isNEWCG = false;
	private boolean multiAccountManage_CAP = false;
	private boolean TWGETCA = true;
	private String CATYPE = "F";
	private boolean isOPENCA = false;
	private String MC_Defalut = "01";
	private String FTIME = "";
	private boolean CAPW = true;
	private boolean PWDMD5 = false;
	private boolean FO_POPULAR = false;
	private boolean FO_ORDER_TOUCH = false;
	private boolean Login_7005 = false;
	private boolean PNUM = false;
	private boolean SIGNSPACE = true;
	private boolean SIGNFLAG = false;
	private boolean SAVEPW = false;
	private boolean CA_ACTIVE_MSG = true;
	private String SERVICE_SETUP_TEL = "";
	private String URL_ORDER_TYPE = "";
	private String ORDER_SETUP_MODE = "0";
	private boolean ORDER_SETUP_FLAG = false;
	private String APSOURCE = "";
	private String APID = "";
	private boolean AC_SEQUENCE = false;
	private boolean ACTIVE_MSG_ORDER = true;
	private boolean ACTIVE_MSG_DEAL = true;
	private boolean STOCK_HIDE_INPUT = true;
	private boolean CA_BIRTHDAY = false;
	private boolean BTN_CADEL_STATE = false;
	private boolean BTN_CAPW_STATE = false;
	private int FSCA_GENKEY_MODE = 0;
	private int FSCA_GENKEY_HASH = 0;
	private String DayTradeMsgInConfirm = "";
	private boolean Use_New_FSCA_DB = false;
	private boolean isFIRST_SELL = false;
	private boolean isFIRST_BUY = false;
	private boolean isFORCE_FIRST_SELL_FLAG = false;
	private String DayTradePic = "binst";
	private boolean SHOW_FIRST_SELL_ALERT = true;
	private boolean SHOW_FIRST_BUY_ALERT = true;
	private boolean loginOpenAPP = false;
	private boolean isNEWCGNoGK = false;
	private boolean isTW_GENKEY_ACCOUNT_HIDE = false;
	private boolean isCHTCA = false;
	/**
	 * This flag is public and can be written directly, in addition to being set by
	 * setFscaGenkeyMode and setNEWCG.
	 */
	public boolean isGenkeyMode = false;
	private Hashtable<String, String> ACCOUNTS_SAVED_DATE = new Hashtable<>();
	private boolean isAccountSaveDatePeriod = false;
	public boolean FINGER_TOUCH = false;
	public boolean BIOMETRIC = false;
	private boolean MOVE_OLD_CATALBE_TO_NEW_CATABLE = false;
	private boolean STOCK_ORDER_BUTTONS = false;
	/**
	 * This value is a duration in milliseconds, so 2500 means 2.5 seconds.
	 */
	private int ACTIVE_POP_MSG_DURATION = 2500;
	private boolean IS_SHOW_ALERT_ROOT_MSG = false;
	/**
	 * The auto-logout item and time arrays start as null and stay null until their setters are
	 * called.
	 */
	private String[] autoLogoutItem = null;
	private long[] autoLogoutTime = null;
	/**
	 * The FOIDTRAN table starts as null, so getFoidTran() returns null until setFoidTran has been
	 * called.
	 */
	private Hashtable<String, String> FOIDTRAN = null;
	private boolean showConfirmViewSwitch = false;
	private boolean STOCK_FO_FUTURE_ORDER_BUTTONS = false;
	private boolean STOCK_FO_OPTION_ORDER_BUTTONS = false;
	private boolean STOCK_EO_ORDER_BUTTONS = false;
	private boolean STOCK_GO_ORDER_BUTTONS = false;
	private boolean isLoginPwdExpired = false;
	private boolean isFoOpenSmartorder = false;
	private boolean isOpenWarning_US = false;
	private boolean SAVE_TWO_LOGIN_PASSWORD = false;
	private String basicInformationState = "";
	private int timeInterval = 500;
	private String[] mainIDWebChannel = null;
	private String[] MARGIN_TYPE_ENABLE;
	private String[] MARGIN_TYPE_PARAM;
	private String TPProdID;
	private String TPUniqueID;
	private int loginType;
	private Hashtable<String, String[][]> branch;
	private boolean orderVideo;
	private boolean relogin;
	private String clientIP;
	private String[] ORDER_SETUP_ENABLE;
	private String[] ORDER_SETUP_PARAM;
	private String[] URL_ORDER_DATA;
	private String[] TEMPDATA;
	private int MULTI_ACCOUNTS_MAX;
	/**
	 * This field is public. It is set only through enableXorEncrypt here, but any code can write
	 * it directly, which skips the XorCrypto.init call.
	 */
	public boolean isXOREncrypt;
	private String urlcallappCode;
	private String urlcallappPARAM;
	private String CaTypeForOrder;
	private String forwardFuncId;
	public String[] dontConnectList;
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
	private boolean hideMiddleAC;

	/**
	 * The message helpers below are static and delegate to the shared Message instance.
	 * releaseMessage drops that instance, and it is separate from reset().
	 */
	public static String getMessage(String s) {
		return Message.getInstance().getMessage(s);
	}

	public static String getMessage(String s, String s1) {
		return Message.getInstance().getMessage(s, s1);
	}

	public static String getMessage(String s, String s1, String s2) {
		return Message.getInstance().getMessage(s, s1, s2);
	}

	public static String getMessageOrDefault(String s, String s1) {
		return Message.getInstance().getMessageOrDefault(s, s1);
	}

	public static void loadMessage(String s) {
		Message.getInstance().load(s);
	}

	/**
	 * 清除帳號儲存資料並釋放單例
	 */
	public static void reset() {
		accountsSaveSelect.clear();
		accountsSaveSelectOld.clear();
		instance = null;
	}

	public static void putMessage(String s, String s1) {
		Message.getInstance().put(s, s1);
	}

	public static void clearMessage() {
		Message.getInstance().clear();
	}

	/**
	 * Creation is synchronized, but reset() is not. A reset that runs while another thread is
	 * inside getInstance() can leave that thread holding an instance that is no longer the stored
	 * one.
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
		return Message.getInstance().contains(s);
	}

	public String getDayTradeMsgInConfirm() {
		return DayTradeMsgInConfirm;
	}

	public String getUserGroupValue(boolean z) {
		return UserGroup.getInstance().getGroupValue(z);
	}

	public boolean isOrderVideo() {
		return orderVideo;
	}

	public void setAutoLogoutItem(String[] autoLogoutItem) {
		this.autoLogoutItem = autoLogoutItem;
	}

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
	 * Only a positive mode turns isGenkeyMode on. Zero or a negative value leaves the flag as it
	 * was, so once set, isGenkeyMode stays true for the life of this instance.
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

	public void setMarginTypeEnable(String[] ss) {
		MARGIN_TYPE_ENABLE = ss;
	}

	/**
	 * Also switches Properties.enableCache to the same value. SMFLAG and the cache switch are kept
	 * in step only when this setter is used.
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
		// Both encoding and decoding go through String.getBytes() and new String(byte[]) with the
		// platform default charset. Encode then decode only returns the same text when the XOR
		// output survives that charset, so switching to an explicit charset must be done on both
		// sides together.
		if (isXOREncrypt) {
			byte[] bs = XorCrypto.encode(s.getBytes(), null, 0);
			return new String(bs);
		}
		return s;
	}

	public boolean isMiriRex() {
		return FINGER_TOUCH;
	}

	public boolean isOPENCA() {
		return isOPENCA;
	}

	/**
	 * The id is built by concatenating a "G:" prefix, the product id and the user id, with no
	 * separator between them. For example, a product id "AB" with user id "123" gives "G:AB123". A
	 * null part shows up as the text "null".
	 */
	public String getGroupId() {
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
		// When isXOREncrypt is true, a null input throws a NullPointerException on getBytes().
		// When it is false, null is simply passed back.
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

	/**
	 * Returns null when no saved date is recorded for the given key. A null key makes Hashtable
	 * throw a NullPointerException.
	 */
	public String getAccountSavedDate(String s) {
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

	/**
	 * Passing true also turns isGenkeyMode on, but passing false never turns it back off. A later
	 * setNEWCG(false) leaves genkey mode enabled if either this setter or setFscaGenkeyMode
	 * enabled it earlier.
	 */
	public void setNEWCG(boolean isNEWCG) {
		this.isNEWCG = isNEWCG;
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
}
