/*
 * Handles a reply that adds a multikey account, acting only when the text is exactly one CRLF
 * line. That line becomes an account detail marked as needing CA. Its account type and the group's
 * password are read from two stored files. The group's user id is taken from the line's tag-1
 * field, credentials are copied, and the user is added logged in. Any other reply changes nothing,
 * and the method still returns true.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import app.prefs2.FileStorage;

public class MultikeyLoginParser extends TpParamParser {

    /**
     * Set at the start of parseText, because parseAccountDetail reads the account-type file
     * through it.
     */
    private Context appContext;
    /**
     * Filled by the tag-1 field during parsing and read right after by setUserID. It is never
     * cleared, so a reply without tag 1 reuses the previous call's value on the same instance.
     */
    private String accountId;
    @Override
    public boolean parseText(Context context, TPTelegramData data, String text) {
        this.appContext = context;
        UserInfo userInfo = new UserInfo();
        String[] sourceContent = text.split("\r\n");
        // Empty text still splits into one empty line, so it is parsed and adds a detail with no
        // fields set.
        if (sourceContent != null && sourceContent.length == 1) {
            String mp = FileStorage.decodeUtf8Trimmed(FileStorage.readFile(context, "FbsAddMultikeyMP"));

            UserDetailInfo userDetail = parseAccountDetail(data, sourceContent[0]);
            userDetail.setNeedCA(true);
            userInfo.addDetail(userDetail);
            userInfo.refreshAll();
            UserGroup userGroup = UserGroup.getInstance();
            // 調整 group 中 userID, userPassword
            userGroup.setUserID(accountId);
            userGroup.setUserPassword(mp);
            // Runs after the group's id and password are set and before the user is added.
            userGroup.copyCredentials(userInfo, true);
            userInfo.setLogin(true);
            userGroup.addUser(userInfo);
        }
        return true;
    }

    /**
     * Fields are trimmed before the tag check. Tags 0 and 1 keep the rest as it is, tags 2 and 3
     * trim it again, and tag 4 stores the server check code on both ACCInfo and data. The type is
     * always taken from the stored file after the loop.
     */
    private UserDetailInfo parseAccountDetail(TPTelegramData data, String text) {
        String[] sourceRow = text.split("[|]>");
        UserDetailInfo detailInfo = new UserDetailInfo();
        StringBuffer line = new StringBuffer();
        for (int j = 0; j < sourceRow.length; j++) {
            if (sourceRow[j].length() > 0) {
                if (line.length() > 0) {
                    line.delete(0, line.length());
                }
                line.append(sourceRow[j].trim());
                if (line.toString().startsWith("0")) {
                    detailInfo.setId(line.substring(1, line.length()));
                } else if (line.toString().startsWith("1")) {
                    detailInfo.setBid(line.substring(1, line.length()));
                    accountId = line.substring(1, line.length()).toString();
                } else if (line.toString().startsWith("2")) {
                    detailInfo.setAc(line.substring(1, line.length()).trim());
                } else if (line.toString().startsWith("3")) {
                    detailInfo.setSign(line.substring(1, line.length()).trim());
                } else if (line.toString().startsWith("4")) {
                    ACCInfo.getInstance().ServerCHKCODE = line.substring(1, line.length()).trim();
                    data.serverCheckCode = ACCInfo.getInstance().ServerCHKCODE;
                }
            }
        }
        detailInfo.setType(FileStorage.decodeUtf8Trimmed(FileStorage.readFile(appContext, "FbsAddMultikeyAccountType")));
        return detailInfo;
    }
}
