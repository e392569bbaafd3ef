/*
 * Handles a login reply text, first saving it to a per-product file. The first CRLF line holds
 * "|>"-separated tagged fields, which fill a new UserInfo, global ACCInfo values and up to four
 * id-slot maps. Those maps then update the stored user list kept under prodID + localID + "MAM",
 * and the Q fail ids mark stored users as logged out. Following lines that start with "|>" are
 * account details, attached either to the new user or to matching stored users. Hidden-account
 * marks are applied, and the user either becomes group slot 0, which also parses the remaining
 * lines, or is merged into the existing group.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;

import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginDataParser extends TpParamParser {
    /**
     * Keys of each id slot's inner map, filled from that slot's id, name, message and birth-date
     * fields.
     */
    final String idKey = "ID:" ,nameKey = "NAME:" ,birthDateKey = "BD:" ,messageKey = "MSG:";
    /**
     * Outer keys of loginIdData: D/E/F/b fill the first slot, G/H/I/c the second, J/K/L/d the
     * third and M/N/O/e the fourth.
     */
    final String firstIdKey = "FisrtID" ,secondIdKey = "SecondID" ,thirdIdKey = "ThirdID" ,fourthIdKey = "FourthID";

    /**
     * Always returns true and sets parse_funcID to data.funcID; the method reports no parse
     * errors.
     */
    @Override
    public boolean parseText(Context context, TPTelegramData data, String text) {
        // Any earlier saved copy for this product is deleted before the new text is saved, so the
        // file holds only the latest reply.
        boolean bool = FileStorage.existsWithMigration(context, data.prodID + "_loginData.txt", true);
        DebugLog.log("checkExistAndEncryptFile :" + data.prodID + "_loginData.txt = " + bool);
        if (bool) {
            FileStorage.deleteFileOptionalEncrypt(context, data.prodID + "_loginData.txt", true);
        }
        EncryptedPreferences myPre = new EncryptedPreferences(context);
        myPre.initDefault();
        myPre.putBoolean("isW7003", false);
        FileStorage.saveFileWithConfig(context, data.prodID + "_loginData.txt", FileStorage.getUtf8Bytes(text));
        UserInfo userInfo = new UserInfo();
        userInfo.setLogin(true);
        // Lines are split on CRLF only, so text that uses bare LF line ends stays one header line.
        String[] sourceContent = text.split("\r\n");
        AccountsObject accounts = new AccountsObject();
        HashMap<String, HashMap<String, String>> loginIdData = new HashMap<>();
        // Stays empty when the header has no Q field; updateSelectedUsers then splits "" into a
        // single empty id.
        String tFailID = "";
        // The index outlives the loop. After a break it points at the first line that is neither
        // the header nor a detail line, and the lines from there on are handed to parseTelegram2.
        // For example, with lines [header, |>d1, |>d2, X, Y], i ends at 3.
        int i = 0;
        for (; ; i++) {
            if (i >= sourceContent.length) {
                // every line was consumed: the whole text is passed on below
                i = 0;
                break;
            }
            DebugLog.log(sourceContent[i]);
            if (i == 0) {
                String[] sourceRow = sourceContent[i].split("[|]>");
                StringBuffer line = new StringBuffer();
                for (int j = 0; j < sourceRow.length; j++) {
                    // A header that starts with "|>" splits into an empty first piece, which this
                    // check skips.
                    if (sourceRow[j].length() >  0) {
                        if (line.length() > 0) {
                            line.delete(0, line.length());
                        }
                        // The field is trimmed before its first character is read as the tag; the
                        // value is the rest, trimmed again.
                        line.append(sourceRow[j].trim());
                        if (line.toString().startsWith("0")) {
                            userInfo.setIp(line.substring(1, line.length()).trim());
                            ACCInfo.getInstance().setPhoneIp(line.substring(1, line.length()).trim());
                        } else if (line.toString().startsWith("1")) {
                            // Only an exact "Y" counts as true; any other value, including "y",
                            // gives false.
                            userInfo.setFirst(line.substring(1, line.length()).trim().equals("Y"));
                        } else if (line.toString().startsWith("A")) {

                            // setId runs only when getDecodedId is still empty, so an id already
                            // set on this UserInfo is kept.
                            String personalId = line.substring(1).trim();
                            userInfo.setPersonalId(personalId);
                            if (TextUtils.isEmpty(userInfo.getDecodedId())) {
                                userInfo.setId(personalId);
                            }
                        } else if (line.toString().startsWith("B")) {
                            userInfo.setNameTest(line.substring(1, line.length()).trim());
                        } else if (line.toString().startsWith("C")) {
                            userInfo.setMsg(line.substring(1, line.length()).trim());
                        } else if (line.toString().startsWith("a")) {
                            userInfo.setBirthday(line.substring(1, line.length()).trim());
                        } else if (line.toString().startsWith("D") || line.toString().startsWith("E") || line.toString().startsWith("F") || line.toString().startsWith("b")) {
                            // The slot map is fetched or created and then put back, so the first
                            // field of a slot creates it. A D field carrying DLGMODE= still leaves
                            // an empty first-slot map, whose null id later matches no stored user.
                            HashMap<String, String> loginIdContent = loginIdData.containsKey(firstIdKey) ? loginIdData.get(firstIdKey) : new HashMap<>();
                            if (line.toString().startsWith("D")) {
                                // A D field carrying DLGMODE= is a mode setting, not the first id;
                                // it is applied only while no user is stored at group slot 0, as
                                // the same check below decides whether the tail is parsed with
                                // accounts.
                                if (line.toString().contains("DLGMODE=")) {
                                    // For example, the field "DLGMODE=2" gives "2".
                                    String test1 = line.toString().replaceFirst("DLGMODE=", "");
                                    if (UserGroup.getInstance().getUserAt(0) == null) {
                                        accounts.setDlgMode(test1);
                                    }
                                } else {
                                    loginIdContent.put(idKey, line.substring(1, line.length()).trim());
                                }
                            } else if (line.toString().startsWith("E")) {
                                loginIdContent.put(nameKey, line.substring(1, line.length()).trim());
                            } else if (line.toString().startsWith("F")) {
                                loginIdContent.put(messageKey, line.substring(1, line.length()).trim());
                            } else if (line.toString().startsWith("b")) {
                                loginIdContent.put(birthDateKey, line.substring(1, line.length()).trim());
                            }
                            loginIdData.put(firstIdKey, loginIdContent);
                        } else if (line.toString().startsWith("G") || line.toString().startsWith("H") || line.toString().startsWith("I") || line.toString().startsWith("c")) {
                            HashMap<String, String> loginIdContent = loginIdData.containsKey(secondIdKey) ? loginIdData.get(secondIdKey) : new HashMap<>();
                            if (line.toString().startsWith("G")) {
                                loginIdContent.put(idKey, line.substring(1, line.length()).trim());
                            } else if (line.toString().startsWith("H")) {
                                loginIdContent.put(nameKey, line.substring(1, line.length()).trim());
                            } else if (line.toString().startsWith("I")) {
                                loginIdContent.put(messageKey, line.substring(1, line.length()).trim());
                            } else if (line.toString().startsWith("c")) {
                                loginIdContent.put(birthDateKey, line.substring(1, line.length()).trim());
                            }
                            loginIdData.put(secondIdKey, loginIdContent);
                        } else if (line.toString().startsWith("J") || line.toString().startsWith("K") || line.toString().startsWith("L") || line.toString().startsWith("d")) {
                            HashMap<String, String> loginIdContent = loginIdData.containsKey(thirdIdKey) ? loginIdData.get(thirdIdKey) : new HashMap<>();
                            if (line.toString().startsWith("J")) {
                                loginIdContent.put(idKey, line.substring(1, line.length()).trim());
                            } else if (line.toString().startsWith("K")) {
                                loginIdContent.put(nameKey, line.substring(1, line.length()).trim());
                            } else if (line.toString().startsWith("L")) {
                                loginIdContent.put(messageKey, line.substring(1, line.length()).trim());
                            } else if (line.toString().startsWith("d")) {
                                loginIdContent.put(birthDateKey, line.substring(1, line.length()).trim());
                            }
                            loginIdData.put(thirdIdKey, loginIdContent);
                        } else if (line.toString().startsWith("M") || line.toString().startsWith("N") || line.toString().startsWith("O") || line.toString().startsWith("e")) {
                            HashMap<String, String> loginIdContent = loginIdData.containsKey(fourthIdKey) ? loginIdData.get(fourthIdKey) : new HashMap<>();
                            if (line.toString().startsWith("M")) {
                                loginIdContent.put(idKey, line.substring(1, line.length()).trim());
                            } else if (line.toString().startsWith("N")) {
                                loginIdContent.put(nameKey, line.substring(1, line.length()).trim());
                            } else if (line.toString().startsWith("O")) {
                                loginIdContent.put(messageKey, line.substring(1, line.length()).trim());
                            } else if (line.toString().startsWith("e")) {
                                loginIdContent.put(birthDateKey, line.substring(1, line.length()).trim());
                            }
                            loginIdData.put(fourthIdKey, loginIdContent);
                        } else if (line.toString().startsWith("P")) {
                            userInfo.setMaCount(line.substring(1, line.length()).trim());
                        } else if (line.toString().startsWith("Q")) {
                            // Kept in tFailID as well, because updateSelectedUsers splits it on
                            // commas to find the stored users that failed.
                            tFailID = line.substring(1, line.length()).trim();
                            userInfo.setFailId(tFailID);
                        } else if (line.toString().startsWith("S")) {
                            userInfo.setKey(line.substring(1, line.length()).trim());
                        } else if (line.toString().startsWith("Y")) {
                            UserGroup.getInstance().setMKEY(line.substring(1, line.length()).trim());
                        } else if (line.toString().startsWith("Z")) {
                            userInfo.InvestmentAdviserPermission =  line.substring(1, line.length()).trim().equals("Y");
                        } else if (line.toString().startsWith("f")) {
                            // The same check code is kept both on the ACCInfo singleton and on
                            // data.
                            ACCInfo.getInstance().ServerCHKCODE = line.substring(1, line.length()).trim();
                            data.serverCheckCode = ACCInfo.getInstance().ServerCHKCODE;
                        } else if (line.toString().startsWith("i")) {
                            ACCInfo.getInstance().setClientIp(line.substring(1, line.length()).trim());
                        } else if (line.toString().startsWith("j")) {
                            // One value feeds three setters: the flag is true only for "Y", while
                            // the date and state receive the raw text.
                            ACCInfo.getInstance().setChangePassWordFlag(line.substring(1, line.length()).trim().equals("Y"));
                            ACCInfo.getInstance().setChangePassWordDate(line.substring(1, line.length()).trim());
                            ACCInfo.getInstance().setChangePassWordState(line.substring(1, line.length()).trim());
                        } else if (line.toString().startsWith("l")) {
                            ACCInfo.getInstance().setChangePassWordMsg1(line.substring(1, line.length()).trim());
                        } else if (line.toString().startsWith("m")) {
                            ACCInfo.getInstance().setChangePassWordMsg2(line.substring(1, line.length()).trim());
                        }
                    }
                }
                // Runs once the whole header is read, so every slot map is complete. It must come
                // before updateSelectedUsers: both load and save the same stored list, and the
                // fail-id logout that follows overrides the login flag set here.
                applyLoginMessages(userInfo, loginIdData, context, data);
                updateSelectedUsers(userInfo.getMaskedPersonalId(), tFailID, context, data);
            } else if (sourceContent[i].startsWith("|>")) {
                UserDetailInfo userDetail = parseUserDetail(sourceContent[i]);
                // A detail whose T id equals the masked personal id belongs to this login; any
                // other goes to the stored users. The T value is not trimmed, so padding makes it
                // fall into the second case.
                if (userInfo.getMaskedPersonalId().equals(userDetail.getId())) {
                    userInfo.addDetail(userDetail);
                } else {
                    applyDetailToUsers(userInfo.getMaskedPersonalId(), userDetail, context, data);
                }
            } else {
                break;
            }
        }
        // Hidden-account marks are applied only in multi-account mode.
        if (true ==ACCInfo.getInstance().isMultiAccountManage()) {
            byte[] dataHidden = CertificateUtils.loadCertBytes(context, data.prodID + userInfo.getMaskedPersonalId() + "AccountHidden");
            byte[] dataHiddenOld = CertificateUtils.loadCertBytes(context, data.prodID + "AccountHidden");
            // One-time migration: a product-wide record found when there is no per-user record is
            // copied to the per-user key and then cleared.
            if (dataHidden == null && dataHiddenOld != null) {
                CertificateUtils.saveCertData(context, data.prodID + userInfo.getMaskedPersonalId() + "AccountHidden", dataHiddenOld);
                CertificateUtils.clearCertData(context, data.prodID + "AccountHidden");
            }
            dataHidden = CertificateUtils.loadCertBytes(context, data.prodID + userInfo.getMaskedPersonalId() + "AccountHidden");
            if (dataHidden != null) {
                // Entries are comma-separated and match the concatenation type + bid + ac; for
                // example, type "S", bid "12" and ac "345" match the entry "S12345".
                String hiddenId[] = FileStorage.decodeUtf8Trimmed(dataHidden).split(",");
                List<UserDetailInfo> details = userInfo.getAllAccounts();
                for (int k = 0; k < hiddenId.length; k++) {
                    for (int j = 0; j < details.size(); j++) {
                        UserDetailInfo tdetail = details.get(j);
                        if (hiddenId[k].equals(tdetail.getType() + tdetail.getBid() + tdetail.getAc())) {
                            tdetail.setHidden("Y");
                        }
                    }
                }
            }
        }
        userInfo.refreshAll();
        // The first login into an empty group takes slot 0 and also parses the tail with accounts,
        // which may carry the DLGMODE value. A later login only merges credentials and updates the
        // group, and the tail is not parsed.
        if (UserGroup.getInstance().getUserAt(0) == null) {
            UserGroup.getInstance().addUserAt(0, userInfo);

            // Copies from index i to the end. For example, 5 lines with i = 3 give 2 lines, while
            // i reset to 0 passes the whole text.
            String temp[] = new String[sourceContent.length - i];
            for (int j = 0; j < temp.length; j++) {
                temp[j] = sourceContent[i++];
            }
            parseTelegram2(context, data, temp, accounts, TPParameters.getInstance());
        } else {
            UserGroup.getInstance().copyCredentials(userInfo, data.isAccountLogin);
            UserGroup.getInstance().addOrUpdateUser(userInfo, data.isAccountLogin);
        }
        data.parse_funcID = data.funcID;
        return true;
    }
    /**
     * Adds one detail to every stored user whose decoded id equals the detail's id, or whose
     * non-empty login account equals its ac. Each such user is marked logged in, and the list is
     * saved back. When both localID rules apply, the CBS one runs last and wins. Nothing is saved
     * when no stored list loads.
     */
    private void applyDetailToUsers(String localID, UserDetailInfo detailInfo, Context context, TPTelegramData data) {
        if (ACCInfo.getInstance().Login_7005_Mode == 1 && ACCInfo.getInstance().isLoginCombineAccountId() && ACCInfo.getInstance().getKeyInAC() != null) {
            localID = ACCInfo.getInstance().getKeyInBID() +ACCInfo.getInstance().getKeyInAC();
        }
        if (ACCInfo.getInstance().getSystemType().equals("CBS") && !TextUtils.isEmpty(ACCInfo.getInstance().getKeyInBID())) {
            localID = ACCInfo.getInstance().getKeyInBID() + ACCInfo.getInstance().getKeyInAC();
        }
        UserInfo[] users = loadUserInfos(data.prodID + localID + "MAM", context);
        if (users != null) {
            for (int i = 0; i < users.length; i++) {
                if (users[i].getDecodedId().equals(detailInfo.getId()) || (!TextUtils.isEmpty(users[i].getLoginAc()) && users[i].getLoginAc().equals(detailInfo.getAc()))) {
                    users[i].setLogin(true);
                    users[i].addDetail(detailInfo);
                }
            }
            PrefStore.saveUsers(context, data.prodID, data.isAccountLogin, localID, users);
        }
    }
    /**
     * Users below classVersion 2 with an id of at most 15 characters get it re-set as both id and
     * personal id. The version becomes 2 whatever the id length, and true tells the caller to save
     * the list once.
     */
    private boolean upgradeUserInfo(UserInfo userInfo) {
        boolean isUpgrade = false;
        if (userInfo.classVersion < 2) {
            String id = userInfo.getId();
            if (id.length() <= 15) {
                userInfo.setId(id);
                userInfo.setPersonalId(id);
            }
            userInfo.classVersion = 2;
            isUpgrade = true;
        }
        return isUpgrade;
    }
    /**
     * Localizes the stored users from the slot maps. A user takes the first slot whose id equals
     * its decoded id or login account, and then stops. A non-empty message is set on the user and
     * added to the fail text, while an empty one resets the user. Name and birth date are copied
     * only when non-empty.
     */
    private void applyLoginMessages(UserInfo userInfo, HashMap<String, HashMap<String, String>> loginIdData, Context context, TPTelegramData data) {
        StringBuffer loginFailID = new StringBuffer();
        String localID = userInfo.getMaskedPersonalId();
        if (ACCInfo.getInstance().isLoginCombineAccountId() && ACCInfo.getInstance().getKeyInBID() != null) {
            if (ACCInfo.getInstance().getKeyInAC() != null && ACCInfo.getInstance().Login_7005_Mode == 1) {
                localID = ACCInfo.getInstance().getKeyInBID() +ACCInfo.getInstance().getKeyInAC();
            }
        }
        if (ACCInfo.getInstance().getSystemType().equals("CBS") && !TextUtils.isEmpty(ACCInfo.getInstance().getKeyInBID())) {
            localID = ACCInfo.getInstance().getKeyInBID() + ACCInfo.getInstance().getKeyInAC();
        }
        UserInfo[] users = loadUserInfos(data.prodID + localID + "MAM", context);

        if (users != null) {
            boolean hasUpgrade = false;
            for (int i = 0; i < users.length; i++) {
                if (upgradeUserInfo(users[i])) {
                    hasUpgrade = true;
                }
            }
            if (hasUpgrade) {
                PrefStore.updateUsers(context, data.prodID, localID, users);
            }
            for (int i = 0; i < users.length; i++) {
                for (String key : loginIdData.keySet()) {
                    HashMap<String, String> test = loginIdData.get(key);
                    if (users[i].getDecodedId().equals(test.get(idKey)) || (!TextUtils.isEmpty(users[i].getLoginAc()) && users[i].getLoginAc().equals(test.get(idKey)))) {
                        if (!TextUtils.isEmpty(test.get(messageKey))) {
                            users[i].setMsg(test.get(messageKey));
                            if (data.prodID.equals("TTB")) {
                                // For TTB only the message is added, as "locked;"; other products
                                // add the id as well, as "A1,locked;".
                                loginFailID.append(test.get(messageKey)).append(";");
                            } else {
                                loginFailID.append(test.get(idKey)).append(",").append(test.get(messageKey)).append(";");
                            }
                        } else {
                            users[i].reset();
                        }
                        users[i].setLogin(true);
                        if (!TextUtils.isEmpty(test.get(nameKey))) {
                            users[i].setNameTest(test.get(nameKey));
                        }
                        if (!TextUtils.isEmpty(test.get(birthDateKey))) {
                            users[i].setBirthday(test.get(birthDateKey));
                        }
                        break;
                    }
                }
            }
            // The fail message is set only when a stored list loaded, so with no stored users it
            // keeps its previous value.
            userInfo.setFailMsg(loginFailID.toString());
            PrefStore.saveUsers(context, data.prodID, data.isAccountLogin, localID, users);
        }
    }

    /**
     * Applies the Q fail list to stored users. A listed user is logged out and its status cleared.
     * An unlisted user is logged out only when its status is empty. For example, with users A
     * (status "") and B (status "OK") and fail id "A", only B stays logged in, if it was.
     */
    private void updateSelectedUsers(String localID, String tFailID, Context context, TPTelegramData data) {
        if ((!TextUtils.isEmpty(ACCInfo.getInstance().getKeyInBID()) || !TextUtils.isEmpty(ACCInfo.getInstance().getKeyInAC())) && ACCInfo.getInstance().Login_7005_Mode == 1) {
            localID = ACCInfo.getInstance().getKeyInBID() + ACCInfo.getInstance().getKeyInAC();
        }
        List<Object> newList = new ArrayList<>();
        String[] failID = tFailID.split(",");
        UserInfo[] users = loadUserInfos(data.prodID + localID + "MAM", context);
        if (users != null) {
            if (failID.length > 0) {
                for (int i = 0; i < failID.length; i++) {
                    for (int j = 0; j < users.length; j++) {
                        if (users[j].getDecodedId().equals(failID[i]) || (!TextUtils.isEmpty(users[j].getLoginAc()) && users[j].getLoginAc().equals(failID[i]))) {
                            users[j].setLogin(false);
                            users[j].setLoginStatus("");
                        } else {
                            if (TextUtils.isEmpty(users[j].getLoginStatus())) {
                                users[j].setLogin(false);
                            }
                        }
                    }
                }

                // For KGI, only the users still logged in are written back, serialized straight
                // under the MAM key. When none remain, saveUsers receives null.
                if (data.prodID.equals("KGI")) {
                    for (int i = 0; i < users.length; i++) {
                        if (users[i].isLogin()) {
                            newList.add(users[i]);
                        }
                    }
                    if (!newList.isEmpty()) {
                        UserInfo[] newUser = new UserInfo[newList.size()];
                        for (int i = 0;i < newList.size(); i++) {
                            newUser[i] = (UserInfo) newList.get(i);
                        }
                        try {
                            byte[] buff = CertificateUtils.serializeObject(newUser);
                            CertificateUtils.saveCertData(context, data.prodID + localID + "MAM", buff);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        PrefStore.saveUsers(context, data.prodID, data.isAccountLogin, localID, null);
                    }
                } else {
                    PrefStore.saveUsers(context, data.prodID, data.isAccountLogin, localID, users);
                }
            }
            // Users from index 4 on are always logged out, whatever the fail list said. The list
            // is saved again for each such user; for example, six users save it twice.
            for (int i = 0; i < users.length;i++) {
                if (i >= 4) {
                    users[i].setLogin(false);
                    users[i].setLoginStatus("");
                    PrefStore.saveUsers(context, data.prodID, data.isAccountLogin, localID, users);
                }
            }
        }
    }

    /**
     * An IOException or ClassNotFoundException during deserialization returns null, which callers
     * read as "no stored list".
     */
    private UserInfo[] loadUserInfos(String key, Context context) {
        byte[] data = CertificateUtils.loadCertBytes(context, key);
        UserInfo[] users = null;
        try {
            users = (UserInfo[]) CertificateUtils.deserializeObject(data);
        } catch (IOException e) {
        } catch (ClassNotFoundException e) {
        }
        return users;
    }
    /**
     * Parses one detail line. Unlike the header, fields are not trimmed before the tag check, so
     * the tag must be the very first character. Values under tags 2–9 are trimmed, while T, R, U,
     * W, X and g keep their raw text.
     */
    private UserDetailInfo parseUserDetail(String content) {
        String[] sourceRow = content.split("[|]>");
        UserDetailInfo detailInfo = new UserDetailInfo();
        StringBuffer line = new StringBuffer();
        for (int j = 0; j < sourceRow.length; j++) {
            if (sourceRow[j].length() > 0) {
                if (line.length() > 0) {
                    line.delete(0, line.length());
                }
                line.append(sourceRow[j]);
                String temp = line.toString();
                if (temp.startsWith("2")) {
                    detailInfo.setBid(temp.substring(1, temp.length()).trim());
                } else if (temp.startsWith("3")) {
                    detailInfo.setAc(temp.substring(1, temp.length()).trim());
                } else if (temp.startsWith("4")) {
                    detailInfo.setSign(temp.substring(1, temp.length()).trim());
                } else if (temp.startsWith("5")) {
                    detailInfo.setAccountName(temp.substring(1, temp.length()).trim());
                } else if (temp.startsWith("6")) {
                    detailInfo.setBranchName(temp.substring(1, temp.length()).trim());
                } else if (temp.startsWith("7")) {
                    detailInfo.setType(temp.substring(1, temp.length()).trim());
                } else if (temp.startsWith("8")) {
                    detailInfo.setNeedCA(temp.substring(1, temp.length()).trim().equals("Y"));
                } else if (temp.startsWith("9")) {
                    detailInfo.setAuthorized(temp.substring(1, temp.length()).trim().equals("Y"));
                } else if (temp.startsWith("T")) {
                    detailInfo.setId(temp.substring(1, temp.length()));
                } else if (temp.startsWith("R")) {
                    detailInfo.setRemark(temp.substring(1, temp.length()));
                } else if (temp.startsWith("U")) {
                    detailInfo.setUserCode(temp.substring(1, temp.length()));
                } else if (temp.startsWith("W")) {
                    detailInfo.setWarningFlag(temp.substring(1, temp.length()));
                } else if (temp.startsWith("X")) {
                    detailInfo.setExtraInfo(temp.substring(1, temp.length()));
                } else if (temp.startsWith("g")) {
                    String test2 = temp.substring(1, temp.length());
                    detailInfo.setName(test2);
                    detailInfo.setDisplayName(test2);
                    // Any g field sets a global flag on ACCInfo that stays set for later logins.
                    ACCInfo.getInstance().use7005Name = true;
                }
            }
        }
        return detailInfo;
    }
}
