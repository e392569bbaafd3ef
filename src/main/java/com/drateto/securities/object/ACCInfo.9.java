package com.drateto.securities.object;

import android.content.Context;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Holds per-account and per-broker settings for trading, CA certificates and login; the account
 * name and code maps are static and shared by all instances.
 */
public class ACCInfo implements Serializable, Parcelable {
    private int MULTI_ACCOUNTS_MAX;
    public static Hashtable<String, String> accountNameMap = new Hashtable<>();
    public static Hashtable<String, String> accountCodeMap = new Hashtable<>();
    /**
     * This holds a Context, which cannot be serialized, so it has to be set again after the object
     * is restored.
     */
    private Context activity;
    private String[] MARGIN_TYPE_ENABLE;
    private String[] MARGIN_TYPE_PARAM;
    private boolean pwdCenterStatus;
    private boolean orderVibrate;
    /**
     * Stays -1 until setLoginMode receives 0 or 1, so callers can tell that no mode has been
     * chosen yet.
     */
    private int loginMode = -1;
    private boolean autoGetCA = false;
    private boolean orderTurnStatus = true;
    /**
     * CA password length bounds default to 6 through 10 until they are configured.
     */
    private int CA_PW_LIMIT_MIN = 6;
    private int CA_PW_LIMIT_MAX = 10;
    private String RE_QUERY_FUNC = "";
    private String[] VOICE_ORDER_NAME = null;
    private String[] VOICE_ORDER_TEL = null;
    public String productName = "";
    public boolean FINGER_TOUCH = false;
    private boolean openStockMatching = false;
    private boolean FBS_OpenOTP = true;
    private boolean dontLimitAccountSearchEdit = false;
    private boolean manualWelmeTraMsgDurationSystem = false;
    private String[] mainIDWebChannel = null;
    private boolean loginIDSaveImeiAndModel = false;
    private String FBS_robot_url;
    /**
     * This is a boxed Boolean, so a setter given null would make unboxing the getter's result
     * throw.
     */
    private Boolean seldaRexSplitOrder = false;
    public boolean isMergeOverseasFutureAndOptionList = false;
    public boolean isUSE_W9907_SYNC = false;
    public boolean isUSE_W9907_AUTOSYNC = false;
    public boolean checkSubBrokerageAccount = false;
    private Hashtable<String, String> areaList;
    private String w7003;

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

    /**
     * Returns an empty array instead of null, so callers can iterate without a null check.
     */
    public String[] getMainIDWebChannel() {
        String[] strArr = this.mainIDWebChannel;
        return strArr != null ? strArr : new String[0];
    }

    public String getDisplayName() {
        return buildDisplayName(false);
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

    private ACCInfo() {
        // The constructor replaces both static maps, so creating an instance drops every entry any
        // earlier instance or caller had put there.
        accountNameMap = new Hashtable<>();
        accountCodeMap = new Hashtable<>();
        // Both margin arrays start empty rather than null, so their length can be read before any
        // configuration is loaded.
        this.MARGIN_TYPE_ENABLE = new String[0];
        this.MARGIN_TYPE_PARAM = new String[0];
    }
}
