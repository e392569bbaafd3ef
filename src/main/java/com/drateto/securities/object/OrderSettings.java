/*
 * Holds a broker's order-entry preferences: a list of text settings addressed by index
 * (orderSetup), a matching list of enable flags (featureFlags) and a chosen margin type. All are
 * seeded from ACCInfo and persisted through CertificateUtils under keys built from a broker
 * prefix. The constructor reads the mode, notes whether a legacy "_ordersetup" entry exists, sets
 * loaded and runs loadOrderSetup (merge saved values, build flags, load margin). For MLS it then
 * moves a per-user legacy entry to the broker key, and finally it copies legacy values into the
 * new list. Most getters pair an index with its flag: a disabled flag gives a fixed default, and
 * an enabled one gives the stored value when mode is 0 and "1" otherwise.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.text.TextUtils;

import app.prefs2.EncryptedPreferences;
import app.util.CertificateUtils;

import java.nio.charset.StandardCharsets;

public class OrderSettings implements OrderSafetySetting, OrderBoxSettings {
    /**
     * Static, so every OrderSettings instance shares one value.
     */
    public static boolean passwordRequired = true;
    private boolean hasSavedOrderSetup;
    /**
     * 23 default flags: indices 0 to 13 true and 14 to 22 false. loadOrderSetup replaces the array
     * with ACCInfo's enable list when there is one, which may have another length;
     * isFeatureEnabled treats any index past the end as disabled.
     */
    public boolean[] featureFlags = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, false, false, false, false, false, false, false, false, false};
    /**
     * 23 default values, used only when ACCInfo gives no order setup parameters; otherwise
     * mergeSavedValues supplies the list.
     */
    private String[] orderSetup = new String[]{"1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "0", "0", "0", "1", "0", "0", "1", "0"};
    /**
     * Fallback legacy lists for MLS, SUN and CAP, replaced in getBrokerSetupValue whenever the
     * legacy "_ordersetup" entry is found.
     */
    private String[] mlsSetup = new String[]{"1", "1", "1", "1", "1", "1"};
    private String[] sunSetup = new String[]{"1", "1"};
    private String[] capSetup = new String[]{"1"};
    /**
     * Slot i says whether margin type i+1 is allowed; loadMarginSettings fills the slots from
     * ACCInfo.getMarginTypeEnable.
     */
    private boolean[] marginFlags = new boolean[]{false, false, false};
    /**
     * A single-element array holding the chosen margin type as text; getMarginTypeValue reads
     * element 0.
     */
    private String[] marginType = new String[]{"2"};
    private boolean hasSavedMarginType;
    private boolean loaded;
    private String market = "US";
    private String brokerType;
    private Context context;
    /**
     * Parsed from ACCInfo.getOrderSetupMode. At 0, stored values are used and setOrderSetupValue
     * always writes. Any other value makes getSettingOrDefault return "1". migrateOrderSetup sets
     * it back to 0 in memory.
     */
    public int mode = 0;
    private int defaultCode = 1;
    private ACCInfo accInfo;
    /**
     * True when the legacy "_ordersetup" entry exists, or after loadUserOrderSetup copies one in;
     * migrateOrderSetup runs only when it is true.
     */
    private boolean hasOrderSetup;

    /**
     * Picks the first allowed type: with flags {false, true, true} it saves "2". If no flag is
     * set, nothing is saved and marginType keeps its value.
     */
    private void resetMarginType() {
        for (int i = 0; i < this.marginFlags.length; i++) {
            if (this.marginFlags[i]) {
                saveMarginType(String.valueOf(i + 1));
                return;
            }
        }
    }

    /**
     * null or "" is ignored. Otherwise the value replaces marginType in memory and is stored as
     * UTF-8 under brokerType + "_margin_type".
     */
    private void saveMarginType(String marginType) {
        if (TextUtils.isEmpty(marginType)) {
            return;
        }
        setMarginType(new String[]{marginType});
        CertificateUtils.saveCertData(this.context, this.brokerType + "_margin_type", marginType.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Joins values with a trailing comma, so ["1","2"] becomes "1,2,". Reading back works because
     * String.split drops trailing empty strings.
     */
    private void saveOrderSetup() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.orderSetup.length; i++) {
            buffer.append(this.orderSetup[i]);
            buffer.append(',');
        }
        CertificateUtils.saveCertData(this.context, this.brokerType + "_ordersetup_new", app.prefs2.FileStorage.getUtf8Bytes(buffer.toString()));
    }

    public OrderSettings(Context context, String brokerType) {
        boolean z = false;
        this.accInfo = ACCInfo.getInstance();
        this.context = context;
        this.brokerType = brokerType;
        // Integer.parseInt throws NumberFormatException if ACCInfo's mode text is not a whole
        // number.
        this.mode = Integer.parseInt(this.accInfo.getOrderSetupMode());
        // Only the presence of the legacy entry matters here; a null or empty byte array leaves
        // hasOrderSetup false.
        byte[] configData = CertificateUtils.loadCertBytes(context, brokerType + "_ordersetup");
        if (configData != null && configData.length > 0) {
            z = true;
        }
        this.hasOrderSetup = z;
        // loaded must be set before anything calls saveAllSetups, which does nothing while it is
        // false.
        setLoaded(this.accInfo.isOrderSetupEnabled());
        loadOrderSetup();
        // The MLS per-user entry is moved to the broker key after loadOrderSetup, and
        // hasOrderSetup is set, so that migrateOrderSetup below picks it up.
        if (brokerType.equals("MLS")) {
            loadUserOrderSetup();
        }
        // Runs last, so the legacy values it copies overwrite the ones loadOrderSetup merged
        // instead of being replaced by them.
        migrateOrderSetup();
    }

    // Moves the broker's legacy "_ordersetup" values into the new order setup and drops the old entry.
    private void migrateOrderSetup() {
        // Each broker maps legacy positions to new indices, e.g. SUN legacy "2,1," puts "2" at
        // index 4 and "1" at index 3. The legacy entry still exists at this point, so
        // setOrderSetupValue writes non-empty values even when mode is not 0.
        if (this.hasOrderSetup) {
            if (this.brokerType.equals("CAP")) {
                setOrderSetupValue(4, getBrokerSetupValue(0));
            } else if (this.brokerType.equals("SUN")) {
                setOrderSetupValue(4, getBrokerSetupValue(0));
                setOrderSetupValue(3, getBrokerSetupValue(1));
            } else if (this.brokerType.equals("MLS")) {
                setOrderSetupValue(4, getBrokerSetupValue(0));
                setOrderSetupValue(6, getBrokerSetupValue(1));
                setOrderSetupValue(7, getBrokerSetupValue(2));
                setOrderSetupValue(8, getBrokerSetupValue(3));
                setOrderSetupValue(10, getBrokerSetupValue(4));
                setOrderSetupValue(11, getBrokerSetupValue(5));
            }
            // Saving before clearing the legacy entry keeps the values from being lost if clearing
            // succeeds and saving does not.
            saveOrderSetup();
            CertificateUtils.clearCertData(this.context, this.brokerType + "_ordersetup");
            // Only the in-memory mode changes. A later instance reads the mode from ACCInfo again,
            // but by then it finds no legacy entry.
            this.mode = 0;
        }
    }

    /**
     * The per-user key is brokerType + the current user's key + "_ordersetup". Its bytes are
     * copied to the broker-level key and the per-user key is cleared, so this runs at most once
     * per saved entry.
     */
    private void loadUserOrderSetup() {
        byte[] certData = CertificateUtils.loadCertBytes(this.context, this.brokerType + UserGroup.getInstance().getCurrentUser().getUserKey() + "_ordersetup");
        if (certData != null) {
            CertificateUtils.saveCertData(this.context, this.brokerType + "_ordersetup", certData);
            CertificateUtils.clearCertData(this.context, this.brokerType + UserGroup.getInstance().getCurrentUser().getUserKey() + "_ordersetup");
            this.hasOrderSetup = true;
        }
    }

    // If the saved list has a different length, its values overwrite the defaults and the shortened list is stored again.
    private String[] mergeSavedValues(String[] defaults, byte[] savedData, String certKey) {
        // Example: 23 defaults and saved text "2,1,3," split into 3 values. defaults[0..2] become
        // "2","1","3", the rest keep their defaults, and "2,1,3," is stored back. The passed array
        // is written in place. A saved list longer than the defaults is cut to the defaults'
        // length.
        if (defaults == null) {
            return null;
        }
        if (savedData != null) {
            String joined;
            String[] saved = app.prefs2.FileStorage.decodeUtf8Trimmed(savedData).split(",");
            if (saved.length != defaults.length) {
                int size = defaults.length;
                StringBuilder rebuilt = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    if (i < saved.length) {
                        defaults[i] = saved[i];
                        rebuilt.append(saved[i]).append(",");
                    }
                }
                joined = rebuilt.toString();
                CertificateUtils.saveCertData(this.context, certKey, app.prefs2.FileStorage.getUtf8Bytes(joined));
            } else {
                // With equal lengths the saved array is returned instead of the defaults, so none
                // of the defaults survive.
                defaults = saved;
            }
        }
        return defaults;
    }

    /**
     * Uses ACCInfo's first margin parameter when its type is allowed, otherwise the first allowed
     * type. A parameter of "2" checks marginFlags[1]. "0" or "4" fall outside the array and, like
     * non-numbers, are caught and fall back to resetMarginType.
     */
    private void applyMarginFromAccInfo() {
        if (this.accInfo.getMarginTypeParam() == null || this.accInfo.getMarginTypeParam().length <= 0 || TextUtils.isEmpty(this.accInfo.getMarginTypeParam()[0])) {
            resetMarginType();
            return;
        }
        String typeStr = this.accInfo.getMarginTypeParam()[0];
        try {
            int typeIndex = Integer.parseInt(typeStr) - 1;
            if (this.marginFlags[typeIndex]) {
                saveMarginType(typeStr);
            } else {
                resetMarginType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetMarginType();
        }
    }

    private void loadOrderSetup() {
        int i = 0;
        ACCInfo accInfo = ACCInfo.getInstance();
        byte[] savedSetup = CertificateUtils.loadCertBytes(this.context, this.brokerType + "_ordersetup_new");
        // Records only whether saved data exists, before any merging.
        this.hasSavedOrderSetup = savedSetup != null;
        String[] merged = mergeSavedValues(accInfo.getOrderSetupParams(), savedSetup, this.brokerType + "_ordersetup_new");
        if (merged != null) {
            this.orderSetup = merged;
        }
        String[] enable = accInfo.getOrderSetupEnable();
        if (enable != null) {
            boolean[] bArr = new boolean[enable.length];
            while (i < bArr.length) {
                // Only "Y" or "y" enables a flag; any other text disables it.
                bArr[i] = enable[i].equalsIgnoreCase("Y");
                i++;
            }
            this.featureFlags = bArr;
        }
        // Margin settings load last, after orderSetup and featureFlags are in place.
        loadMarginSettings();
    }

    /**
     * Re-reads and re-splits the legacy entry on every call and caches the result in the broker's
     * array. SUN and CAP return "1" for an index past the end: CAP "2," gives "2" for index 0 and
     * "1" for index 1. Brokers other than MLS, SUN and CAP always get "1".
     */
    private String getBrokerSetupValue(int idx) {
        byte[] savedData = CertificateUtils.loadCertBytes(this.context, this.brokerType + "_ordersetup");
        if (this.brokerType.equals("MLS")) {
            if (savedData != null) {
                this.mlsSetup = app.prefs2.FileStorage.decodeUtf8Trimmed(savedData).split(",");
            }
            return this.mlsSetup[idx];
        } else if (this.brokerType.equals("SUN")) {
            if (savedData != null) {
                this.sunSetup = app.prefs2.FileStorage.decodeUtf8Trimmed(savedData).split(",");
            }
            if (idx <= this.sunSetup.length - 1) {
                return this.sunSetup[idx];
            }
            return "1";
        } else if (!this.brokerType.equals("CAP")) {
            return "1";
        } else {
            if (savedData != null) {
                this.capSetup = app.prefs2.FileStorage.decodeUtf8Trimmed(savedData).split(",");
            }
            if (idx <= this.capSetup.length - 1) {
                return this.capSetup[idx];
            }
            return "1";
        }
    }

    /**
     * Returns the stored value only in mode 0; any other mode gives "1" whatever was saved.
     */
    private String getSettingOrDefault(int idx) {
        return this.mode == 0 ? getSettingValue(idx) : "1";
    }

    /**
     * Keyed by ACCInfo's broker id, not brokerType; decodes the stored bytes as trimmed UTF-8.
     */
    public String getOrderSoStatus() {
        byte[] data = CertificateUtils.loadCertBytes(this.context, ACCInfo.getInstance().getBrokerId() + "_ORDER_SO_ORCN_STATUS");
        return app.prefs2.FileStorage.decodeUtf8Trimmed(data);
    }

    public String getSetting8() {
        return isFeatureEnabled(8) ? getSettingOrDefault(8) : "1";
    }

    public String getSetting9() {
        return isFeatureEnabled(9) ? getSettingOrDefault(9) : "1";
    }

    public String getSetting6() {
        return isFeatureEnabled(6) ? getSettingOrDefault(6) : "1";
    }

    public boolean isSetting5Enabled() {
        return isFeatureEnabled(5) ? getSettingOrDefault(5).equals("1") : true;
    }

    /**
     * Returns 2 when flag 2 is off. Otherwise the setting is parsed, so a non-numeric stored value
     * throws NumberFormatException.
     */
    public int getPriceMode() {
        return isFeatureEnabled(2) ? Integer.parseInt(getSettingOrDefault(2)) : 2;
    }

    /**
     * Mode 1 clears the side to "", mode 3 swaps "B" and "S" (so "B" becomes "S"), and mode 2 or
     * any other mode returns the side unchanged.
     */
    public String adjustSideForMode(String orderSide) {
        switch (getPriceMode()) {
            case 1:
                return "";
            case 3:
                if (orderSide.equals("B")) {
                    return "S";
                }
                if (orderSide.equals("S")) {
                    return "B";
                }
                return orderSide;
            default:
                return orderSide;
        }
    }

    /**
     * Guards the upper bound only: with 10 flags, index 12 returns false instead of throwing.
     */
    public boolean isFeatureEnabled(int idx) {
        if (this.featureFlags.length <= idx) {
            return false;
        }
        return this.featureFlags[idx];
    }

    public boolean isEnabled(int idx) {
        return isFeatureEnabled(idx);
    }

    /**
     * Uses the order side value itself as the flag index, so side 2 checks flag 2. It is false
     * whenever loaded is false.
     */
    public boolean isFeatureGroupEnabled() {
        return this.loaded && isFeatureEnabled(getOrderSide());
    }

    public boolean isFeature12Enabled() {
        return this.loaded && isFeatureEnabled(12);
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * True when any enable entry equals "Y" ignoring case; null, empty or all-"N" lists give
     * false.
     */
    public boolean hasMarginFlags() {
        if (this.accInfo.getMarginTypeEnable() == null || this.accInfo.getMarginTypeEnable().length == 0) {
            return false;
        }

        for (String enable : this.accInfo.getMarginTypeEnable()) {
            if (!TextUtils.isEmpty(enable) && enable.equalsIgnoreCase("Y")) {
                return true;
            }
        }
        return false;
    }

    public boolean isMarginFlagSet(int idx) {
        if (!hasMarginFlags()) {
            return false;
        }
        return this.marginFlags[idx];
    }

    /**
     * With nothing stored this returns true. For MLS it checks for the substring "=ON"; other
     * brokers need the exact text "Open". The key uses the first user in UserGroup.
     */
    public boolean isConfirmViewEnabled() {
        byte[] data = CertificateUtils.loadCertBytes(this.context, ACCInfo.getInstance().getBrokerId() + "_" + UserGroup.getInstance().getUserAt(0).getUserKey() + "_confirmViewEnable");
        if (data != null) {
            String value = app.prefs2.FileStorage.decodeUtf8Trimmed(data);
            if (this.brokerType.equals("MLS")) {
                return value.contains("=ON");
            }
            return "Open".equals(value);
        }
        return true;
    }

    public boolean isAnyFeature15To18() {
        return isFeatureEnabled(15) || isFeatureEnabled(16) || isFeatureEnabled(17) || isFeatureEnabled(18);
    }

    public boolean isFeature22Enabled() {
        return isFeatureEnabled(22);
    }

    /**
     * False unless flag 22 is on. It then reads the preference keyed by bid, account and
     * "StockOrderVolSplit", and only the value "1" counts; a missing key is treated as "0".
     */
    public boolean isStockOrderVolSplit(UserDetailInfo userdetailinfo) {
        if (!isFeature22Enabled()) {
            return false;
        }

        EncryptedPreferences encryptedprefs = new EncryptedPreferences(this.context);
        encryptedprefs.initDefault();
        String prefsKey = userdetailinfo.getBid() + "_" + userdetailinfo.getAc() + "_" + "StockOrderVolSplit";
        String value = "0";
        if (encryptedprefs.contains(prefsKey)) {
            value = encryptedprefs.getString(prefsKey, "0");
        }
        return value.equals("1");
    }

    /**
     * Copies ACCInfo's defaults element by element, so later edits to orderSetup do not write into
     * ACCInfo's array. It then clears the volume split and saves; the margin type is saved as it
     * stands, not reset.
     */
    public void reloadOrderSetup() {
        ACCInfo accInfo = ACCInfo.getInstance();
        String[] setups = new String[accInfo.getOrderSetupDefaults().length];
        for (int i = 0; i < setups.length; i++) {
            setups[i] = accInfo.getOrderSetupDefaults()[i];
        }
        this.orderSetup = setups;
        String[] enable = accInfo.getOrderSetupEnable();
        if (enable != null) {
            boolean[] flags = new boolean[enable.length];
            for (int i = 0; i < flags.length; i++) {
                flags[i] = enable[i].equalsIgnoreCase("Y");
            }
            this.featureFlags = flags;
        }
        clearVolSplit();
        saveAllSetups();
    }

    /**
     * Does nothing unless flag 22 is on; otherwise stores "0" for the first detail of the current
     * user.
     */
    public void clearVolSplit() {
        if (isFeature22Enabled()) {
            UserDetailInfo userdetailinfo = UserGroup.getInstance().getCurrentDetail(0);
            EncryptedPreferences encryptedprefs = new EncryptedPreferences(this.context);
            encryptedprefs.initDefault();
            encryptedprefs.putString(userdetailinfo.getBid() + "_" + userdetailinfo.getAc() + "_" + "StockOrderVolSplit", "0");
        }
    }

    public void saveOrderSoStatus(String orderSoStatus) {
        CertificateUtils.saveCertData(this.context, ACCInfo.getInstance().getBrokerId() + "_ORDER_SO_ORCN_STATUS", app.prefs2.FileStorage.getUtf8Bytes(orderSoStatus));
    }

    /**
     * Does nothing until loaded is true. The keys use ACCInfo's broker id, so values saved here
     * are read back by loadOrderSetup and loadMarginSettings only when that id equals the
     * brokerType given to the constructor.
     */
    public void saveAllSetups() {
        if (!isLoaded()) {
            return;
        }
        StringBuilder settings = new StringBuilder();

        for (int i = 0; i < this.orderSetup.length; i++) {
            settings.append(this.orderSetup[i]).append(",");
        }

        CertificateUtils.saveCertData(this.context, ACCInfo.getInstance().getBrokerId() + "_ordersetup_new",
                app.prefs2.FileStorage.getUtf8Bytes(settings.toString()));
        settings.delete(0, settings.length());

        for (int i = 0; i < this.marginType.length; i++) {
            settings.append(this.marginType[i]).append(",");
        }
        // Drops the trailing comma, so ["3"] is stored as "3"; loadMarginSettings parses the
        // stored text with Integer.parseInt, which would reject "3,".
        settings.deleteCharAt(settings.length() - 1);

        CertificateUtils.saveCertData(this.context, ACCInfo.getInstance().getBrokerId() + "_margin_type",
                app.prefs2.FileStorage.getUtf8Bytes(settings.toString()));
    }

    public void saveConfirmViewEnable(String value) {
        CertificateUtils.saveCertData(this.context, ACCInfo.getInstance().getBrokerId() + "_" + UserGroup.getInstance().getUserAt(0).getUserKey() + "_confirmViewEnable",
                app.prefs2.FileStorage.getUtf8Bytes(value.toString()));
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Two independent writes. With the legacy entry present, a non-empty value and broker MLS, SUN
     * or CAP, the value is stored. Separately, mode 0 stores it regardless. With mode 1 and no
     * legacy entry the call changes nothing.
     */
    public void setOrderSetupValue(int idx, String value) {
        if (!(CertificateUtils.loadCertBytes(this.context, this.brokerType + "_ordersetup") == null || value.equals(""))) {
            if (this.brokerType.equals("MLS")) {
                this.orderSetup[idx] = value;
            } else if (this.brokerType.equals("SUN")) {
                this.orderSetup[idx] = value;
            } else if (this.brokerType.equals("CAP")) {
                this.orderSetup[idx] = value;
            }
        }
        if (this.mode == 0) {
            this.orderSetup[idx] = value;
        }
    }

    public void setMarginType(String[] marginType) {
        this.marginType = marginType;
    }

    /**
     * null or "" is ignored; otherwise element 0 of the current array is overwritten in place.
     */
    public void setFirstMarginType(String marginType) {
        if (TextUtils.isEmpty(marginType)) {
            return;
        }
        this.marginType[0] = marginType;
    }

    /**
     * Does nothing unless some margin type is enabled. A saved "3" checks marginFlags[2]: if that
     * type is not allowed, ACCInfo's first parameter is saved instead; if it is allowed, the saved
     * value is merged, so ["2"] defaults with saved "3" give ["3"].
     */
    protected void loadMarginSettings() {
        if (hasMarginFlags()) {
            for (int i = 0; i < this.accInfo.getMarginTypeEnable().length; i++) {
                this.marginFlags[i] = this.accInfo.getMarginTypeEnable()[i].equalsIgnoreCase("Y");
            }

            byte[] certData = CertificateUtils.loadCertBytes(this.context,
                    this.brokerType + "_margin_type");
            String[] defaultParams = this.accInfo.getMarginTypeParam();
            this.hasSavedMarginType = certData != null;

            if (this.hasSavedMarginType) {
                String typeStr = app.prefs2.FileStorage.decodeUtf8Trimmed(certData);
                try {
                    int typeIndex = Integer.parseInt(typeStr) - 1;
                    if (!this.marginFlags[typeIndex]) {
                        saveMarginType(defaultParams[0]);
                    } else {
                        String[] saved = mergeSavedValues(defaultParams, certData,
                                this.brokerType + "_margin_type");
                        if (saved != null) {
                            this.marginType = saved;
                        }
                    }
                } catch (Exception e) {
                    // Non-numeric or out-of-range saved text ends here and falls back to ACCInfo's
                    // parameter.
                    e.printStackTrace();
                    applyMarginFromAccInfo();
                }
            } else {
                applyMarginFromAccInfo();
            }
        }
    }

    /**
     * Sets nothing: context, brokerType and accInfo stay null and loaded stays false, so
     * saveAllSetups returns at once and the getters see only the field defaults.
     */
    public OrderSettings(Context context) {
    }

    public boolean shouldResetAfterOrder() {
        return isFeatureEnabled(4) ? getSettingOrDefault(4).equals("1") : true;
    }

    public boolean isSetting3Enabled() {
        return isFeatureEnabled(3) ? getSettingOrDefault(3).equals("1") : true;
    }

    /**
     * Returns 1 when flag 0 is off. getSideCode maps 2 to "B", 3 to "S" and anything else to "".
     */
    public int getOrderSide() {
        return isFeatureEnabled(0) ? Integer.parseInt(getSettingOrDefault(0)) : 1;
    }

    public String getSideCode() {
        String side = "";
        switch (getOrderSide()) {
            case 2:
                return "B";
            case 3:
                return "S";
            default:
                return side;
        }
    }

    /**
     * Updates the cached market: setting "1" gives "US" and "2" gives "HK". Any other value, or
     * flag 21 being off, returns the last market, which starts as "US".
     */
    public String getMarket() {
        if (isFeatureEnabled(21)) {
            if (getSetting21().equals("1")) {
                this.market = "US";
            } else if (getSetting21().equals("2")) {
                this.market = "HK";
            }
        }
        return this.market;
    }

    public int getPriceType() {
        return isFeatureEnabled(1) ? Integer.parseInt(getSettingOrDefault(1)) : 1;
    }

    public String getMarginTypeValue() {
        return this.marginType[0];
    }

    public String getSetting13() {
        return isFeatureEnabled(13) ? getSettingOrDefault(13) : "1";
    }

    public boolean[] getFeatureFlags() {
        return this.featureFlags;
    }

    /**
     * Converts the 1-based setting to a 0-based index, so "3" gives 2; it returns 0 when flag 7 is
     * off.
     */
    public int getSetting7Index() {
        return isFeatureEnabled(7) ? Integer.parseInt(getSettingOrDefault(7)) - 1 : 0;
    }

    public String getSetting10() {
        return isFeatureEnabled(10) ? getSettingOrDefault(10) : "1";
    }

    public String getSetting12() {
        return isFeatureEnabled(12) ? getSettingOrDefault(12) : "1";
    }

    public String getSetting11() {
        return isFeatureEnabled(11) ? getSettingOrDefault(11) : "1";
    }

    public String getSetting21() {
        return isFeatureEnabled(21) ? getSettingOrDefault(21) : "1";
    }

    /**
     * Reads the stored value directly, so unlike the other getters it ignores mode.
     */
    public String getPasswordMode() {
        return isFeatureEnabled(14) ? getSettingValue(14) : "1";
    }

    /**
     * Defaults to false when flag 19 is off, whereas the other boolean settings default to true.
     */
    public boolean isSetting19Enabled() {
        return isFeatureEnabled(19) ? getSettingOrDefault(19).equals("1") : false;
    }

    /**
     * Gives the chosen margin type only when slot idx is allowed and some margin type is enabled;
     * otherwise "1".
     */
    public String getMarginTypeFor(int idx) {
        return isMarginFlagSet(idx) ? this.marginType[0] : "1";
    }

    public String getSettingValue(int idx) {
        return getSettingWithDefault(idx, "1");
    }

    /**
     * Returns defaultVal for any index past the end of orderSetup, e.g. index 25 of a 23-entry
     * list.
     */
    public String getSettingWithDefault(int idx, String defaultVal) {
        if (this.orderSetup.length <= idx) {
            return defaultVal;
        }
        return this.orderSetup[idx];
    }
}
