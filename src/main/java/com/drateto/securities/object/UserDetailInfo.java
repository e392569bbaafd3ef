/*
 * Holds one trading account's details: type code, branch, account number, flags and display
 * strings, and carries them through Java serialization and Android parcels. For serialization,
 * writeObject puts the fields into a HashMap under short keys and writes it after the default
 * field data, and readObject reads both back in that order. For parcels, writeToParcel writes the
 * fields in a fixed order that CREATOR must read in the same order. The display methods
 * (getShowName, buildDisplayName, getMaskedAccount, maskName) read settings from the ACCInfo
 * singleton and choose between a custom nickname, the branch name or number, a masked account and
 * a masked user name. Type codes map to indices through getTypeIndex and getTypeCode, and
 * compareTo sorts accounts by that index.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.prefs2.EncryptedPreferences;
import app.util.ParcelHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserDetailInfo implements Serializable, Parcelable, Comparable<UserDetailInfo> {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or moving a field
     * on one side without the other shifts every later read. Some booleans travel as int 1/0 and
     * others as boxed values through readValue, matching each write call one for one.
     */
    public static final Creator<UserDetailInfo> CREATOR = new Creator<UserDetailInfo>() {
        @Override
        public UserDetailInfo createFromParcel(Parcel parcel) {
            UserDetailInfo object = new UserDetailInfo();
            object.TYPE = parcel.readString();
            object.BID = parcel.readString();
            object.AC = parcel.readString();
            // Any int other than 1 reads as false.
            boolean temp = parcel.readInt() == 1;
            object.NeedCA = temp;
            temp = parcel.readInt() == 1;
            object.availableLoan = temp;

            object.ENumber = parcel.readString();
            object.FTemp = parcel.readString();
            object.hidden = parcel.readString();
            object.ID = parcel.readString();
            object.SIGN = parcel.readString();
            object.BIDNAME = parcel.readString();
            object.USERNAME = parcel.readString();
            object.TOUCHSTR = parcel.readString();
            object.StockDT_Msg = parcel.readString();
            object.StockDT_Msg_Color = parcel.readString();
            object.STKDayTradeFlag = parcel.readString();
            object.birthday = parcel.readString();
            // The setter also copies the value into GO_MA_Name, which is not parcelled itself, so
            // both names come back equal.
            object.setDisplayAccName(parcel.readString());

            // These two maps must be read in the same order as the two writeStringMap calls in
            // writeToParcel.
            object.connectionTypeMap = ParcelHelper.readStringMap(parcel, String.class, String.class);
            object.connectionOrderTypeMap = ParcelHelper.readStringMap(parcel, String.class, String.class);
            object.hasDefineConnection = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            object.hasDefineOrderConnection = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            object.CSKEY = parcel.readString();
            object.isCAApply = parcel.readString();
            object.sellStockForRepayment = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            object.bidAcc = parcel.readString();
            object.caPersonalId = parcel.readString();
            object.isUsingCurrentUserCA = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            object.isSmartOrderAuthorized = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
            // The last three ints and CMAtype are the final values written, in this order.
            object.NeedCHPWD = parcel.readInt() == 1;
            object.ISLOCKED = parcel.readInt() == 1;
            object.isMain = parcel.readInt() == 1;
            object.CMAtype = parcel.readString();
            return object;
        }

        @Override
        public UserDetailInfo[] newArray(int size) {
            return new UserDetailInfo[size];
        }
    };
    private static final long serialVersionUID = -8819732749809236682L;
    /**
     * Holds a code such as "S", "F", "G", "E", "I", "T" or "SOFO"; getTypeIndex and getTypeCode
     * map any other value to index 5.
     */
    private String TYPE = "";
    public String BID = "";
    public String AC = "";
    private boolean NeedCA = false;
    private boolean availableLoan = true;
    private boolean NeedCHPWD = false;
    private boolean ISLOCKED = false;
    private boolean isMain = true; /* 是否為主帳號 */
    private String ENumber = "";
    private String FTemp = "";
    /**
     * isHidden treats only "Y" as hidden, so the default "N" and any other value mean shown.
     */
    private String hidden = "N";
    private String ID = "";
    private String SIGN = "";
    private String BIDNAME = "";
    private String USERNAME = "";
    private String TOUCHSTR = "";
    private String StockDT_Msg = "";
    /**
     * parseStockDtMsg replaces this with a value prefixed by "#".
     */
    private String StockDT_Msg_Color = "000000";
    private String STKDayTradeFlag = "3";
    /**
     * Stays null until set. Use setDisplayAccName so that GO_MA_Name stays equal to it.
     */
    public String displayAccName = null;
    public String GO_MA_Name = null;
    public String isCAApply = "";
    private String bidAcc = "";
    private boolean sellStockForRepayment = false;
    private boolean isShowAccount = true;
    private String CMAtype = "N";
    public String CSKEY;
    /**
     * Filled by parseConnectionTypes, which sets hasDefineConnection to true once the map has any
     * entry.
     */
    public Map<String, String> connectionTypeMap = new HashMap<String, String>();
    private Map<String, String> connectionOrderTypeMap = new HashMap<String, String>();
    public boolean hasDefineConnection = false;
    public boolean hasDefineOrderConnection = false;
    private boolean isUsingCurrentUserCA = true;
    private String caPersonalId = "";
    public boolean isSmartOrderAuthorized;
    public String birthday;

    public UserDetailInfo() {

    }

    /**
     * Keeps the first two and last two characters of the trimmed account and puts one mask
     * character (config "hiddenMiddleACStr", default "*") in place of each of the length-4 middle
     * characters. For example, "12345678" becomes "12****78". An account of four or fewer
     * characters is returned unchanged.
     */
    private String maskAccountNumber() {
        String s = getAc().trim();
        String ch = ACCInfo.getConfigValue("hiddenMiddleACStr", "*");
        try {
            if (s.length() > 4) {
                String newAc = s.substring(0, 2);
                for (int i = 0; i < s.length() - 4; i++) {
                    newAc = newAc + ch;
                }
                s = newAc + s.substring(s.length() - 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Restores the default field data first, then the map written by writeObject, so the keys here
     * must match the keys there. Keys guarded by containsKey keep their current value when absent.
     * Keys assigned directly become null when absent. NeedCHPWD, ISLOCKED, isMain and CMAtype are
     * not in the map and come only from defaultReadObject.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        Object o = ois.readObject();
        HashMap map = (HashMap) o;

        USERNAME = (String) map.get("kdname");
        TOUCHSTR = (String) map.get("kdtouch");
        ID = (String) map.get("kdid");
        SIGN = (String) map.get("kdsign");
        BIDNAME = (String) map.get("kdbn");
        TYPE = (String) map.get("kdt");
        BID = (String) map.get("kdb");
        AC = (String) map.get("kda");
        ENumber = (String) map.get("kden");
        FTemp = (String) map.get("ldfy");
        hidden = (String) map.get("kdh");
        NeedCA = (Boolean) map.get("kdnca");
        availableLoan = (Boolean) map.get("kdal");
        StockDT_Msg = (String) map.get("KeyStockDtMsg");
        StockDT_Msg_Color = (String) map.get("KeyStockDTMsgColor");
        STKDayTradeFlag = (String) map.get("KeySTKDayTradeFlag");
        birthday = (String) map.get("KeyBirthdayFormat");
        // Goes through the setter so that GO_MA_Name follows displayAccName.
        setDisplayAccName((String) map.get("KeyGOAccountName"));

        if (map.containsKey("hasDefineConnection")) {
            hasDefineConnection = (Boolean) map.get("hasDefineConnection");
        }

        if (map.containsKey("hasDefineOrderConnection")) {
            hasDefineOrderConnection = (Boolean) map.get("hasDefineOrderConnection");
        }

        if (map.containsKey("connectionTypeMap")) {
            connectionTypeMap = (Map<String, String>) map.get("connectionTypeMap");
        }

        if (map.containsKey("connectionOrderTypeMap")) {
            connectionOrderTypeMap = (Map<String, String>) map.get("connectionOrderTypeMap");
        }

        CSKEY = (String) map.get("kCSKEY");
        isCAApply = (String) map.get("KisCAApply");

        if (map.containsKey("KeySellStockForRepayment")) {
            sellStockForRepayment = (Boolean) map.get("KeySellStockForRepayment");
        }

        if (map.containsKey("KeyBidAcc")) {
            bidAcc = (String) map.get("KeyBidAcc");
        }

        if (map.containsKey("KeyCaPersonalId")) {
            caPersonalId = (String) map.get("KeyCaPersonalId");
        }

        // Reset before the lookup, so a map without this key yields true whatever
        // defaultReadObject restored. isSmartOrderAuthorized below works the same way with false.
        isUsingCurrentUserCA = true;
        if (map.containsKey("KeyIsUsingCurrentUserCA")) {
            isUsingCurrentUserCA = (Boolean)  map.get("KeyIsUsingCurrentUserCA");
        }
        isSmartOrderAuthorized = false;
        if (map.containsKey("isSmartOrderAuthorized")) {
            isSmartOrderAuthorized = (Boolean)  map.get("isSmartOrderAuthorized");
        }
    }

    /**
     * With custom names enabled and a non-empty nickname, the nickname is returned as is.
     * Otherwise the method builds "branch-maskedAccount userName", where branch is the branch
     * name, or the branch number when the name is empty. For example, an empty BIDNAME, BID
     * "5850", masked account "12****78" and user name "Amy" give "5850-12****78 Amy".
     */
    private String buildDisplayName(String preName) {
        StringBuilder strTmp = new StringBuilder();
        ACCInfo accInfo = ACCInfo.getInstance();

        String userName = null;
        if (accInfo.isEnableCustomDisplayAccName() && !TextUtils.isEmpty(displayAccName)) {
            return displayAccName;
        } else {
            userName = getMaskedName();
        }

        // When the masked name is empty and the broker type is not "SUN", preName (null treated as
        // "") takes the user name's place. For "SUN" the empty name stays, so the result ends in a
        // space.
        if (TextUtils.isEmpty(getMaskedName()) && !accInfo.getBrokerType().equals("SUN")) {
            if (preName == null) {
                preName = "";
            }
            if (TextUtils.isEmpty(getBidName())) {
                strTmp.append(getBid());
            } else {
                strTmp.append(getBidName());
            }
            userName = preName;
        } else if (TextUtils.isEmpty(getBidName())) {
            strTmp.append(getBid());
        } else {
            strTmp.append(getBidName());
        }
        strTmp.append("-").append(getMaskedAccount()).append(" ").append(userName);
        return strTmp.toString();
    }

    /**
     * Maps a type code to a sort index: S 0, F 1, G 2, E 3, SOFO 4, I 6, T 7, and any other code
     * 5. name must not be null. typeIndexToCode maps back, except that 5 gives "OTHER".
     */
    public static int getTypeIndex(String name) {
        if (name.equals("S")) {
            return 0;
        } else if (name.equals("F")) {
            return 1;
        } else if (name.equals("G")) {
            return 2;
        } else if (name.equals("E")) {
            return 3;
        } else if (name.equals("I")) {
            return 6;
        } else if (name.equals("T")) {
            return 7;
        } else if (name.equals("SOFO")) {
            return 4;
        } else {
	        return 5;
    }
    }

    /**
     * Copies the fields into a map under the keys that readObject looks up, then writes the
     * default field data followed by the map. NeedCHPWD, ISLOCKED, isMain, CMAtype and the fields
     * of the accessor section are not in the map and travel only through defaultWriteObject.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("kdid", ID);
        map.put("kdsign", SIGN);
        map.put("kdbn", BIDNAME);
        map.put("kdname", USERNAME);
        map.put("kdtouch", TOUCHSTR);
        map.put("kdt", TYPE);
        map.put("kdb", BID);
        map.put("kda", AC);
        map.put("kden", ENumber);
        map.put("ldfy", FTemp);
        map.put("kdnca", new Boolean(NeedCA));
        map.put("kdal", new Boolean(availableLoan));
        map.put("kdh", hidden);
        map.put("KeyStockDtMsg", StockDT_Msg);
        map.put("KeyStockDTMsgColor", StockDT_Msg_Color);
        map.put("KeySTKDayTradeFlag", STKDayTradeFlag);
        map.put("KeyBirthdayFormat", birthday);
        map.put("KeyGOAccountName", displayAccName);
        map.put("hasDefineConnection", hasDefineConnection);
        map.put("hasDefineOrderConnection", hasDefineOrderConnection);
        map.put("connectionTypeMap", connectionTypeMap);
        map.put("connectionOrderTypeMap", connectionOrderTypeMap);
        map.put("connectionOrderTypeMap", connectionOrderTypeMap);
        map.put("kCSKEY", CSKEY);
        map.put("KisCAApply", isCAApply);
        map.put("KeySellStockForRepayment", sellStockForRepayment);
        map.put("KeyBidAcc", bidAcc);
        map.put("KeyCaPersonalId", caPersonalId);
        map.put("KeyIsUsingCurrentUserCA", isUsingCurrentUserCA);
        map.put("isSmartOrderAuthorized", isSmartOrderAuthorized);

        oos.defaultWriteObject();
        oos.writeObject(map);
    }

    /**
     * Reverses getTypeIndex. Index 5 gives "OTHER", and 0 or any index outside 1–7 falls back to
     * "S".
     */
    public static String typeIndexToCode(int index) {
        String tempCode = "S";
        switch (index) {
            case 1:
                tempCode = "F";
                break;
            case 2:
                tempCode = "G";
                break;
            case 3:
                tempCode = "E";
                break;
            case 4:
                tempCode = "SOFO";
                break;
            case 5:
                tempCode = "OTHER";
                break;
            case 6:
                tempCode = "I";
                break;
            case 7:
                tempCode = "T";
                break;
            default:
                break;
        }

        return tempCode;
    }

    public String getId() {
        return ID;
    }

    public boolean isMain() {
        return isMain;
    }

    public String getStockDayTradeFlag() {
        return STKDayTradeFlag;
    }

    public String getBidName() {
        return BIDNAME;
    }

    public String getCmaType() {
        return CMAtype;
    }

    /**
     * @return String 帳號
     */
    public String getMaskedAccount() {
        // Masks only when AC is non-empty and secureAccountNumber is set. With hide-middle on,
        // maskAccountNumber keeps two characters at each end. Otherwise an account of five or more
        // characters has its last four replaced, so "1234567" becomes "123****", and a shorter one
        // is returned unmasked. Unlike maskAccountNumber, this branch does not trim.
        if (!TextUtils.isEmpty(AC) && ACCInfo.getInstance().secureAccountNumber) {
            if (ACCInfo.getInstance().getHideMiddleAC()) {
                return maskAccountNumber();
            } else {
                if (AC.length() < 5) {
                    return AC;
                } else {
                    String strFront = AC;
                    strFront = strFront.substring(0, strFront.length() - 4);

                    return strFront + "****";
                }
            }
        }
        return AC;
    }

    public String getStockDtMsg() {
        return StockDT_Msg;
    }

    /**
     * Masks branch and account joined together through ACCInfo.maskInfo. For "PLS" it adds a CRLF
     * and the masked, trimmed FTemp. operationName must not be null.
     */
    public String getMaskedInfo(String operationName) {
        StringBuilder str = new StringBuilder();
        str.append(ACCInfo.getInstance().maskInfo(getBid() + getAc()));
        if (operationName.equals("PLS")) {
            str.append("\r\n");
            str.append(ACCInfo.getInstance().maskInfo(getFTemp().trim()));
        }
        return str.toString();
    }

    public String getTouchStr() {
        return TOUCHSTR;
    }

    public String getType() {
        return TYPE;
    }

    public String getCaPersonalId() {
        return caPersonalId;
    }

    /**
     * Returns maskName's result when the config hides the middle of the name, otherwise the raw
     * USERNAME.
     */
    public String getMaskedName() {
        if (ACCInfo.getInstance().isHideMiddleName()) {
            return maskName();
        } else {
            return USERNAME;
        }
    }

    /**
     * 讀取暱稱
     */
    public String loadNickName() {
        // Only with custom display names enabled, reads the key "TYPE-BID-AC_nickName" from
        // EncryptedPreferences, with the current displayAccName as the fallback. For example, TYPE
        // "S", BID "5850" and AC "1234567" give "S-5850-1234567_nickName". initDefault runs before
        // the read. The result is stored through setDisplayAccName.
        if (ACCInfo.getInstance().isEnableCustomDisplayAccName()) {
            EncryptedPreferences accountPref = new EncryptedPreferences(ACCInfo.getInstance().getActivity());
            accountPref.initDefault();
            String key = getType() + "-" + getAccountKey() + "_" + "nickName";
            String oldName = displayAccName;
            String newName = accountPref.getString(key, oldName);
            setDisplayAccName(newName);
        }
        return displayAccName;
    }

    public String getAccountKey() {
        return getBid() + "-" + getAc();
    }

    /**
     * Loads the nickname first when custom names are enabled. A non-empty displayAccName wins when
     * use7003Name or use7005Name is on. Otherwise, with show-account-name on, buildDisplayName is
     * used whatever the branch setting. With branch names shown it returns
     * "bidName-maskedAccount", or getAccountLabel when the branch name is empty. Without branch
     * names it returns getAccountLabel.
     */
    public String getShowName(String preName) {
        ACCInfo accInfo = ACCInfo.getInstance();
        if (accInfo.isEnableCustomDisplayAccName()) {
            loadNickName();
        }

        if (!TextUtils.isEmpty(displayAccName) && (accInfo.use7003Name || accInfo.use7005Name)) {
            return displayAccName;
        } else if (accInfo.isShowBranchName()) {
            if (accInfo.isShowAccName()) {
                return buildDisplayName(preName);
            } else {
                if (TextUtils.isEmpty(getBidName())) {
                    return getAccountLabel();
                } else {
                    return getBidName() + "-" + getMaskedAccount();
                }
            }
        } else {
            if (accInfo.isShowAccName()) {
                return buildDisplayName(preName);
            } else {
                return getAccountLabel();
            }
        }
    }

    public boolean isAvailableLoan() {
        return availableLoan;
    }

    /**
     * Matches on TYPE, BID and AC, all of which must be non-null on this object. A null argument
     * gives false.
     */
    public boolean isSameAccount(UserDetailInfo userDetailInfo) {
        if (userDetailInfo == null) {
            return false;
        }
        return TYPE.equals(userDetailInfo.getType()) && BID.equals(userDetailInfo.getBid()) &&
                AC.equals(userDetailInfo.getAc());
    }

    public boolean isHidden() {
        return hidden.equals("Y");
    }

    public boolean isLocked() {
        return ISLOCKED;
    }

    public boolean isNeedCA() {
        return NeedCA;
    }

    public boolean isNeedChpwd() {
        return NeedCHPWD;
    }

    public void setAc(String ac) {
        AC = ac;
    }

    public void setAvailableLoan(boolean availableLoan) {
        this.availableLoan = availableLoan;
    }

    public void setBid(String bid) {
        BID = bid;
    }

    public void setBidName(String bidname) {
        BIDNAME = bidname;
    }

    public void setBidAcc(String bidAcc) {
        this.bidAcc = bidAcc;
    }

    /**
     * The account as "name bid-ac", or "bid-ac" when name is empty.
     */
    public String buildSummary(String name) {
        // Uses the raw, unmasked AC, unlike getAccountLabel.
        String account = getBid() + "-" + getAc();
        return name == null || name.length() == 0 ? account : name + " " + account;
    }

    /**
     * This account's type index (see getTypeCode(String)) as a number.
     */
    public int getTypeCode() {
        // Parses the index string, so "SOFO" gives "4" and then 4, and an unknown code gives 5.
        return Integer.parseInt(getTypeCode(TYPE));
    }

    /**
     * Uses the same table as getTypeIndex but returns the index as a decimal string. Every index
     * is a single digit, so compareTo's string order matches numeric order.
     */
    public String getTypeCode(String name) {
        String tempCode = String.valueOf(5);
        if (name.equals("S")) {
            tempCode = String.valueOf(0);
        } else if (name.equals("F")) {
            tempCode = String.valueOf(1);
        } else if (name.equals("G")) {
            tempCode = String.valueOf(2);
        } else if (name.equals("E")) {
            tempCode = String.valueOf(3);
        } else if (name.equals("I")) {
            tempCode = String.valueOf(6);
        } else if (name.equals("T")) {
            tempCode = String.valueOf(7);
        } else if (name.equals("SOFO")) {
            tempCode = String.valueOf(4);
        } else {
	        tempCode = String.valueOf(5);
    }
        return tempCode;
    }

    public void setCmaType(String cmaType) {
        this.CMAtype = cmaType;
    }

    public void setCaPersonalId(String caPersonalId) {
        this.caPersonalId = caPersonalId;
    }

    /**
     * displayAccName is public, so a direct write to it skips this setter and leaves GO_MA_Name
     * behind.
     */
    public void setDisplayAccName(String displayAccName) {
        this.displayAccName = displayAccName;
        this.GO_MA_Name     = displayAccName;
    }

    public void setENumber(String eNumber) {
        ENumber = eNumber;
    }

    public int describeContents() {
        return 0;
    }

    public void setFTemp(String fTemp) {
        FTemp = fTemp;
    }

    /**
     * Gives "BID-" plus the masked account when secureAccountNumber is set, otherwise the plain
     * "BID-AC".
     */
    public String getAccountLabel() {
        String key = getAccountKey();
        if (ACCInfo.getInstance().secureAccountNumber) {
            return getBid() + "-" + getMaskedAccount();
        } else {
            return key;
        }
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public void setId(String id) {
        ID = id;
    }

    public String getENumber() {
        return ENumber;
    }

    public void setLocked(boolean locked) {
        ISLOCKED = locked;
    }

    /**
     * Parses "k1=v1,k2" into the order map. An entry without "=" maps to "". Text after a second
     * "=" is dropped because split has no limit, so "a=b=c" stores a to b. Entries are added to
     * what is already there, and a duplicate key takes the later value. Null or empty input
     * returns early and leaves hasDefineOrderConnection unchanged.
     */
    public void parseConnectionOrderTypes(String connectionOrderTypes) {
        if (TextUtils.isEmpty(connectionOrderTypes)) {
        return;
    }

        String connections[] = connectionOrderTypes.split(",");
        for (String type : connections) {
            String pos[] = type.split("=");
            if (pos.length > 1) {
                connectionOrderTypeMap.put(pos[0], pos[1]);
            } else {
                connectionOrderTypeMap.put(pos[0], "");
            }
    }

        hasDefineOrderConnection = !connectionOrderTypeMap.isEmpty();
    }

    public void setMain(boolean isMain) {
        this.isMain = isMain;
    }

    public String getFTemp() {
        return FTemp;
    }

    public void setUsingCurrentUserCA(boolean isUsingCurrentUserCA) {
        this.isUsingCurrentUserCA = isUsingCurrentUserCA;
    }

    public void setNeedCA(boolean needCA) {
        NeedCA = needCA;
    }

    /**
     * Works like parseConnectionOrderTypes but fills connectionTypeMap and hasDefineConnection.
     */
    public void parseConnectionTypes(String connectionTypes) {
        if (TextUtils.isEmpty(connectionTypes)) {
            return;
        }

        String connections[] = connectionTypes.split(",");
        for (String type : connections) {
            String pos[] = type.split("=");
            if (pos.length > 1) {
                connectionTypeMap.put(pos[0], pos[1]);
            } else {
                connectionTypeMap.put(pos[0], "");
            }
        }

        hasDefineConnection = !connectionTypeMap.isEmpty();
    }

    public void setNeedChpwd(boolean needChpwd) {
        NeedCHPWD = needChpwd;
    }

    public int getAccountTypeIndex() {
        return UserDetailInfo.getTypeIndex(TYPE);
    }

    public void setSign(String sign) {
        SIGN = sign;
    }

    public String describe() {
        return this.toString();
    }

    public String getHidden() {
        return hidden;
    }

    public void setStockDayTradeFlag(String flag) {
        STKDayTradeFlag = flag;
    }

    /**
     * Orders accounts by type index. Two accounts of the same type compare as 0 whatever their
     * branch or account. o must not be null.
     */
    public int compareTo(UserDetailInfo o) {
        return getTypeCode(TYPE).compareTo(getTypeCode(o.TYPE));
    }

    public void setSellStockForRepayment(boolean value) {
        sellStockForRepayment = value;
    }

    /**
     * Expects "color:message" and splits only at the first ':', so the message may itself contain
     * ':'. For example, "FF0000:Day trade" sets the color to "#FF0000", sets the message to "Day
     * trade" and turns on the day-trade message flag in ACCInfo. Null input, or input ending in
     * ':', leaves the earlier values.
     */
    public void parseStockDtMsg(String stockDtMsg) {
        if (stockDtMsg != null && !stockDtMsg.endsWith(":")) {
            String temps[] = stockDtMsg.split(":", 2);
            String colorCode = "#".concat(temps[0]);

            setStockDtMsgColor(colorCode);
            StockDT_Msg = temps[1];
            ACCInfo.getInstance().setShowDayTradeMsg(true);
        }
    }

    public String getAc() {
        return AC;
    }

    public void setStockDtMsgColor(String strColorCode) {
        StockDT_Msg_Color = strColorCode;
    }

    public void setTouchStr(String touchstr) {
        TOUCHSTR = touchstr;
    }

    public void setType(String type) {
        TYPE = type;
    }

    /**
     * Trims the name. Two characters become the first one plus a mask, one character is returned
     * unchanged, and a longer name keeps its first and last characters with one mask per middle
     * character, so "ABCD" with mask "*" gives "A**D". The mask comes from config
     * "hiddenMiddleNameStr". An empty name throws inside the try, the exception is printed, and ""
     * is returned.
     */
    public String maskName() {
        String str = USERNAME.trim();
        String str2 = ACCInfo.getInstance().getConfigValue("hiddenMiddleNameStr", "\uFF2F");
        try {
            if (str.length() == 2) {
                str = str.substring(0, 1) + str2;
            } else if (str.length() == 1) {
                return str;
            } else {
                String newName = str.substring(0, 1);
                for (int i = 0; i < str.length() - 2; i++) {
                    newName = newName + str2;
                }
                str = newName + str.substring(str.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public void setUsername(String username) {
        USERNAME = username;
    }

    /**
     * Returns "BID-AC" only when both are non-empty, otherwise "". describe returns the same
     * string.
     */
    public String toString() {
        if (!TextUtils.isEmpty(BID) && !TextUtils.isEmpty(AC))
            return BID + "-" + AC;
        else
            return "";
    }

    /**
     * The write order must match CREATOR's read order exactly. GO_MA_Name is not written, and the
     * reader rebuilds it from displayAccName. isShowAccount and the fields of the accessor section
     * are not parcelled, so they come back at their defaults.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TYPE);
        dest.writeString(BID);
        dest.writeString(AC);
        dest.writeInt(NeedCA ? 1 : 0);
        dest.writeInt(availableLoan ? 1 : 0);

        dest.writeString(ENumber);
        dest.writeString(FTemp);
        dest.writeString(hidden);
        dest.writeString(ID);
        dest.writeString(SIGN);
        dest.writeString(BIDNAME);
        dest.writeString(USERNAME);
        dest.writeString(TOUCHSTR);
        dest.writeString(StockDT_Msg);
        dest.writeString(StockDT_Msg_Color);
        dest.writeString(STKDayTradeFlag);
        dest.writeString(birthday);
        dest.writeString(displayAccName);

        ParcelHelper.writeStringMap(dest, flags, connectionTypeMap);
        ParcelHelper.writeStringMap(dest, flags, connectionOrderTypeMap);

        dest.writeValue(hasDefineConnection);
        dest.writeValue(hasDefineOrderConnection);
        dest.writeString(CSKEY);
        dest.writeString(isCAApply);
        dest.writeValue(sellStockForRepayment);
        dest.writeString(bidAcc);
        dest.writeString(caPersonalId);
        dest.writeValue(isUsingCurrentUserCA);
        dest.writeValue(isSmartOrderAuthorized);
        dest.writeInt(NeedCHPWD ? 1 : 0);
        dest.writeInt(ISLOCKED ? 1 : 0);
        dest.writeInt(isMain ? 1 : 0);
        dest.writeString(CMAtype);
    }

    public String getBid() {
        return BID;
    }

    // Accessors under the names the callers use.
    private String accountName = "";
    /**
     * These fields are in neither writeObject's map nor the parcel. They travel only through the
     * default field data of Java serialization.
     */
    private String accountText = "";
    private String expireDateRaw = "";
    private String idNumber = "";
    private String subAccount = "";
    private int tradeType;
    private boolean authorized;
    private String branchName = "";
    private String displayName = "";
    private String extraInfo = "";
    private String name = "";
    private String remark = "";
    private String userCode = "";
    private String warningFlag = "";
    // Values of the account the trade servers' replies would carry; no parser in the tree fills
    // them.
    private String hid = "";
    private String marketId = "";
    private String bankCode = "";
    private String bankAccount = "";
    private String bankAccCode = "";
    private String batchNo = "";

    /**
     * getAccountId and getAccountNo both return the raw AC, with no masking.
     */
    public String getAccountId() {
        return AC;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNo() {
        return AC;
    }

    public String getAccountText() {
        return accountText;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * getBranch, getBranchCode, getBranchId, getBranchNo, getBrokerId and getCompanyId all return
     * BID.
     */
    public String getBranch() {
        return BID;
    }

    public String getBranchCode() {
        return BID;
    }

    public String getBranchId() {
        return BID;
    }

    public String getBranchNo() {
        return BID;
    }

    public String getBrokerId() {
        return BID;
    }

    /** The personal id the account's certificate is bound to (KeyCaPersonalId). */
    public String getCaId() {
        return caPersonalId;
    }

    /** The id the account's certificate is bound to, as getCaId(). */
    public String getCertAccountId() {
        return caPersonalId;
    }

    public String getCompanyId() {
        return BID;
    }

    /** The detail's id is kept plain (the parsers store it as read). */
    public String getDecodedId() {
        return ID;
    }

    /** "Y" for an account the user hid (kdh), as isHidden(). */
    public String getDisabledFlag() {
        return hidden;
    }

    public String getExpireDateRaw() {
        return expireDateRaw;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getLabel() {
        return getAccountLabel();
    }

    public String getSubAccount() {
        return subAccount;
    }

    public int getTradeType() {
        return tradeType;
    }

    public String getUserId() {
        return ID;
    }

    /**
     * isCaEnabled, isCaRequired and isCaUser all return NeedCA.
     */
    public boolean isCaEnabled() {
        return NeedCA;
    }

    public boolean isCaRequired() {
        return NeedCA;
    }

    public boolean isCaUser() {
        return NeedCA;
    }

    public void setAccountName(String value) {
        this.accountName = value;
    }

    public void setAuthorized(boolean value) {
        this.authorized = value;
    }

    public void setBranchName(String value) {
        this.branchName = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setExtraInfo(String value) {
        this.extraInfo = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setRemark(String value) {
        this.remark = value;
    }

    public void setUserCode(String value) {
        this.userCode = value;
    }

    public void setWarningFlag(String value) {
        this.warningFlag = value;
    }

    public String getHid() {
        return hid;
    }

    public String getMarketId() {
        return marketId;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public String getBankAccCode() {
        return bankAccCode;
    }

    public String getBatchNo() {
        return batchNo;
    }
    // End of accessors.
}
