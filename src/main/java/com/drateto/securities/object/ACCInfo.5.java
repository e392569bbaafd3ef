package com.drateto.securities.object;
import android.os.Bundle;
import android.os.Parcelable;
import app.util.BundleUtils;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Settings holder for accounts, login, certificate and order options. Both Serializable and
 * Parcelable, so any field added here must also be handled on each save path, including toBundle
 * below.
 */
public class ACCInfo implements Serializable, Parcelable {
  /**
   * Static, so it is shared by every instance. toBundle writes its current class-wide value under
   * the key "GOSaveMarketype", which is spelled differently from the field.
   */
  public static String goSaveMarketType;

  /**
   * Defaults to true, so the check is on unless a setting turns it off.
   */
  private boolean NeedChackCA = true; // 是否檢查憑證
  private boolean PassMothed = true;
  private boolean enforceLoginType = false;
  private boolean menuBackButton = false;
  /**
   * Starts at -1 rather than 0. toBundle writes it unchanged, so a reader can get -1 when no mode
   * was ever assigned.
   */
  private int loginMode = -1;
  private boolean autoGetCA = false;
  private boolean canGetCA = true;
  private boolean TWCA = false;
  private boolean intoInputOrderMode = false;
  private boolean multiAccountManage = false;
  private boolean orderTurnStatus = true;
  private boolean dealTurnStatus = true;
  private boolean openGetCA = false;

  /**
   * Static and shared across instances. Anything written into one instance's Bundle is this
   * process-wide table, not per-object state.
   */
  public static Hashtable<String, String> accountsSaveSelect = new Hashtable<String, String>();
  /**
   * Parallel static table holding Integer values. It is exported with the int variant of the
   * helper under its own key, so the two tables must not be merged under one key.
   */
  public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>();

  private String VAR = "";
  private String VARCOMM = "";
  private String HTML = "";

  /**
   * Kept as a String ("0"), not an int. Readers must use getString for this key.
   */
  private String BSMODE = "0";
  private boolean SMFLAG = false;
  private boolean OVERDAY = false;

  private boolean ShowBranchName = false;
  private boolean ShowAccName = false;
  private boolean CostPrice = false;

  private boolean MULTI_SECURITIES = false;
  private boolean securitySingle = true;
  private int LASTMYVIEW = 0;

  /**
   * String flags that hold "N" by default, not booleans. Compare them as strings.
   */
  private String W9904 = "N";
  private String W9905 = "N";

  private boolean EMORDER_ESTIMATE = false;
  private boolean EMSTATE = false;

  private boolean SEC_OPTION = false;

  private boolean FO_STOP = false;

  /**
   * Default account length of 7 digits. It is exported as an int under "securitiesAccountLength".
   */
  private int securitiesAccountLength = 7;
  private boolean HIDEID = false;
  /**
   * Public and mutable, so other classes may change it directly. The Bundle only captures its
   * value at the moment toBundle runs.
   */
  public int HIDEID_COUNT = 4;
  public boolean HIDEID_REMOVE_ALL = false;
  private boolean HIDE_PERSONAL_ID = false;
  private boolean PW_KEY_LIMIT = true;
  private boolean PW_LIMIT = false;
  /**
   * PW_LIMIT_MIN and PW_LIMIT_MAX default to a 6..10 range. Nothing here enforces min <= max, so
   * changing one without the other can give an empty range.
   */
  private int PW_LIMIT_MIN = 6;
  private int PW_LIMIT_MAX = 10;
  private boolean PW_KEY_UNLIMIT_OLD = false;
  private boolean PW_RULE_BTN_GONE = false;
  private boolean CA_PW_LIMIT = false;
  /**
   * Certificate password range, separate from the login password range above, with the same 6..10
   * default. Keep the two pairs apart.
   */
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
  /**
   * Unlike most String fields these default to null, not "". Bundle.putString accepts null, so a
   * reader may get null for "keyInBID" and "keyInAC".
   */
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
  /**
   * Array fields default to null. putStringArray stores the null and getStringArray returns null,
   * so readers must handle a missing array.
   */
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
   * Default certificate key size of 1024. It is written as a plain int with no validation.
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

