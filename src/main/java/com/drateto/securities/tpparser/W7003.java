package com.drateto.securities.tpparser;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.prefs2.DatabaseMigration;
import app.prefs2.EncryptedPreferences;
import app.prefs2.FileStorage;
import app.util.CertificateUtils;
import app.util.DebugLog;
import app.util.PrefStore;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;

import java.io.IOException;
import java.util.List;

public class W7003 extends TpParamParser implements Parcelable {
    /**
     * Index of the first line that is neither the header nor an account line. parseUserInfo sets
     * it, and parseText reads it right afterwards to slice off the trailing lines.
     */
    protected int parsedCount = 0;
    /**
     * Static, so all instances share it. EncodeLoginTask sets it to the hex form of a login text,
     * CREATOR sets it to the string read from a parcel, and writeToParcel writes it.
     */
    private static String encodedSession;
    private Context context;
    /**
     * Set from the header's "V" field as ";"-separated rules, each a ","-separated list whose
     * fields 2 and 3 are compared with a saved user's first account bid and ac. It stays null
     * until a "V" field is parsed by this instance.
     */
    private String[] accountRules = null;
    private ACCInfo accInfo = ACCInfo.getInstance();
    /**
     * Read once at construction, so a later change to ACCInfo.isW7006 does not affect an instance
     * already created.
     */
    private boolean w7006Enabled = ACCInfo.getInstance().isW7006;

