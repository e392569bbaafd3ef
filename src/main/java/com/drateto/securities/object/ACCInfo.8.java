package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.drateto.securities.utility.TickInfoUtil;
import app.util.ParcelHelper;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Settings object for one app session; it is handed between Android components by writing every
 * field into a Parcel, so the read side has to consume values in exactly the order writeToParcel
 * emits them.
 */
public class ACCInfo implements Serializable, Parcelable {
    /**
     * These maps are static, shared by every instance, yet writeToParcel still writes their
     * contents, so a parcel carries process-wide state and not only per-instance fields.
     */
    public static Hashtable<String, String> accountNameMap = new Hashtable<>();
    public static Hashtable<String, String> accountCodeMap = new Hashtable<>();
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<>();
    /**
     * Holds Integer values, unlike the String-valued maps above, so it has to be read back as a
     * map of Integer rather than String.
     */
    public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<>();
    /**
     * Static like the maps, yet written into each parcel near the end of writeToParcel; restoring
     * it from a parcel replaces the value for the whole process.
     */
    public static String goSaveMarketType;
    private boolean NeedChackCA = true;
    private boolean PassMothed = true;
    private boolean enforceLoginType = false;
    private boolean menuBackButton = false;
    /**
     * -1 appears to mean no mode chosen yet; it goes into the parcel as a plain int, so the sign
     * survives the round trip.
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
    /**
     * Written with writeInt, so the read side must use readInt here and not readValue.
     */
    private int LASTMYVIEW = 0;
    private String W9904 = "N";
    private String W9905 = "N";
    private boolean EMORDER_ESTIMATE = false;
    private boolean EMSTATE = false;
    private boolean SEC_OPTION = false;
    private boolean FO_STOP = false;
    /**
     * Default account length of 7 digits; written as an int, so a restored instance keeps whatever
     * length was set at write time.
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
    /**
     * Null by default; Parcel.writeString accepts null, so the read side may get null here and not
     * an empty string.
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
     * Null by default; writeStringArray writes a null array as a marker that reads back as null,
     * so callers must still allow for null after a round trip.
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
     * Key size in bits, 1024 by default, stored as an int in the parcel.
     */
    private int CA_KEY_SIZE = 1024;
    private boolean LOGIN_CHECKCA = true;
    private boolean Account_TradeMenu = true;
    private boolean Future_Short = true;
    private boolean TWCA_SN_TRANS = false;
    private boolean TWCA_GENKEY_LOGINPW = false;
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
    /**
     * Public and written as a string late in writeToParcel, well after its declaration; the field
     * order in the class has no bearing on the parcel order.
     */
    public String productName = "";

