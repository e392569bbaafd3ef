/*
 * Keeps one shared list of users (`group`) and, for each account type index, which user and which
 * account detail are selected. A single instance is created lazily by `getInstance`. Add and match
 * methods decide whether an incoming `UserInfo` replaces an entry. Selection methods update
 * `userInfo`, `currentUser` and `currentMapAccount` together. `getCurrentDetail` falls back to
 * `pickDefaultDetail` when the map has no visible entry. Account lists are taken only from users
 * whose `isLogin` is true, and can be reordered by a stored sequence. State moves through a Parcel
 * or through a JSON object plus Bundle pair built by reflection.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import app.prefs2.FileStorage;
import app.util.BundleUtils;
import app.util.CertificateUtils;
import app.util.JsonBundleUtils;
import app.util.ParcelHelper;
import app.util.PrefStore;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object shared by the caller's screens through `getInstance`. Selections are recorded in
 * three fields that must stay consistent: `userInfo`, `currentUser` and `currentMapAccount`.
 */
public class UserGroup implements Serializable, Parcelable {
    /**
     * Created by `getInstance` and dropped by `resetInstance`. The reflective export and restore
     * read and write the non-static fields of this object, not of the receiver.
     */
    private static UserGroup instance;
    private static final long serialVersionUID = -1843286620151479120L;
    /**
     * Written by both `setACO` and `setAccountsObject`, and carried in the Bundle by
     * `exportFieldsToJson` and `restoreFieldsFromJson`.
     */
    private AccountsObject ACO;
    /**
     * The last type index handed to `setAccountType`. Here only `selectDetailForUser` sets it, and
     * it is carried through the Parcel.
     */
    private int accountTYPE;
    /**
     * Maps a type index to the selected account detail. `getCurrentDetailWithContext` removes an
     * entry once it is hidden, and `updateCurrentMapAccount` moves an entry when its owner is
     * removed.
     */
    private SparseArray<UserDetailInfo> currentMapAccount;
    /**
     * Seven slots indexed by type. `applyCurrentDetail` and `selectDetailForUser` use the type
     * code directly. `setUserInfoForDetail` puts type 6 into slot 4.
     */
    private UserInfo[] currentUser;
    /**
     * Picks the matching rule in `isSameUserByLogin` and `isSameUserByDetail`: account pairs (bid
     * and ac) when true, decoded ids when false.
     */
    private boolean isAccountLoginMode;
    private String userID;
    private UserInfo userInfo;
    private String userPW;
    private String userPWDType;
    /**
     * Holds the value stored by `setMKEY` in encoded form. It starts as "", which makes
     * `getMKeyDecrypted` return "" before any set.
     */
    private String MKEY = "";
    /**
     * The list of all users, logged in or not. `getGroup` and the list getters return this same
     * reference, so callers that change it change the group.
     */
    public List<UserInfo> group = new Vector(1);
    /**
     * String pairs kept for the caller. `removeQueryKeys` deletes every key that contains a given
     * substring.
     */
    private Hashtable<String, String> querySelectData = new Hashtable();
    /**
     * Rebuilds an object through the private Parcel constructor, which reads fields in the order
     * `writeToParcel` wrote them.
     */
    public static final Parcelable.Creator<UserGroup> CREATOR = new Parcelable.Creator<UserGroup>() {
        @Override
        public UserGroup createFromParcel(Parcel parcel) {
            return new UserGroup(parcel);
        }

        @Override
        public UserGroup[] newArray(int i) {
            return new UserGroup[i];
        }
    };

    /**
     * Decides whether `userInfo` should replace `userInfo2` during a normal login. In
     * account-login mode the login pair comes from `ACCInfo` when it has at least two entries.
     * Otherwise a first user offers its first account's bid and ac, and any other user falls back
     * to `isSameAs`. Example: pair {"A","123"} against a `userInfo2` whose login bid and ac are
     * "A" and "123" returns true and copies A/123 into `userInfo`. Outside that mode, decoded ids
     * decide.
     */
    private boolean isSameUserByLogin(UserInfo userInfo, UserInfo userInfo2) {
        boolean same;
        String bid;
        String ac;
        boolean z = false;
        ACCInfo accInfo = ACCInfo.getInstance();
        if (this.isAccountLoginMode) {
            // A differing id rules out a match only when `userInfo` is not first and both ids are
            // present. Otherwise the account pair decides.
            if ((!userInfo.isFirst() && !TextUtils.isEmpty(userInfo.getDecodedId()) && !TextUtils.isEmpty(userInfo2.getDecodedId())) && !userInfo.getDecodedId().equals(userInfo2.getDecodedId())) {
                return false;
            }
            // A pair array that is null or has one entry is ignored, so the pair comes from
            // `userInfo` itself.
            if (accInfo.getLoginAccountPair() == null || accInfo.getLoginAccountPair().length <= 1) {
                if (!userInfo.isFirst()) {
                    return userInfo.isSameAs(userInfo2);
                }
                List<UserDetailInfo> allAccounts = userInfo.getAllAccounts();
                if (allAccounts == null || allAccounts.isEmpty()) {
                    ac = null;
                    bid = null;
                } else {
                    UserDetailInfo firstDetail = allAccounts.get(0);
                    bid = firstDetail.getBid();
                    ac = firstDetail.getAc();
                }
            } else {
                bid = accInfo.getLoginAccountPair()[0];
                ac = accInfo.getLoginAccountPair()[1];
            }
            // With no usable pair, or in mode 1 with combined account ids, matching falls back to
            // `isSameAs`.
            if (TextUtils.isEmpty(bid) || TextUtils.isEmpty(ac) || (ACCInfo.getInstance().Login_7005_Mode == 1 && ACCInfo.getInstance().isLoginCombineAccountId())) {
                same = userInfo.isSameAs(userInfo2);
            } else {
                if (bid.equals(userInfo2.getLoginBid()) && ac.equals(userInfo2.getLoginAc())) {
                    z = true;
                }
                same = z;
                // On a match, the pair is recorded on the incoming user so later lookups such as
                // `findUserInfo` can find it by login pair.
                if (same) {
                    userInfo.setLoginBid(bid);
                    userInfo.setLoginAc(ac);
                }
            }
        } else {
            // An id given through `setUserID` overrides the incoming user's own id until
            // `copyCredentials` clears it.
            String userIDForSelect = getUserID();
            if (!TextUtils.isEmpty(userIDForSelect)) {
                return userInfo2.getDecodedId().equals(userIDForSelect);
            }
            String decodedId = userInfo.getDecodedId();
            // A first user with no decoded id cannot be compared by id, so `isSameAs` decides.
            if (userInfo.isFirst() && TextUtils.isEmpty(decodedId)) {
                return userInfo.isSameAs(userInfo2);
            }
            same = userInfo2.getDecodedId().equals(decodedId);
        }
        return same;
    }

