/*
 * Holds one signed-in user's identity, passwords and trading accounts. Accounts sit in a map of
 * groups keyed by type code, and one account can be chosen for each type. addDetail sorts incoming
 * UserDetailInfo objects into groups by their type letter. The has/get methods read those groups,
 * and the select methods cache the chosen account in currentUDI at the same index, with its list
 * position kept in a select*Index field. restoreSelections, refreshAll and updateDetail rebuild
 * those choices after the groups change. The object survives Java serialization as one keyed
 * HashMap written after the default field data, and Android parceling as a fixed field sequence
 * that writeToParcel and the Parcel constructor must keep in the same order.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.prefs2.FileStorage;
import app.util.ParcelHelper;
import app.util.PasswordEncryptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable, Parcelable {
    /**
     * Keeping this constant unchanged lets streams written with it keep deserializing; any other
     * value makes ObjectInputStream reject them with InvalidClassException.
     */
    private static final long serialVersionUID = -6828575793103262180l;
    /**
     * The no-arg constructor sets this to 2, and the Parcel constructor runs that constructor
     * first, so both paths end at 2. It is not in the serialization map, so a deserialized object
     * keeps whatever defaultReadObject restored.
     */
    public int classVersion = -1;
    public String loginType = "SEC";

    /**
     * Login password, written by setMp and setPassword. toJson sends it through PasswordEncryptor,
     * and both the serialization map (key kp) and the parcel carry it.
     */
    private String MP = "";
    /**
     * Chosen list positions for stock, futures, gold, option, other and fund (selectICIndex serves
     * type 6). Type 7 uses selectTrustAccountIndex, declared further down. When currentUDI has no
     * entry, getStockDetail and its siblings feed these values back into the select methods.
     */
    private int selectSCIndex;
    private int selectFCIndex;
    private int selectGCIndex;
    private int selectECIndex;
    private int selectOtherIndex;
    private int selectICIndex;
    private String MA_Count = "";
    private boolean isFirst;
    private boolean isAccountLogin;
    private String CertStatus = "";
    private String MSG = "";
    private String IP = "";
    private String Date = "";

    // 中文名
    private String NameTest = "";
    private String Sex = "";

    /**
     * Kept hex-encoded: setPersonalId encodes with FileStorage.stringToHex, and
     * getMaskedPersonalId and getPid decode with hexToString.
     */
    private String PersonalID = "";

    /**
     * Compared by isSameAs through getKey, which turns null into an empty string. It is parceled
     * but absent from the serialization map, so serialization carries it only in the default field
     * data.
     */
    private String KEY = "";

    private String CACODE = "";

    private String BIRTHDAY = "";
    /**
     * Default certificate type. getCaType returns it only when ACCInfo supplies no non-empty type
     * of its own.
     */
    private String CATYPE = "FSCA";

    private String T_MP = "";

    private String CA_MP = "";

    private String CUR_MP = "";

    /**
     * Backing field for isLogin, isActive and isLoggedIn. It is serialized under key kil and
     * parceled as a boxed Boolean.
     */
    private boolean isLoin;
    private String FAILEID = "";
    private String FAILEMSG = "";

    public boolean isFirstPeriodicFund = false;

    /**
     * Account and branch of the login, kept as bytes from FileStorage.stringToBytes and read back
     * through bytesToString. The constructor starts both arrays empty rather than null.
     */
    private byte[] loginAC;
    private byte[] loginBID;

    public String HKT = "";
    public String SST = "";
    public String UST = "";

    private String TOKEN = "";

    private boolean isSKISCanGetCA = false;

    /**
     * Only setCaStatus writes this and only isCaMissing reads it. It is in neither the
     * serialization map nor the parcel, so parceling resets it to false, while serialization still
     * carries it in the default field data.
     */
    private boolean CASTATUS = false;

    /**
     * Chosen account per type index 0 to 7, so its length must stay 8. A null slot means nothing
     * is chosen yet, and the per-type getters then choose lazily. Slot 4 is filled only through
     * setDetailAt or updateDetail with type 4.
     */
    public UserDetailInfo[] currentUDI;

    /**
     * Last index passed to setDetailAt; getCurrentDetail reads it, and the default 0 means stock.
     * It is parceled but not put in the serialization map.
     */
    public int currentType;

    public boolean InvestmentAdviserPermission = false;

    public String disableConditionOrderMsg;

    public boolean isSocialLogin;

    private String ID = "";

    private String MP_TYPE = "";

    private String Phone = "";

    /**
     * Account groups by type code: 0 stock, 1 futures, 2 gold, 3 option, 5 other, 6 fund, 7 trust.
     * initGroups creates these seven keys with empty lists. Code 4 is never stored as a key;
     * getAccountsOf, getAccounts and getAccountList build it on demand by merging groups 0 and 1.
     */
    private Map<Integer, List<UserDetailInfo>> mUserInfoGroup;

    /**
     * Display strings per type index, filled by updateShowName. getShowNames recreates the array
     * with eight slots whenever it is null.
     */
    private String[] currentUDIShowName;

    /**
     * Every group starts empty, all eight currentUDI slots start null and classVersion becomes 2.
     * The Parcel constructor calls this first, so any field it does not read keeps these values.
     */
    public UserInfo() {
        initGroups();

        currentType = 0;
        currentUDI = new UserDetailInfo[8];
        currentUDIShowName = new String[8];

        loginAC = new byte[0];
        loginBID = new byte[0];
        InvestmentAdviserPermission = false;

        isSKISCanGetCA = false;

        disableConditionOrderMsg = "";

        classVersion = 2;
        isSocialLogin = false;
        TOKEN = "";
    }

    public String getMp() {
        return MP;
    }

    public void setMp(final String MP) {
        this.MP = MP;
    }

    public String getTMp() {
        return T_MP;
    }

    public void setTMp(final String T_MP) {
        this.T_MP = T_MP;
    }

    /**
     * Ca 憑證密碼
     *
     * @return
     */
    public String getCaMp() {
        return CA_MP;
    }

    /**
     * Ca 憑證密碼
     */
    public void setCaMp(final String CA_MP) {
        this.CA_MP = CA_MP;
    }

    /**
     * Current 下單密碼
     *
     * @return
     */
    public String getCurMp() {
        return CUR_MP;
    }

    /**
     * Current 下單密碼
     */
    public void setCurMp(final String CUR_MP) {
        this.CUR_MP = CUR_MP;
    }

    public boolean isLogin() {
        return isLoin;
    }

    public void setLogin(final boolean isLoin) {
        this.isLoin = isLoin;
    }

    /**
     * 登入失敗代碼
     *
     * @return
     */
    public String getFailId() {
        return this.FAILEID;
    }

    /**
     * 登入失敗代碼
     *
     * @param FAILEID
     */
    public void setFailId(final String FAILEID) {
        this.FAILEID = FAILEID;
    }

    /**
     * 登入失敗訊息
     *
     * @return
     */
    public String getFailMsg() {
        return this.FAILEMSG;
    }

    /**
     * 登入失敗訊息
     *
     * @param FAILEMSG
     */
    public void setFailMsg(final String FAILEMSG) {
        this.FAILEMSG = FAILEMSG;
    }

    /**
     * 下單密碼類型
     *
     * @return
     */
    public String getMpType() {
        return MP_TYPE;
    }

    /**
     * 下單密碼類型
     *
     * @param MP_TYPE
     */
    public void setMpType(final String MP_TYPE) {
        this.MP_TYPE = MP_TYPE;
    }

    public String getCaCode() {
        return this.CACODE;
    }

    public void setCaCode(final String CACODE) {
        this.CACODE = CACODE;
    }

    public void setCaStatus(final boolean CASTATUS) {
        this.CASTATUS = CASTATUS;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(final String Date) {
        this.Date = Date;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(final boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isAccountLogin() {
        return isAccountLogin;
    }

    public void setAccountLogin(final boolean isAccountLogin) {
        this.isAccountLogin = isAccountLogin;
    }

    public String getCertStatus() {
        return CertStatus;
    }

    public void setCertStatus(final String CertStatus) {
        this.CertStatus = CertStatus;
    }

    public String getMaCount() {
        return MA_Count;
    }

    public void setMaCount(final String MA_Count) {
        this.MA_Count = MA_Count;
    }

    /**
     * 設定身分證字號(16進位ASCII Code)
     */
    public void setId(final String ID) {
        // Stores the hex form of the input. getDecodedId, and every alias getter that calls it,
        // reverses the encoding, while getId returns the raw hex.
        this.ID = FileStorage.stringToHex(ID);
    }

    public String getId() {
        return ID;
    }

    /**
     * Returns PersonalID decoded from hex; no characters are hidden here.
     */
    public String getMaskedPersonalId() {
        return FileStorage.hexToString(PersonalID);
    }

    public List<UserDetailInfo> getOtherAccounts() {
        // Group 5 collects every account whose type letter addDetail does not map to another
        // group.
        return mUserInfoGroup.get(5);
    }

    /**
     * 取得所有帳號選單說明列表
     *
     * @param HIDDEN_NAME_STR
     * @return
     */
    public String buildSummary(final String HIDDEN_NAME_STR) {
        // Walks the groups in the map's iteration order. Each account adds its getMaskedInfo text
        // followed by CRLF, so an empty map gives an empty string. A null group, which readObject
        // can produce from the separate-list layout, is skipped.
        final StringBuilder summary = new StringBuilder();

        for (final Map.Entry<Integer, List<UserDetailInfo>> entry : mUserInfoGroup.entrySet()) {
            final List<UserDetailInfo> group = entry.getValue();
            if (group == null) {
                continue;
            }
            for (final UserDetailInfo detail : group) {
                summary.append(detail.getMaskedInfo(HIDDEN_NAME_STR));
                summary.append("\r\n");
            }
        }

        return summary.toString();
    }

    public void setDetailAt(final int index, final UserDetailInfo detail) {
        // This also makes index the current type, so getCurrentDetail returns this detail
        // afterward. index must be 0 to 7, or the array store throws
        // ArrayIndexOutOfBoundsException.
        currentType = index;
        currentUDI[index] = detail;
    }

    /**
     * 依帳號類別代碼將帳號加入對應群組
     */
    public void addDetail(final UserDetailInfo detail) {
        final int type;
        if (detail.getType().toUpperCase().equals("S")) {
            type = 0;
        } else if (detail.getType().toUpperCase().equals("F")) {
            type = 1;
        } else if (detail.getType().toUpperCase().equals("G")) {
            type = 2;
        } else if (detail.getType().toUpperCase().equals("E")) {
            type = 3;
        } else if (detail.getType().toUpperCase().equals("I")) {
            type = 6;
        } else if (detail.getType().toUpperCase().equals("T")) {
            type = 7;
        } else {
            type = 5;
        }
        // Creates the list when the key is absent or mapped to null, as happens for key 7 or a
        // missing list after readObject's separate-list rebuild.
        if (mUserInfoGroup.get(type) == null) {
            final List<UserDetailInfo> group = new ArrayList<UserDetailInfo>();
            mUserInfoGroup.put(type, group);
        }
        mUserInfoGroup.get(type).add(detail);
    }

    /**
     * Returns null, not an empty array, when the group is missing or empty; toJson relies on that
     * to leave the key out. Accounts whose decoded id is empty are skipped, so a non-empty group
     * can still yield an empty array, which toJson does add.
     */
    public JSONArray getAccountIds(final int type) {
        final List<UserDetailInfo> detailList = getAccountsOf(type);

        JSONArray array = null;
        if ((detailList != null) && (detailList.size() > 0)) {
            final int size = detailList.size();
            array = new JSONArray();
            for (int i = 0; i < size; i++) {
                final UserDetailInfo detail = detailList.get(i);
                if ((detail != null) && !TextUtils.isEmpty(detail.getDecodedId())) {
                    array.put(detail.getDecodedId());
                }
            }
        }
        return array;
    }

    /**
     * Returns the first non-empty label in group order, or an empty string when no account in the
     * group has one.
     */
    public String getGroupLabel(final int type) {
        for (final UserDetailInfo detail : getAccountsOf(type)) {
            if (!TextUtils.isEmpty(detail.getLabel())) {
                return detail.getLabel();
            }
        }
        return "";
    }

    /**
     * Builds an object with id, pwd and accounts. getDecodedId never returns null, so id is always
     * present. accounts stays an empty object when isEmpty() is true; otherwise each group with
     * ids goes in under STK, FUT, OSB, FUND or OSFUT. Group 7 is queried but not added. A
     * JSONException is printed, and the object is returned with whatever was put before it.
     */
    public JSONObject toJson() {
        final JSONObject obj = new JSONObject();
        try {
            final JSONObject accounts = new JSONObject();

            obj.putOpt("id", getDecodedId());
            obj.putOpt("pwd", new PasswordEncryptor().encrypt(MP));
            if (!isEmpty()) {
                final JSONArray stockAccounts = getAccountIds(0);
                final JSONArray futuresAccounts = getAccountIds(1);
                final JSONArray goldAccounts = getAccountIds(2);
                final JSONArray ECAccounts = getAccountIds(3);
                final JSONArray FundAccounts = getAccountIds(6);
                getAccountIds(7);

                if (stockAccounts != null) {
                    accounts.put("STK", stockAccounts);
                }
                if (futuresAccounts != null) {
                    accounts.put("FUT", futuresAccounts);
                }
                if (goldAccounts != null) {
                    accounts.put("OSB", goldAccounts);
                }
                if (FundAccounts != null) {
                    accounts.put("FUND", FundAccounts);
                }
                if (ECAccounts != null) {
                    accounts.put("OSFUT", ECAccounts);
                }
            }
            obj.put("accounts", accounts);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 判斷是否沒有任何帳號
     *
     * @return
     */
    public boolean isEmpty() {
        // Counts every group with hidden accounts included, because getAllAccounts does not filter
        // them.
        final List<UserDetailInfo> group = getAllAccounts();
        return (group == null) || group.isEmpty();
    }

    /**
     * 判斷指定類別(-1 為全部類別)中是否有該帳號
     *
     * @param id
     * @param type
     * @return
     */
    public boolean containsAccount(final String id, final int type) {

        // A null or empty id is never found.
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        List<UserDetailInfo> group = null;

        if (type == -1) { // 檢查所有類別的帳號清單
            group = getAllAccounts();
        } else {
            // Any other type is searched only when hasGroup reports it non-empty. hasGroup is
            // false for 4 and 5, so those types always answer false. Account numbers are matched
            // case-insensitively on getAc.
            if (hasGroup(type)) {
                group = getAccountsOf(type);
            }
        }

        return containsAccount(group, id);
    }

    private boolean containsAccount(final List<UserDetailInfo> group, final String id) {
        if ((group == null) || group.isEmpty()) {
            return false;
        }

        for (final UserDetailInfo userDetailInfo : group) {
            if (userDetailInfo.getAc().equalsIgnoreCase(id)) {
                return true;
            }
        }

        return false;
    }

    public String getDisplayName() {
        // ACCInfo's isMaskName switch decides between the masked form and the full NameTest.
        if (ACCInfo.getInstance().isMaskName()) {
            return getMaskedName();
        }
        return NameTest;
    }

    public String getDecodedId() {
        // A null ID, which readObject leaves when key ki is missing, is replaced by an empty
        // string. An empty ID returns an empty string, so neither this nor its alias getters ever
        // return null.
        if (ID == null) {
            ID = "";
        }
        return !TextUtils.isEmpty(ID) ? FileStorage.hexToString(ID) : "";
    }

    public void setPersonalId(final String PersonalID) {
        this.PersonalID = FileStorage.stringToHex(PersonalID);
    }

    public String getKey() {
        if (KEY == null) {
            return "";
        } else {
            return KEY;
        }
    }

    public void setKey(final String KEY) {
        this.KEY = KEY;
    }

    public void setSkisCanGetCa(final boolean isSKISCanGetCA) {
        this.isSKISCanGetCA = isSKISCanGetCA;
    }

    public boolean isSkisCanGetCa() {
        return this.isSKISCanGetCA;
    }

    public List<UserDetailInfo> getStockAccounts() {
        return mUserInfoGroup.get(0);
    }

    public boolean hasStockAccounts() {
        final List<UserDetailInfo> group = getStockAccounts();
        return (group != null) && !group.isEmpty();
    }

    public List<UserDetailInfo> getFuturesAccounts() {
        return mUserInfoGroup.get(1);
    }

    public boolean hasFuturesAccounts() {
        final List<UserDetailInfo> group = getFuturesAccounts();
        return (group != null) && !group.isEmpty();
    }

    public List<UserDetailInfo> getGoldAccounts() {
        return mUserInfoGroup.get(2);
    }

    public boolean hasGoldAccounts() {
        final List<UserDetailInfo> group = getGoldAccounts();
        return (group != null) && !group.isEmpty();
    }

    public List<UserDetailInfo> getOptionAccounts() {
        return mUserInfoGroup.get(3);
    }

    public boolean hasOptionAccounts() {
        final List<UserDetailInfo> group = getOptionAccounts();
        return (group != null) && !group.isEmpty();
    }

    public List<UserDetailInfo> getFundAccounts() {
        return mUserInfoGroup.get(6);
    }

    public boolean hasFundAccounts() {
        final List<UserDetailInfo> group = getFundAccounts();
        return (group != null) && !group.isEmpty();
    }

    /**
     * A null or empty mType only asks whether group 5 holds any account. Otherwise each account's
     * raw type is compared case-sensitively, unlike addDetail's upper-case test: a detail typed
     * "x" matches "x" but not "X". With a non-empty mType, group 5 must exist.
     */
    public boolean hasOtherAccount(final String mType) {
        final List<UserDetailInfo> group = getOtherAccounts();
        boolean isExisted = false;
        if (TextUtils.isEmpty(mType)) {
            isExisted = (group != null) && !group.isEmpty();
        } else {
            for (final UserDetailInfo detail : group) {
                isExisted = detail.getType().equals(mType);
                if (isExisted) {
                    break;
                }
            }
        }
        return isExisted;
    }

    public String getCaType() {
        // A non-empty ACCInfo type always wins over the per-user CATYPE.
        if (!TextUtils.isEmpty(ACCInfo.getInstance().getCaType())) {
            return ACCInfo.getInstance().getCaType();
        }
        return CATYPE;
    }

    public void setCaType(final String caType) {
        this.CATYPE = caType;
    }

    /**
     * Types 4, 5 and any other value fall through to false, which containsAccount depends on.
     */
    public boolean hasGroup(final int index) {
        boolean result = false;
        switch (index) {
            case 0:
                result = hasStockAccounts();
                break;
            case 1:
                result = hasFuturesAccounts();
                break;
            case 2:
                result = hasGoldAccounts();
                break;
            case 3:
                result = hasOptionAccounts();
                break;
            case 6:
                result = hasFundAccounts();
                break;
            case 7:
                result = hasTrustAccounts();
                break;
        }
        return result;
    }

    /**
     * 保留姓名首尾字，中間字以遮罩字元取代
     */
    public String getMaskedName() {
        // An empty or null name is returned as it is.
        if (TextUtils.isEmpty(NameTest)) {
            return NameTest;
        }
        // Trims first, then keeps the first and last characters and replaces each middle one with
        // the ACCInfo message hiddenMiddleNameStr, which has a built-in default. With mask M,
        // "ABCD" becomes "AMMD", "AB" becomes "AM" and "A" stays "A". A name of only spaces trims
        // to empty; substring then throws inside the try, and the exception is caught, so an empty
        // string is returned.
        String maskedName = NameTest.trim();

        final String MIDDLE_NAME_STR = ACCInfo.getInstance().getMessage("hiddenMiddleNameStr", "\uff2f");
        try {
            if (maskedName.length() == 2) {
                maskedName = maskedName.substring(0, 1) + MIDDLE_NAME_STR;
            } else if (maskedName.length() == 1) {
                return maskedName;
            } else {
                String name = maskedName.substring(0, 1);
                for (int i = 0; i < (maskedName.length() - 2); i++) {
                    name += MIDDLE_NAME_STR;
                }
                maskedName = name + maskedName.substring(maskedName.length() - 1);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return maskedName;
    }

    public String getNameTest() {
        return NameTest;
    }

    public void setNameTest(final String NameTest) {
        this.NameTest = NameTest;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(final String Sex) {
        this.Sex = Sex;
    }

    /** The phone number kept with the saved user ("kphone"). */
    public String getPhone() {
        return Phone;
    }

    public String getIp() {
        return IP;
    }

    public void setIp(final String iP) {
        IP = iP;
    }

    /**
     * index must be 0 to 7, the length getShowNames guarantees.
     */
    public void setShowName(final int index, final String msg) {
        getShowNames()[index] = msg;
    }

    private String[] getShowNames() {
        if (currentUDIShowName == null) {
            currentUDIShowName = new String[8];
        }
        return currentUDIShowName;
    }

    public String getMsg() {
        return MSG;
    }

    public void setMsg(final String MSG) {
        this.MSG = MSG;
    }

    /**
     * The text is the branch and account joined by a dash. For example, bid 1000 and ac 2345678
     * give "1000-2345678", or the bidName in front when ACCInfo.isShowBidName is on.
     */
    public void updateShowName(final int index, final String bid, final String ac, final String bidName) {

        String displayTypeName = bid;
        if (ACCInfo.getInstance().isShowBidName()) {
            displayTypeName = bidName;
        }
        final String summary = displayTypeName + "-" + ac;
        setShowName(index, summary);
    }

    /**
     * Two users are equal here when they have the same decoded id, the same key and the same
     * accounts at the same positions, comparing only type, bid and ac. Both lists come from
     * getAllAccounts, which sorts them by UserDetailInfo's natural order, so the order of
     * insertion does not matter.
     */
    public boolean isSameAs(final UserInfo info) {

        if (info == null) {
            return false;
        }

        if (!info.getDecodedId().equals(getDecodedId())) {
            return false;
        }
        if (!getKey().equals(info.getKey())) {
            return false;
        }

        final List<UserDetailInfo> another = info.getAllAccounts();
        final List<UserDetailInfo> current = getAllAccounts();

        if (another.size() != current.size()) {
            return false;
        }

        for (int length = current.size(), i = 0; i < length; i++) {
            final UserDetailInfo ud1 = another.get(i);
            final UserDetailInfo ud2 = current.get(i);
            if (!ud1.getType().equals(ud2.getType()) || !ud1.getBid().equals(ud2.getBid())
                    || !ud1.getAc().equals(ud2.getAc())) {
                return false;
            }
        }

        return true;
    }

    /**
     * For a key in the map, this returns the stored list itself, with hidden accounts included and
     * possibly null. For 4, which is never a key, it builds a new list of visible stock accounts
     * followed by visible futures accounts. Any other absent key gives a new empty list.
     */
    public List<UserDetailInfo> getAccountsOf(final int type) {
        List<UserDetailInfo> accounts = new ArrayList<UserDetailInfo>();
        if (mUserInfoGroup.containsKey(type)) {
            accounts = mUserInfoGroup.get(type);
        } else {
            // 股票和期貨共用一組帳號
            if (type == 4) {
                if (mUserInfoGroup.containsKey(0) || mUserInfoGroup.containsKey(1)) {
                    final List<UserDetailInfo> stock = mUserInfoGroup.get(0);
                    final List<UserDetailInfo> future = mUserInfoGroup.get(1);
                    if (stock != null) {
                        for (final UserDetailInfo detail : stock) {
                            if (!detail.isHidden()) {
                                accounts.add(detail);
                            }
                        }
                    }
                    if (future != null) {
                        for (final UserDetailInfo detail : future) {
                            if (!detail.isHidden()) {
                                accounts.add(detail);
                            }
                        }
                    }
                }
            }
        }
        return accounts;
    }

    /**
     * Always returns a new list with hidden accounts removed; unlike getAccountsOf, it never hands
     * out the stored list or null. Example: stock [A, B hidden] and futures [C] give [A, C] for
     * type 4.
     */
    public List<UserDetailInfo> getAccounts(final int type) {
        // 股票和期貨共用一組帳號
        final List<UserDetailInfo> accounts = new ArrayList<UserDetailInfo>();
        if (type == 4) {
            if (mUserInfoGroup.containsKey(0) || mUserInfoGroup.containsKey(1)) {
                final List<UserDetailInfo> stock = mUserInfoGroup.get(0);
                final List<UserDetailInfo> future = mUserInfoGroup.get(1);
                if (stock != null) {
                    for (final UserDetailInfo detail : stock) {
                        if (!detail.isHidden()) {
                            accounts.add(detail);
                        }
                    }
                }

                if (future != null) {
                    for (final UserDetailInfo detail : future) {
                        if (!detail.isHidden()) {
                            accounts.add(detail);
                        }
                    }
                }
            }
        } else {
            if (mUserInfoGroup.containsKey(type)) {
                final List<UserDetailInfo> group = mUserInfoGroup.get(type);
                if (group == null) {
                    return accounts;
                } else {
                    for (final UserDetailInfo detail : group) {
                        if (!detail.isHidden()) {
                            accounts.add(detail);
                        }
                    }
                }
            }
        }
        return accounts;
    }

    /**
     * Types 0 to 7 go to the matching getter, and any other value, such as -1, returns every
     * account sorted. Group lists come back live, not copied, and a null becomes a new empty list.
     * Type 4 here includes hidden accounts, unlike getAccounts(4).
     */
    public List<UserDetailInfo> getAccountList(final int type) {
        List<UserDetailInfo> accounts = new ArrayList<UserDetailInfo>();
        switch (type) {
            case 0:
                accounts = getStockAccounts();
                break;
            case 1:
                accounts = getFuturesAccounts();
                break;
            case 2:
                accounts = getGoldAccounts();
                break;
            case 3:
                accounts = getOptionAccounts();
                break;
            case 4:
                accounts = getStockAndFuturesAccounts();
                break;
            case 5:
                accounts = getOtherAccounts();
                break;
            case 6:
                accounts = getFundAccounts();
                break;
            case 7:
                accounts = mUserInfoGroup.get(7);
                break;
            default:
                accounts = getAllAccounts();
                break;
        }

        return accounts == null ? new ArrayList<UserDetailInfo>() : accounts;
    }

    /**
     * An existing map is cleared and reused, so lists handed out earlier keep their contents but
     * drop out of the map. Key 4 is left out because the merged view is built on demand.
     */
    private void initGroups() {
        if (mUserInfoGroup == null) {
            mUserInfoGroup = new HashMap<Integer, List<UserDetailInfo>>();
        } else {
            mUserInfoGroup.clear();
        }
        mUserInfoGroup.put(0, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(1, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(2, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(3, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(5, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(6, new ArrayList<UserDetailInfo>());
        mUserInfoGroup.put(7, new ArrayList<UserDetailInfo>());
    }

    /**
     * Joins all non-empty groups, hidden accounts included, and sorts them by UserDetailInfo's
     * natural order, so the result does not depend on map iteration. It returns a new list every
     * call and never returns null; getSubAccount(int) indexes into this order.
     */
    public List<UserDetailInfo> getAllAccounts() {
        final List<UserDetailInfo> arr = new ArrayList<UserDetailInfo>();
        for (final Map.Entry<Integer, List<UserDetailInfo>> entry : mUserInfoGroup.entrySet()) {
            if (mUserInfoGroup.containsKey(entry.getKey()) && (mUserInfoGroup.get(entry.getKey()) != null)
                    && !mUserInfoGroup.get(entry.getKey()).isEmpty()) {
                arr.addAll(mUserInfoGroup.get(entry.getKey()));
            }
        }
        Collections.sort(arr);
        return arr;
    }

    /**
     * Returns the visible accounts of types 0 to 3 and 5 to 7 in type order. Type 4 is skipped
     * because it would repeat stock and futures. The result is unsorted, unlike getAllAccounts.
     */
    public List<UserDetailInfo> getValidAccounts() {
        final List<UserDetailInfo> arr = new ArrayList<UserDetailInfo>();
        for (int index = 0; index < 8; index++) {
            if (index != 4) {
                arr.addAll(getAccounts(index));
            }
        }
        return arr;
    }

    /**
     * Includes hidden accounts, unlike type 4 in getAccounts, and returns a new list with stock
     * accounts first.
     */
    public List<UserDetailInfo> getStockAndFuturesAccounts() {
        final List<UserDetailInfo> accounts = new ArrayList<UserDetailInfo>();
        final List<UserDetailInfo> stock = mUserInfoGroup.get(0);
        final List<UserDetailInfo> future = mUserInfoGroup.get(1);
        if ((stock != null) && !stock.isEmpty()) {
            accounts.addAll(stock);
        }
        if ((future != null) && !future.isEmpty()) {
            accounts.addAll(future);
        }
        return accounts;
    }

    @SuppressWarnings("unchecked")
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {

        // defaultReadObject first restores every non-static, non-transient field that
        // defaultWriteObject wrote. The map is then read at the same position writeObject put it,
        // and it overrides each field it names. A missing String key leaves that field null rather
        // than empty.
        in.defaultReadObject();
        @SuppressWarnings("rawtypes")
        final HashMap map = (HashMap) in.readObject();
        ID = (String) map.get("ki");
        MP = (String) map.get("kp");
        MP_TYPE = (String) map.get("kptype");
        Phone = (String) map.get("kphone");
        // These casts unbox Integer values, so a stream missing any of these five keys throws
        // NullPointerException. Only "ksii" is checked, and it is read only when it holds an Integer.
        selectSCIndex = (Integer) map.get("kssi");
        selectFCIndex = (Integer) map.get("ksfi");
        selectGCIndex = (Integer) map.get("ksgi");
        selectECIndex = (Integer) map.get("ksei");
        selectOtherIndex = (Integer) map.get("ksoi");
        if (map.get("ksii") instanceof Integer) {
            selectICIndex = (Integer) map.get("ksii");
        }
        MA_Count = (String) map.get("kac");
        // Booleans are guarded by containsKey or a null check, so a stream without those keys
        // keeps the value defaultReadObject restored.
        if (map.containsKey("kif")) {
            isFirst = (Boolean) map.get("kif");
        }
        if (map.get("kial") != null) {
            isAccountLogin = (Boolean) map.get("kial");
        }
        CertStatus = (String) map.get("kcs");
        MSG = (String) map.get("km");
        IP = (String) map.get("kip");
        Date = (String) map.get("kd");
        NameTest = (String) map.get("kn");
        Sex = (String) map.get("ks");
        PersonalID = (String) map.get("kpi");
        // The current layout stores the whole group map under userInfoGroup. Only when that key is
        // absent are the groups rebuilt from separate per-type lists, and the rebuilt map then has
        // no key 7.
        mUserInfoGroup = (Map<Integer, List<UserDetailInfo>>) map.get("userInfoGroup");
        if (mUserInfoGroup == null) {
            mUserInfoGroup = new HashMap<Integer, List<UserDetailInfo>>();
            mUserInfoGroup.put(0, (List<UserDetailInfo>) map.get("ksul"));
            mUserInfoGroup.put(1, (List<UserDetailInfo>) map.get("kful"));
            mUserInfoGroup.put(2, (List<UserDetailInfo>) map.get("kgul"));
            mUserInfoGroup.put(3, (List<UserDetailInfo>) map.get("keul"));
            mUserInfoGroup.put(5, (List<UserDetailInfo>) map.get("koul"));
            // Type 6 is read from "ksii", the same key that holds selectICIndex above. In a stream
            // with the separate-list layout, a value there that is not a list leaves type 6 null.
            mUserInfoGroup.put(6, map.get("ksii") instanceof List ? (List<UserDetailInfo>) map.get("ksii") : null);
        }
        T_MP = (String) map.get("ktpwe");
        CA_MP = (String) map.get("kcapwd");
        CUR_MP = (String) map.get("kcurpwd");
        if (map.containsKey("kil")) {
            isLoin = (Boolean) map.get("kil");
        }
        FAILEID = (String) map.get("kfid");
        FAILEMSG = (String) map.get("kfmsg");
        CACODE = (String) map.get("kcc");
        CATYPE = (String) map.get("kct");
        BIRTHDAY = (String) map.get("kbirth");
        // A missing array becomes eight null slots, so the per-type getters can still index 0 to
        // 7.
        currentUDI = (UserDetailInfo[]) map.get("keyCurrentUDI");
        if (currentUDI == null) {
            currentUDI = new UserDetailInfo[8];
        }

        if (map.get("isFirstPeriodicFund") != null) {
            isFirstPeriodicFund = (Boolean) map.get("isFirstPeriodicFund");
        }

        HKT = (String) map.get("HKT");
        SST = (String) map.get("SST");
        UST = (String) map.get("UST");

        loginAC = (byte[]) map.get("LOGINAC");
        loginBID = (byte[]) map.get("LOGINBID");
        if (map.get("InvestmentAdviserPermission") != null) {
            InvestmentAdviserPermission = (Boolean) map.get("InvestmentAdviserPermission");
        }
        if (map.get("isSKISCanGetCA") != null) {
            isSKISCanGetCA = (Boolean) map.get("isSKISCanGetCA");
        }
        disableConditionOrderMsg = (String) map.get("disableConditionOrderMsg");
        if (map.containsKey("isSocialLogin")) {
            isSocialLogin = (Boolean) map.get("isSocialLogin");
        }
        TOKEN = (String) map.get("ktoken");
    }

    /**
     * Only the groups are cleared. currentUDI and the select indices keep their values until
     * refreshAll, setDetailAt or a select method replaces them.
     */
    public void reset() {
        initGroups();
    }

    /**
     * Re-chooses the first visible account for each concrete type that has accounts; types 4 and 5
     * are not refreshed. A type whose accounts are all hidden keeps its earlier choice, because
     * findAvailableIndex returns -1 for it.
     */
    public void refreshAll() {
        refreshSelection(0);
        refreshSelection(1);
        refreshSelection(2);
        refreshSelection(3);
        refreshSelection(6);
        refreshSelection(7);
    }

    /**
     * Indexes into the visible list from getAccounts(0), while selectStock indexes into the stored
     * list, hidden accounts included. When any stock account is hidden, the same mIndex can name
     * different accounts. mIndex must be within the list, or get throws IndexOutOfBoundsException.
     */
    public void selectStockIndex(final int mIndex) {
        selectSCIndex = mIndex;

        final List<UserDetailInfo> group = getAccounts(0);
        currentUDI[0] = group.isEmpty() ? null : group.get(mIndex);
    }

    /**
     * Indexes the stored futures list, hidden accounts included, and expects group 1 to exist.
     * selectFutures is the variant that counts visible accounts only.
     */
    public void selectFuturesIndex(final int mIndex) {
        selectFCIndex = mIndex;

        final List<UserDetailInfo> group = getFuturesAccounts();
        currentUDI[1] = group.isEmpty() ? null : group.get(mIndex);

    }

    /**
     * Stored-list counterpart of selectGold; group 2 must exist.
     */
    public void selectGoldIndex(final int mIndex) {
        selectGCIndex = mIndex;

        final List<UserDetailInfo> group = getGoldAccounts();
        currentUDI[2] = group.isEmpty() ? null : group.get(mIndex);
    }

    /**
     * Stored-list counterpart of selectOptionIndex; group 3 must exist.
     */
    public void selectEcIndex(final int mIndex) {
        selectECIndex = mIndex;

        final List<UserDetailInfo> group = getOptionAccounts();
        currentUDI[3] = group.isEmpty() ? null : group.get(mIndex);
    }

    /**
     * Stored-list counterpart of selectFund; it writes selectICIndex just as selectFund does.
     */
    public void selectFundIndex(final int mIndex) {
        selectICIndex = mIndex;

        final List<UserDetailInfo> group = getFundAccounts();
        currentUDI[6] = group.isEmpty() ? null : group.get(mIndex);
    }

    /**
     * The only trust selector. It indexes the stored group with hidden accounts included, which
     * matches indexOfDetail's handling of type 7.
     */
    public void selectTrust(final int mIndex) {
        selectTrustAccountIndex = mIndex;

        final List<UserDetailInfo> group = mUserInfoGroup.get(7);
        // Group 7 can be missing after reading the older serialized layout.
        currentUDI[7] = ((group == null) || group.isEmpty()) ? null : group.get(mIndex);
    }

    /**
     * Chosen position for type 7, read by getSelectIndex. It is in neither the map nor the parcel,
     * so parceling resets it to 0, while serialization carries it in the default field data.
     */
    private int selectTrustAccountIndex = 0;

    /**
     * Stored-list counterpart of selectStockIndex; refreshSelection uses it because
     * findAvailableIndex counts hidden accounts.
     */
    public void selectStock(final int mIndex) {
        selectSCIndex = mIndex;

        final List<UserDetailInfo> group = getStockAccounts();
        currentUDI[0] = group.isEmpty() ? null : group.get(mIndex);
    }

    /**
     * Counts visible futures accounts only, matching the position indexOfDetail and updateDetail
     * compute through getAccounts(1).
     */
    public void selectFutures(final int mIndex) {
        selectFCIndex = mIndex;

        final List<UserDetailInfo> group = getAccounts(1);
        currentUDI[1] = group.isEmpty() ? null : group.get(mIndex);
    }

    /**
     * Counts visible gold accounts only, as applySelectIndex expects.
     */
    public void selectGold(final int mIndex) {
        selectGCIndex = mIndex;

        final List<UserDetailInfo> group = getAccounts(2);
        currentUDI[2] = group.isEmpty() ? null : group.get(mIndex);
    }

    /**
     * Counts visible option accounts only, as applySelectIndex expects.
     */
    public void selectOptionIndex(final int mIndex) {
        selectECIndex = mIndex;

        final List<UserDetailInfo> group = getAccounts(3);
        currentUDI[3] = group.isEmpty() ? null : group.get(mIndex);
    }

    /**
     * Counts visible fund accounts only, as applySelectIndex expects.
     */
    public void selectFund(final int mIndex) {
        selectICIndex = mIndex;

        final List<UserDetailInfo> group = getAccounts(6);
        currentUDI[6] = group.isEmpty() ? null : group.get(mIndex);
    }

    public boolean hasTrustAccounts() {
        final List<UserDetailInfo> group = mUserInfoGroup.get(7);
        return (group != null) && !group.isEmpty();
    }

    /**
     * Types without their own index, such as 4 and 5, return 0.
     */
    public int getSelectIndex(final int type) {
        int index = 0;

        switch (type) {
            case 0:
                index = selectSCIndex;
                break;
            case 1:
                index = selectFCIndex;
                break;
            case 2:
                index = selectGCIndex;
                break;
            case 3:
                index = selectECIndex;
                break;
            case 6:
                index = selectICIndex;
                break;
            case 7:
                index = selectTrustAccountIndex;
                break;
        }

        return index;
    }

    /**
     * Returns the first visible account in group order. If every account is hidden, the first one
     * is returned and unhidden by setHidden("N"), which changes the stored detail, so visible-only
     * lists include it afterward. A missing or empty group gives null.
     */
    private UserDetailInfo getFallbackDetail(final int type) {

        UserDetailInfo detail = null;

        final List<UserDetailInfo> group = getAccountsOf(type);

        if ((group != null) && !group.isEmpty()) {
            for (int i = 0, size = group.size(); i < size; i++) {
                final UserDetailInfo userDetailInfo = group.get(i);
                if (!userDetailInfo.isHidden()) {
                    detail = userDetailInfo;
                    break;
                }
            }

            if (detail == null) { // 全部都設定隱藏時，預設顯示第一個
                detail = group.get(0);
                detail.setHidden("N");
            }
        }

        return detail;
    }

    /**
     * Stock goes through selectStockIndex, and futures, gold, option and fund through the
     * visible-list selectors. That matches indexOfDetail, which measures positions in
     * getAccounts(type), while trust uses the stored list on both sides. Types 4 and 5 are
     * ignored.
     */
    private void applySelectIndex(final int type, final int index) {
        switch (type) {
            case 0:
                selectStockIndex(index);
                break;
            case 1:
                selectFutures(index);
                break;
            case 2:
                selectGold(index);
                break;
            case 3:
                selectOptionIndex(index);
                break;
            case 6:
                selectFund(index);
                break;
            case 7:
                selectTrust(index);
                break;
        }
    }

    /**
     * Selects through the stored-list selectors, because findAvailableIndex returns a position in
     * getAccountsOf, which for these types is the stored list with hidden accounts. Example:
     * futures [A hidden, B] gives index 1, and selectFuturesIndex(1) picks B.
     */
    private void refreshSelection(final int type) {
        boolean isNewSelected = false;

        switch (type) {
            case 0: // 股票
                isNewSelected = hasStockAccounts();
                break;
            case 1: // 期貨
                isNewSelected = hasFuturesAccounts();
                break;
            case 2:
                isNewSelected = hasGoldAccounts();
                break;
            case 3: // 海期
                isNewSelected = hasOptionAccounts();
                break;
            case 6: // 基金
                isNewSelected = hasFundAccounts();
                break;
            case 7: // 信託帳號
                isNewSelected = hasTrustAccounts();
                break;
        }

        if (isNewSelected) {
            final int index = findAvailableIndex(type);

            if (index != -1) {
                switch (type) {
                    case 0:
                        selectStock(index);
                        break;
                    case 1:
                        selectFuturesIndex(index);
                        break;
                    case 2:
                        selectGoldIndex(index);
                        break;
                    case 3:
                        selectEcIndex(index);
                        break;
                    case 6:
                        selectFundIndex(index);
                        break;
                    case 7:
                        selectTrust(index);
                        break;
                }
            }
        }
    }

    /**
     * Called only after the matching has* check, so the list is non-null here. Returns -1 when
     * every account is hidden.
     */
    private int findAvailableIndex(final int type) {

        int index = -1;

        final List<UserDetailInfo> list = getAccountsOf(type);

        if (!list.isEmpty()) {
            for (int i = 0, size = list.size(); i < size; i++) {
                final UserDetailInfo userDetailInfo = list.get(i);
                if (!userDetailInfo.isHidden()) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * lists[i] holds saved keys for type i, each built as type + bid + ac. A current detail that
     * matches is kept. A hidden one is replaced by the first visible account. In both cases
     * applySelectIndex then runs with that account's index in the type's list, or 0 when none was
     * kept.
     */
    public void restoreSelections(final List<String>[] lists) {
        for (int i = 0; i < lists.length; i++) {
            final List<String> list = lists[i];
            if ((list == null) || list.isEmpty()) {
                continue;
            }
            // getDetailByType may choose an account lazily and write currentUDI before the match,
            // so a type with no earlier choice is tested with its default account.
            final UserDetailInfo detail = getDetailByType(i);
            UserDetailInfo restored = null;
            if (detail != null) {
                if (!detail.isHidden()) {
                    // The saved key is type, bid and ac joined with no separator; for example,
                    // type "S", bid "1000" and ac "2345" give "S10002345".
                    final String id = detail.getType() + detail.getBid() + detail.getAc();
                    if (!TextUtils.isEmpty(id)) {
                        for (int j = 0, size = lists[i].size(); j < size; j++) {
                            if (id.equals(lists[i].get(j))) {
                                setDetailAt(i, detail);
                                restored = detail;
                                break;
                            }
                        }
                    }
                } else {
                    // 該帳號被設為隱藏時
                    final UserDetailInfo fallbackDetail = getFallbackDetail(i);
                    // The fallback may unhide the first account when all are hidden; see
                    // getFallbackDetail.
                    if (fallbackDetail != null) {
                        setDetailAt(i, fallbackDetail);
                        restored = fallbackDetail;
                    }
                }
            }

            // This runs even when nothing was kept. A type with an empty group then gets a null
            // slot, since every selector stores null for an empty list, and types 4 and 5 are left
            // unchanged.
            applySelectIndex(i, indexOfDetail(i, restored));
        }
    }

    private int indexOfDetail(final int type, final UserDetailInfo detail) {
        // Type 7 uses the stored list because selectTrust indexes that list; the other types use
        // visible lists to agree with their selectors in applySelectIndex.
        final List<UserDetailInfo> group = (type == 7) ? mUserInfoGroup.get(7) : getAccounts(type);
        if ((detail != null) && (group != null)) {
            for (int i = 0, size = group.size(); i < size; i++) {
                final UserDetailInfo temp = group.get(i);
                // Matches on bid and ac only, not type. A match at the front and no match both
                // return 0, so callers cannot tell the two apart.
                if (temp.getBid().equals(detail.getBid()) && temp.getAc().equals(detail.getAc())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public String getToken() {
        return TOKEN;
    }

    public void setToken(final String TOKEN) {
        this.TOKEN = TOKEN;
    }

    /**
     * Uses the index last given to setDetailAt, and stock when none was given. It may choose and
     * cache an account as a side effect.
     */
    public UserDetailInfo getCurrentDetail() {
        return getDetailByType(currentType);
    }

    /**
     * Tries types 0, 1, 2, 3, 4, 5, 6 and 7 in that order and returns the first non-null result,
     * and each getter may cache its choice in currentUDI along the way. Type 4 can only contribute
     * when currentUDI[4] was set directly, because otherwise it reuses the stock and futures
     * getters already tried.
     */
    public UserDetailInfo getDefaultDetail() {
        UserDetailInfo detail = getStockDetail();
        if (detail == null) {
            detail = getFuturesDetail();
        }
        if (detail == null) {
            detail = getGoldDetail();
        }
        if (detail == null) {
            detail = getOptionDetail();
        }
        if (detail == null) {
            detail = getStockOrFuturesDetail();
        }
        if (detail == null) {
            detail = getOtherDetail();
        }
        if (detail == null) {
            detail = getFundDetail();
        }
        if (detail == null) {
            detail = getTrustDetail();
        }
        return detail;
    }

    /**
     * Any value outside 0 to 7 returns null.
     */
    public UserDetailInfo getDetailByType(final int type) {
        UserDetailInfo detail = null;
        switch (type) {
            case 0:
                detail = getStockDetail();
                break;
            case 1:
                detail = getFuturesDetail();
                break;
            case 2:
                detail = getGoldDetail();
                break;
            case 3:
                detail = getOptionDetail();
                break;
            case 4:
                detail = getStockOrFuturesDetail();
                break;
            case 5:
                detail = getOtherDetail();
                break;
            case 6:
                detail = getFundDetail();
                break;
            case 7:
                detail = getTrustDetail();
                break;
        }
        return detail;
    }

    public String getAccountSummary(final int type) {
        final UserDetailInfo detailInfo = getDetailByType(type);
        // getDetailByType must find a detail for this type; it returns null for an empty group or
        // an unknown type.
        return detailInfo.buildSummary(ACCInfo.getInstance().isShowNameInSummary() ? getDisplayName() : "");
    }

    /**
     * Prefers a detail cached at index 4, then the stock choice, then the futures choice; it never
     * writes currentUDI[4] itself.
     */
    public UserDetailInfo getStockOrFuturesDetail() {

        UserDetailInfo detail = currentUDI[4];
        if (detail != null) {
            return detail;
        }

        if (hasStockAccounts()) {
            detail = getStockDetail();
        } else if (hasFuturesAccounts()) {
            detail = getFuturesDetail();
        }

        return detail;
    }

    /**
     * With no cached detail, this selects the saved index to fill currentUDI[0] and returns that
     * detail, or element 0 of the group when nothing was selected. The futures, gold and option
     * getters do the same.
     */
    public UserDetailInfo getStockDetail() {
        UserDetailInfo detail = currentUDI[0];
        if (detail != null) {
            return detail;
        }

        if (hasStockAccounts()) {
            final int index = selectSCIndex;
            selectStockIndex(index);

            // The slot stays null only when every stock account is hidden, since selectStockIndex
            // indexes visible accounts. The first stored account is then returned without being
            // cached.
            detail = (currentUDI[0] != null) ? currentUDI[0] : getStockAccounts().get(0);
        }

        return detail;
    }

    public UserDetailInfo getFuturesDetail() {
        UserDetailInfo detail = currentUDI[1];
        if (detail != null) {
            return detail;
        }

        if (hasFuturesAccounts()) {
            final int index = selectFCIndex;
            selectFutures(index);

            // Same rule as for stock: with every futures account hidden, the first stored account
            // is returned uncached.
            detail = (currentUDI[1] != null) ? currentUDI[1] : getFuturesAccounts().get(0);
        }

        return detail;
    }

    public UserDetailInfo getGoldDetail() {
        UserDetailInfo detail = currentUDI[2];
        if (detail != null) {
            return detail;
        }

        if (hasGoldAccounts()) {
            final int index = selectGCIndex;
            selectGold(index);

            // With every gold account hidden, the first stored account is returned uncached.
            detail = (currentUDI[2] != null) ? currentUDI[2] : getGoldAccounts().get(0);
        }

        return detail;
    }

    public UserDetailInfo getOptionDetail() {
        UserDetailInfo detail = currentUDI[3];
        if (detail != null) {
            return detail;
        }

        if (hasOptionAccounts()) {
            final int index = selectECIndex;
            selectOptionIndex(index);

            // With every option account hidden, the first stored account is returned uncached.
            detail = (currentUDI[3] != null) ? currentUDI[3] : getOptionAccounts().get(0);
        }

        return detail;
    }

    /**
     * Slot 5 is filled only by setDetailAt or updateDetail. Otherwise the first account of group 5
     * is returned, hidden or not, and it is not cached.
     */
    public UserDetailInfo getOtherDetail() {
        UserDetailInfo detail = currentUDI[5];
        if (detail != null) {
            return detail;
        }

        if (hasOtherAccount(null)) {
            detail = getOtherAccounts().get(0);
        }

        return detail;
    }

    /**
     * Unlike stock, futures, gold and option, no saved index is applied: the first stored fund
     * account is returned uncached, hidden or not.
     */
    public UserDetailInfo getFundDetail() {
        UserDetailInfo detail = currentUDI[6];
        if (detail != null) {
            return detail;
        }

        if (hasFundAccounts()) {
            detail = getFundAccounts().get(0);
        }

        return detail;
    }

    /**
     * Works like getFundDetail: the first stored trust account is returned uncached when slot 7 is
     * empty.
     */
    public UserDetailInfo getTrustDetail() {
        UserDetailInfo detail = currentUDI[7];
        if (detail != null) {
            return detail;
        }

        if (hasTrustAccounts()) {
            detail = mUserInfoGroup.get(7).get(0);
        }

        return detail;
    }

    public void updateDetail(final UserDetailInfo detail) {
        if (detail == null) {
            return;
        }
        // getTypeCode must give a value from 0 to 7, or setDetailAt's array store throws.
        final int type = detail.getTypeCode();
        // Caching first makes this type current. applySelectIndex then overwrites the slot with
        // the list element at the computed position. If the detail is not among the visible
        // accounts, the position stays 0 and the slot ends up holding the first visible account.
        // Types 4 and 5 keep the given detail, because applySelectIndex ignores them.
        setDetailAt(type, detail);

        final int size;
        int index = 0;
        final List<UserDetailInfo> group = getAccounts(type);
        if (!group.isEmpty()) {
            size = group.size();
            for (int i = 0; i < size; i++) {
                final UserDetailInfo temp = group.get(i);
                if (temp.getBid().equals(detail.getBid()) && temp.getAc().equals(detail.getAc())) {
                    index = i;
                    break;
                }
            }
        }
        applySelectIndex(type, index);

        updateShowName(type, detail.getBid(), detail.getAc(), detail.getBidName());
    }

    public String getLoginAc() {
        return FileStorage.bytesToString(loginAC);
    }

    public void setLoginAc(final String account) {
        loginAC = FileStorage.stringToBytes(account);
    }

    public String getLoginBid() {
        return FileStorage.bytesToString(loginBID);
    }

    public void setLoginBid(final String bid) {
        loginBID = FileStorage.stringToBytes(bid);
    }

    public String getBirthday() {
        return BIRTHDAY;
    }

    public void setBirthday(final String BIRTHDAY) {
        this.BIRTHDAY = BIRTHDAY;
    }

    /**
     * Each map key here must match what readObject reads, and the map is written right after
     * defaultWriteObject, in the order readObject reads them back. KEY, currentType, CASTATUS and
     * the alias fields are not in the map; they travel only in the default field data.
     */
    private void writeObject(final ObjectOutputStream oos) throws IOException {
        @SuppressWarnings("rawtypes") final HashMap map = new HashMap();

        map.put("ki", ID);
        map.put("kp", MP);
        map.put("kptype", MP_TYPE);
        map.put("kphone", Phone);
        map.put("kssi", new Integer(selectSCIndex));
        map.put("ksfi", new Integer(selectFCIndex));
        map.put("ksgi", new Integer(selectGCIndex));
        map.put("ksei", new Integer(selectECIndex));
        map.put("ksoi", new Integer(selectOtherIndex));
        map.put("ksii", new Integer(selectICIndex));
        map.put("kac", MA_Count);
        map.put("kif", new Boolean(isFirst));
        map.put("kial", new Boolean(isAccountLogin));
        map.put("kcs", CertStatus);
        map.put("km", MSG);
        map.put("kip", IP);
        map.put("kd", Date);
        map.put("kn", NameTest);
        map.put("ks", Sex);
        map.put("kpi", PersonalID);
        // The live group map is written, including key 7, so readObject rebuilds groups from
        // separate lists only for streams without this key.
        map.put("userInfoGroup", mUserInfoGroup);
        map.put("ktpwe", T_MP);
        map.put("kcapwd", CA_MP);
        map.put("kcurpwd", CUR_MP);
        map.put("kil", new Boolean(isLoin));
        map.put("kfid", FAILEID);
        map.put("kfmsg", FAILEMSG);
        map.put("kcc", CACODE);
        map.put("kct", CATYPE);
        map.put("kbirth", BIRTHDAY);
        map.put("keyCurrentUDI", currentUDI);

        map.put("isFirstPeriodicFund", new Boolean(this.isFirstPeriodicFund));

        map.put("HKT", HKT);
        map.put("SST", SST);
        map.put("UST", UST);

        map.put("LOGINAC", loginAC);
        map.put("LOGINBID", loginBID);
        map.put("InvestmentAdviserPermission", new Boolean(InvestmentAdviserPermission));
        map.put("isSKISCanGetCA", new Boolean(isSKISCanGetCA));

        map.put("disableConditionOrderMsg", disableConditionOrderMsg);
        // isSocialLogin is autoboxed to Boolean here, the type readObject casts back.
        map.put("isSocialLogin", isSocialLogin);
        map.put("ktoken", TOKEN);
        oos.defaultWriteObject();
        oos.writeObject(map);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(ID);
        dest.writeString(MP);
        dest.writeString(MP_TYPE);
        dest.writeString(Phone);
        dest.writeInt(selectSCIndex);
        dest.writeInt(selectFCIndex);
        dest.writeInt(selectGCIndex);
        dest.writeInt(selectECIndex);
        dest.writeInt(selectOtherIndex);
        dest.writeString(MA_Count);
        dest.writeValue(isFirst);
        dest.writeValue(isAccountLogin);
        dest.writeString(CertStatus);
        dest.writeString(MSG);
        dest.writeString(IP);
        dest.writeString(Date);
        dest.writeString(NameTest);
        dest.writeString(Sex);
        dest.writeString(PersonalID);
        dest.writeString(KEY);
        dest.writeString(CACODE);
        dest.writeString(BIRTHDAY);
        dest.writeString(CATYPE);

        // The group map and currentUDI go through ParcelHelper, whose read calls in the
        // constructor must sit at the matching positions.
        ParcelHelper.writeGroupMap(dest, flags, mUserInfoGroup);

        dest.writeString(T_MP);
        dest.writeString(CA_MP);
        dest.writeString(CUR_MP);
        dest.writeValue(isLoin);
        dest.writeString(FAILEID);
        dest.writeString(FAILEMSG);
        ParcelHelper.writeDetailArray(dest, currentUDI);

        // Booleans are boxed and written with writeValue, so each needs a matching readValue and a
        // Boolean cast on the reading side.
        dest.writeValue(Boolean.valueOf(isFirstPeriodicFund));
        dest.writeInt(this.selectICIndex);

        dest.writeString(HKT);
        dest.writeString(SST);
        dest.writeString(UST);

        dest.writeByteArray(loginAC);
        dest.writeByteArray(loginBID);

        dest.writeValue(Boolean.valueOf(InvestmentAdviserPermission));
        dest.writeValue(Boolean.valueOf(isSKISCanGetCA));
        dest.writeInt(currentType);

        dest.writeString(disableConditionOrderMsg);
        dest.writeValue(Boolean.valueOf(isSocialLogin));
        dest.writeString(TOKEN);
    }

    /**
     * Running this() first gives every field not read below its constructor or initializer value.
     * The readValue casts unbox, so each of those positions must hold a non-null Boolean, as
     * writeToParcel writes.
     */
    public UserInfo(final Parcel in) {
        this();
        ID = in.readString();
        MP = in.readString();
        MP_TYPE = in.readString();
        Phone = in.readString();
        selectSCIndex = in.readInt();
        selectFCIndex = in.readInt();
        selectGCIndex = in.readInt();
        selectECIndex = in.readInt();
        selectOtherIndex = in.readInt();
        MA_Count = in.readString();

        isFirst = (Boolean) in.readValue(boolean.class.getClassLoader());
        isAccountLogin = (Boolean) in.readValue(boolean.class.getClassLoader());
        CertStatus = in.readString();
        MSG = in.readString();
        IP = in.readString();
        Date = in.readString();
        NameTest = in.readString();
        Sex = in.readString();
        PersonalID = in.readString();
        KEY = in.readString();
        CACODE = in.readString();
        BIRTHDAY = in.readString();
        CATYPE = in.readString();
        // Replaces the map initGroups just built, so the object ends up with exactly the keys that
        // were parceled.
        mUserInfoGroup = ParcelHelper.readGroupMap(in, Integer.class, UserDetailInfo.CREATOR, false);

        T_MP = in.readString();
        CA_MP = in.readString();
        CUR_MP = in.readString();
        isLoin = (Boolean) in.readValue(boolean.class.getClassLoader());
        FAILEID = in.readString();
        FAILEMSG = in.readString();

        currentUDI = ParcelHelper.readDetailArray(in);

        isFirstPeriodicFund = (Boolean) in.readValue(boolean.class.getClassLoader());
        selectICIndex = in.readInt();
        HKT = in.readString();
        SST = in.readString();
        UST = in.readString();
        loginAC = in.createByteArray();
        loginBID = in.createByteArray();
        InvestmentAdviserPermission = (Boolean) in.readValue(boolean.class.getClassLoader());
        isSKISCanGetCA = (Boolean) in.readValue(boolean.class.getClassLoader());
        currentType = in.readInt();
        disableConditionOrderMsg = in.readString();
        isSocialLogin = (Boolean) in.readValue(boolean.class.getClassLoader());
        TOKEN = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; it hands each
     * one to the Parcel constructor.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(final Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(final int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Plain map lookup that returns the live list, or null for 4 and any absent key.
     */
    public List<UserDetailInfo> getGroup(final int index) {
        return mUserInfoGroup.get(index);
    }

    /**
     * True only when ACCInfo's product id equals "CAP" exactly and the decoded login id contains
     * "AP".
     */
    public boolean isAp() {
        return ACCInfo.getInstance().getProductId().equals("CAP") && getDecodedId().contains("AP");
    }

    // Accessors under the names the callers use.
    private String account = "";
    private String accountCode = "";
    private String accountLabel = "";
    private String accountNumber = "";
    private java.util.List<UserDetailInfo> accountsForType4;
    private String bid = "";
    private String bidAccount = "";
    private String caPassword = "";
    private String credential = "";
    private String dayTradeInfo = "";
    private java.util.List<UserDetailInfo> detailList;
    private String extraInfo = "";
    private Notice generalNotice;
    private java.util.List<Notice> generalNoticeList = new ArrayList<Notice>();
    private String loginId = "";
    private String loginKey = "";
    private String loginStatus = "";
    private String name = "";
    private Notice notice;
    private java.util.List<Notice> noticeList = new ArrayList<Notice>();
    private String otpCode = "";
    private String overseasDetail = "";
    private java.util.List<UserDetailInfo> overseasFuturesDetails;
    private java.util.List<UserDetailInfo> overseasStockDetails;
    private String queryData = "";
    private UserDetailInfo selectedAccount;
    private String tradePassword = "";
    private String userType = "";
    private String varInfo = "";
    private boolean subAccount;
    private String ac = "";
    private boolean bidLogin;
    private boolean caUpdated;
    private String mpt = "";
    // Values of the user the trade servers' login replies would carry; no parser in the tree
    // fills them.
    private String seqNo = "";
    private String subCode = "";
    private String upBid = "";
    private int sessionId;
    private String txBankId = "";
    private SettleInfo settleInfo = new SettleInfo();

    /**
     * Ignores the account field and returns the decoded login id, as getAccountId, getID, getIdNo,
     * getIdNumber, getUid, getUserId and getUserKey also do.
     */
    public String getAccount() {
        return getDecodedId();
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAccountId() {
        return getDecodedId();
    }

    public String getAccountLabel() {
        return accountLabel;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public java.util.List<UserDetailInfo> getAccountsForType4() {
        return accountsForType4;
    }

    public String getBid() {
        return bid;
    }

    public String getBidAccount() {
        return bidAccount;
    }

    /**
     * Decodes loginBID through getLoginBid; it does not read the bid field that setBid writes.
     */
    public String getBranchCode() {
        return getLoginBid();
    }

    /**
     * Backed by caPassword, which setCaPassword writes. getCaMp and setCaMp use the separate CA_MP
     * field, and only CA_MP is serialized and parceled.
     */
    public String getCaPassword() {
        return caPassword;
    }

    /**
     * Same IP field that getIp and setIp use.
     */
    public String getClientIp() {
        return IP;
    }

    public String getCredential() {
        return credential;
    }

    public String getDayTradeInfo() {
        return dayTradeInfo;
    }

    /**
     * Returns the account set by setSelectedAccount or setSelectedDetail, which is independent of
     * currentUDI and getCurrentDetail.
     */
    public UserDetailInfo getDetailInfo() {
        return selectedAccount;
    }

    public java.util.List<UserDetailInfo> getDetailList() {
        return detailList;
    }

    /**
     * A new sorted list of every account, hidden ones included, built by getAllAccounts on each
     * call.
     */
    public java.util.List<UserDetailInfo> getDetails() {
        return getAllAccounts();
    }

    /** The ID as the user typed it (ID is kept hex-encoded). */
    public String getDisplayId() {
        return getDecodedId();
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public java.util.List<UserDetailInfo> getFullAccountList() {
        return getAllAccounts();
    }

    /**
     * Same lazy choice as getFundDetail, so it may return an uncached first fund account.
     */
    public UserDetailInfo getFundTradeDetail() {
        return getFundDetail();
    }

    public java.util.List<UserDetailInfo> getFundTradeDetails() {
        return getFundAccounts();
    }

    public java.util.List<UserDetailInfo> getFuturesDetails() {
        return getFuturesAccounts();
    }

    public Notice getGeneralNotice() {
        return generalNotice;
    }

    public java.util.List<Notice> getGeneralNoticeList() {
        return generalNoticeList;
    }

    public String getID() {
        return getDecodedId();
    }

    public String getIdNo() {
        return getDecodedId();
    }

    public String getIdNumber() {
        return getDecodedId();
    }

    /**
     * Decodes loginAC; the loginId field is separate and is read only by getLoginId.
     */
    public String getLoginAccount() {
        return getLoginAc();
    }

    public String getLoginId() {
        return loginId;
    }

    public String getLoginKey() {
        return loginKey;
    }

    /**
     * Returns the unmasked name, unlike getDisplayName, which may mask it.
     */
    public String getLoginName() {
        return NameTest;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public String getName() {
        return name;
    }

    public Notice getNotice() {
        return notice;
    }

    public java.util.List<Notice> getNoticeList() {
        return noticeList;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public String getOverseasDetail() {
        return overseasDetail;
    }

    public java.util.List<UserDetailInfo> getOverseasFuturesDetails() {
        return overseasFuturesDetails;
    }

    public java.util.List<UserDetailInfo> getOverseasStockDetails() {
        return overseasStockDetails;
    }

    // The order pages' password is the login password (MP) that the login and the confirm prompt set.
    public String getPassword() {
        return MP;
    }

    public String getQueryData() {
        return queryData;
    }

    /**
     * getSavedPassword, getSavedTradePassword and getTradePassword all return tradePassword, which
     * only setTradePassword writes; it is separate from MP, CUR_MP and caPassword.
     */
    public String getSavedPassword() {
        return tradePassword;
    }

    public String getSavedTradePassword() {
        return tradePassword;
    }

    public UserDetailInfo getSelectedAccount() {
        return selectedAccount;
    }

    public java.util.List<UserDetailInfo> getStockDetails() {
        return getStockAccounts();
    }

    public String getTradePassword() {
        return tradePassword;
    }

    public String getUid() {
        return getDecodedId();
    }

    public String getUserId() {
        return getDecodedId();
    }

    public String getUserKey() {
        return getDecodedId();
    }

    public String getUserName() {
        return NameTest;
    }

    /** The user key the certificate requests send (the KEY field, as getKey()). */
    public String getUserParam() {
        return getKey();
    }

    public String getUserType() {
        return userType;
    }

    public String getVarInfo() {
        return varInfo;
    }

    /**
     * Alias of isLogin, backed by the same field isLoggedIn reads.
     */
    public boolean isActive() {
        return isLogin();
    }

    /**
     * Set (setCaStatus(true)) when the user declined to order the certificate the login asked for.
     */
    public boolean isCaMissing() {
        return CASTATUS;
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public boolean isSubAccount() {
        return subAccount;
    }

    public void setAc(String value) {
        this.ac = value;
    }

    /**
     * getBid returns this field, while getBranchCode reads loginBID instead.
     */
    public void setBid(String value) {
        this.bid = value;
    }

    public void setBidLogin(boolean value) {
        this.bidLogin = value;
    }

    public void setCaPassword(String value) {
        this.caPassword = value;
    }

    public void setCaUpdated(boolean value) {
        this.caUpdated = value;
    }

    /**
     * Only getLoginId reads this field; the getters that return the login identity use the
     * hex-backed ID.
     */
    public void setLoginId(String value) {
        this.loginId = value;
    }

    public void setLoginStatus(String value) {
        this.loginStatus = value;
    }

    public void setMpt(String value) {
        this.mpt = value;
    }

    public void setSelectedAccount(UserDetailInfo value) {
        this.selectedAccount = value;
    }

    /**
     * Writes the same field as setSelectedAccount, so the two setters overwrite each other.
     */
    public void setSelectedDetail(UserDetailInfo value) {
        this.selectedAccount = value;
    }

    public void setTradePassword(String value) {
        this.tradePassword = value;
    }

    /** The user's personal id (kpi), read back as getMaskedPersonalId() reads it. */
    public String getPid() {
        return getMaskedPersonalId();
    }

    public String getSeqNo() {
        return seqNo;
    }

    public String getSubCode() {
        return subCode;
    }

    public String getUpBid() {
        return upBid;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getTxBankId() {
        return txBankId;
    }

    /**
     * Created when the field is initialized, so it is non-null for both new and parceled
     * instances.
     */
    public SettleInfo getSettleInfo() {
        return settleInfo;
    }

    /** The sub-account of the current account; "" when the user has none. */
    public String getSubAccount() {
        // Goes through getCurrentDetail, which may choose and cache an account for currentType as
        // a side effect.
        UserDetailInfo detail = getCurrentDetail();
        return detail == null ? "" : detail.getSubAccount();
    }

    /** The sub-account of the user's index-th account (getAllAccounts order); "" when there is none. */
    public String getSubAccount(int index) {
        List<UserDetailInfo> accounts = getAllAccounts();
        // index follows getAllAccounts' sorted order, hidden accounts included.
        return index < accounts.size() ? accounts.get(index).getSubAccount() : "";
    }
    // End of accessors.

    /**
     * A notice the server holds for the user (the user's own or a general one); a required notice
     * makes the certificate check log on first (LoginController.checkCaThenLogin).
     */
    public static class Notice implements java.io.Serializable {
        public String text = "";
        public boolean required;

        public boolean isRequired() {
            return required;
        }
    }

    /** The settlement the server gives the user's orders (its settle date). */
    public static class SettleInfo implements java.io.Serializable {
        public String settleDate = "";

        public String getSettleDate() {
            return settleDate;
        }
    }

    /**
     * Writes MP, the same field setMp writes and getMp, getPassword and toJson read.
     */
    public void setPassword(String value) {
        this.MP = value;
    }
}