    /**
     * Order is the wire format: every call here adds one value in sequence, so inserting, removing
     * or reordering a line shifts all later values for the reader. Any change must be matched in
     * the reading constructor or CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TPProdID);
        dest.writeString(TPUniqueID);
        dest.writeString(simpleSN);
        dest.writeString(TPUniqueAccount);
        // The static maps go into the parcel through ParcelHelper, so static state travels along
        // with the instance.
        ParcelHelper.writeMap(dest, flags, accountNameMap);
        ParcelHelper.writeMap(dest, flags, accountCodeMap);
        // Booleans are written with writeValue, which boxes them and adds a type tag; the reader
        // has to use readValue and cast, not readInt.
        dest.writeValue(NeedChackCA);
        dest.writeValue(PassMothed);
        dest.writeValue(enforceLoginType);
        dest.writeValue(menuBackButton);
        // loginType is written between menuBackButton and loginMode; its position must match the
        // reader exactly.
        dest.writeInt(loginType);
        dest.writeInt(loginMode);
        dest.writeValue(autoGetCA);
        dest.writeValue(canGetCA);
        // Branch data goes through a ParcelHelper routine, so its layout inside the parcel is
        // whatever that helper writes.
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
        // This array and the timing values after it go in as a group: the string array, the long
        // array, then a single long.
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
        // EMSTATE is written before EMORDER_ESTIMATE, the reverse of their declaration order; the
        // reader must follow this write order.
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
        // accountsSaveSelectOld holds Integer values, so the same writeMap call serializes a
        // different value type here than for accountsSaveSelect.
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
        // Branch cities use their own helper with no flags argument, unlike writeBranchData just
        // below.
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
        // HIDE_PERSONAL_ID was already written earlier in this method; it goes in a second time
        // here, and the reader must consume both copies in their positions.
        dest.writeValue(HIDE_PERSONAL_ID);
        dest.writeValue(use7003Name);
        dest.writeValue(isEstimateCost);
        // A double value, read back with readDouble; it is followed by an int and an int array.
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
        // Static field written per instance; the value it reads back will overwrite the shared
        // static.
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
        // A timestamp-like long, followed by its boolean flag; both must be read in this order.
        dest.writeLong(intoBGTime);
        dest.writeValue(intoBG);
        dest.writeValue(show_withdraw_MSG);
        dest.writeString(CaTypeForOrder);
        dest.writeStringArray(mainIDWebChannel);
        // The singleton instances are written as nested Parcelables; reading them back needs a
        // class loader that can find their classes, and the reader sees fresh objects, not the
        // singletons themselves.
        dest.writeParcelable(TickInfoUtil.getInstance(), flags);
        dest.writeParcelable(Message.getInstance(), flags);
        dest.writeValue(checkSubBrokerageAccount);
        dest.writeValue(needShowPriceText);
        dest.writeValue(needShowAlertText);
        dest.writeValue(isNewActiveMessage);
        dest.writeString(forwardFuncId);
        dest.writeValue(isUseCustomFonts);
        // FOIDTRAN is a map written through the same helper as the account maps above.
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
        dest.writeValue(OffInternationalBtn);
        dest.writeString(signDoubleAuth);
        dest.writeString(PersonalInfoUpdate_URL);
        dest.writeString(GoOnlineOpenAccount_URL);
        dest.writeString(u7003);
        dest.writeString(w7003);
        dest.writeValue(noIntoMenu);
        dest.writeValue(secondLogin);
        // FBS_OpenOTP was already written earlier in this method; this second copy takes up its
        // own slot, which the reader must skip or read.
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
        dest.writeValue(newsIp);
        dest.writeString(STOCKSPEEDORDER_WARN);
        dest.writeString(FUTURESSPEEDORDER_WARN);
        dest.writeString(OPTIONSPEEDORDER_WARN);
        dest.writeValue(HNS_OpenOTP);
        dest.writeString(otpAuthNotesText);
        dest.writeString(otpAuthNotes2Text);
        dest.writeString(CAAPPLY_MSG);
        dest.writeString(SO_QUICK_LAUNCH_BTN1);
        dest.writeString(SO_QUICK_LAUNCH_BTN2);
        dest.writeString(SO_QUICK_LAUNCH_BTN3);
        dest.writeString(FO_QUICK_LAUNCH_BTN1);
        dest.writeString(FO_QUICK_LAUNCH_BTN2);
        dest.writeString(FO_QUICK_LAUNCH_BTN3);
        // isEmulator likewise appears twice in the sequence; both writes have matching reads.
        dest.writeValue(isEmulator);
        dest.writeValue(loginIDSaveImeiAndModel);
        dest.writeValue(secureAccountNumber);
        dest.writeValue(hideMiddleAC);
        dest.writeStringArray(HOME_BOTTOM_NAME);
        dest.writeStringArray(HOME_BOTTOM_IMG);
        dest.writeStringArray(HOME_BOTTOM_TEST_URL);
        dest.writeStringArray(HOME_BOTTOM_UAT_URL);
        dest.writeStringArray(HOME_BOTTOM_URL);
        dest.writeValue(seldaRexSplitOrder);
        // The last value written; the reader must stop after reading it, and any new field belongs
        // after this line so earlier positions do not shift.
        dest.writeValue(showAlarmProductExplainMsg);

    }

}