    /**
     * Matching used while `ACCInfo` reports a multi-account login. Unlike `isSameUserByLogin`, the
     * pair comes from the existing user's login bid and ac, not from `ACCInfo`. When that pair is
     * set, `userInfo` matches only if its first account has the same bid and ac. When it is not
     * set, a first user's first account is compared with the other user's first account.
     */
    private boolean isSameUserByDetail(UserInfo userInfo, UserInfo userInfo2) {
        boolean same;
        if (this.isAccountLoginMode) {
            boolean matched = false;
            if (!userInfo.isFirst() && !TextUtils.isEmpty(userInfo.getDecodedId()) && !TextUtils.isEmpty(userInfo2.getDecodedId()) && !userInfo.getDecodedId().equals(userInfo2.getDecodedId())) {
                return false;
            }
            String loginBid = userInfo2.getLoginBid();
            // Starts true, so only a failed pair check clears it.
            same = true;
            if (loginBid != null && !userInfo2.getLoginBid().equals("")) {
                // compare the other user's login account with this user's first account
                String bid = userInfo2.getLoginBid();
                String ac = userInfo2.getLoginAc();
                // A login bid without a login ac leaves no usable pair, so `isSameAs` decides.
                if (!TextUtils.isEmpty(bid) && !TextUtils.isEmpty(ac)) {
                    // A userInfo without accounts never matches the other user's login pair.
                    List<UserDetailInfo> ownAccounts = userInfo.getAllAccounts();
                    UserDetailInfo firstDetail = ownAccounts == null || ownAccounts.isEmpty() ? null : ownAccounts.get(0);
                    if (firstDetail == null || !firstDetail.getBid().equals(bid) || !firstDetail.getAc().equals(ac)) {
                        same = false;
                    }
                    if (same) {
                        // Two first users never count as the same, even when their pairs agree.
                        if (userInfo.isFirst() && userInfo2.isFirst()) {
                            return false;
                        }
                        userInfo.setLoginBid(bid);
                        userInfo.setLoginAc(ac);
                    }
                } else {
                    same = userInfo.isSameAs(userInfo2);
                }
            } else {
                // Users that are not first fall back to `isSameAs` when the other user has no
                // login pair.
                if (!userInfo.isFirst()) {
                    return userInfo.isSameAs(userInfo2);
                }
                List<UserDetailInfo> allAccounts = userInfo.getAllAccounts();
                String bid;
                String ac;
                if (allAccounts != null && !allAccounts.isEmpty()) {
                    UserDetailInfo firstDetail = allAccounts.get(0);
                    bid = firstDetail.getBid();
                    ac = firstDetail.getAc();
                } else {
                    bid = null;
                    ac = null;
                }
                if (!TextUtils.isEmpty(bid) && !TextUtils.isEmpty(ac)) {
                    // The other user's first account is compared field by field with this user's
                    // first account.
                    UserDetailInfo otherDetail = userInfo2.getAllAccounts().get(0);
                    if (otherDetail.getBid().equals(bid) && otherDetail.getAc().equals(ac)) {
                        matched = true;
                    }
                    if (matched) {
                        userInfo.setLoginBid(bid);
                        userInfo.setLoginAc(ac);
                    }
                    same = matched;
                } else {
                    same = userInfo.isSameAs(userInfo2);
                }
            }
        } else {
            // Same id rule as in `isSameUserByLogin`: an id from `setUserID` wins, otherwise
            // decoded ids are compared.
            String userIDForSelect = getUserID();
            if (!TextUtils.isEmpty(userIDForSelect)) {
                return userInfo2.getDecodedId().equals(userIDForSelect);
            }
            String decodedId = userInfo.getDecodedId();
            if (userInfo.isFirst() && TextUtils.isEmpty(decodedId)) {
                return userInfo.isSameAs(userInfo2);
            }
            same = userInfo2.getDecodedId().equals(decodedId);
        }
        return same;
    }

    /**
     * Returns null for a user who is not logged in. Otherwise scans the user's type-`i` accounts
     * for the bid and ac pair. A matching hidden account returns null and changes no selection. A
     * visible match becomes the selection for that user and for slot `i` of `currentUser`.
     * `setAccountType(i)` runs whenever the list is non-empty, even if nothing matched.
     */
    private UserDetailInfo selectDetailForUser(UserInfo userInfo, int i, String str, String str2) {
        if (!userInfo.isLogin()) {
            return null;
        }
        List<UserDetailInfo> accountList = userInfo.getAccountList(i);
        if (accountList != null && !accountList.isEmpty()) {
            UserDetailInfo userDetailInfo = null;
            for (UserDetailInfo userDetailInfo2 : accountList) {
                if (str.equals(userDetailInfo2.getBid()) && str2.equals(userDetailInfo2.getAc())) {
                    if (userDetailInfo2.isHidden()) {
                        return null;
                    }
                    this.userInfo = userInfo;
                    this.currentUser[i] = userInfo;
                    userDetailInfo = userDetailInfo2;
                    break;
                }
            }
            setAccountType(i);
            return userDetailInfo;
        }
        return null;
    }

    /**
     * Fallback when no detail is recorded for type `i`. It first makes sure `userInfo` names a
     * member of the group, by decoded id, or else the first member. It then takes the first
     * visible detail of the type through `findDetailByName`. When that yields nothing and more
     * than one user exists, it takes the first detail from `getDetailsOfType`. Any detail found is
     * applied as the current one.
     */
    private UserDetailInfo pickDefaultDetail(Context context, int i) {
        List<UserInfo> list = this.group;
        if (list != null && list.size() > 0) {
            if (this.userInfo != null) {
                boolean notFound = true;
                for (UserInfo userInfo : this.group) {
                    // The loop does not stop at the first match. It only records whether any
                    // member has the same decoded id.
                    if (this.userInfo.getDecodedId().equals(userInfo.getDecodedId())) {
                        notFound = false;
                    }
                }
                if (notFound) {
                    this.userInfo = this.group.get(0);
                }
            } else {
                this.userInfo = this.group.get(0);
            }
        }
        // The type index is turned into its code here, and `findDetailByName` turns it back into
        // an index.
        UserDetailInfo detailByType = findDetailByName(context, UserDetailInfo.typeIndexToCode(i));
        if (detailByType != null) {
            applyCurrentDetail(detailByType);
        } else if (this.group.size() > 1) {
            List<UserDetailInfo> detailsOfType = getDetailsOfType(i);
            if (detailsOfType != null && !detailsOfType.isEmpty()) {
                detailByType = detailsOfType.get(0);
                applyCurrentDetail(detailByType);
            }
        }
        return detailByType;
    }

    /**
     * Called after a user leaves the group. If that user's type-`i` accounts contain the current
     * detail for `i`, the selection moves to the first remaining detail of that type. If none is
     * listed, the first hidden detail of that type is made visible and selected. If that also
     * fails, the entry is removed. Reading the current detail may itself run `pickDefaultDetail`.
     */
    private void updateCurrentMapAccount(List<UserDetailInfo> list, int i) {
        if (list == null || list.isEmpty()) {
            return;
        }
        UserDetailInfo currentDetail = getCurrentDetail(i);
        if (currentDetail == null) {
            return;
        }
        for (UserDetailInfo userDetailInfo : list) {
            if (userDetailInfo.isSameAccount(currentDetail)) {
                // The list is rebuilt from the users still in the group, so the removed user's
                // accounts are no longer candidates.
                List<UserDetailInfo> detailsOfType = getDetailsOfType(i);
                if (detailsOfType == null || detailsOfType.isEmpty()) {
                    List<UserDetailInfo> detailsOfTypeAll = getDetailsOfTypeAll(i);
                    if (detailsOfTypeAll != null && !detailsOfTypeAll.isEmpty()) {
                        for (UserDetailInfo userDetailInfo2 : detailsOfTypeAll) {
                            if (userDetailInfo2.isHidden()) {
                                // The hidden detail is marked visible before it is stored, so
                                // `getCurrentDetailWithContext` will not drop it again at once.
                                userDetailInfo2.setHidden("N");
                                this.currentMapAccount.put(i, userDetailInfo2);
                                return;
                            }
                        }
                        this.currentMapAccount.remove(i);
                    } else {
                        this.currentMapAccount.remove(i);
                    }
                } else {
                    this.currentMapAccount.put(i, detailsOfType.get(0));
                    return;
                }
            }
        }
    }

    /**
     * Only type indexes 0, 1, 2, 3, 6 and 7 are checked. Selections for 4 and 5 are left as they
     * are.
     */
    private void refreshUserAccounts(UserInfo userInfo) {
        updateCurrentMapAccount(userInfo.getAccountList(0), 0);
        updateCurrentMapAccount(userInfo.getAccountList(1), 1);
        updateCurrentMapAccount(userInfo.getAccountList(2), 2);
        updateCurrentMapAccount(userInfo.getAccountList(3), 3);
        updateCurrentMapAccount(userInfo.getAccountList(6), 6);
        updateCurrentMapAccount(userInfo.getAccountList(7), 7);
    }

    /**
     * Creates the shared object on first use. After `resetInstance`, the next call builds a fresh
     * empty one.
     */
    public static synchronized UserGroup getInstance() {
        UserGroup userGroup;
        synchronized (UserGroup.class) {
            if (instance == null) {
                instance = new UserGroup();
            }
            userGroup = instance;
        }
        return userGroup;
    }

    /**
     * All five `selectDetailOfType` helpers pass their arguments unchanged to
     * `selectDetailForUser`. The index they act on is the one the caller gives.
     */
    private UserDetailInfo selectDetailOfType3(UserInfo userInfo, int i, String str, String str2) {
        return selectDetailForUser(userInfo, i, str, str2);
    }

    private UserDetailInfo selectDetailOfType1(UserInfo userInfo, int i, String str, String str2) {
        return selectDetailForUser(userInfo, i, str, str2);
    }

    private UserDetailInfo selectDetailOfType2(UserInfo userInfo, int i, String str, String str2) {
        return selectDetailForUser(userInfo, i, str, str2);
    }

    private UserDetailInfo selectDetailOfType6(UserInfo userInfo, int i, String str, String str2) {
        return selectDetailForUser(userInfo, i, str, str2);
    }

    private UserDetailInfo selectDetailOfType0(UserInfo userInfo, int i, String str, String str2) {
        return selectDetailForUser(userInfo, i, str, str2);
    }