    /**
     * Deserializes the bytes stored under key as a UserInfo array. An IOException or
     * ClassNotFoundException yields null, which the caller handles the same way as an empty
     * result.
     */
    private UserInfo[] loadUserInfos(String key, Context context) {
        byte[] data = CertificateUtils.loadCertBytes(context, key);
        try {
            return (UserInfo[]) CertificateUtils.deserializeObject(data);
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean parseText(Context context, TPTelegramData rec, String text) {
        this.context = context;

        boolean isExist = FileStorage.existsWithMigration(context, rec.prodID + "_loginData.txt", true);

        DebugLog.log("checkExistAndEncryptFile :" + rec.prodID + "_loginData.txt = " + isExist);

        // The previous copy is deleted before the new reply text is saved under the same name.
        if (isExist) {
            FileStorage.deleteFileWithPolicy(context, rec.prodID + "_loginData.txt", true);
        }

        EncryptedPreferences sp = new EncryptedPreferences(context);
        sp.initDefault();
        sp.putBoolean("isW7003", true);
        FileStorage.saveFileWithConfig(context, rec.prodID + "_loginData.txt", FileStorage.getUtf8Bytes(text));

        // Only for product "FBS", the raw text is hex-encoded on a separate thread into the static
        // encodedSession. Parsing continues without waiting for that thread.
        if (accInfo.getProdId().equals("FBS")) {
            Thread t = new Thread(new EncodeLoginTask(text));
            t.start();
        }
        // Lines are split only on CRLF, so a reply using bare "\n" stays one line and is parsed
        // entirely as the header.
        String[] msgs = text.split("\r\n");

        UserInfo userInfo = parseUserInfo(rec, msgs);

        if (w7006Enabled) {
            // Saved users are looked up under prodID plus the masked personal id plus "MAM".
            // Nothing below runs when the load fails or returns an empty array.
            UserInfo[] savedUserInfos = loadUserInfos(rec.prodID + userInfo.getMaskedPersonalId() + "MAM", context);
            if (savedUserInfos != null && savedUserInfos.length > 0) {
                // Each saved user is first marked logged out and is marked logged in again only if
                // its first account matches some rule. Example: rule "x,y,001,12345" logs in a
                // saved user whose first account has bid "001" and ac "12345".
                for (int ucnt = 0; ucnt < savedUserInfos.length; ucnt++) {
                    List<UserDetailInfo> tempuserDetailInfos = savedUserInfos[ucnt].getAllAccounts();

                    savedUserInfos[ucnt].setLogin(false);
                    if (tempuserDetailInfos != null && !tempuserDetailInfos.isEmpty()) {


                        // If no "V" field was parsed, every saved user stays logged out.
                        if (accountRules != null && accountRules.length > 0) {
                            for (int ruleCnt = 0; ruleCnt < accountRules.length; ruleCnt++) {
                                String[] rule = accountRules[ruleCnt].split(",");

                                // Rules with fewer than four comma-separated fields are skipped.
                                if (rule != null && rule.length > 3) {
                                    String savedRuleBid = rule[2];
                                    String savedRuleAc = rule[3];

                                    // get(0) is reached only when the saved user has at least one
                                    // account.
                                    String accFirst = tempuserDetailInfos.get(0).getAc();
                                    String bidFirst = tempuserDetailInfos.get(0).getBid();

                                    if (accFirst.equals(savedRuleAc) && bidFirst.equals(savedRuleBid)) {
                                        savedUserInfos[ucnt].setLogin(true);
                                        // Once one rule matches, no further rules are checked for
                                        // this saved user.
                                        break;
                                    }
                                }

                            }
                        }

                    }
                }
                // The array is saved back under the same prod and id even when no user matched, so
                // the logged-out flags are persisted too.
                PrefStore.saveUserInfos(context, rec.prodID, userInfo.getMaskedPersonalId(), savedUserInfos);
            }
        }
        // The offset is read here, right after parseUserInfo, because it indexes into msgs for the
        // slicing below.
        int offset = getParsedCount();
        byte[] hiddenData = CertificateUtils.loadCertBytes(context, rec.prodID + userInfo.getMaskedPersonalId() + "AccountHidden");
        byte[] savedHiddenData = CertificateUtils.loadCertBytes(context, rec.prodID + "AccountHidden");
        // Moves hidden-account data from the product-wide key to the per-user key. The copy
        // happens only when the per-user entry is absent, and the product-wide entry is then
        // cleared, so the move happens once.
        if (hiddenData == null && savedHiddenData != null) {
            CertificateUtils.saveCertData(context, rec.prodID + userInfo.getMaskedPersonalId() + "AccountHidden", savedHiddenData);
            CertificateUtils.clearCertData(context, rec.prodID + "AccountHidden");
        }
        // Reloaded so that data moved by the step above is picked up.
        byte[] rawHiddenData = CertificateUtils.loadCertBytes(context, rec.prodID + userInfo.getMaskedPersonalId() + "AccountHidden");
        if (null != rawHiddenData) {
            // The hidden data is a comma-separated list of keys built as type + bid + ac. Example:
            // "S00112345" hides the account with type "S", bid "001" and ac "12345".
            String[] hiddenItems = FileStorage.decodeUtf8Trimmed(rawHiddenData).split(",");
            List<UserDetailInfo> details = userInfo.getAllAccounts();
            // Every key is compared with every account, so a key that equals several accounts'
            // type+bid+ac hides each of them.
            for (int i = 0; i < hiddenItems.length; i++) {
                int s = details.size();
                for (int j = 0; j < s; j++) {
                    UserDetailInfo itemUserDetailInfo = details.get(j);
                    if (hiddenItems[i].equals(itemUserDetailInfo.getType() + itemUserDetailInfo.getBid() + itemUserDetailInfo.getAc())) {
                        itemUserDetailInfo.setHidden("Y");
                        if (details.get(j).getType().equals("S") || details.get(j).getType().equals("F") || details.get(j).getType().equals("G")) {
                        } else if (details.get(j).getType().equals("E")) {

                        }
                    }
                }
            }
        }
        // Runs after the hidden flags have been set on the details.
        userInfo.refreshAll();

        UserGroup ug = UserGroup.getInstance();
        ug.setAccountLoginMode(rec.isAccountLogin);

        // userIndex is 0 for an account login and 1 otherwise; it reaches copyCredentials and
        // addOrUpdateUser only as the boolean userIndex != 0.
        int userIndex = 0;
        if (!rec.isAccountLogin) {
            userIndex = 1;
        }

        // With slot 0 empty, this user becomes slot 0 and the trailing lines are parsed into a new
        // AccountsObject. Otherwise the existing entry is updated instead.
        if (ug.getUserAt(0) == null) {
            ug.addUserAt(0, userInfo);

            // If every line was a header or account line, offset is msg.length and no lines
            // are passed on.
            int detailCount = msgs.length - offset;
            // Example: 5 lines made of a header and two account lines give offset 3 and
            // detailCount 2, so msgs[3] and msgs[4] are copied.
            String[] sMsgAccounts = new String[detailCount];

            for (int i = 0; i < sMsgAccounts.length; i++) {
                sMsgAccounts[i] = msgs[offset++];
            }
            parseTelegram2(context, rec, sMsgAccounts, new AccountsObject(), TPParameters.getInstance());
        } else {
            // 更新 UG instance
            ug.copyCredentials(userInfo, userIndex != 0);
            ug.addOrUpdateUser(userInfo, userIndex != 0);
            // The group's accounts and menus stay those of the first login (the login stores tp as the group's).
            rec.tp = ug.getACO();
        }
        // Returns true on every path through this method.
        rec.parse_funcID = rec.funcID;

        return true;
    }

    /**
     * 解析個人資訊
     *
     * @param rec 電文資料
     * @param msg 電文各行
     * @return UserInfo
     */
    protected UserInfo parseUserInfo(TPTelegramData rec, String[] msg) {
        UserInfo userInfo = new UserInfo();
        userInfo.setLogin(true);
        int finalOffset = msg.length;
        for (int count = 0; count < msg.length; count++) {
            if (count == 0) {
                // The line is split on the literal "|>", and empty tokens, such as the one before
                // a leading "|>", are skipped. The first character of a token selects the field
                // (case-sensitive), and the trimmed rest is the value. Example: token "5abc" sets
                // the date to "abc".
                String[] tokens = msg[count].split("[|]>");
                StringBuffer tSbData = new StringBuffer();
                for (int i = 0; i < tokens.length; i++) {
                    if (tokens[i].length() > 0) {
                        if (tSbData.length() > 0) {
                            tSbData.delete(0, tSbData.length());
                        }

                        tSbData.append(tokens[i].trim());
                        String tSData = tSbData.toString();

                        if (tSData.startsWith("0")) {
                            userInfo.setMaCount(tSData.substring(1).trim());
                        } else if (tSData.startsWith("1")) {
                            userInfo.setFirst(tSData.substring(1).trim().equals("Y"));
                        } else if (tSData.startsWith("2")) {
                            userInfo.setCertStatus(tSData.substring(1).trim());
                        } else if (tSData.startsWith("3")) {
                            userInfo.setMsg(tSData.substring(1).trim());
                        } else if (tSData.startsWith("4")) {
                            String ip = tSData.substring(1).trim();
                            userInfo.setIp(ip);
                            // The IP is also copied to ACCInfo as the phone IP.
                            ACCInfo.getInstance().setPhoneIp(ip);
                        } else if (tSData.startsWith("5")) {
                            userInfo.setDate(tSData.substring(1).trim());
                        } else if (tSData.startsWith("6")) {
                            userInfo.setNameTest(tSData.substring(1).trim());
                        } else if (tSData.startsWith("7")) {
                            userInfo.setSex(tSData.substring(1).trim());
                        } else if (tSData.startsWith("C")) {
                            String id = tSData.substring(1).trim();
                            userInfo.setPersonalId(id);
                            // The id is filled from the personal id only when getDecodedId returns
                            // an empty string or null.
                            if (TextUtils.isEmpty(userInfo.getDecodedId())) {
                                userInfo.setId(id);
                            }
                        } else if (tSData.startsWith("I")) {
                            userInfo.setKey(tSData.substring(1).trim());
                        } else if (tSData.startsWith("J")) {
                            userInfo.setCaCode(tSData.substring(1).trim());
                        } else if (tSData.startsWith("L")) {
                            userInfo.disableConditionOrderMsg = tSData.substring(1).trim();
                        } else if (tSData.startsWith("M")) {
                            userInfo.setBirthday(tSData.substring(1).trim());
                        } else if (tSData.startsWith("W")) {
                            String serverCheckCode = tSData.substring(1).trim();
                            // The server check code goes to both ACCInfo and rec.
                            ACCInfo.getInstance().ServerCHKCODE = serverCheckCode;
                            rec.serverCheckCode = serverCheckCode;
                        } else if (tSData.startsWith("d")) {
                            ACCInfo.getInstance().setChangePassWordState(tSData.substring(1).trim());
                        } else if (tSData.startsWith("R")) {
                            String msg_R = tSData.substring(1).trim();
                            // The value is parsed as comma-separated key=value pairs, with keys
                            // compared in upper case. Example: "hkt=0930,SST=1000" sets HKT to
                            // "0930" and SST to "1000". A pair without "=" throws inside the try
                            // and is printed, and the remaining pairs are still read. Unknown keys
                            // are ignored.
                            if (!TextUtils.isEmpty(msg_R) && msg_R.contains("=")) {
                                String[] param_arr = msg_R.split(",");
                                int length = param_arr.length;
                                for (int i1 = 0; i1 < length; i1++) {
                                    try {
                                        String[] key_value_arr = param_arr[i1].split("=");
                                        String key = key_value_arr[0];
                                        String s_time = key_value_arr[1];
                                        if (key.toUpperCase().equals("HKT")) {
                                            userInfo.HKT = s_time;
                                        } else if (key.toUpperCase().equals("SST")) {
                                            userInfo.SST = s_time;
                                        } else if (key.toUpperCase().equals("UST")) {
                                            userInfo.UST = s_time;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            }

                        } else if (tSData.startsWith("U")) {
                            UserGroup ug = UserGroup.getInstance();
                            String mkey = tSData.substring(1).trim();
                            ug.setMKEY(mkey);
                            // For product "FBS" the key is also persisted under "FBSMKEY".
                            if (accInfo.getProdId().equals("FBS")) {
                                DatabaseMigration.saveAndVerifyBytes(context, "FBSMKEY", FileStorage.getUtf8Bytes(mkey));
                            }
                        } else if (tSData.startsWith("V")) {
                            // Replaces any earlier rules. parseText reads them after this method
                            // returns.
                            accountRules = tSData.substring(1).trim().split(";");
                        } else if (tSData.startsWith("b")) {
                            userInfo.setToken(tSData.substring(1).trim());
                        } else if (tSData.startsWith("e")) {
                            String e_str = tSData.substring(1).trim();
                            if (!TextUtils.isEmpty(e_str)) {
                                // A comma-separated list is passed through as an array. An empty
                                // value leaves the current list unchanged.
                                String[] macs = e_str.split(",");
                                ACCInfo.getInstance().setDontConnectList(macs);
                            }
                        } else if (tSData.startsWith("u")) {
                            String signDoubleAuth = tSData.substring(1).trim();
                            ACCInfo.getInstance().setSignDoubleAuth(signDoubleAuth);
                        } else if (tSData.startsWith("v")) {
                            String var = tSData.substring(1).trim();
                            ACCInfo.getInstance().setVar(var);
                        } else if (tSData.startsWith("w")) {
                            String accountToken = tSData.substring(1).trim();
                            ACCInfo.getInstance().setAccountToken(accountToken);
                        } else if (tSData.startsWith("z")) {
                            EncryptedPreferences sp = new EncryptedPreferences(context);
                            sp.initDefault();
                            sp.putString("CHANGE_PWD_ALERT", tSData.substring(1, tSData.length()).trim());
                        }
                    }
                }
            } else if (msg[count].startsWith("|>")) {
                ACCInfo accInfo = ACCInfo.getInstance();
                UserDetailInfo detailsInfo = parseUserDetail(userInfo, msg[count]);

                // In single mode with a non-empty bid and ac, only the account matching both is
                // kept, and the stored bid and ac are then cleared. After that, the condition
                // fails and the else branch adds every later account line of this reply.
                if (accInfo.isMamSingle() && !accInfo.getSingleBid().equals("") && !accInfo.getSingleAc().equals("")) {

                    if (accInfo.getSingleBid().equals(detailsInfo.getBid()) && accInfo.getSingleAc().equals(detailsInfo.getAc())) {
                        userInfo.addDetail(detailsInfo);
                        accInfo.setSingleBID("");
                        accInfo.setSingleAC("");
                    }
                } else {
                    userInfo.addDetail(detailsInfo);
                }

            } else {
                // 停在第一個非帳戶資料行；全部讀完時為總行數
                finalOffset = count;
                break;
            }
        }

        // Equals msg.length when every line was a header or account line.
        setParsedCount(finalOffset);

        return userInfo;
    }

    /**
     * 取得個人資訊解析後的行位置
     *
     * @return 行位置
     */
    protected int getParsedCount() {
        return parsedCount;
    }

    /**
     * 解析單一帳戶資料
     *
     * @param strData 帳戶電文行
     */
    protected UserDetailInfo parseUserDetail(UserInfo info, String strData) {
        // Uses the same "|>" split and first-character dispatch as the header. Unlike the header,
        // tokens here are not trimmed before dispatch, and many values (F, G, H, K, L, N, O, P, Q,
        // R, S, T, Z, a, c, h, x, y) are stored without trimming. Example: token "9001" sets bid
        // "001".
        String[] tokens = strData.split("[|]>");
        UserDetailInfo detailsInfo = new UserDetailInfo();
        StringBuffer sbData = new StringBuffer();

        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].length() > 0) {
                if (sbData.length() > 0) {
                    sbData.delete(0, sbData.length());
                }

                sbData.append(tokens[i]);
                String strData1 = sbData.toString();

                if (strData1.startsWith("8")) {
                    detailsInfo.setType(strData1.substring(1, strData1.length()).trim());
                } else if (strData1.startsWith("9")) {
                    detailsInfo.setBid(strData1.substring(1, strData1.length()).trim());
                } else if (strData1.startsWith("A")) {
                    detailsInfo.setAc(strData1.substring(1, strData1.length()).trim());
                } else if (strData1.startsWith("B")) {
                    detailsInfo.setNeedCA(strData1.substring(1, strData1.length()).trim().equals("Y"));
                } else if (strData1.startsWith("D")) {
                    detailsInfo.setAvailableLoan(strData1.substring(1, strData1.length()).trim().equals("Y"));
                } else if (strData1.startsWith("E")) {
                    detailsInfo.setENumber(strData1.substring(1, strData1.length()).trim());
                } else if (strData1.startsWith("F")) {
                    detailsInfo.setFTemp(strData1.substring(1, strData1.length()));
                } else if (strData1.startsWith("G")) {
                    detailsInfo.setBidName(strData1.substring(1, strData1.length()));
                } else if (strData1.startsWith("H")) {
                    detailsInfo.setId(strData1.substring(1, strData1.length()));
                } else if (strData1.startsWith("K")) {
                    detailsInfo.setUsername(strData1.substring(1, strData1.length()));
                } else if (strData1.startsWith("L")) {
                    detailsInfo.setTouchStr(strData1.substring(1, strData1.length()));
                } else if (strData1.startsWith("N")) {
                    detailsInfo.parseStockDtMsg(strData1.substring(1, strData1.length()));
                } else if (strData1.startsWith("P")) {
                    // A bare "P" with no value sets the day-trade flag to "3".
                    if (strData1.length() == 1) {
                        detailsInfo.setStockDayTradeFlag("3");
                    } else {
                        detailsInfo.setStockDayTradeFlag(strData1.substring(1, strData1.length()));
                    }
                } else if (strData1.startsWith("O")) {
                    detailsInfo.birthday = strData1.substring(1);
                } else if (strData1.startsWith("Q")) { // 帳戶名
                    // Any "Q" token sets use7003Name to true, except for product "CBS", where it
                    // is forced to false.
                    ACCInfo.getInstance().use7003Name = true;
                    if (ACCInfo.getInstance().getProdId().equals("CBS")) {
                        ACCInfo.getInstance().use7003Name = false;
                    }
                    detailsInfo.setDisplayAccName(strData1.substring(1, strData1.length()));
                } else if (strData1.startsWith("R")) {
                    detailsInfo.parseConnectionTypes(strData1.substring(1, strData1.length()));
                } else if (strData1.startsWith("S")) {
                    String cskey = strData1.substring(1, strData1.length());
                    detailsInfo.CSKEY = cskey;
                    // ACCInfo holds a single CSKEY, so the last account line carrying "S"
                    // determines its value.
                    ACCInfo.getInstance().CSKEY = cskey;
                } else if (strData1.startsWith("T")) {
                    detailsInfo.isCAApply = strData1.substring(1, strData1.length());
                } else if (strData1.startsWith("X")) {
                    detailsInfo.setSellStockForRepayment(strData1.substring(1, strData1.length()).trim().equals("Y"));
                } else if (strData1.startsWith("Z")) {
                    detailsInfo.setHidden(strData1.substring(1));
                } else if (strData1.startsWith("a")) {
                    detailsInfo.parseConnectionOrderTypes(strData1.substring(1, strData1.length()));
                } else if (strData1.startsWith("c")) {
                    detailsInfo.setCaPersonalId(strData1.substring(1));
                    if (!TextUtils.isEmpty(detailsInfo.getCaPersonalId())) {
                        detailsInfo.setUsingCurrentUserCA(info.getMaskedPersonalId().equals(detailsInfo.getCaPersonalId()));
                    }
                } else if (strData1.startsWith("x")) {
                    detailsInfo.setMain(strData1.substring(1, strData1.length()).equals("Y"));
                } else if (strData1.startsWith("y")) {
                    boolean isLocked = strData1.substring(1, strData1.length()).equals("Y");
                    // Only "Y" has an effect, setting locked and forcing hidden to "Y". A "Z"
                    // token later on the same line can still overwrite hidden.
                    if (isLocked) {
                        detailsInfo.setLocked(isLocked);
                        detailsInfo.setHidden("Y");
                    }
                } else if (strData1.startsWith("h")) {
                    detailsInfo.setCmaType(strData1.substring(1));

                } else if (strData1.startsWith("g")) {
                    // Compared case-insensitively after trimming, so " y " also counts as
                    // authorized.
                    detailsInfo.isSmartOrderAuthorized = strData1.substring(1).trim().equalsIgnoreCase("Y");
                }
            }
        }
        return detailsInfo;
    }

    /**
     * 設定個人資訊解析後的行位置
     *
     * @param new_parsedCount 行位置
     */
    protected void setParsedCount(int new_parsedCount) {
        this.parsedCount = new_parsedCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the static encodedSession is written. No instance field is parcelled.
        dest.writeString(encodedSession);
    }

    public static final Creator<W7003> CREATOR = new Creator<W7003>() {
        @Override
        public W7003 createFromParcel(Parcel source) {
            // The new instance starts with default fields, and the string read from the parcel
            // replaces the static value shared by all instances.
            W7003 data = new W7003();
            encodedSession = source.readString();
            return data;
        }

        @Override
        public W7003[] newArray(int size) {
            return new W7003[size];
        }
    };

    /**
     * Hex-encodes the login text into encodedSession off the calling thread.
     */
    private class EncodeLoginTask implements Runnable {
        private String txt;

        public EncodeLoginTask(String data) {
            txt = data;
        }

        @Override
        public void run() {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] b = txt.getBytes();
            String hex = FileStorage.bytesToHex(b);
            encodedSession = hex;
        }
    }
}