  // Copies all settings into a Bundle, keyed by setting name
  public Bundle toBundle() {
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
    // Nested hashtable of string-array matrices, which Bundle cannot hold directly. It is written
    // through BundleUtils, so reading it back must use the matching BundleUtils helper.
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
    // Long array and long value kept as longs. Reading them with getInt gives the default instead
    // of the value.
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
    // The static tables are written here, so every Bundle carries the class-wide selections
    // current at call time.
    BundleUtils.putStringHashtable(bundle, "ACCOUNTS_SAVE_SELECT", accountsSaveSelect);
    // Integer table, so it uses putIntHashtable rather than the String helper used on the line
    // above.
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
    // Written as a double. Reading it with getInt or getFloat gives the default instead of the
    // value.
    bundle.putDouble("charge", charge);
    bundle.putInt("MinCharge", MinCharge);
    // int array, unlike the many String arrays. Use getIntArray to read it back.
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
    // Written far from the related TWCA flags. Key order in a Bundle does not matter, only the key
    // string.
    bundle.putBoolean("TWCA_GENKEY_LOGINPW_BIRTHDAY", TWCA_GENKEY_LOGINPW_BIRTHDAY);
    bundle.putString("CTY_SignOnlineUrl", CTY_SignOnlineUrl);
    bundle.putString("CTY_EditProfileUrl", CTY_EditProfileUrl);
    bundle.putString("CTY_OrderServiceUrl", CTY_OrderServiceUrl);
    // Static value; the key "GOSaveMarketype" is spelled differently from the field name.
    bundle.putString("GOSaveMarketype",goSaveMarketType);
    bundle.putString("ESUN_NewsUrl",ESUN_NewsUrl);
    bundle.putString("ESUN_forgetMPUrl",ESUN_forgetMPUrl);
    bundle.putBoolean("isFIRST_BUY", isFIRST_BUY);
    bundle.putBoolean("SHOW_FIRST_BUY_ALERT", SHOW_FIRST_BUY_ALERT);

    bundle.putBoolean("ACTIVE_POP_MSG", ACTIVE_POP_MSG);


    bundle.putInt("ACTIVE_POP_MSG_DURATION", ACTIVE_POP_MSG_DURATION);
    bundle.putBoolean("IS_SHOW_ALERT_ROOT_MSG", IS_SHOW_ALERT_ROOT_MSG);


    // Stores the shared TickInfoUtil instance, not a field of this object, so the Bundle carries
    // whatever state that instance holds when toBundle runs.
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
    // Map written through a BundleUtils serializable helper. It must be read back with the
    // matching helper.
    BundleUtils.putSerializableMap(bundle, "FOIDTRAN", FOIDTRAN);

    bundle.putBoolean("FO_ORDER_TOUCH_FUTURES",FO_ORDER_TOUCH_FUTURES);
    bundle.putBoolean("FO_ORDER_TOUCH_OPTION",FO_ORDER_TOUCH_OPTION);
    bundle.putBoolean("STOCK_FO_FUTURE_ORDER_BUTTONS",STOCK_FO_FUTURE_ORDER_BUTTONS);
    bundle.putBoolean("STOCK_FO_OPTION_ORDER_BUTTONS",STOCK_FO_OPTION_ORDER_BUTTONS);
    bundle.putBoolean("STOCK_EO_ORDER_BUTTONS",STOCK_EO_ORDER_BUTTONS);
    // Key "HIDE_BIRTHDAY" differs from the field hideBirthday.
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
    bundle.putBoolean("hideMiddleAC",hideMiddleAC);
    bundle.putStringArray("HOME_BOTTOM_NAME",HOME_BOTTOM_NAME);
    bundle.putStringArray("HOME_BOTTOM_IMG",HOME_BOTTOM_IMG);
    bundle.putStringArray("HOME_BOTTOM_TEST_URL",HOME_BOTTOM_TEST_URL);
    bundle.putStringArray("HOME_BOTTOM_UAT_URL",HOME_BOTTOM_UAT_URL);
    bundle.putStringArray("HOME_BOTTOM_URL",HOME_BOTTOM_URL);
    bundle.putBoolean("seldaRexSplitOrder",seldaRexSplitOrder);
    bundle.putBoolean("showAlarmProductExplainMsg", showAlarmProductExplainMsg);
    // Returns a new Bundle each time. Later changes to this object are not reflected in Bundles
    // already returned.
    return bundle;
  }

}