    /**
     * Only clears the static reference. Objects already handed out keep their state.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * The group's MKEY, decrypted when decrypted is true.
     */
    public String getGroupValue(boolean decrypted) {
        // The encoded form is returned when `decrypted` is false.
        return decrypted ? getMKeyDecrypted() : this.MKEY;
    }

    public String getUserID() {
        return this.userID;
    }

    /**
     * Returns the first visible type-`i` detail of a logged-in user, or null. The list is copied
     * before sorting because `sortDetailsByStorage` removes the entries it places from the list it
     * is given. Without a context, the user's own order is kept.
     */
    private UserDetailInfo firstValidDetail(Context context, UserInfo userInfo, int i) {
        if (!userInfo.isLogin()) {
            return null;
        }
        List<UserDetailInfo> accountsOf = userInfo.getAccountsOf(i);
        List<UserDetailInfo> accountsOf2 = context == null ? userInfo.getAccountsOf(i) : sortDetailsByStorage(context, new ArrayList(accountsOf));
        if (accountsOf2 == null || accountsOf2.isEmpty()) {
            return null;
        }
        int size = accountsOf2.size();
        for (int i2 = 0; i2 < size; i2++) {
            UserDetailInfo userDetailInfo = accountsOf2.get(i2);
            if (!userDetailInfo.isHidden()) {
                return userDetailInfo;
            }
        }
        return null;
    }

    public String getUserPassword() {
        // Reverses the encoding applied by `setUserPassword`. `getUserPWDType` below does the same
        // for `setUserPWDType`.
        return FileStorage.decodeUtf8Trimmed(FileStorage.hexStringToBytes(this.userPW));
    }

    public String getUserPWDType() {
        return FileStorage.decodeUtf8Trimmed(FileStorage.hexStringToBytes(this.userPWDType));
    }

