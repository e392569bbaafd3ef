package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import app.util.BundleUtils;
import app.util.JsonBundleUtils;

import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.utility.TickInfoUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the settings and state used across the trading screens. Its fields are written to JSON and
 * read back by reflection on their declared names, so renaming, adding or retyping a field changes
 * the stored format.
 */
public class ACCInfo implements Serializable, Parcelable
{
    private static ACCInfo instance;
    /**
     * 是否單一帳號
     */
    private boolean securitySingle = true;
    public static Hashtable<String, String> accountNameMap = new Hashtable<String, String>();
    public static Hashtable<String, String> accountCodeMap = new Hashtable<String, String>();
    private int LASTMYVIEW = 0;
    /**
     * 選單是否要顯示選擇權,預設false
     */
    private boolean SEC_OPTION = false;
    private int securitiesAccountLength = 7;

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
        Class<ACCInfo> aClass = ACCInfo.class;
        Field[] fields = aClass.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            String fieldName = field.getName();
            Class<?> typeClass = field.getType();
            // Only String[], int[] and long[] arrays are rebuilt. Other array types are read but
            // never assigned.
            if (typeClass.isArray()) {
                try {
                    JSONArray arrayJson = jsonObject.getJSONArray(fieldName);
                    field.setAccessible(true);
                    // An empty JSON array leaves the field unchanged, so a stored [] never
                    // replaces a non-empty default such as customDisplayAccNameColors.
                    if (arrayJson != null && arrayJson.length() > 0) {
                        field.setAccessible(true);
                        if (typeClass.getSimpleName().equals("String[]")) {
                            String[] tmp = new String[arrayJson.length()];
                            for (int j = 0; j < arrayJson.length(); j++) {
                                tmp[j] = arrayJson.getString(j);
                            }
                            // Static fields are set with a null target. Instance fields are set on
                            // the singleton.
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
                try {
                    JSONObject object = jsonObject.getJSONObject(fieldName);
                    Bundle bundle = new Bundle();
                    // Values of other JSON types, such as long or double, are not copied into the
                    // Bundle.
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
                // Maps are rebuilt only as String-to-String. The first value decides the type. If
                // it is not a String, the field is left unchanged. If a later value is not a
                // String, the cast throws and the whole map is dropped.
                try {
                    JSONObject object = jsonObject.getJSONObject(fieldName);
                    Iterator iterator = object.keys();
                    // An empty stored object leaves the existing table in place rather than
                    // clearing it.
                    if (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        Object value = object.get(key);
                        if (value instanceof String) {
                            Hashtable<String, String> hashtable = new Hashtable<String, String>();
                            hashtable.put(key, (String) value);
                            while (iterator.hasNext()) {
                                key = (String) iterator.next();
                                hashtable.put(key, (String) object.get(key));
                            }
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
        // Tables whose values are not plain strings cannot be rebuilt by the reflection pass
        // above. They are read from the Bundle that saveToJson wrote under the simple class name,
        // so the keys here must match those in saveToJson.
        Bundle storeBundle = getSecuritiesParameterBundle.getBundle(ACCInfo.class.getSimpleName());
        // branch and securitiesBranchCity are always replaced, even when the Bundle has no entry
        // for them. The two account selection tables are replaced only when a value is present.
        branch = BundleUtils.getStringArrayMatrixHashtable(storeBundle, "branch");
        Hashtable<String, String> ACCOUNTS_SAVE_SELECT = BundleUtils.getStringHashtable(storeBundle, "ACCOUNTS_SAVE_SELECT");
        if (ACCOUNTS_SAVE_SELECT != null) {
            accountsSaveSelect = ACCOUNTS_SAVE_SELECT;
        }
        Hashtable<String, Integer> ACCOUNTS_SAVE_SELECT_OLD = BundleUtils.getIntHashtable(storeBundle, "ACCOUNTS_SAVE_SELECT_OLD");
        if (ACCOUNTS_SAVE_SELECT_OLD != null) {
            accountsSaveSelectOld = ACCOUNTS_SAVE_SELECT_OLD;
        }

        securitiesBranchCity = BundleUtils.getStringArrayMatrix(storeBundle, "securitiesBranchCity");
        securitiesBranchInfo = BundleUtils.getStringArrayMatrixHashtable(storeBundle, "securitiesBranchInfo");

        // MapAuctionCode is overwritten by the Bundle copy, even though the JSON pass above may
        // already have set it. The JSON field name differs from the Bundle key for areaList, which
        // is stored as AREA_CODE.
        MapAuctionCode = BundleUtils.getStringHashtable(storeBundle, "MapAuctionCode");
        areaList = BundleUtils.getStringHashtable(storeBundle, "AREA_CODE");
        ACCOUNTS_SAVED_DATE = BundleUtils.getStringHashtable(storeBundle, "ACCOUNTS_SAVED_DATE");

        // Runs after the fields are restored, so TickInfoUtil and TPLogin see the loaded values.
        // The activity context used for the messages is whatever was restored into the activity
        // field or already set.
        TickInfoUtil.loadPriceScales();

        TPLogin.loadMessages(activity);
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
        JSONObject jsonObject = new JSONObject();
        Field[] fields = ACCInfo.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            try {
                if (Modifier.isStatic(field.getModifiers())) {
                    JsonBundleUtils.putToJson(field.get(null), field.getType(), jsonObject, field.getName());
                } else {
                    JsonBundleUtils.putToJson(field.get(instance), field.getType(), jsonObject, field.getName());
                }
            } catch (Exception e) {

            }
        }

        // Structured tables are stored in a nested Bundle under ACCInfo's simple name.
        // loadFromJson reads them back with the same keys, so both methods must be changed
        // together.
        Bundle storeBundle = new Bundle();
        BundleUtils.putStringArrayMatrixHashtable(storeBundle, "branch", branch);
        BundleUtils.putStringHashtable(storeBundle, "ACCOUNTS_SAVE_SELECT", accountsSaveSelect);
        BundleUtils.putIntHashtable(storeBundle, "ACCOUNTS_SAVE_SELECT_OLD", accountsSaveSelectOld);
        BundleUtils.putStringArrayMatrix(storeBundle, "securitiesBranchCity", securitiesBranchCity);
        BundleUtils.putStringArrayMatrixHashtable(storeBundle, "securitiesBranchInfo", securitiesBranchInfo);
        BundleUtils.putStringHashtable(storeBundle, "MapAuctionCode", MapAuctionCode);
        // areaList is stored under the key AREA_CODE, not under its field name.
        BundleUtils.putStringHashtable(storeBundle, "AREA_CODE", areaList);
        BundleUtils.putStringHashtable(storeBundle, "ACCOUNTS_SAVED_DATE", ACCOUNTS_SAVED_DATE);
        // TickInfoUtil is saved as a Parcelable, but loadFromJson calls loadPriceScales instead of
        // reading this entry back.
        storeBundle.putParcelable("TickInfoUtil", TickInfoUtil.getInstance());
        // FOIDTRAN may be null, because its default is null.
        BundleUtils.putSerializableMap(storeBundle, "FOIDTRAN", FOIDTRAN);
        securitiesParameterBundle.putBundle(ACCInfo.class.getSimpleName(), storeBundle);
        return jsonObject;

    }

    public boolean isCAEX() {
        return isCAEX;
    }

    /**
     * Returns the VIP connection flag only while VIP is enabled. Otherwise it reports false,
     * whatever isVIPconnect holds.
     */
    public boolean isVIPConnect() {
        boolean result;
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

    /**
     * 券商自訂帳號顯示顏色
     */
    private String[] customDisplayAccNameColors = new String[]{"#ffffff", "#80ff80", "#80f2ff", "#ffDB80", "#ff80ca", "#d966ff"};

    private Context activity;
    private boolean TWCA = false;
    /**
     * 是否已進入下單模式
     */
    private boolean intoInputOrderMode = false;
    /**
     * 下單身份驗證(免密碼輸入鈕)轉單狀態值
     */
    private boolean orderTurnStatus = true;
    /**
     * 海外期貨選單要主帳號選項
     */
    private boolean
            SMFLAG = false;
    /**
     * 手機交易 是否啟用
     */
    private boolean ACTIVE = true;
    /**
     * 是否為VIP連線
     */
    private boolean isVIPconnect = false;
    /**
     * VIP連線 是否啟用
     */
    private boolean enableVIP = false;


    /**
     * 若指定帳號查詢失敗要自動重新抓使用者可用帳號所使用的帳號清單字串陣列
     */
    private String[] ACCOUNT_AUTO_REQUERY;

    public void setAccountAutoRequery(String[] str) {
        ACCOUNT_AUTO_REQUERY = str;
    }

    /**
     * These tables are static and so shared by all instances. loadFromJson replaces them only when
     * the stored Bundle has a value.
     */
    public static Hashtable<String, String> accountsSaveSelect = new Hashtable<String, String>();
    public static Hashtable<String, Integer> accountsSaveSelectOld = new Hashtable<String, Integer>();

    private String inputUserID = "";
    /**
     * 登入憑證CAEX磁片檔判斷旗標
     */
    private boolean isCAEX = false;
    /**
     * 動態密碼身分證判斷類型
     */
    private String CATYPE = "F";
    private boolean CAPW = true;
    /**
     * 憑證密碼加密
     */
    private boolean PWDMD5 = false;
    /**
     * 設定檔是否有MODE選項
     */
    private boolean PNUM = false;
    /**
     * 點選確認鈕後,跳轉至輸入買賣碼的自然人通關密碼請輸入買賣碼
     */
    private String keyInBID = null;
    /**
     * 點選確認鈕後,跳轉至輸入買賣碼的自然人通關密碼請輸入帳號
     */
    private String keyInAC = null;
    /**
     * 點選登入 無密碼則圈圈消失且進入下一頁
     */
    private boolean TWCA_GENKEY = false;
    /**
     * 需在登入頁顯示下拉選單時使用
     */
    private String LOGIN_OPTION_DATA[] = null;
    private String SERVICE_SETUP_TEL = "";
    private boolean ACTIVE_MSG_ORDER = true;
    private boolean ACTIVE_MSG_DEAL = true;
    private boolean Future_Short = true;
    private boolean TWCA_GENKEY_LOGINPW = false;
    private boolean TWCA_GENKEY_LOGINPW_BIRTHDAY = false;
    private String[] ACC_QUERY_SAVE = null;
    private boolean CA_BIRTHDAY = false;
    /**
     * 開啟當日沖銷註記
     */
    private boolean PRSInfo = false;
    /**
     * 開啟他行資訊
     */
    private boolean DAY_TRADE_ANOTHER_TEXT = false;

    /**
     * 是否為自然人登入
     */
    public boolean isGenkeyMode = false;

    /**
     * 成交回報電文中,顯示的搓合碼對應類別表,從account來的
     */
    private Hashtable<String, String> MapAuctionCode = new Hashtable<String, String>();
    /**
     * Loaded from the Bundle key ACCOUNTS_SAVED_DATE, and may become null if that key is absent.
     */
    private Hashtable<String, String> ACCOUNTS_SAVED_DATE = new Hashtable<String, String>();

    private boolean LOGIN_COMBINE_ACCOUNT_ID = false;

    /**
     * 自動登出的預設index，-1為未設定
     */
    private int DEFAULT_AUTO_LOGOUT_INDEX = -1;

    /**
     * 是否有進過背景功能(背景進來flag)
     */
    private boolean intoBG = false;

    /**
     * null until it is loaded or set. Code reading it must allow for null.
     */
    private Hashtable<String, String> FOIDTRAN = null;

    private String DayTradeMsgInConfirm = "";
    private boolean LOGIN_TRY_SHOW = false;
    private String DayTradeFirstSellPic = "bsinst";
    private String DayTradePic = "binst";

    private boolean PW_KEY_LIMIT = true;

    /**
     * Android平台要使用的TPLogin產品代號
     */
    private String TPProdID;

    /**
     * Android平台要使用的TPLogin唯一ID
     */
    private String TPUniqueID;
    /**
     * 是否顯示root警示訊息
     */
    private boolean IS_SHOW_ALERT_ROOT_MSG = false;
    /**
     * 進入背景的時間
     */
    private long intoBGTime = 0;

    /**
     * 期貨下單是否使用觸價選項
     */
    private boolean FO_ORDER_TOUCH_FUTURES = false;
    /**
     * 選擇權下單是否使用觸價選項
     */
    private boolean FO_ORDER_TOUCH_OPTION = false;
    private boolean highlightOrderStockOrderButtons = false;
    private boolean loginIDSaveImeiAndModel = false;
    private String securitiesName;
    /**
     * These fields have no initial value and may stay null after loadFromJson if the stored Bundle
     * lacks them.
     */
    private Hashtable<String, String[][]> branch;
    private String[][] securitiesBranchCity;
    public Hashtable<String, String[][]> securitiesBranchInfo;
    private Hashtable<String, String> areaList;
    public String[] dontConnectList;
    private String[] ipxMap;
    private boolean DELETE_OVER_MAX_ACCOUNTS = false;


    public void setDayTradeAnotherText(boolean flag) {
        this.DAY_TRADE_ANOTHER_TEXT = flag;
    }

    public void setShowAlertRootMsg(boolean b) {
        this.IS_SHOW_ALERT_ROOT_MSG = b;
    }

    private String otpAuthNotesText;

    public void setOtpAuthNotesText(String str) {
        this.otpAuthNotesText = str;
    }

    public void setTPUniqueID(String TPUniqueID) {
        this.TPUniqueID = TPUniqueID;
    }

    public boolean dontCheckCADate = false;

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

    /**
     * Turning the flag on also sets isGenkeyMode. Turning it off does not clear isGenkeyMode, so
     * that flag stays true once it has been set.
     */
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

    /**
     * Gives "Y" for a single account and "N" otherwise. The default is "Y" because securitySingle
     * starts as true.
     */
    public String getSecuritySingleFlag() {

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


}
