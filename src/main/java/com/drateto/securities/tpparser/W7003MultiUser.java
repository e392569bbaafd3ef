/*
 * Parses the same login reply as the parent class, but splits its accounts into one UserInfo per
 * distinct id. After storing the text and calling the inherited parseUserInfo, it builds a
 * comma-joined id list that starts with the header's masked personal id and adds account ids. If
 * more than one id results, buildSubUserInfo creates a UserInfo per id from the matching account
 * details, and the parsed main info is reset. Only when slot 0 of the UserGroup singleton is empty
 * are users placed into slots 0 to n-1 and the trailing lines handed to parseTelegram2.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.util.CertificateUtils;
import app.util.DebugLog;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.Message;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;

public class W7003MultiUser extends W7003 {

    /**
     * 解析電文
     *
     * @param context
     * @param rec  電文資料
     * @param text 電文內容
     * @return
     */
    @Override
    public boolean parseText(Context context, TPTelegramData rec, String text) {

        boolean isExist = FileStorage.existsWithMigration(context, rec.prodID + "_loginData.txt", true);


        DebugLog.log("checkExistAndEncryptFile :" + rec.prodID + "_loginData.txt = " + isExist);
        if (isExist) {
            FileStorage.deleteFileWithPolicy(context, rec.prodID + "_loginData.txt", true);
        }


        EncryptedPreferences sp = new EncryptedPreferences(context);
        sp.initDefault();
        sp.putBoolean("isW7003", true);

        FileStorage.saveFileWithConfig(context, rec.prodID + "_loginData.txt", FileStorage.getUtf8Bytes(text));

        new UserInfo().setMp(UserGroup.getInstance().getUserPassword());

        String[] msgs = text.split("\r\n");
        UserInfo userInfo = parseUserInfo(rec, msgs);
        int offset = getParsedCount();

        // The list always begins with the header's masked personal id, so ids[0] is that id.
        StringBuffer loginUserID = new StringBuffer();
        loginUserID.append(userInfo.getMaskedPersonalId());
        for (int count = 0; count < userInfo.getAllAccounts().size(); count++) {
            String nowId = loginUserID.toString();
            // In shared-main mode, an account id is added only if it is the user's own id or
            // belongs to a non-main account. Example: main id "A1" with accounts A1 (main), B2
            // (main) and C3 (not main) gives "A1,C3".
            if (ACCInfo.getInstance().isMainAccountShared()) {
                UserDetailInfo detailUserInfo = userInfo.getAllAccounts().get(count);
                String detailUserId = detailUserInfo.getId();

                // The comma-joined list is matched on whole IDs, so only an ID already listed is
                // not added.
                if (!("," + nowId + ",").contains("," + detailUserId + ",")) {
                    if (detailUserId.equals(userInfo.getMaskedPersonalId()) || !detailUserInfo.isMain()) {
                        String firstID = "," + detailUserId;
                        loginUserID.append(firstID);
                    }
                }
            } else {
                // Otherwise every distinct account id is appended in order. Example: ids B2, B2,
                // C3 under main A1 give "A1,B2,C3".
                if (!("," + nowId + ",").contains("," + userInfo.getAllAccounts().get(count).getId() + ",")) {
                    loginUserID.append("," + userInfo.getAllAccounts().get(count).getId());
                }
            }
        }

        String[] ids = loginUserID.toString().split(",");

        UserInfo[] subUserInfos = new UserInfo[ids.length];
        boolean isMulti = (ids.length > 1);


        boolean isAP = false;
        // "AP" is matched case-insensitively on the first two characters of the masked personal
        // id.
        if (userInfo.getMaskedPersonalId().length() >= 2 && userInfo.getMaskedPersonalId().substring(0, 2).equalsIgnoreCase("AP")) {
            isAP = true;
        }

        if (isMulti) {
            for (int i = 0; i < ids.length; i++) {
                // shouldAddMainDetail is true only for ids[0], so shared main accounts are given
                // only to the first sub user.
                UserInfo sub = buildSubUserInfo(context, userInfo, ids[i], isAP, i == 0);
                subUserInfos[i] = sub;
            }
            // Reset runs only after every sub user has read its accounts from it.
            userInfo.reset();// 清空原有資料
        }


        UserGroup ug = UserGroup.getInstance();

        if (ug.getUserAt(0) == null) {
            // Slot 0 gets the parsed info for a single id or an "AP" id, and the first sub user
            // otherwise. In the multi "AP" case that info has already been reset above.
            if (!isMulti || isMulti && isAP) {
                ug.addUserAt(0, userInfo);
            } else {
                ug.addUserAt(0, subUserInfos[0]);
            }
            int detailCount = msgs.length - offset;
            String[] sMsgAccounts = new String[detailCount];

            for (int i = 0; i < sMsgAccounts.length; i++) {
                sMsgAccounts[i] = msgs[offset++];
            }
            parseTelegram2(context, rec, sMsgAccounts, new AccountsObject(), TPParameters.getInstance());

            if (isMulti) {
                for (int i = 1; i < ids.length; i++) {
                    // For product "CTY", users after slot 0 are added as not logged in.
                    if (ACCInfo.getInstance().getProdId().equals("CTY")) {
                        subUserInfos[i].setLogin(false);
                    }
                    ug.addUserAt(i, subUserInfos[i]);
                }
                // For non-"AP" users, slot 0's CA type is set from the certificate subject looked
                // up by its decoded id.
                if (!isAP) {
                    UserInfo subLoginUseInfo = ug.getUserAt(0);
                    String caSubject = CertificateUtils.getCertSubject(context, ACCInfo.getInstance().getProdId(), subLoginUseInfo.getDecodedId());
                    subLoginUseInfo.setCaType(caSubject);
                }
            }
        }
        // Runs whether or not slot 0 was filled above.
        userInfo.refreshAll();
        rec.parse_funcID = rec.funcID;
        return true;
    }


    /**
     * 建立一個子帳號
     */
    protected UserInfo buildSubUserInfo(Context context, UserInfo mainUserInfo, String newUserInfoID, boolean isAP, boolean shouldAddMainDetail) {
        // Starts from the given id, the group password and the certificate subject for that id. An
        // account is taken when its id equals the new id, or, in shared-main mode, when it is a
        // main account and shouldAddMainDetail is true.
        UserInfo newUserInfo = new UserInfo();
        newUserInfo.setId(newUserInfoID);
        UserGroup userGroup = UserGroup.getInstance();
        newUserInfo.setMp(userGroup.getUserPassword());
        String caSubject = CertificateUtils.getCertSubject(context, ACCInfo.getInstance().getProdId(), newUserInfoID);
        newUserInfo.setCaType(caSubject);
        newUserInfo.setLogin(true);
        for (int count = 0; count < mainUserInfo.getAllAccounts().size(); count++) {
            UserDetailInfo detailUserInfo = mainUserInfo.getAllAccounts().get(count);
            if (
                    newUserInfoID.equals(detailUserInfo.getId()) ||
                            (ACCInfo.getInstance().isMainAccountShared() && (detailUserInfo.isMain() && shouldAddMainDetail))) {

                if (!isAP) {
                    newUserInfo.addDetail(detailUserInfo);

                    if (!detailUserInfo.getMaskedName().equals("")) {
                        if (ACCInfo.getInstance().isMainAccountShared()) {
                            // In shared-main mode, the name comes from the first account that has
                            // one. It is replaced by an "S" account's name when getAccountsOf(0)
                            // holds exactly one entry.
                            if (newUserInfo.getDisplayName().equals("")) {
                                newUserInfo.setNameTest(detailUserInfo.getMaskedName());
                            } else if (newUserInfo.getAccountsOf(0).size() == 1 && detailUserInfo.getType().equals("S")) {
                                newUserInfo.setNameTest(detailUserInfo.getMaskedName());
                            }
                        } else {
                            newUserInfo.setNameTest(detailUserInfo.getMaskedName());
                        }
                    }
                    // Only the user whose id equals the main masked id receives the header fields,
                    // and they are copied again for each matching account.
                    if (newUserInfoID.equals(mainUserInfo.getMaskedPersonalId())) {
                        newUserInfo.setMaCount(mainUserInfo.getMaCount());
                        newUserInfo.setFirst(mainUserInfo.isFirst());
                        newUserInfo.setCertStatus(mainUserInfo.getCertStatus());
                        newUserInfo.setMsg(mainUserInfo.getMsg());
                        newUserInfo.setIp(mainUserInfo.getIp());
                        newUserInfo.setDate(mainUserInfo.getDate());
                        newUserInfo.setSex(mainUserInfo.getSex());
                        newUserInfo.setPersonalId(mainUserInfo.getMaskedPersonalId());
                        newUserInfo.setKey(mainUserInfo.getKey());
                        newUserInfo.setCaCode(mainUserInfo.getCaCode());
                        newUserInfo.setBirthday(mainUserInfo.getBirthday());
                    }
                } else if (isAP) {
                    // For "AP" logins, the user with the main id gets no accounts. Other ids get
                    // their own accounts and names.
                    if (!newUserInfoID.equals(mainUserInfo.getMaskedPersonalId())) {
                        newUserInfo.addDetail(detailUserInfo);

                        if (!detailUserInfo.getMaskedName().equals("")) {
                            newUserInfo.setNameTest(detailUserInfo.getMaskedName());
                        }
                    }
                }
            }
        }

        // 參數開啟時，子帳號的空白欄位沿用主帳號資料
        String isW7003MAM_setSubUserDefaultValueOpen = Message.getInstance().getMessageOrDefault("W7003MAM_setSubUserDefaultValue", "N");
        // Only the exact value "Y" turns this on. The default is "N".
        if (isW7003MAM_setSubUserDefaultValueOpen.equals("Y")) {

            if (TextUtils.isEmpty(newUserInfo.getIp())) {
                newUserInfo.setIp(mainUserInfo.getIp());
            }

            if (TextUtils.isEmpty(newUserInfo.getDate())) {
                newUserInfo.setDate(mainUserInfo.getDate());
            }

            if (TextUtils.isEmpty(newUserInfo.getCaCode())) {
                newUserInfo.setCaCode(mainUserInfo.getCaCode());
            }

            if (TextUtils.isEmpty(newUserInfo.getBirthday())) {
                newUserInfo.setBirthday(mainUserInfo.getBirthday());
            }

            if (TextUtils.isEmpty(newUserInfo.getKey())) {
                newUserInfo.setKey(mainUserInfo.getKey());
            }
        }
        return newUserInfo;
    }
}