    /**
     * Writes every declared field, static or not, into a JSON object through `JsonBundleUtils`,
     * skipping any field whose write throws. Object-valued state goes into a nested Bundle stored
     * in `bundle` under the class's simple name. `restoreFieldsFromJson` reads back the same field
     * names and Bundle keys.
     */
    public JSONObject exportFieldsToJson(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        Field[] declaredFields = UserGroup.class.getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
            Field field = declaredFields[i];
            try {
                if (Modifier.isStatic(field.getModifiers())) {
                    JsonBundleUtils.putToJson(field.get(null), field.getType(), jsonObject, field.getName());
                } else {
                    JsonBundleUtils.putToJson(field.get(instance), field.getType(), jsonObject, field.getName());
                }
            } catch (Exception e) {
            }
        }
        Bundle bundle2 = new Bundle();
        BundleUtils.putSerializableArray(bundle2, "group", getInstance().group.toArray(new Serializable[0]));
        bundle2.putParcelable("userInfo", getInstance().userInfo);
        bundle2.putParcelable("ACO", this.ACO);
        // `currentUser` is copied into a list first so the array handed to `BundleUtils` is a
        // Serializable array.
        BundleUtils.putSerializableArray(bundle2, "currentUser", (Serializable[]) new ArrayList(Arrays.asList(getInstance().currentUser)).toArray(new Serializable[0]));
        bundle2.putSparseParcelableArray("currentMapAccount", getInstance().currentMapAccount);
        bundle.putBundle(UserGroup.class.getSimpleName(), bundle2);
        return jsonObject;
    }

    /**
     * Collects type-`i` accounts from logged-in users only, in group order. They are reordered by
     * the stored sequence only when a context is given.
     */
    public List<UserDetailInfo> getDetailsByType(Context context, int i) {
        ArrayList arrayList = new ArrayList();
        for (int i2 = 0; i2 < getActiveUsers().size(); i2++) {
            arrayList.addAll(getActiveUsers().get(i2).getAccountsOf(i));
        }
        return sortDetailsByStorage(context, arrayList);
    }

    /**
     * Finds the owner of the bid and ac pair. Users whose decoded id differs from a non-empty
     * `str` are skipped. A user matches through its login pair or through any of its accounts. If
     * nothing matches, the first user is returned when `str` is empty, else `findUserById(str)`,
     * which falls back to the current user. Example: `str` "", bid "B1", ac "9" returns the first
     * user whose login pair or any account is B1/9.
     */
    public UserInfo findUserInfo(String str, String str2, String str3) {
        if (!TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str3)) {
            for (UserInfo userInfo : this.group) {
                if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(userInfo.getDecodedId()) && !userInfo.getDecodedId().equals(str)) {
                    continue;
                }
                if (!TextUtils.isEmpty(userInfo.getLoginBid()) && !TextUtils.isEmpty(userInfo.getLoginAc())) {
                    if (userInfo.getLoginAc().equals(str3) && userInfo.getLoginBid().equals(str2)) {
                        return userInfo;
                    }
                    for (UserDetailInfo detail : userInfo.getAllAccounts()) {
                        if (detail.getBid().equals(str2) && detail.getAc().equals(str3)) {
                            return userInfo;
                        }
                    }
                    // Users with a login pair have already had their accounts checked above, so
                    // the scan below is for users without one.
                    continue;
                }
                for (UserDetailInfo detail : userInfo.getAllAccounts()) {
                    if (detail.getBid().equals(str2) && detail.getAc().equals(str3)) {
                        return userInfo;
                    }
                }
            }
            return TextUtils.isEmpty(str) ? this.group.get(0) : findUserById(str);
        }
        // Without both bid and ac, only the id can select a user.
        if (TextUtils.isEmpty(str)) {
            return this.group.get(0);
        }
        return findUserById(str);
    }

    public AccountsObject getACO() {
        return this.ACO;
    }

    /**
     * Flattens every account of every logged-in user, in group order.
     */
    public List<UserDetailInfo> getAllDetails() {
        int size;
        List<UserInfo> activeUsers = getActiveUsers();
        if (activeUsers == null) {
            size = 0;
        } else {
            size = activeUsers.size();
        }
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < size; i++) {
            arrayList.addAll(activeUsers.get(i).getAllAccounts());
        }
        return arrayList;
    }

    public boolean isFirstSocialLogin() {
        // Also true when the group is empty.
        return getUserAt(0) == null || getUserAt(0).isSocialLogin;
    }

    public boolean isSameAsFirstUser(UserInfo userInfo) {
        // Only a logged-in user is compared with the first member.
        if (userInfo == null || !userInfo.isLogin()) {
            return false;
        }
        return userInfo.isSameAs(getUserAt(0));
    }

    public UserInfo[] loadSavedUsers(Context context) {
        // Null parts are read as "", so in mode 1 with combined ids the key has an empty account
        // part.
        return loadSavedUsersFor(context, null, null);
    }

    /**
     * The storage key is prefix + account part + "MAM". Mode 1 uses str2+str1 when combining ids,
     * else TPUniqueAccount. Login types 5, 6 and 8 add the first detail's bid+ac; if no
     * logged-in user has accounts, null is returned as when nothing is stored.
     */
    public UserInfo[] loadSavedUsersFor(Context context, String str, String str2) {
        // Example for mode 1 with combined ids: `str` "A" and `str2` "B" give the key prefix +
        // "BA" + "MAM".
        ACCInfo accInfo = ACCInfo.getInstance();
        String prefix = accInfo.getKeyPrefix();
        UserInfo[] userInfos;
        if (accInfo.Login_7005_Mode == 1) {
            String second = str2 == null ? "" : str2;
            String first = str == null ? "" : str;
            userInfos = PrefStore.loadUsers(context, prefix + (accInfo.isLoginCombineAccountId() ? second + first : accInfo.TPUniqueAccount) + "MAM");
        } else if (accInfo.getLoginType() != 8 && accInfo.getLoginType() != 6 && accInfo.getLoginType() != 5) {
            userInfos = PrefStore.loadUsers(context, prefix + accInfo.getAccountKey() + "MAM");
        } else {
            // The first detail is taken from the shared instance's logged-in users, not from the
            // receiver.
            List<UserDetailInfo> allDetails = getInstance().getAllDetails();
            if (allDetails.isEmpty()) {
                return null;
            }
            UserDetailInfo firstDetail = allDetails.get(0);
            String account = firstDetail.getBid() + firstDetail.getAc();
            userInfos = PrefStore.loadUsers(context, prefix + accInfo.getAccountKey() + account + "MAM");
        }
        return userInfos;
    }

    public String getAccountLabels(UserInfo userInfo) {
        List<UserDetailInfo> allAccounts = userInfo.getAllAccounts();
        StringBuilder sb = new StringBuilder();
        for (UserDetailInfo detail : allAccounts) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            if (detail.getType().equals("S")) {
                sb.append("(\u8b49)");
            } else if (detail.getType().equals("F")) {
                sb.append("(\u671f)");
            } else if (detail.getType().equals("G")) {
                sb.append("(\u8907)");
            } else if (detail.getType().equals("E")) {
                sb.append("(\u5916\u671f)");
            } else if (detail.getType().equals("I")) {
                sb.append("(\u57fa\u91d1)");
            } else if (detail.getType().equals("T")) {
                sb.append("(\u4fe1\u8a17)");
            }
            sb.append(detail.getAccountLabel());
        }
        return sb.toString();
    }

    /**
     * Joins logged-in users' decoded ids with commas and splits them again. With no logged-in
     * users, splitting "" gives a one-element array holding "".
     */
    public String[] getUserNames() {
        StringBuffer stringBuffer = new StringBuffer();
        List<UserInfo> activeUsers = getActiveUsers();
        int size = activeUsers == null ? 0 : activeUsers.size();
        for (int i = 0; i < size; i++) {
            if (stringBuffer.length() == 0) {
                stringBuffer.append(activeUsers.get(i).getDecodedId());
            } else {
                stringBuffer.append(",");
                stringBuffer.append(activeUsers.get(i).getDecodedId());
            }
        }
        return stringBuffer.toString().split(",");
    }

    public List<UserInfo> getGroup() {
        // Returns the live list, not a copy.
        List<UserInfo> list = this.group;
        if (list != null) {
            return list;
        }
        return null;
    }

    /**
     * Returns true whenever the group exists, even if the user was not in it. Removal comes before
     * the refresh so that replacement selections are drawn only from the remaining users.
     */
    public boolean removeUser(UserInfo userInfo) {
        List<UserInfo> list = this.group;
        if (list == null) {
            return false;
        }
        list.remove(userInfo);
        refreshUserAccounts(userInfo);
        return true;
    }

    /**
     * Type 5 gathers each logged-in user's `getValidAccounts` and sorts them when any exist. Other
     * types use `getSortedDetailsByType`. An empty result becomes a zero-length array.
     */
    public UserDetailInfo[] getDetailArray(Context context, int i) {
        List arrayList = new ArrayList();
        if (i == 5) {
            List arrayList2 = new ArrayList();
            for (int i2 = 0; i2 < getActiveUsers().size(); i2++) {
                arrayList2.addAll(getActiveUsers().get(i2).getValidAccounts());
            }
            if (!arrayList2.isEmpty()) {
                arrayList = sortDetailsByStorage(context, arrayList2);
            }
        } else {
            arrayList = getSortedDetailsByType(context, i);
        }
        return (UserDetailInfo[]) arrayList.toArray(new UserDetailInfo[0]);
    }

    public List<UserDetailInfo> getDetailsOfTypeAll(int i) {
        // Uses `getAccountsOf` without reordering. `getDetailsOfType` uses `getAccounts` instead.
        return getDetailsByType(null, i);
    }

    /**
     * `str` is a type code. Returns the first visible detail of the first logged-in user who has
     * one. Failing that, it takes the first detail of that type whether hidden or not, marks it
     * visible on the shared object, and returns it. Returns null when the type has no details.
     */
    public UserDetailInfo findDetailByName(Context context, String str) {
        UserDetailInfo userDetailInfo = null;
        for (UserInfo userInfo : getActiveUsers()) {
            userDetailInfo = firstValidDetail(context, userInfo, UserDetailInfo.getTypeIndex(str));
            if (userDetailInfo != null) {
                break;
            }
        }
        if (userDetailInfo == null) {
            List<UserDetailInfo> detailsOfTypeAll = getDetailsOfTypeAll(UserDetailInfo.getTypeIndex(str));
            if (detailsOfTypeAll != null && !detailsOfTypeAll.isEmpty()) {
                UserDetailInfo userDetailInfo2 = detailsOfTypeAll.get(0);
                userDetailInfo2.setHidden("N");
                return userDetailInfo2;
            }
            return null;
        }
        return userDetailInfo;
    }

    /**
     * Reverses `exportFieldsToJson`. Each field type has its own branch, and a missing or mistyped
     * key is swallowed, so the field keeps its value. Arrays are restored only for String[], int[]
     * and long[], and only when non-empty. The map types are restored only when their first value
     * is a string. Afterwards the nested Bundle replaces `group` (when present), `userInfo`,
     * `ACO`, `currentUser` slots and `currentMapAccount`.
     */
    public void restoreFieldsFromJson(JSONObject jsonObject, Bundle bundle) {
        Field[] declaredFields = UserGroup.class.getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
            Field field = declaredFields[i];
            String name = field.getName();
            Class<?> type = field.getType();
            // Array fields are handled first, by the simple name of their component type.
            if (type.isArray()) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray(name);
                    field.setAccessible(true);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        field.setAccessible(true);
                        if (type.getSimpleName().equals("String[]")) {
                            String[] strArr = new String[jsonArray.length()];
                            for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                                strArr[i2] = jsonArray.getString(i2);
                            }
                            if (Modifier.isStatic(field.getModifiers())) {
                                field.set(null, strArr);
                            } else {
                                field.set(instance, strArr);
                            }
                        } else {
                            if (type.getSimpleName().equals("int[]")) {
                                int[] iArr = new int[jsonArray.length()];
                                for (int i3 = 0; i3 < jsonArray.length(); i3++) {
                                    iArr[i3] = jsonArray.getInt(i3);
                                }
                                if (Modifier.isStatic(field.getModifiers())) {
                                    field.set(null, iArr);
                                } else {
                                    field.set(instance, iArr);
                                }
                            } else if (type.getSimpleName().equals("long[]")) {
                                long[] longArr = new long[jsonArray.length()];
                                for (int i4 = 0; i4 < jsonArray.length(); i4++) {
                                    longArr[i4] = jsonArray.getLong(i4);
                                }
                                if (Modifier.isStatic(field.getModifiers())) {
                                    field.set(null, longArr);
                                } else {
                                    field.set(instance, longArr);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                if (type.equals(String.class)) {
                    try {
                        if (Modifier.isStatic(field.getModifiers())) {
                            field.set(null, jsonObject.getString(name));
                        } else {
                            field.set(instance, jsonObject.getString(name));
                        }
                    } catch (Exception e) {
                    }
                } else if (type.equals(Integer.TYPE)) {
                    try {
                        if (Modifier.isStatic(field.getModifiers())) {
                            field.setInt(null, jsonObject.getInt(name));
                        } else {
                            field.setInt(instance, jsonObject.getInt(name));
                        }
                    } catch (Exception e) {
                    }
                } else if (type.equals(Float.TYPE)) {
                    try {
                        if (Modifier.isStatic(field.getModifiers())) {
                            field.setFloat(null, (float) jsonObject.getDouble(name));
                        } else {
                            field.setFloat(instance, (float) jsonObject.getDouble(name));
                        }
                    } catch (Exception e) {
                    }
                } else if (type.equals(Double.TYPE)) {
                    try {
                        if (Modifier.isStatic(field.getModifiers())) {
                            field.setDouble(null, jsonObject.getDouble(name));
                        } else {
                            field.setDouble(instance, jsonObject.getDouble(name));
                        }
                    } catch (Exception e) {
                    }
                } else if (type.equals(Boolean.TYPE)) {
                    try {
                        if (Modifier.isStatic(field.getModifiers())) {
                            field.setBoolean(null, jsonObject.getBoolean(name));
                        } else {
                            field.setBoolean(instance, jsonObject.getBoolean(name));
                        }
                    } catch (Exception e) {
                    }
                } else if (type.equals(Bundle.class)) {
                    // Only Integer, String, Boolean and JSONArray values are copied into the
                    // rebuilt Bundle. JSONArray entries are read as strings.
                    try {
                        JSONObject bundleJson = jsonObject.getJSONObject(name);
                        Bundle bundle2 = new Bundle();
                        Iterator<String> keys = bundleJson.keys();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            Object obj = bundleJson.get(next);
                            if (obj instanceof Integer) {
                                bundle2.putInt(next, ((Integer) obj).intValue());
                            } else if (obj instanceof String) {
                                bundle2.putString(next, (String) obj);
                            } else if (obj instanceof Boolean) {
                                bundle2.putBoolean(next, ((Boolean) obj).booleanValue());
                            } else if (obj instanceof JSONArray) {
                                JSONArray jsonArray2 = (JSONArray) obj;
                                String[] strArr2 = new String[jsonArray2.length()];
                                for (int i5 = 0; i5 < jsonArray2.length(); i5++) {
                                    strArr2[i5] = jsonArray2.getString(i5);
                                }
                                bundle2.putStringArray(next, strArr2);
                                if (Modifier.isStatic(field.getModifiers())) {
                                    field.set(null, bundle2);
                                } else {
                                    field.set(instance, bundle2);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (type.equals(Hashtable.class)) {
                    try {
                        JSONObject tableJson = jsonObject.getJSONObject(name);
                        Iterator<String> keys2 = tableJson.keys();
                        // An empty JSON object leaves the table unchanged, because a table is
                        // built only after its first value is seen to be a string.
                        if (keys2.hasNext()) {
                            String next2 = keys2.next();
                            Object obj2 = tableJson.get(next2);
                            if (obj2 instanceof String) {
                                Hashtable hashtable = new Hashtable();
                                hashtable.put(next2, (String) obj2);
                                while (keys2.hasNext()) {
                                    String next3 = keys2.next();
                                    hashtable.put(next3, (String) tableJson.get(next3));
                                }
                                field.set(instance, hashtable);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (type.equals(HashMap.class)) {
                    try {
                        JSONObject mapJson = jsonObject.getJSONObject(name);
                        Iterator<String> keys3 = mapJson.keys();
                        if (keys3.hasNext()) {
                            String next4 = keys3.next();
                            Object obj3 = mapJson.get(next4);
                            if (obj3 instanceof String) {
                                HashMap hashMap = new HashMap();
                                hashMap.put(next4, (String) obj3);
                                while (keys3.hasNext()) {
                                    String next5 = keys3.next();
                                    hashMap.put(next5, (String) mapJson.get(next5));
                                }
                                field.set(null, hashMap);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (type.equals(LinkedHashMap.class)) {
                    try {
                        JSONObject linkedMapJson = jsonObject.getJSONObject(name);
                        Iterator<String> keys4 = linkedMapJson.keys();
                        if (keys4.hasNext()) {
                            String next6 = keys4.next();
                            Object obj4 = linkedMapJson.get(next6);
                            if (obj4 instanceof String) {
                                LinkedHashMap linkedHashMap = new LinkedHashMap();
                                linkedHashMap.put(next6, (String) obj4);
                                while (keys4.hasNext()) {
                                    String next7 = keys4.next();
                                    linkedHashMap.put(next7, (String) linkedMapJson.get(next7));
                                }
                                field.set(instance, linkedHashMap);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Expects the Bundle that `exportFieldsToJson` filled under the class's simple name.
        Bundle bundle3 = bundle.getBundle(UserGroup.class.getSimpleName());
        Serializable[] serializableArray = BundleUtils.getSerializableArray(bundle3, "group");
        if (serializableArray != null) {
            // The group is cleared only when an array was stored, so an absent entry keeps the
            // current users.
            getInstance().group.clear();
            for (Serializable serializable : serializableArray) {
                getInstance().group.add((UserInfo) serializable);
            }
        }
        // `userInfo` and `ACO` are overwritten even when the Bundle lacks them.
        getInstance().userInfo = (UserInfo) bundle3.getParcelable("userInfo");
        this.ACO = (AccountsObject) bundle3.getParcelable("ACO");
        Serializable[] serializableArray2 = BundleUtils.getSerializableArray(bundle3, "currentUser");
        if (serializableArray2 != null) {
            for (int i6 = 0; i6 < serializableArray2.length; i6++) {
                getInstance().currentUser[i6] = (UserInfo) serializableArray2[i6];
            }
        }
        getInstance().currentMapAccount = bundle3.getSparseParcelableArray("currentMapAccount");
        // point the restored current accounts at the matching loaded detail objects
        if (getInstance().currentMapAccount != null && getInstance().currentMapAccount.size() > 0) {
            for (int i7 = 0; i7 < getInstance().currentMapAccount.size(); i7++) {
                int typeKey = getInstance().currentMapAccount.keyAt(i7);
                UserDetailInfo userDetailInfo = getInstance().currentMapAccount.valueAt(i7);
                List<UserDetailInfo> detailsOfTypeAll = getDetailsOfTypeAll(typeKey);
                if (detailsOfTypeAll != null && detailsOfTypeAll.size() > 0) {
                    for (int i8 = 0; i8 < detailsOfTypeAll.size(); i8++) {
                        UserDetailInfo userDetailInfo2 = detailsOfTypeAll.get(i8);
                        if (userDetailInfo != null && userDetailInfo2 != null && userDetailInfo.getBid().equals(userDetailInfo2.getBid())
                                && userDetailInfo.getAc().equals(userDetailInfo2.getAc())) {
                            getInstance().currentMapAccount.setValueAt(i7, userDetailInfo2);
                            // Later entries with the same pair are compared against the detail
                            // just adopted.
                            userDetailInfo = userDetailInfo2;
                        }
                    }
                }
            }
        }
    }

    public void setACO(AccountsObject accountsObject) {
        this.ACO = accountsObject;
    }

    public void setAccountLoginMode(boolean z) {
        this.isAccountLoginMode = z;
    }

    public List<UserDetailInfo> getDetailsOfType(int i) {
        // Logged-in users' `getAccounts(i)` in group order, with no stored reordering.
        return getSortedDetailsByType(null, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Makes the detail's owner the current user and stores the detail on it. `findUserById`
     * returns the current user when the id is empty or unknown. Example: a detail with type code 6
     * goes into `currentUser[4]`, and code 2 into `currentUser[2]`.
     */
    public void setUserInfoForDetail(UserDetailInfo userDetailInfo) {
        int typeCode = userDetailInfo.getTypeCode();
        this.userInfo = findUserById(userDetailInfo.getId());
        this.userInfo.setDetailAt(typeCode, userDetailInfo);
        if (typeCode == 6) {
            this.currentUser[4] = this.userInfo;
        } else {
            this.currentUser[typeCode] = this.userInfo;
        }
    }

    public void setUserID(String str) {
        this.userID = str;
    }

    public void setUserPassword(String str) {
        // Stored encoded and decoded again by `getUserPassword`. `copyCredentials` reads it and
        // then clears it.
        this.userPW = FileStorage.encodeHex(FileStorage.getUtf8Bytes(str));
    }

    public void setUserPWDType(String str) {
        this.userPWDType = FileStorage.encodeHex(FileStorage.getUtf8Bytes(str));
    }

    public void setAccountType(int i) {
        this.accountTYPE = i;
    }

    public void setMKEY(String str) {
        // `getMKeyDecrypted` and `getGroupValue(true)` reverse this encoding.
        this.MKEY = FileStorage.bytesToHex(FileStorage.getUtf8Bytes(str));
    }

    public String getMKeyDecrypted() {
        // An empty key gives "" without decoding.
        if (TextUtils.isEmpty(this.MKEY)) {
            return "";
        }
        return FileStorage.decodeUtf8Trimmed(FileStorage.hexToBytes(this.MKEY));
    }

    /**
     * Puts `userInfo` into the group, replacing the first matching entry in place or appending it.
     * With `z` true, a match is an equal decoded id. Otherwise the multi-account flag in `ACCInfo`
     * chooses between `isSameUserByDetail` and `isSameUserByLogin`, and either may write a login
     * pair into `userInfo`. Returns true on both paths.
     */
    public boolean addOrUpdateUser(UserInfo userInfo, boolean z) {
        int i = 0;
        boolean isSameUser;
        int i2 = -1;
        if (z) {
            for (int i3 = 0; i3 < getGroup().size(); i3++) {
                if (userInfo.getDecodedId().equals(getUserAt(i3).getDecodedId())) {
                    i = 1;
                    i2 = i3;
                    break;
                }
            }
        } else {
            int size = this.group.size();
            for (int i4 = 0; i4 < size; i4++) {
                if (ACCInfo.getInstance().isMultiAccountLoginProcess()) {
                    isSameUser = isSameUserByDetail(userInfo, getUserAt(i4));
                } else {
                    isSameUser = isSameUserByLogin(userInfo, getUserAt(i4));
                }
                if (isSameUser) {
                    i = 1;
                    i2 = i4;
                    break;
                }
            }
        }
        if (i != 0) {
            // Replacing in place keeps the user's position, so index-based lookups such as
            // `getUserAt(0)` still see it there.
            this.group.set(i2, userInfo);
            return true;
        }
        this.group.add(userInfo);
        return true;
    }

    /**
     * With no group, it creates one holding only this user and selects it. Otherwise it never
     * adds. It only makes `userInfo` current when some member `isSameAs` it, and the member itself
     * stays in the list.
     */
    public void addOrReplaceUser(UserInfo userInfo, int i) {
        if (this.group == null) {
            this.group = new ArrayList();
            this.group.add(userInfo);
            this.userInfo = userInfo;
            return;
        }
        for (UserInfo userInfo2 : this.group) {
            if (userInfo2.isSameAs(userInfo)) {
                this.userInfo = userInfo;
            }
        }
    }

    /**
     * Types 4 and 5 share slot 0. Selects the first user whose decoded id is `str`, even when that
     * user has no accounts of the type. If the user has accounts, the saved select index picks one
     * when it is in range, else the first is used. Example: select index 3 with two accounts picks
     * index 0. The choice is then applied through `applyCurrentDetail`.
     */
    public void selectUserByName(int i, String str) {
        int i2;
        List<UserInfo> group = getGroup();
        if (i == 5 || i == 4) {
            i2 = 0;
        } else {
            i2 = i;
        }
        for (int i3 = 0; i3 < group.size(); i3++) {
            UserInfo userInfo = group.get(i3);
            if (userInfo.getDecodedId().equals(str)) {
                this.userInfo = userInfo;
                List<UserDetailInfo> accounts = userInfo.getAccounts(i2);
                if (accounts != null && accounts.size() > 0) {
                    this.currentUser[i2] = userInfo;
                    int selectIndex = userInfo.getSelectIndex(i2);
                    UserDetailInfo userDetailInfo = (selectIndex < 0 || selectIndex >= accounts.size()) ? accounts.get(0) : accounts.get(selectIndex);
                    userInfo.updateDetail(userDetailInfo);
                    applyCurrentDetail(userDetailInfo);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Selects the account bid and ac of type `i`. Types 0–3 and 6 go through `selectDetailForUser`
     * for every user, and each user that owns the pair gets applied, because the loop does not
     * stop. Type 4 searches `getAccountsForType4` and stops at the first match. Other types find
     * the pair among all of a user's accounts and select it under that account's own type.
     */
    public void selectAccount(int i, String str, String str2) {
        List<UserInfo> group = getGroup();
        UserDetailInfo userDetailInfo = null;
        for (int i2 = 0; i2 < group.size(); i2++) {
            UserInfo userInfo = group.get(i2);
            if (i == 0) {
                userDetailInfo = selectDetailOfType0(userInfo, i, str, str2);
            } else if (i == 1) {
                userDetailInfo = selectDetailOfType1(userInfo, i, str, str2);
            } else if (i == 2) {
                userDetailInfo = selectDetailOfType2(userInfo, i, str, str2);
            } else if (i == 3) {
                userDetailInfo = selectDetailOfType3(userInfo, i, str, str2);
            } else if (i == 4) {
                List<UserDetailInfo> accounts = userInfo.getAccountsForType4();
                if (accounts != null) {
                    for (int i3 = 0; i3 < accounts.size(); i3++) {
                        UserDetailInfo detail = accounts.get(i3);
                        if (str.equals(detail.getBid()) && str2.equals(detail.getAc())) {
                            // Type 4 records the detail and its "bid-ac" show name on the user
                            // directly before applying it.
                            userInfo.setDetailAt(4, detail);
                            userInfo.setShowName(4, str + "-" + str2);
                            userInfo.currentType = 4;
                            this.userInfo = userInfo;
                            this.currentUser[4] = userInfo;
                            setCurrentDetail(i, detail);
                            return;
                        }
                    }
                }
            } else if (i == 6) {
                userDetailInfo = selectDetailOfType6(userInfo, i, str, str2);
            } else {
                List<UserDetailInfo> allAccounts = userInfo.getAllAccounts();
                if (allAccounts != null) {
                    for (int i3 = 0; i3 < allAccounts.size(); i3++) {
                        UserDetailInfo detail = allAccounts.get(i3);
                        if (str.equals(detail.getBid()) && str2.equals(detail.getAc())) {
                            // select by the account's own type
                            UserDetailInfo selected;
                            if (detail.getType().equals("S")) {
                                selected = selectDetailOfType0(userInfo, 0, str, str2);
                            } else if (detail.getType().equals("F")) {
                                selected = selectDetailOfType1(userInfo, 1, str, str2);
                            } else if (detail.getType().equals("G")) {
                                selected = selectDetailOfType2(userInfo, 2, str, str2);
                            } else if (detail.getType().equals("E")) {
                                selected = selectDetailOfType3(userInfo, 3, str, str2);
                            } else if (detail.getType().equals("I")) {
                                selected = selectDetailOfType6(userInfo, 6, str, str2);
                            } else {
                                selected = selectDetailForUser(userInfo, detail.getTypeCode(), str, str2);
                            }
                            // The owner becomes current and the method returns even when selection
                            // yielded null, for example because the account is hidden or the user
                            // is logged out.
                            this.userInfo = userInfo;
                            if (selected != null) {
                                setCurrentDetail(i, selected);
                            }
                            return;
                        }
                    }
                }
            }
            if (userDetailInfo != null) {
                setCurrentDetail(i, userDetailInfo);
            }
        }
    }

    public void selectDetail(UserDetailInfo userDetailInfo) {
        // Uses the detail's own type code as the index.
        selectAccount(userDetailInfo.getTypeCode(), userDetailInfo.getBid(), userDetailInfo.getAc());
    }

    /**
     * Records the detail under its type code, then looks up its owner by id and pair. If the owner
     * is not the current user, the detail and a "bid-ac" show name are written onto the owner,
     * which becomes current. The `currentUser` slot is set only for codes below 7. Finally the
     * current user, possibly just changed, gets the detail.
     */
    public void applyCurrentDetail(UserDetailInfo userDetailInfo) {
        if (userDetailInfo == null) {
            return;
        }
        int typeCode = userDetailInfo.getTypeCode();
        this.currentMapAccount.put(typeCode, userDetailInfo);
        UserInfo foundUser = findUserInfo(userDetailInfo.getId(), userDetailInfo.getBid(), userDetailInfo.getAc());
        // When the owner is already current, only its detail is refreshed at the end of the
        // method.
        if (!getCurrentUser().isSameAs(foundUser)) {
            foundUser.setDetailAt(typeCode, userDetailInfo);
            foundUser.setShowName(typeCode, userDetailInfo.getBid() + "-" + userDetailInfo.getAc());
            foundUser.currentType = typeCode;
            this.userInfo = foundUser;
        }
        if (typeCode < this.currentUser.length) {
            this.currentUser[typeCode] = foundUser;
        }
        getCurrentUser().updateDetail(userDetailInfo);
    }

    public void setCurrentDetail(int i, UserDetailInfo userDetailInfo) {
        // The slot comes from the detail's own type code, not from `i`.
        applyCurrentDetail(userDetailInfo);
    }

    public UserDetailInfo getCurrentDetail(int i) {
        // With no context, any default picked keeps the users' own order.
        return getCurrentDetailWithContext(null, i);
    }

    public void selectUserById(String str) {
        // Changes only `userInfo`. `currentUser` and `currentMapAccount` are left as they are.
        List<UserInfo> group = getGroup();
        for (int i = 0; i < group.size(); i++) {
            UserInfo userInfo = group.get(i);
            if (userInfo.getDecodedId().equals(str)) {
                this.userInfo = userInfo;
                return;
            }
        }
    }

    public UserInfo getUser(int i) {
        return getUserAt(i);
    }

    /** Selects the account bid-ac of type i, as selectAccount does. */
    public void selectDetailById(int i, String bid, String ac) {
        selectAccount(i, bid, ac);
    }

    public UserInfo getUserAt(int i) {
        List<UserInfo> list = this.group;
        // Returns null for an index at or beyond the group size.
        if (list != null && i < list.size()) {
            return this.group.get(i);
        }
        return null;
    }

    /**
     * Unlike `getUserNames`, this includes users who are not logged in, as long as they have at
     * least one account. An empty result is a one-element array holding "".
     */
    public String[] getUserNamesWithDetails() {
        StringBuffer stringBuffer = new StringBuffer();
        List<UserInfo> group = getGroup();
        int size = group == null ? 0 : group.size();
        for (int i = 0; i < size; i++) {
            UserInfo userInfo = group.get(i);
            List<UserDetailInfo> allAccounts = userInfo.getAllAccounts();
            if (allAccounts != null && !allAccounts.isEmpty()) {
                if (stringBuffer.length() == 0) {
                    stringBuffer.append(userInfo.getDecodedId());
                } else {
                    stringBuffer.append(",");
                    stringBuffer.append(userInfo.getDecodedId());
                }
            }
        }
        return stringBuffer.toString().split(",");
    }

    /**
     * True when `str` is the decoded id of a logged-in user. Otherwise true when `str` equals the
     * bid followed by the ac of a logged-in user's account whose type code is `str2`. Example: bid
     * "B1", ac "77", type "S" matches `hasAccount("B177", "S")`.
     */
    public boolean hasAccount(String str, String str2) {
        List<UserInfo> list = this.group;
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            UserInfo userInfo = this.group.get(i);
            if (userInfo.getDecodedId().equals(str) && userInfo.isLogin()) {
                return true;
            }
        }
        List<UserDetailInfo> allDetails = getAllDetails();
        for (int i2 = 0; i2 < allDetails.size(); i2++) {
            UserDetailInfo userDetailInfo = allDetails.get(i2);
            if ((userDetailInfo.getBid() + userDetailInfo.getAc()).equals(str) && userDetailInfo.getType().equals(str2)) {
                return true;
            }
        }
        return false;
    }

    public boolean addUser(UserInfo userInfo) {
        List<UserInfo> list = this.group;
        // Duplicate detection relies on `UserInfo` equality through `List.contains`.
        if (list == null || list.contains(userInfo)) {
            return false;
        }
        this.group.add(userInfo);
        return true;
    }

    public boolean addUserAt(int i, UserInfo userInfo) {
        List<UserInfo> list = this.group;
        if (list == null || list.contains(userInfo)) {
            return false;
        }
        this.group.add(i, userInfo);
        return true;
    }

    /**
     * Moves the pending credentials onto `userInfo`. The id comes from `setUserID` only when `z`
     * is true and one was set, else from the user's masked personal id. The password and type are
     * decoded before the three fields are cleared, so a second call finds no pending credentials.
     */
    public void copyCredentials(UserInfo userInfo, boolean z) {
        if (z && !TextUtils.isEmpty(this.userID)) {
            userInfo.setId(this.userID);
        } else {
            userInfo.setId(userInfo.getMaskedPersonalId());
        }
        userInfo.setMp(getUserPassword());
        userInfo.setMpType(getUserPWDType());
        this.userID = null;
        this.userPW = null;
        this.userPWDType = null;
    }

    /**
     * Builds {"multi_id": [...]} from each user's `toJson`. Entries without an "id" key are left
     * out, and an empty or missing group gives an empty array.
     */
    public JSONObject toMultiIdJson() {
        JSONObject jsonObject = new JSONObject();
        List<UserInfo> group = this.group;
        if (group != null && !group.isEmpty()) {
            int size = this.group.size();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                JSONObject userJson = this.group.get(i).toJson();
                if (userJson != null && userJson.has("id")) {
                    jsonArray.put(userJson);
                }
            }
            try {
                jsonObject.put("multi_id", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                jsonObject.put("multi_id", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    public String[] getDetailNames(int i) {
        return getDetailNamesWithContext(null, i);
    }

    /**
     * Returns the account labels of type `i`. Type 5 uses every logged-in user's valid accounts.
     * The order follows the stored sequence when a context is given. Returns null when there are
     * none, while `getDetailNamesArray` returns an empty array instead.
     */
    public String[] getDetailNamesWithContext(Context context, int i) {
        ArrayList<String> arrayList = new ArrayList();
        if (i == 5) {
            ArrayList arrayList2 = new ArrayList();
            for (int i2 = 0; i2 < getActiveUsers().size(); i2++) {
                arrayList2.addAll(getActiveUsers().get(i2).getValidAccounts());
            }
            if (!arrayList2.isEmpty()) {
                List<UserDetailInfo> sortedDetails = sortDetailsByStorage(context, arrayList2);
                int size2 = sortedDetails.size();
                for (int i3 = 0; i3 < size2; i3++) {
                    arrayList.add(sortedDetails.get(i3).getAccountLabel());
                }
            }
        } else {
            List<UserDetailInfo> sortedDetailsByType = getSortedDetailsByType(context, i);
            int size3 = sortedDetailsByType.size();
            for (int i4 = 0; i4 < size3; i4++) {
                arrayList.add(sortedDetailsByType.get(i4).getAccountLabel());
            }
        }
        if (arrayList.size() <= 0) {
            return null;
        }
        String[] strArr = new String[arrayList.size()];
        int i5 = 0;
        for (String str : arrayList) {
            strArr[i5] = str;
            i5++;
        }
        return strArr;
    }

    public String[] getDetailNamesOf(int i) {
        // Yields the masked show names from `getDetailNamesArray`, not account labels.
        return getDetailNamesArray(null, i);
    }

    public UserInfo getCurrentUser() {
        // Defaults lazily to the first member. The result stays null while the group is empty.
        if (this.userInfo == null) {
            this.userInfo = getUserAt(0);
        }
        return this.userInfo;
    }

    public UserInfo findUserById(String str) {
        // An empty or unknown id returns the current user, not null.
        if (str != null && str.length() > 0) {
            List<UserInfo> group = getGroup();
            for (int i = 0; i < group.size(); i++) {
                UserInfo userInfo = group.get(i);
                if (userInfo.getDecodedId().equals(str)) {
                    return userInfo;
                }
            }
        }
        return getCurrentUser();
    }

    public UserDetailInfo getCurrentDetailWithContext(Context context, int i) {
        // An empty map, or no entry for `i`, goes straight to `pickDefaultDetail`, which may also
        // record its pick.
        if (this.currentMapAccount == null || this.currentMapAccount.size() == 0 || this.currentMapAccount.get(i) == null) {
            return pickDefaultDetail(context, i);
        }
        UserDetailInfo userDetailInfo = this.currentMapAccount.get(i);
        // A selected detail that has since been hidden is dropped and replaced by a default.
        if (userDetailInfo != null && userDetailInfo.isHidden()) {
            this.currentMapAccount.remove(i);
            userDetailInfo = pickDefaultDetail(context, i);
        }
        return userDetailInfo;
    }

    public Hashtable<String, String> getQueryData() {
        return this.querySelectData;
    }

    public void putQueryData(String str, String str2) {
        this.querySelectData.put(str, str2);
    }

    /**
     * Returns one masked show name per detail of type `i`, or an empty array. Type 5 takes
     * logged-in users' valid accounts without stored reordering, unlike `getDetailArray`.
     */
    public String[] getDetailNamesArray(Context context, int i) {
        List<UserDetailInfo> arrayList = new ArrayList();
        int i2 = 0;
        if (i == 5) {
            for (int i3 = 0; i3 < getActiveUsers().size(); i3++) {
                arrayList.addAll(getActiveUsers().get(i3).getValidAccounts());
            }
        } else {
            arrayList = getSortedDetailsByType(context, i);
        }
        ArrayList arrayList2 = new ArrayList();
        for (int i4 = 0; i4 < arrayList.size(); i4++) {
            UserDetailInfo userDetailInfo = arrayList.get(i4);
            arrayList2.add(userDetailInfo.getShowName(userDetailInfo.getMaskedName()));
        }
        if (arrayList2.size() <= 0) {
            return new String[0];
        }
        String[] strArr = new String[arrayList2.size()];
        while (i2 < arrayList2.size()) {
            strArr[i2] = (String) arrayList2.get(i2);
            i2++;
        }
        return strArr;
    }

    /**
     * Builds a new filtered list on each call. Loops that call it in their condition rebuild it on
     * every pass.
     */
    public List<UserInfo> getActiveUsers() {
        ArrayList arrayList = new ArrayList();
        List<UserInfo> list = this.group;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                UserInfo userInfo = this.group.get(i);
                if (userInfo.isLogin()) {
                    arrayList.add(userInfo);
                }
            }
        }
        return arrayList;
    }

    public int getCurrentIndex(int i) {
        return getCurrentIndexWithContext(null, i);
    }

    /**
     * Gives the position of the current type-`i` detail in the sorted type-`i` list, or 0. A user
     * is found first: the slot in `currentUser`, then the owner of the current detail, then the
     * current user. That user matters only when no detail is recorded, in which case its
     * `getDetailByType(i)` is used. Example: sorted [X, Y, Z] with Y current gives 1.
     */
    public int getCurrentIndexWithContext(Context context, int i) {
        UserInfo userInfo = this.currentUser[i];
        if (userInfo == null) {
            UserDetailInfo currentDetail = getCurrentDetail(i);
            if (currentDetail != null) {
                userInfo = findUserOfDetail(currentDetail);
            }
            if (userInfo == null) {
                userInfo = getCurrentUser();
            }
        }
        if (userInfo != null) {
            UserDetailInfo currentDetail = getCurrentDetail(i);
            if (currentDetail == null) {
                currentDetail = userInfo.getDetailByType(i);
            }
            if (currentDetail != null) {
                List<UserDetailInfo> sortedDetails = getSortedDetailsByType(context, i);
                for (int i2 = 0; i2 < sortedDetails.size(); i2++) {
                    if (sortedDetails.get(i2).isSameAccount(currentDetail)) {
                        return i2;
                    }
                }
                // A detail absent from the sorted list, for example a hidden one, reports position
                // 0.
                return 0;
            }
        }
        return 0;
    }

    public UserInfo findUserOfDetail(UserDetailInfo userDetailInfo) {
        // Scans every member's accounts, logged in or not, and falls back to the first user when
        // no account matches.
        for (UserInfo userInfo : getGroup()) {
            for (UserDetailInfo userDetailInfo2 : userInfo.getAllAccounts()) {
                if (userDetailInfo2.isSameAccount(userDetailInfo)) {
                    return userInfo;
                }
            }
        }
        return getUserAt(0);
    }

    /**
     * Logged-in users' `getAccounts(i)`, reordered by the stored sequence when a context is given.
     */
    public List<UserDetailInfo> getSortedDetailsByType(Context context, int i) {
        ArrayList arrayList = new ArrayList();
        List<UserInfo> activeUsers = getActiveUsers();
        for (int i2 = 0; i2 < activeUsers.size(); i2++) {
            arrayList.addAll(activeUsers.get(i2).getAccounts(i));
        }
        return sortDetailsByStorage(context, arrayList);
    }

    /**
     * Reorders details by a stored sequence read under the key prefix plus "AccountSequence". The
     * sequence is split on ";", and each entry is type code + bid + ac. For each entry, the first
     * matching detail moves from `list` to the result, and unmatched details follow in their
     * original order. Example: stored "SA1;FB2" with list [FB2, XC3, SA1] gives [SA1, FB2, XC3].
     * The input list is changed. Without a context or stored bytes, `list` is returned as it is.
     */
    public List<UserDetailInfo> sortDetailsByStorage(Context context, List<UserDetailInfo> list) {
        if (context != null) {
            byte[] sequenceBytes = CertificateUtils.loadCertBytes(context, ACCInfo.getInstance().getKeyPrefix() + "AccountSequence");
            if (sequenceBytes != null) {
                List<UserDetailInfo> arrayList = new ArrayList<>();
                for (String str : FileStorage.decodeUtf8Trimmed(sequenceBytes).split(";")) {
                    Iterator<UserDetailInfo> it = list.iterator();
                    while (it.hasNext()) {
                        UserDetailInfo next = it.next();
                        if (str.equals(next.getType() + next.getBid() + next.getAc())) {
                            arrayList.add(next);
                            // Removing the placed detail keeps it from being matched again and
                            // from being appended a second time below.
                            it.remove();
                            break;
                        }
                    }
                }
                arrayList.addAll(list);
                return arrayList;
            }
        }
        return list;
    }

    /**
     * Does nothing for an empty table or an empty pattern. Matching keys are collected first and
     * removed afterwards, because removing while iterating the Hashtable's key set would make the
     * iterator throw.
     */
    public void removeQueryKeys(String str) {
        Hashtable<String, String> hashtable = this.querySelectData;
        if (hashtable == null || hashtable.isEmpty() || TextUtils.isEmpty(str)) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        boolean z = false;
        for (String str2 : this.querySelectData.keySet()) {
            if (str2.contains(str)) {
                arrayList.add(str2);
                z = true;
            }
        }
        if (z) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                this.querySelectData.remove(arrayList.get(i));
            }
        }
    }

    /**
     * A user flagged `isAp` gets the text for the whole group. Any other user gets their id
     * header, CRLF, their summary, then "MSG" and CRLF. A null user gives just "MSG" and CRLF.
     */
    public String buildMessage(UserInfo userInfo) {
        StringBuilder sb = new StringBuilder();
        if (userInfo != null) {
            if (userInfo.isAp()) {
                sb.append(buildMessageText(false));
            } else {
                sb.append(ACCInfo.getInstance().getIdHeader(userInfo.getDecodedId()));
                sb.append("\r\n");
                sb.append(userInfo.buildSummary(ACCInfo.getInstance().getKeyPrefix()));
                sb.append("MSG");
                sb.append("\r\n");
            }
        }
        if (sb.length() == 0) {
            sb.append("MSG");
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Private, so instances come only from `getInstance` and from `CREATOR`. `currentUser` gets
     * seven slots, enough for type indexes 0–6.
     */
    private UserGroup() {
        this.userID = null;
        this.userPW = null;
        this.userPWDType = null;
        this.currentUser = new UserInfo[7];
        this.currentMapAccount = new SparseArray<>();
        this.isAccountLoginMode = false;
    }

    /**
     * Reads fields in exactly the order `writeToParcel` writes them. Adding or reordering a field
     * on one side without the other shifts every later read.
     */
    private UserGroup(Parcel parcel) {
        this();
        this.group = parcel.createTypedArrayList(UserInfo.CREATOR);
        this.userInfo = (UserInfo) parcel.readParcelable(UserInfo.class.getClassLoader());
        this.querySelectData = ParcelHelper.readHashtable(parcel, String.class, String.class);
        this.userID = parcel.readString();
        this.userPW = parcel.readString();
        this.accountTYPE = parcel.readInt();
        this.MKEY = parcel.readString();
        this.currentUser = ParcelHelper.readUserInfoArray(parcel);
        // Written with `writeValue`, so it is read back as a boxed Boolean.
        this.isAccountLoginMode = ((Boolean) parcel.readValue(Boolean.class.getClassLoader())).booleanValue();
        this.currentMapAccount = ParcelHelper.readSparseArray(parcel, UserDetailInfo.class);
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.group);
        parcel.writeParcelable(this.userInfo, i);
        ParcelHelper.writeHashtable(parcel, i, this.querySelectData);
        parcel.writeString(this.userID);
        parcel.writeString(this.userPW);
        parcel.writeInt(this.accountTYPE);
        parcel.writeString(this.MKEY);
        ParcelHelper.writeArray(parcel, this.currentUser);
        parcel.writeValue(Boolean.valueOf(this.isAccountLoginMode));
        ParcelHelper.writeSparseArray(parcel, this.currentMapAccount, i);
    }

    /**
     * With `z` true only logged-in users are included, otherwise every member. Each user adds an
     * id header, CRLF and their summary. "MSG" and CRLF end the text once, so an empty group gives
     * only that ending.
     */
    public String buildMessageText(boolean z) {
        List<UserInfo> users;
        String prefix = ACCInfo.getInstance().getKeyPrefix();
        if (z) {
            users = getActiveUsers();
        } else {
            users = getGroup();
        }
        StringBuilder sb = new StringBuilder();
        if (users != null) {
            for (UserInfo userInfo : users) {
                sb.append(ACCInfo.getInstance().getIdHeader(userInfo.getDecodedId()));
                sb.append("\r\n");
                sb.append(userInfo.buildSummary(prefix));
            }
        }
        sb.append("MSG").append("\r\n");
        return sb.toString();
    }

    // Accessors under the names the callers use.
    private String accounts = "";
    /**
     * The fields in this block are separate from the user state above. `getDetails` ignores
     * `details` and returns `getAllDetails`.
     */
    private String allUsers = "";
    private java.util.List<UserDetailInfo> details;
    private String extraInfo = "";
    private String sessionKey = "";
    private boolean guest;
    private String currentId = "";
    private String password = "";

    public String getAccounts() {
        return accounts;
    }

    public String getAllUsers() {
        return allUsers;
    }

    public java.util.List<UserDetailInfo> getDetails() {
        // Recomputed on each call from logged-in users.
        return getAllDetails();
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public java.util.List<UserInfo> getLoggedInUsers() {
        // Same as `getActiveUsers`: a new filtered list.
        return getActiveUsers();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /** The session key the trade telegrams carry, as the server's packets update it. */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public UserInfo getUserInfo() {
        // May pick the first member as current, as `getCurrentUser` does.
        return getCurrentUser();
    }

    public java.util.List<UserInfo> getUserInfoList() {
        // Both this getter and `getUserList` return the live group list.
        return this.group;
    }

    public java.util.List<UserInfo> getUserList() {
        return this.group;
    }

    public boolean isGuest() {
        return guest;
    }

    /** The trade login's accounts and menu (LoginController.completeLogin), the ACO the pages read. */
    public void setAccountsObject(AccountsObject value) {
        // Writes the same field as `setACO`.
        this.ACO = value;
    }

    public void setCurrentId(String value) {
        // Stored apart from `userID`, which the matching methods and `copyCredentials` read.
        this.currentId = value;
    }

    public void setPassword(String value) {
        // Stored as given, apart from the encoded `userPW` that `setUserPassword` writes.
        this.password = value;
    }
    // End of accessors.
}
