/*
 * Builds the user group's account list from a multi-account reply. The first CRLF line supplies a
 * server check code, and parseDetail turns every later line into one account detail. If any detail
 * carried a non-empty id, details are grouped per id into accountMap, reconciled against the
 * UserGroup singleton and written to EncryptedPreferences. Otherwise accounts saved earlier are
 * loaded into detailMap, kept only while the server still returns them, and merged. flushToGroup
 * pushes accountMap into UserGroup on both paths, while a reply with no account lines removes
 * every user not sharing user 0's decoded id.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.prefs2.EncryptedPreferences;
import app.util.DebugLog;

public class MultiAccountParser extends TpParamParser {
    /**
     * Holds one UserInfo per decoded id, collecting that id's details; parseText replaces it with
     * an empty map on every call before any merge.
     */
    private HashMap<String, UserInfo> accountMap;
    /**
     * Holds saved details keyed by type followed by account number, so type "S" with account "123"
     * gives "S123"; a later entry with the same key replaces the earlier one.
     */
    private HashMap<String, UserDetailInfo> detailMap;
    /**
     * Set to true by parseDetail when a detail has a non-empty id field; this class never resets
     * it, so it stays true for later calls on the same instance.
     */
    private boolean needsRelogin = false;

    /**
     * Reads the string stored under "MultiAccount_ESUN" plus user 0's decoded id, with entries
     * separated by ";" and fields by ",". Field position picks the setter, in the order
     * saveAccounts writes them, and an entry with fewer fields leaves the rest unset. detailMap
     * must already exist, which parseText ensures by creating it just before this call.
     */
    private void loadSavedAccounts(Context context) {
        EncryptedPreferences preferences = new EncryptedPreferences(context);
        preferences.initDefault();
        String accounts = preferences.getString("MultiAccount_ESUN" + UserGroup.getInstance().getUserAt(0).getDecodedId(), "");
        String[] split = accounts.split(";");
        UserInfo userInfo = new UserInfo();
        // Splitting an empty string yields one empty entry, so without this return a blank detail
        // would be stored.
        if (accounts.equals("")) {
            return;
        }
        for (int i = 0; i < split.length; i++) {
            String[] account = split[i].split(",");
            UserDetailInfo detailInfo = new UserDetailInfo();
            for (int j = 0; j < account.length; j++) {
                switch (j) {
                    case 0:
                        detailInfo.setBid(account[j]);
                        break;
                    case 1:
                        detailInfo.setAc(account[j]);
                        break;
                    case 2:
                        detailInfo.setType(account[j]);
                        break;
                    case 3:
                        detailInfo.setNeedChpwd(account[j].equals("Y"));
                        break;
                    case 4:
                        detailInfo.setLocked(account[j].equals("Y"));
                        break;
                    case 5:
                        detailInfo.setId(account[j]);
                        break;
                    case 6:
                        detailInfo.setHidden(account[j]);
                        break;
                    case 7:
                        detailInfo.setUsername(account[j]);
                        break;
                }
            }
            detailMap.put(detailInfo.getType() + detailInfo.getAc(), detailInfo);
        }
        return;
    }

    /**
     * Writes every group detail except user 0's own into one string, replacing the previous value.
     * For example, bid "001", account "123", type "S", no needChpwd, unlocked, id "A1", hidden and
     * name "X" become "001,123,S,N,N,A1,Y,X;".
     */
    private void saveAccounts(Context context) {
        EncryptedPreferences preferences = new EncryptedPreferences(context);
        preferences.initDefault();
        StringBuilder userBuilder = new StringBuilder();
        String userId = UserGroup.getInstance().getUserAt(0).getDecodedId();
        for (UserDetailInfo detailInfo : UserGroup.getInstance().getAllDetails()) {
            // User 0's own details are left out, so only other ids' accounts are stored under its
            // key.
            if (detailInfo.getId().equals(userId))
                continue;
            userBuilder.append(detailInfo.getBid()).append(",").append(detailInfo.getAc()).append(",").append(detailInfo.getType()).append(
                    ",").append(detailInfo.isNeedChpwd() ? "Y" : "N").append(",").append(detailInfo.isLocked() ? "Y" : "N").append(",").append(
                    detailInfo.getId()).append(",").append(detailInfo.isHidden() ? "Y" : "N").append(",").append(detailInfo.getMaskedName()).append(";");
        }
        preferences.putString("MultiAccount_ESUN" + userId, userBuilder.toString());
    }

    /**
     * Details are parsed before any merging because parseDetail sets needsRelogin, and that flag
     * then picks the merge path.
     */
    @Override
    public boolean parseText(Context context, TPTelegramData tpTelegramData, String text) {
        UserInfo returnInfo = new UserInfo();
        String[] messages = text.split("\r\n");
        for (int i = 0; i < messages.length; i++) {
            DebugLog.log(messages[i]);
            UserInfo userInfo = new UserInfo();
            if (i == 0) {
                // The check code is the second "|>" field without its first character, so
                // "H|>0ABC" gives "ABC"; it is stored in both ACCInfo and the telegram data.
                String chkCode = messages[i].split("[|]>")[1].substring(1);
                ACCInfo.getInstance().ServerCHKCODE = chkCode;
                tpTelegramData.serverCheckCode = chkCode;
                continue;
            }
            UserDetailInfo detailInfo = parseDetail(userInfo, messages[i]);
            returnInfo.addDetail(detailInfo);
        }
        tpTelegramData.parse_funcID = tpTelegramData.funcID;
        accountMap = new HashMap<>();
        // This check runs after parse_funcID is set, so a reply with no account lines still counts
        // as parsed.
        if (returnInfo.isEmpty()) {
            for (UserInfo user : UserGroup.getInstance().getGroup()) {
                if (!user.getDecodedId().equals(UserGroup.getInstance().getUserAt(0).getDecodedId()))
                    UserGroup.getInstance().removeUser(user);
            }
            return true;
        }
        // On the relogin path, details are merged in a fixed order, existing group users are
        // reconciled, and then the result is persisted.
        if (needsRelogin) {
            mergeAccount(returnInfo);
            syncGroupAccounts();
            saveAccounts(context);
            return true;
        }
        // Handles the saved-account path; detailMap has to be created before loadSavedAccounts
        // fills it.
        detailMap = new HashMap<>();
        loadSavedAccounts(context);
        cleanupDetails(returnInfo);
        return true;
    }

    /**
     * Groups a detail under its decoded id. For a known id, a detail whose account number already
     * sits in the same group index is ignored. Otherwise it is added, and its name becomes the
     * display name when it has type "S" and getAccountsOf(0) then holds exactly one entry. For a
     * new id, the first detail supplies the login account and bid, and mp, ip and CA type are
     * copied from user 0.
     */
    protected void mergeDetail(UserDetailInfo detailInfo) {
        UserInfo tpUserInfo = new UserInfo();
        String decodedId = detailInfo.getId();
        UserInfo userInf = UserGroup.getInstance().getUserAt(0);
        if (accountMap.containsKey(decodedId)) {
            int index = groupIndexOf(detailInfo);
            for (UserDetailInfo info : accountMap.get(decodedId).getGroup(index)) {
                if (info.getAc().equals(detailInfo.getAc()))
                    return;
            }
            accountMap.get(decodedId).addDetail(detailInfo);
            if (accountMap.get(decodedId).getAccountsOf(0).size() == 1 && detailInfo.getType().equals("S")) {
                accountMap.get(decodedId).setNameTest(detailInfo.getMaskedName());
            }
            return;
        }
        tpUserInfo.addDetail(detailInfo);
        tpUserInfo.setId(decodedId);
        tpUserInfo.setPersonalId(decodedId);
        tpUserInfo.setLoginAc(detailInfo.getAc());
        tpUserInfo.setLoginBid(detailInfo.getBid());
        tpUserInfo.setMp(userInf.getMp());
        tpUserInfo.setIp(userInf.getIp());
        tpUserInfo.setCaType(userInf.getCaType());
        // A type "S" detail always sets the name; other types set it only while the display name
        // is empty.
        if (detailInfo.getType().equals("S")) {
            tpUserInfo.setNameTest(detailInfo.getMaskedName());
        } else if (tpUserInfo.getDisplayName().equals("") || tpUserInfo.getDisplayName().isEmpty()) {
            tpUserInfo.setNameTest(detailInfo.getMaskedName());
        }
        accountMap.put(decodedId, tpUserInfo);
    }

    /**
     * Marks every returned detail hidden, then merges unlocked details before locked ones. As a
     * result, an id's first merged detail, which sets its login account, is unlocked whenever that
     * id has any unlocked account. It ends with flushToGroup.
     */
    protected void mergeAccount(UserInfo returnInfo) {
        List<UserDetailInfo> series = new ArrayList<>();
        for (UserDetailInfo detailInfo : returnInfo.getAllAccounts()) {
            detailInfo.setHidden("Y");
            if (detailInfo.isLocked()) {
                series.add(detailInfo);
                continue;
            }
            mergeDetail(detailInfo);
        }
        for (UserDetailInfo detailInfo : series) {
            mergeDetail(detailInfo);
        }
        flushToGroup();
    }

    /**
     * Reconciles group users against accountMap starting from index 1, so user 0 is never touched
     * here.
     */
    protected void syncGroupAccounts() {
        List<UserInfo> group = UserGroup.getInstance().getGroup();
        for (int i = 1; i < group.size(); i++) {
            UserInfo groupInfo = group.get(i);
            if (groupInfo == null)
                continue;
            String userId = groupInfo.getDecodedId();
            // An id the server no longer returns is reset and removed from the group.
            if (!accountMap.containsKey(userId)) {
                UserGroup.getInstance().findUserById(userId).reset();
                UserGroup.getInstance().removeUser(UserGroup.getInstance().findUserById(userId));
            } else {
                for (UserDetailInfo groupDetail : groupInfo.getAllAccounts()) {
                    // If a group account is missing from the server result, the whole user is
                    // reset and removed, then rebuilt by flushToGroup from accountMap.
                    if (!accountMap.get(userId).containsAccount(groupDetail.getAc(), groupDetail.getTypeCode())) {
                        UserInfo info = UserGroup.getInstance().findUserById(userId);
                        info.reset();
                        UserGroup.getInstance().removeUser(info);
                        flushToGroup();
                        continue;
                    }
                    for (UserDetailInfo info : accountMap.get(userId).getAccountsOf(groupDetail.getTypeCode())) {
                        // For a matching account the name is refreshed. A server lock locks and
                        // hides it, and an account locked locally but not by the server is
                        // unlocked and takes the server detail's hidden value.
                        if (info.getAc().equals(groupDetail.getAc())) {
                            groupDetail.setUsername(info.getMaskedName());
                            if (info.isLocked()) {
                                groupDetail.setLocked(true);
                                groupDetail.setHidden("Y");
                            } else if (groupDetail.isLocked()){
                                groupDetail.setLocked(false);
                                groupDetail.setHidden(info.getHidden());
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps a saved detail only while the server still returns the same type and account number,
     * copying a server lock onto it as locked and hidden. Only surviving saved details are flagged
     * needCA and merged, so returned accounts with no saved entry are not added on this path.
     */
    protected void cleanupDetails(UserInfo returnInfo) {
        // iterate over a copy of the keys, entries are removed inside the loop
        nextKey:
        for (String acType : new ArrayList<>(detailMap.keySet())) {
            if (acType == "") {
                detailMap.remove(acType);
                continue;
            }
            UserDetailInfo newDetailInfo = detailMap.get(acType);
            for (UserDetailInfo returnDetail : returnInfo.getAllAccounts()) {
                if ((returnDetail.getType() + returnDetail.getAc()).equals(acType)) {
                    if (returnDetail.isLocked()) {
                        newDetailInfo.setLocked(true);
                        newDetailInfo.setHidden("Y");
                    }
                    continue nextKey;
                }
            }
            // saved account no longer returned by the server
            detailMap.remove(acType);
        }
        for (String acType : detailMap.keySet()) {
            UserDetailInfo newDetailInfo = detailMap.get(acType);
            newDetailInfo.setNeedCA(true);
            mergeDetail(newDetailInfo);
        }
        flushToGroup();
    }

    /**
     * Routes each non-empty "|>" field by its first character: 1 bid, 2 account, 3 type, 4
     * needChpwd, 5 locked, 6 id, 7 name; other prefixes are ignored. Fields 1 to 5 are trimmed,
     * but 6 and 7 are not. For example, "1001|>2123|>3S|>5Y|>6" gives bid "001", account "123",
     * type "S", locked and an empty id, so needsRelogin is left unchanged. The returnInfo
     * parameter is not read.
     */
    protected UserDetailInfo parseDetail(UserInfo returnInfo, String detail) {
        String[] eachTypeDetail = detail.split("[|]>");
        UserDetailInfo detailInfo = new UserDetailInfo();
        StringBuffer myBuffer = new StringBuffer();
        // needCA starts as true for every parsed detail.
        detailInfo.setNeedCA(true);
        for (int j = 0; j < eachTypeDetail.length; j++) {
            if (eachTypeDetail[j].length() > 0) {
                if (myBuffer.length() > 0) {
                    myBuffer.delete(0, myBuffer.length());
                }
                myBuffer.append(eachTypeDetail[j]);
                String strTmp = myBuffer.toString();
                if (strTmp.startsWith("1")) {
                    strTmp = strTmp.substring(1, strTmp.length());
                    detailInfo.setBid(strTmp.trim());
                } else if (strTmp.startsWith("2")) {
                    strTmp = strTmp.substring(1, strTmp.length());
                    detailInfo.setAc(strTmp.trim());
                } else if (strTmp.startsWith("3")) {
                    strTmp = strTmp.substring(1, strTmp.length());
                    detailInfo.setType(strTmp.trim());
                } else if (strTmp.startsWith("4")) {
                    strTmp = strTmp.substring(1, strTmp.length());
                    detailInfo.setNeedChpwd(strTmp.trim().equals("Y"));
                } else if (strTmp.startsWith("5")) {
                    strTmp = strTmp.substring(1, strTmp.length());
                    detailInfo.setLocked(strTmp.trim().equals("Y"));
                } else if (strTmp.startsWith("6")) {
                    String id = strTmp.substring(1, strTmp.length());
                    detailInfo.setId(id);
                    if (!id.isEmpty()) {
                        needsRelogin = true;
                    }
                } else if (strTmp.startsWith("7")) {
                    String name = strTmp.substring(1, strTmp.length());
                    detailInfo.setUsername(name);
                }
            }
        }
        return detailInfo;
    }

    /**
     * Pushes each accountMap entry into UserGroup and marks it logged in. The matching group user
     * is found by id plus login bid and account. If that user is user 0, the whole entry goes
     * through addOrUpdateUser. Otherwise each account is matched by number within the same group
     * index: an incoming lock locks and hides the existing account, on the relogin path an
     * unlocked incoming detail adopts the existing hidden value, and unmatched accounts are
     * appended.
     */
    protected void flushToGroup() {
        for (String key : accountMap.keySet()) {
            if (key == "") continue;
            UserInfo userInfo = accountMap.get(key);
            UserGroup group = UserGroup.getInstance();
            userInfo.setLogin(true);
            UserInfo loginInfo = group.findUserInfo(key, userInfo.getLoginBid(), userInfo.getLoginAc());
            if (loginInfo.getDecodedId().equals(group.getUserAt(0).getDecodedId())) {
                group.addOrUpdateUser(userInfo, false);
                continue;
            }
            for (UserDetailInfo userDetail : userInfo.getAllAccounts()) {
                boolean accFound = false;
                for (UserDetailInfo foundInfo : loginInfo.getGroup(groupIndexOf(userDetail))) {
                    if (userDetail.getAc().equals(foundInfo.getAc())) {
                        accFound = true;
                        if (userDetail.isLocked()) {
                            foundInfo.setLocked(true);
                            foundInfo.setHidden("Y");
                        } else if (needsRelogin) {
                            userDetail.setHidden(foundInfo.getHidden());
                        }
                    }
                }
                if (!accFound) {
                    loginInfo.addDetail(userDetail);
                }
            }
        }
    }

    protected int groupIndexOf(UserDetailInfo detailInfo) {
        switch (detailInfo.getType()) {
            case "E":
                return 3;
            case "F":
                return 1;
            case "G":
                return 2;
            case "I":
                return 4;
            default:
                return 0;
        }
    }
}
