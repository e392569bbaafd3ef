/*
 * Builds the semicolon-delimited request strings that the trading client sends. Each public method
 * starts with FUN=<code>, then appends KEY=VALUE fields separated by ';'. Per-call values such as
 * version, ucode, time and pid come from the caller; shared values come from the static orgCode
 * and appName fields, the ACCInfo, UserGroup and TPParameters singletons, and the UserInfo and
 * TradeInfo objects passed in. Most trading builders close with CHKCODE from
 * PrefStore.getCheckCode over an account, an id and the formatted time, followed by RAWDATA and
 * SIGN. Short Default, Simple and Ext variants fill in fixed arguments and delegate to a fuller
 * builder, while private helpers supply the null guard, the P7 flag, the KEY/MKEY/CERT block, the
 * first user's id and optional password encryption.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.ca.res.RequestOptions;
import app.prefs2.Base64Encoder;
import app.prefs2.FileStorage;
import app.util.PasswordEncryptor;
import app.util.PrefStore;

import com.drateto.securities.utility.TPParameters;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state: every builder is static and reads orgCode and appName at call time, so
 * assigning either one changes every string built afterwards.
 */
public class TradeRequestBuilder {
    /**
     * Sent as ORG by most builders and public, so any code can reassign it. buildW7003Request
     * calls orgCode.equals directly, so it must be non-null there even though emptyIfNull guards
     * it elsewhere.
     */
    public static String orgCode = "GPHONE";
    /**
     * Starts empty and changes only through setAppName. Builders that include APNAME send it blank
     * until a name has been set.
     */
    protected static String appName = "";

    /**
     * Builds W7017 in one append chain. PID comes from ACCInfo rather than a parameter, and both
     * ID and the check code's id are info.getDecodedId(), with an empty account argument to the
     * check code. PWDU is info.getMp() through the one-argument URLEncoder.encode, so getMp() must
     * be non-null; for example "a b&c" goes out as "a+b%26c".
     */
    public static String buildW7017Request(UserInfo info, String ver, String ucode, long time, String bid, String ac,
            String fbid, String fac, String ebid, String eac, String gbid, String gac, String goal, String token,
            String vcode, String birthday, String guid, String prevCode) {
        // Field order is the header, ID, the BID/AC, FBID/FAC, EBID/EAC and GBID/GAC pairs, GOAL,
        // BIRTHDAY, TOKEN, GUID, PREVCODE, VCODE, then PWD, PWDU and KEY. CHKCODE is the last
        // field, and the chain returns right after its value.
        return new StringBuffer().append("FUN=W7017").append(";ORG=").append(emptyIfNull(orgCode)).append(";VER=")
                .append(emptyIfNull(ver)).append(";PID=").append(emptyIfNull(ACCInfo.getInstance().getPID()))
                .append(";CLIENTIP=").append(emptyIfNull(info.getIp())).append(";UCODE=").append(emptyIfNull(ucode))
                .append(";TIME=").append(emptyIfNull(PrefStore.formatTime(time))).append(";ID=")
                .append(emptyIfNull(info.getDecodedId())).append(";BID=").append(emptyIfNull(bid)).append(";AC=")
                .append(emptyIfNull(ac)).append(";FBID=").append(emptyIfNull(fbid)).append(";FAC=")
                .append(emptyIfNull(fac)).append(";EBID=").append(emptyIfNull(ebid)).append(";EAC=")
                .append(emptyIfNull(eac)).append(";GBID=").append(emptyIfNull(gbid)).append(";GAC=")
                .append(emptyIfNull(gac)).append(";GOAL=").append(emptyIfNull(goal)).append(";BIRTHDAY=")
                .append(emptyIfNull(birthday)).append(";TOKEN=").append(emptyIfNull(token)).append(";GUID=")
                .append(emptyIfNull(guid)).append(";PREVCODE=").append(emptyIfNull(prevCode)).append(";VCODE=")
                .append(emptyIfNull(vcode)).append(";PWD=").append(emptyIfNull(info.getMp())).append(";PWDU=")
                .append(emptyIfNull(URLEncoder.encode(info.getMp()))).append(";KEY=").append(emptyIfNull(info.getKey()))
                .append(";CHKCODE=")
                .append(PrefStore.getCheckCode("", emptyIfNull(info.getDecodedId()),
                        emptyIfNull(PrefStore.formatTime(time))))
                .toString();
    }

    /**
     * Builds W7003 from the caller's login values plus device and app details read at call time:
     * client IP, package info from the activity's PackageManager, OS release, product name and
     * connection type. Unlike most builders it also sends APNAME, PARAM, VAR and the P7 flag. The
     * check code uses ac and id. pwd must be non-null because it is URL-encoded directly.
     */
    public static String buildW7003Request(String id, String bid, String ac, String pwd, String pwdType, String caSn,
            String caCn, String caDate, String ver, String ucode, long time, String pid, String key, String mid,
            String mKey, String subAcType, RequestOptions options) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W7003;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";CLIENTIP=");
        // Prefers the phone IP. The local IP is used only when getPhoneIP() is null or empty,
        // since TextUtils.isEmpty treats both the same way.
        String strIP;
        if (!TextUtils.isEmpty(ACCInfo.getInstance().getPhoneIP())) {
            strIP = ACCInfo.getInstance().getPhoneIP();
        } else {
            strIP = ACCInfo.getInstance().getLocalIP();
        }
        message.append(emptyIfNull(strIP));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";BID=");
        message.append(emptyIfNull(bid));
        message.append(";AC=");
        message.append(emptyIfNull(ac));
        message.append(";PARAM=");
        // PARAM is ACCInfo's current value, read when the string is built, so a later change in
        // ACCInfo does not affect strings already returned.
        message.append(emptyIfNull(ACCInfo.getInstance().getParam()));
        message.append(";PWD=");
        message.append(emptyIfNull(pwd));
        message.append(";PWDU=");
        // PWDU is the URL-encoded copy of PWD; for example a password "p;1" becomes "p%3B1", so a
        // ';' inside the password cannot split this field.
        message.append(emptyIfNull(URLEncoder.encode(pwd)));
        message.append(";PWDTYPE=");
        message.append(emptyIfNull(pwdType));
        message.append(";CASNO=");
        message.append(emptyIfNull(caSn));
        message.append(";CACN=");
        message.append(emptyIfNull(caCn));
        message.append(";CADATE=");
        message.append(emptyIfNull(caDate));
        // buildP7Param already starts with ';', so it is appended with no separator of its own,
        // placing ";P7=Y" or ";P7=N" between CADATE and VAR.
        message.append(emptyIfNull(buildP7Param()));
        message.append(";VAR=");
        // VAR is ACCInfo's var code, read at build time like PARAM.
        message.append(emptyIfNull(ACCInfo.getInstance().getVarCode()));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        message.append(";MID=");
        message.append(emptyIfNull(mid));
        message.append(";MKEY=");
        message.append(emptyIfNull(mKey));
        message.append(";SUBACTYPE=");
        message.append(emptyIfNull(subAcType));
        message.append(";CHKCODE=");
        // The check code receives (ac, id, formatted time), each null turned into "". The same
        // time argument also fills TIME above, so both come from one value.
        message.append(PrefStore.getCheckCode(emptyIfNull(ac), emptyIfNull(id), emptyIfNull(PrefStore.formatTime(time))));

        // getActivity() must return a non-null Context, because getPackageManager is called on it
        // without a check.
        Context context = ACCInfo.getInstance().getActivity();
        String packageName = "";
        String packageCode = "";
        String packageVer = "";
        // Looks up this app's own package. On NameNotFoundException the three locals keep their ""
        // values, so IDCODE, OSVERCODE and OSVER go out blank instead of the request failing.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int, so String.valueOf gives its decimal digits (42 becomes "42").
            // String.valueOf on a null versionName gives the text "null".
            packageCode = String.valueOf(pi.versionCode);
            packageVer = String.valueOf(pi.versionName);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // IDCODE carries the package name, OSVERCODE the app's version code and OSVER its version
        // name; the code fills these fields with app details, not OS details.
        message.append(";IDCODE=");
        message.append(emptyIfNull(packageName));

        message.append(";OSVERCODE=");
        message.append(emptyIfNull(packageCode));

        message.append(";OSVER=");
        message.append(emptyIfNull(packageVer));

        message.append(";PTFORM=");
        String os = "ANDROID";
        message.append(emptyIfNull(os));

        // Only an orgCode of exactly "GPHONE", the initial value, produces DEVICE=PHONE. Any other
        // value, including "gphone" in another case, produces DEVICE=PAD.
        if (orgCode.equals("GPHONE")) {
            message.append(";DEVICE=");
            message.append(emptyIfNull("PHONE"));
        } else {
            message.append(";DEVICE=");
            message.append(emptyIfNull("PAD"));
        }

        message.append(";PTFORM_OS=");
        // PTFORM_OS is Build.VERSION.RELEASE, the Android release string, read at call time.
        String osVersion = Build.VERSION.RELEASE;
        message.append(emptyIfNull(osVersion));

        // A connection type of 1 maps to GPRS. Every other value returned by
        // PrefStore.getConnectionType is reported as WIFI.
        if (PrefStore.getConnectionType() == 1) {
            message.append(";CON_TYPE=");
            message.append(emptyIfNull("GPRS"));
        } else {
            message.append(";CON_TYPE=");
            message.append(emptyIfNull("WIFI"));
        }

        message.append(";DV_MODE=");
        // DV_MODE is filled from Build.PRODUCT, even though the local variable is named brand.
        String brand = Build.PRODUCT;
        message.append(emptyIfNull(brand));

        message.append(";TOUCHID=");
        // TOUCHID is always sent with an empty value, so the field is present but carries nothing.
        message.append("");

        // The final ';' terminates TOUCHID like every other field.
        message.append(";");
        return message.toString();
    }

    /**
     * Delegates to buildRequestWithParam with an empty log type, which then calls
     * buildW9000Request with ACCInfo's PARAM. The result is a W9000 string with LOGTYPE empty.
     */
    public static String buildSimpleRequest(String id, String ac, String bid, String pwd, String clientIP, String ver,
            String ucode, String msg, long time) {
        return buildRequestWithParam(id, ac, bid, pwd, clientIP, ver, ucode, msg, time, "");
    }

    /**
     * Builds a W7005 login for up to five accounts, given as parallel ';'-separated lists. Slot 0
     * becomes BID/AC/PWD/PWDU and slots 1 to 4 become BIDn/ACn/PWDn/PWDnU; entries past the fifth
     * are ignored. accounts and passwords must each have at least as many entries as bids, or
     * array indexing throws ArrayIndexOutOfBoundsException.
     */
    public static String buildW7005Request(String bids, String accounts, String passwords, String ver, String ucode,
            long time, String pid) {
        // String.split drops trailing empty strings, so "B1;B2;" gives two entries, while "" gives
        // a single empty entry. The length of strID alone decides how many BID slots are written.
        String[] strID = bids.split(";");
        String[] strAC = accounts.split(";");
        String[] strPWD = passwords.split(";");

        StringBuffer message = new StringBuffer();
        message.append("FUN=W7005;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";CLIENTIP=");
        // CLIENTIP here is only the phone IP; there is no local-IP fallback as in
        // buildW7003Request.
        message.append(emptyIfNull(ACCInfo.getInstance().getPhoneIP()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";BID=");
        // Slot-0 values are appended without emptyIfNull and without encryptPassword. Only the
        // PWDn values of slots 1 to 4 pass through encryptPassword.
        message.append(strID[0]);
        message.append(";AC=");
        message.append(strAC[0]);
        message.append(";PARAM=");
        message.append(emptyIfNull(ACCInfo.getInstance().getParam()));
        message.append(";PWD=");
        message.append(strPWD[0]);
        message.append(";PWDU=");
        // PWDU encodes the plain slot-0 password. The PWDnU fields below likewise encode the plain
        // entry, not the output of encryptPassword.
        message.append(URLEncoder.encode(strPWD[0]));
        // Example: bids "B1;B2", accounts "A1;A2" and passwords "p;q" give
        // BID=B1;AC=A1;PWD=p;PWDU=p, then BID1=B2;AC1=A2;PWD1=<encryptPassword(q)>;PWD1U=q. The
        // slot 2 to 4 blocks are skipped.
        if (strID.length > 1) {
            message.append(";BID1=");
            message.append(strID[1]);
            message.append(";AC1=");
            message.append(strAC[1]);
            message.append(";PWD1=");
            message.append(encryptPassword(strPWD[1]));
            message.append(";PWD1U=");
            message.append(URLEncoder.encode(strPWD[1]));
        }
        if (strID.length > 2) {
            message.append(";BID2=");
            message.append(strID[2]);
            message.append(";AC2=");
            message.append(strAC[2]);
            message.append(";PWD2=");
            message.append(encryptPassword(strPWD[2]));
            message.append(";PWD2U=");
            message.append(URLEncoder.encode(strPWD[2]));
        }
        if (strID.length > 3) {
            message.append(";BID3=");
            message.append(strID[3]);
            message.append(";AC3=");
            message.append(strAC[3]);
            message.append(";PWD3=");
            message.append(encryptPassword(strPWD[3]));
            message.append(";PWD3U=");
            message.append(URLEncoder.encode(strPWD[3]));
        }
        if (strID.length > 4) {
            message.append(";BID4=");
            message.append(strID[4]);
            message.append(";AC4=");
            message.append(strAC[4]);
            message.append(";PWD4=");
            message.append(encryptPassword(strPWD[4]));
            message.append(";PWD4U=");
            message.append(URLEncoder.encode(strPWD[4]));
        }

        // Extra IDn fields are added only when all three hold: ACCInfo's Login_7005_Mode is 1,
        // combined account-id login is off, and a single branch id came with several accounts.
        // Each extra account then goes out as IDn with its password, in slot order.
        if (ACCInfo.getInstance().Login_7005_Mode == 1 && !ACCInfo.getInstance().isLoginCombineAccountId()) {
            // strID has one entry here, so the BIDn blocks above wrote nothing and these PWDn
            // fields do not repeat earlier ones. For example, accounts "A1;A2;A3" add ID1=A2 and
            // ID2=A3.
            if (strID.length == 1 && strAC.length > 1) {
                if (strAC.length > 1) {
                    message.append(";ID1=");
                    message.append(strAC[1]);
                    message.append(";PWD1=");
                    message.append(encryptPassword(strPWD[1]));
                    message.append(";PWD1U=");
                    message.append(URLEncoder.encode(strPWD[1]));
                }
                if (strAC.length > 2) {
                    message.append(";ID2=");
                    message.append(strAC[2]);
                    message.append(";PWD2=");
                    message.append(encryptPassword(strPWD[2]));
                    message.append(";PWD2U=");
                    message.append(URLEncoder.encode(strPWD[2]));
                }
                if (strAC.length > 3) {
                    message.append(";ID3=");
                    message.append(strAC[3]);
                    message.append(";PWD3=");
                    message.append(encryptPassword(strPWD[3]));
                    message.append(";PWD3U=");
                    message.append(URLEncoder.encode(strPWD[3]));
                }
                if (strAC.length > 4) {
                    message.append(";ID4=");
                    message.append(strAC[4]);
                    message.append(";PWD4=");
                    message.append(encryptPassword(strPWD[4]));
                    message.append(";PWD4U=");
                    message.append(URLEncoder.encode(strPWD[4]));
                }
            }
        }
        // VAR and CHKCODE follow all account slots, so where they appear in the string depends on
        // how many slots were written.
        message.append(";VAR=");
        message.append(emptyIfNull(ACCInfo.getInstance().getVarCode()));
        message.append(";CHKCODE=");
        // The check code uses the first account and an empty id, whereas buildW7003Request passes
        // both an account and an id.
        message.append(PrefStore.getCheckCode(strAC[0], "", emptyIfNull(PrefStore.formatTime(time))));

        // Only the app version name is read here. A missing package leaves OSVER empty, and the
        // request is still built.
        Context context = ACCInfo.getInstance().getActivity();
        String packageVer = "";
        try {
            packageVer = String.valueOf(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // OSVER is the app's version name and PTFORM_OS the Android release, the same pair
        // buildW7003Request sends.
        message.append(";OSVER=");
        message.append(emptyIfNull(packageVer));

        message.append(";PTFORM_OS=");
        String osVersion = Build.VERSION.RELEASE;
        message.append(emptyIfNull(osVersion));

        message.append(";");
        return message.toString();
    }

    /**
     * Supplies ACCInfo's current PARAM as the W9000 parameter, read at build time. logType must be
     * non-null because buildW9000Request URL-encodes it.
     */
    public static String buildRequestWithParam(String id, String ac, String bid, String pwd, String clientIP,
            String ver, String ucode, String msg, long time, String logType) {
        return buildW9000Request(id, ac, bid, pwd, clientIP, ver, ucode, msg, time, logType,
                ACCInfo.getInstance().getParam());
    }

    /**
     * Builds a W7005 variant keyed by customer id instead of branch and account. Slots come from
     * parallel ';' lists of ids, passwords and password types: ID/PWD/PWDU for slot 0 and
     * IDn/PWDn/PWDnU for slots 1 to 4. passwords needs at least as many entries as ids; pwdTypes
     * may be shorter, because each PWDTYPE field is written only when its entry exists.
     */
    public static String buildW7005TypedRequest(String ids, String passwords, String ver, String ucode, long time,
            String pid, String pwdTypes) {
        String[] strID = ids.split(";");
        String[] strPWD = passwords.split(";");
        // pwdTypes must be non-null, since split runs on it before the isEmpty test below.
        String[] strPWDType = pwdTypes.split(";");

        StringBuffer message = new StringBuffer();
        message.append("FUN=W7005;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";CLIENTIP=");
        // CLIENTIP again takes only the phone IP, with no local-IP fallback.
        message.append(emptyIfNull(ACCInfo.getInstance().getPhoneIP()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(strID[0]);
        message.append(";PARAM=");
        message.append(emptyIfNull(ACCInfo.getInstance().getParam()));
        message.append(";PWD=");
        message.append(strPWD[0]);
        message.append(";PWDU=");
        message.append(URLEncoder.encode(strPWD[0]));

        // An empty pwdTypes still splits into one empty entry, so the isEmpty test is what keeps
        // an empty PWDTYPE= out. With "" the array also has length 1, so no PWDTYPEn is written
        // either.
        if (!TextUtils.isEmpty(pwdTypes) && strPWDType.length > 0) {
            message.append(";PWDTYPE=");
            message.append(strPWDType[0]);
        }

        // Example: ids "I1;I2", passwords "p;q" and pwdTypes "T" give
        // ID=I1;PWD=p;PWDU=p;PWDTYPE=T;ID1=I2;PWD1=<encryptPassword(q)>;PWD1U=q, with no PWDTYPE1
        // because only one type was given.
        if (strID.length > 1) {
            message.append(";ID1=");
            message.append(strID[1]);
            message.append(";PWD1=");
            message.append(encryptPassword(strPWD[1]));
            message.append(";PWD1U=");
            message.append(URLEncoder.encode(strPWD[1]));

            // PWDTYPE1 needs a second type entry. With pwdTypes "1;2" and three ids, PWDTYPE and
            // PWDTYPE1 are sent but PWDTYPE2 is not.
            if (strPWDType.length > 1) {
                message.append(";PWDTYPE1=");
                message.append(strPWDType[1]);
            }
        }

        if (strID.length > 2) {
            message.append(";ID2=");
            message.append(strID[2]);
            message.append(";PWD2=");
            message.append(encryptPassword(strPWD[2]));
            message.append(";PWD2U=");
            message.append(URLEncoder.encode(strPWD[2]));

            if (strPWDType.length > 2) {
                message.append(";PWDTYPE2=");
                message.append(strPWDType[2]);
            }
        }

        if (strID.length > 3) {
            message.append(";ID3=");
            message.append(strID[3]);
            message.append(";PWD3=");
            message.append(encryptPassword(strPWD[3]));
            message.append(";PWD3U=");
            message.append(URLEncoder.encode(strPWD[3]));

            if (strPWDType.length > 3) {
                message.append(";PWDTYPE3=");
                message.append(strPWDType[3]);
            }
        }

        if (strID.length > 4) {
            message.append(";ID4=");
            message.append(strID[4]);
            message.append(";PWD4=");
            message.append(encryptPassword(strPWD[4]));
            message.append(";PWD4U=");
            message.append(URLEncoder.encode(strPWD[4]));

            if (strPWDType.length > 4) {
                message.append(";PWDTYPE4=");
                message.append(strPWDType[4]);
            }
        }

        message.append(";VAR=");
        message.append(emptyIfNull(ACCInfo.getInstance().getVarCode()));
        message.append(";CHKCODE=");
        // The check code gets an empty account and the first id, matching this id-keyed login.
        message.append(PrefStore.getCheckCode("", emptyIfNull(strID[0]), emptyIfNull(PrefStore.formatTime(time))));

        Context context = ACCInfo.getInstance().getActivity();
        String packageVer = "";
        try {
            packageVer = String.valueOf(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        message.append(";OSVER=");
        message.append(emptyIfNull(packageVer));

        message.append(";PTFORM_OS=");
        String osVersion = Build.VERSION.RELEASE;
        message.append(emptyIfNull(osVersion));

        message.append(";");
        return message.toString();
    }

    /**
     * Builds W9000 from explicit arguments, plus PID from ACCInfo and MID from getMid. parameter
     * is appended without emptyIfNull, so a null parameter shows up as the text "null" in the
     * result. pwd and logType are URL-encoded directly and must be non-null.
     */
    public static String buildW9000Request(String id, String ac, String bid, String pwd, String clientIP, String ver,
            String ucode, String msg, long time, String logType, String parameter) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W9000");
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(clientIP));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        // TIME uses PrefStore.formatTimeByMode(time, false), while the check code below receives
        // PrefStore.formatTime(time); both start from the same time argument.
        message.append(emptyIfNull(PrefStore.formatTimeByMode(time, false)));
        message.append(";PID=");
        message.append(emptyIfNull(ACCInfo.getInstance().getPID()));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";MID=");
        // MID is the decoded id of user 0 in UserGroup, from getMid, not the id argument.
        message.append(emptyIfNull(getMid()));
        message.append(";CHKCODE=");
        // CHKCODE sits before BID and AC in this builder rather than near the end.
        message.append(PrefStore.getCheckCode(emptyIfNull(ac), emptyIfNull(id), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";BID=");
        message.append(emptyIfNull(bid));
        message.append(";AC=");
        message.append(emptyIfNull(ac));
        message.append(";PARAM=");
        message.append(parameter);
        message.append(";PWD=");
        message.append(emptyIfNull(pwd));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(pwd)));
        message.append(";LOGTYPE=");
        // logType is URL-encoded, so the "" from buildRequestWithParam gives LOGTYPE= and a value
        // such as "a b" gives LOGTYPE=a+b.
        message.append(emptyIfNull(URLEncoder.encode(logType)));
        message.append(";MSG=");
        // MSG is msg converted by FileStorage.getUtf8Bytes, passed to Base64Encoder.encode, then
        // turned back into a string by FileStorage.decodeUtf8Trimmed. The raw message text itself
        // is never appended.
        message.append(FileStorage.decodeUtf8Trimmed(Base64Encoder.encode(FileStorage.getUtf8Bytes(msg))));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W6600 in one chain over the user's gold detail account. GBID, GAC and the check
     * code's account all come from info.getGoldDetail(), which must be non-null. mark and stockId
     * go out as MARK and GSTOCKID, and the password fields come from info.getMp().
     */
    public static String buildW6600Request(UserInfo info, String mark, String stockId, String ver, String ucode,
            long time) {
        return new StringBuffer().append("FUN=W6600;OSVER=").append(emptyIfNull(orgCode)).append(";VER=")
                .append(emptyIfNull(ver)).append(";CLIENTIP=").append(emptyIfNull(info.getIp())).append(";UCODE=")
                .append(emptyIfNull(ucode)).append(";TIME=").append(emptyIfNull(PrefStore.formatTime(time)))
                .append(";ID=").append(emptyIfNull(info.getDecodedId())).append(";ORG=").append(emptyIfNull(orgCode))
                .append(";GBID=").append(emptyIfNull(info.getGoldDetail().getBid())).append(";GAC=")
                .append(emptyIfNull(info.getGoldDetail().getAc())).append(";MARK=").append(emptyIfNull(mark))
                .append(";GSTOCKID=").append(emptyIfNull(stockId)).append(";PWD=").append(emptyIfNull(info.getMp()))
                .append(";PWDU=").append(emptyIfNull(URLEncoder.encode(info.getMp()))).append(";CHKCODE=")
                .append(PrefStore.getCheckCode(emptyIfNull(info.getGoldDetail().getAc()),
                        emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))))
                .append(";").toString();
    }

    /**
     * Builds W9101 from the user and the trade. ID, BID and AC default to the user's decoded id
     * and stock account, but TradeInfo's customer id, branch id and account replace them whenever
     * those are non-empty. The signing fields CASN, CN, CACN, OU, RAWDATA and SIGN come from
     * tradeInfo.
     */
    public static String buildW9101Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W9101;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";STKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        // The P7 flag and then ACCInfo's PARAM follow the password fields here.
        message.append(emptyIfNull(buildP7Param()));
        message.append(";PARAM=");
        message.append(emptyIfNull(ACCInfo.getInstance().getParam()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        String id;
        // getCustomerId, getBranchId and getAccount are compared with equals, so each must be
        // non-null. An empty string selects the UserInfo fallback.
        if (!tradeInfo.getCustomerId().equals("")) {
            id = tradeInfo.getCustomerId();
        } else {
            id = emptyIfNull(info.getDecodedId());
        }
        message.append(";ID=");
        message.append(id);
        if (!tradeInfo.getBranchId().equals("")) {
            message.append(";BID=");
            message.append(tradeInfo.getBranchId());
        } else {
            message.append(";BID=");
            message.append(emptyIfNull(info.getStockDetail().getBid()));
        }
        String account;
        // The chosen account and id are reused in the check code, so a TradeInfo override changes
        // CHKCODE too. For example, account "A9" with an empty customer id gives
        // getCheckCode("A9", decodedId, formattedTime).
        if (!tradeInfo.getAccount().equals("")) {
            account = tradeInfo.getAccount();
        } else {
            account = emptyIfNull(info.getStockDetail().getAc());
        }
        message.append(";AC=");
        message.append(account);
        // TPWD is written only for a non-null, non-empty trade password; otherwise the field is
        // left out entirely.
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        // Appends whatever KEY, MKEY and CERT fields buildKeyParams produces. Each carries its own
        // leading ';', and an empty result adds nothing.
        message.append(buildKeyParams(0, info, tradeInfo));
        // CASN takes the serial number whenever it is non-null, even if it is empty. Only a null
        // serial falls back to the common name.
        if (tradeInfo.getCaSerialNo() != null) {
            message.append(";CASN=");
            message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        } else {
            message.append(";CASN=");
            message.append(emptyIfNull(tradeInfo.getCommonName()));
        }
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";OU=");
        // OU is URL-encoded, so getOrgUnit() must be non-null; for example "Dept A" goes out as
        // "Dept+A".
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(account, id, emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Delegates to buildW3007DetailRequest with an empty aType, so ATYPE is sent blank.
     */
    public static String buildW3007Request(String id, String pwd, String bid, String ac, String stockId, String key,
            String type, String askType, String ver, String clientIP, String ucode, long time, String pid) {
        return buildW3007DetailRequest(id, pwd, bid, ac, stockId, key, type, askType, ver, clientIP, ucode, time, pid,
                "");
    }

    /**
     * Works like buildW9101Request, with the same TradeInfo-over-UserInfo choice for ID, BID and
     * AC, but adds ONO and ORDERNO and leaves out PARAM.
     */
    public static String buildW9102Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W9102;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";STKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        // ONO and ORDERNO are copied from tradeInfo under the null guard.
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        String id;
        if (!tradeInfo.getCustomerId().equals("")) {
            id = tradeInfo.getCustomerId();
        } else {
            id = emptyIfNull(info.getDecodedId());
        }
        message.append(";ID=");
        message.append(id);
        if (!tradeInfo.getBranchId().equals("")) {
            message.append(";BID=");
            message.append(tradeInfo.getBranchId());
        } else {
            message.append(";BID=");
            message.append(emptyIfNull(info.getStockDetail().getBid()));
        }
        String account;
        if (!tradeInfo.getAccount().equals("")) {
            account = tradeInfo.getAccount();
        } else {
            account = info.getStockDetail().getAc();
        }
        message.append(";AC=");
        message.append(account);
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        // CASN here is always the serial number, with no common-name fallback as in
        // buildW9101Request.
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        // The check code uses the chosen account and id, so a TradeInfo account override also
        // changes CHKCODE.
        message.append(PrefStore.getCheckCode(account, id, emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W3007 from plain arguments. key must be non-null because equals is called on it; an
     * empty key leaves KEY out. ASKTYPE is left out when askType is null or empty. ac and stockId
     * are appended without the null guard, and ac is also the check code's account.
     */
    public static String buildW3007DetailRequest(String id, String pwd, String bid, String ac, String stockId,
            String key, String type, String askType, String ver, String clientIP, String ucode, long time, String pid,
            String aType) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W3007;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(clientIP));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";BID=");
        message.append(emptyIfNull(bid));
        message.append(";AC=");
        message.append(ac);
        message.append(";TYPE=");
        message.append(emptyIfNull(type));
        message.append(";PWD=");
        message.append(emptyIfNull(pwd));
        message.append(";PWDU=");
        // pwd must be non-null because it goes straight into URLEncoder.encode.
        message.append(emptyIfNull(URLEncoder.encode(pwd)));
        message.append(";ATYPE=");
        message.append(emptyIfNull(aType));
        // A non-empty key is appended as given, without emptyIfNull.
        if (!key.equals("")) {
            message.append(";KEY=");
            message.append(key);
        }
        if (askType != null && !askType.equals("")) {
            message.append(";ASKTYPE=");
            message.append(askType);
        }

        message.append(";STKID=");
        message.append(stockId);
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(ac, emptyIfNull(id), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds YTSCA with ID, CSR, CACN and BIRTHDAY. It carries no PID, password or check code, and
     * CLIENTIP comes last.
     */
    public static String buildYtscaRequest(String caCn, String csr, String id, String ver, String birthday,
            String ucode, long time, String clientIP) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=YTSCA");
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";CSR=");
        // The CSR is appended as given, not URL-encoded as in the FSCA and CHCA builders.
        message.append(emptyIfNull(csr));
        message.append(";CACN=");
        message.append(emptyIfNull(caCn));
        message.append(";BIRTHDAY=");
        message.append(emptyIfNull(birthday));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(clientIP));
        message.append(";");

        return message.toString();
    }

    /**
     * Builds W8001 by string concatenation, with CLIENTIP from the phone IP. The check code's
     * account is bid + ac joined before the null guard, so "B1" and "A1" give "B1A1", and a null
     * part appears as "null" inside the joined text, because Java concatenation renders null that
     * way.
     */
    public static String buildW8001Request(String id, String bid, String ac, String qType, String key, String ver,
            String ucode, long time, String pid, String acCode, String mid) {
        return "FUN=W8001;ORG=" + emptyIfNull(orgCode) + ";VER=" + emptyIfNull(ver) + ";CLIENTIP="
                + emptyIfNull(ACCInfo.getInstance().getPhoneIP()) + ";PID=" + emptyIfNull(pid) + ";UCODE="
                + emptyIfNull(ucode) + ";TIME=" + emptyIfNull(PrefStore.formatTime(time)) + ";ID=" + emptyIfNull(id)
                + ";BID=" + emptyIfNull(bid) + ";AC=" + emptyIfNull(ac) + ";ACCODE=" + emptyIfNull(acCode)
                + ";QTYPE=" + emptyIfNull(qType) + ";KEY=" + emptyIfNull(key) + ";MID=" + emptyIfNull(mid)
                + ";CHKCODE="
                + PrefStore.getCheckCode(emptyIfNull(bid + ac), emptyIfNull(id), emptyIfNull(PrefStore.formatTime(time)))
                + ";";
    }

    /**
     * CURRTPWDU and NEWPWDU carry the URL-encoded forms of CURRTPWD and NEWPWD. The check code
     * uses fbid + fac.
     */
    public static String buildW7104Request(String currTPwd, String newPwd, String id, String fbid, String fac,
            String key, String ver, String clientIP, String ucode, long time, String pid) {
        // currTPwd goes through emptyIfNull before encoding, so it may be null. newPwd is encoded
        // first and must be non-null.
        return new StringBuffer().append("FUN=W7104;ORG=").append(emptyIfNull(orgCode)).append(";VER=")
                .append(emptyIfNull(ver)).append(";CLIENTIP=").append(emptyIfNull(clientIP)).append(";UCODE=")
                .append(emptyIfNull(ucode)).append(";TIME=").append(emptyIfNull(PrefStore.formatTime(time)))
                .append(";PID=").append(emptyIfNull(pid)).append(";ID=").append(emptyIfNull(id)).append(";FBID=")
                .append(emptyIfNull(fbid)).append(";FAC=").append(emptyIfNull(fac)).append(";CURRTPWD=")
                .append(emptyIfNull(currTPwd)).append(";CURRTPWDU=").append(URLEncoder.encode(emptyIfNull(currTPwd)))
                .append(";NEWPWD=").append(emptyIfNull(newPwd)).append(";NEWPWDU=")
                .append(emptyIfNull(URLEncoder.encode(newPwd))).append(";KEY=").append(emptyIfNull(key))
                .append(";CHKCODE=")
                .append(PrefStore.getCheckCode(emptyIfNull(fbid + fac), emptyIfNull(id),
                        emptyIfNull(PrefStore.formatTime(time))))
                .append(";").toString();
    }

    /**
     * Stores the value later sent as APNAME. null is accepted, because the builders wrap appName
     * in emptyIfNull.
     */
    public static void setAppName(String name) {
        TradeRequestBuilder.appName = name;
    }

    /**
     * Builds W7004 with account type, email, phone, current and new passwords (each also
     * URL-encoded), change type, password type and sync flag. pwd and newPwd must be non-null. As
     * in W8001, the check code's account is bid + ac concatenated.
     */
    public static String buildW7004Request(String id, String bid, String ac, String acType, String key, String pwd,
            String newPwd, String ver, String ucode, long time, String pid, String email, String cpNo, String mid,
            String pwdType, String syncPwd, String chgType) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W7004");
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(ACCInfo.getInstance().getPhoneIP()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";BID=");
        message.append(emptyIfNull(bid));
        message.append(";AC=");
        message.append(emptyIfNull(ac));
        message.append(";ACTYPE=");
        message.append(emptyIfNull(acType));
        message.append(";EMAIL=");
        message.append(emptyIfNull(email));
        message.append(";CPNO=");
        message.append(emptyIfNull(cpNo));
        message.append(";PWD=");
        message.append(emptyIfNull(pwd));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(pwd)));
        message.append(";CHGTYPE=");
        message.append(emptyIfNull(chgType));
        message.append(";NEWPWD=");
        message.append(emptyIfNull(newPwd));
        message.append(";NEWPWDU=");
        message.append(emptyIfNull(URLEncoder.encode(newPwd)));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        message.append(";MID=");
        message.append(emptyIfNull(mid));
        message.append(";PWDTYPE=");
        message.append(emptyIfNull(pwdType));
        message.append(";SYNCPWD=");
        message.append(emptyIfNull(syncPwd));
        message.append(";CHKCODE=");
        // Example: bid "B1" and ac "A1" give getCheckCode("B1A1", id, formattedTime); one null
        // half would make the joined text contain "null".
        message.append(PrefStore.getCheckCode(emptyIfNull(bid + ac), emptyIfNull(id), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";");
        return message.toString();
    }

    /**
     * Returns "" for null and the argument otherwise. buildGfqsQueryString uses it for map values.
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Builds W7002 with the same shape as W7004, except that ACCODE replaces EMAIL and there is no
     * CHGTYPE. The check code again uses bid + ac.
     */
    public static String buildW7002Request(String id, String bid, String ac, String acType, String key, String pwd,
            String newPwd, String ver, String ucode, long time, String pid, String acCode, String cpNo, String mid,
            String pwdType, String syncPwd) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W7002");
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(ACCInfo.getInstance().getPhoneIP()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";BID=");
        message.append(emptyIfNull(bid));
        message.append(";AC=");
        message.append(emptyIfNull(ac));
        message.append(";ACTYPE=");
        message.append(emptyIfNull(acType));
        message.append(";ACCODE=");
        message.append(emptyIfNull(acCode));
        message.append(";CPNO=");
        message.append(emptyIfNull(cpNo));
        message.append(";PWD=");
        message.append(emptyIfNull(pwd));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(pwd)));
        message.append(";NEWPWD=");
        message.append(emptyIfNull(newPwd));
        message.append(";NEWPWDU=");
        message.append(emptyIfNull(URLEncoder.encode(newPwd)));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        message.append(";MID=");
        message.append(emptyIfNull(mid));
        message.append(";PWDTYPE=");
        message.append(emptyIfNull(pwdType));
        message.append(";SYNCPWD=");
        message.append(emptyIfNull(syncPwd));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(bid + ac), emptyIfNull(id), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";");
        return message.toString();
    }

    /**
     * The null guard used on almost every appended value. A missing value becomes an empty field
     * such as ";BID=;" rather than ";BID=null;". It neither trims nor escapes the value.
     */
    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Builds W2014 against the futures account: FBID and FAC come from getFuturesDetail(), which
     * also supplies the check code's account. It adds order state and tradeInfo.orderParam as
     * PARAM. KEY and MKEY are added inline here rather than through buildKeyParams, so there is no
     * fallback to the first user's key and no CERT field.
     */
    public static String buildW2014Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2014;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";FBID=");
        message.append(emptyIfNull(info.getFuturesDetail().getBid()));
        message.append(";FAC=");
        message.append(emptyIfNull(info.getFuturesDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";STATE=");
        message.append(emptyIfNull(tradeInfo.getState()));
        message.append(";PARAM=");
        // PARAM here is the trade's public orderParam field, not ACCInfo's PARAM.
        message.append(emptyIfNull(tradeInfo.orderParam));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        // info.getKey() must be non-null because equals is called on it. An empty key leaves KEY
        // out.
        if (!info.getKey().equals("")) {
            message.append(";KEY=");
            message.append(emptyIfNull(info.getKey()));
        }
        // getMKeyDecrypted() must be non-null. An empty value leaves MKEY out.
        if (!UserGroup.getInstance().getMKeyDecrypted().equals("")) {
            message.append(";MKEY=");
            message.append(emptyIfNull(UserGroup.getInstance().getMKeyDecrypted()));
        }
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getFuturesDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds APPFEX by concatenation. Booleans become Y or N, and size and os print as decimal
     * ints. fileName is appended unguarded, then ';', then extra verbatim, so extra supplies any
     * further fields and their terminator. Example: isNew true, isEnd false, size 1024, os 1 give
     * ";NEW=Y;SIZE=1024;END=N;OS=1".
     */
    public static String buildAppFexRequest(String ver, String clientIP, String ucode, long time, String pid,
            String id, boolean isNew, boolean isEnd, int size, int os, String fileName, String extra) {
        return "FUN=APPFEX;" +
                "ORG=" + emptyIfNull(orgCode) +
                ";VER=" + emptyIfNull(ver) +
                ";CLIENTIP=" + emptyIfNull(clientIP) +
                ";UCODE=" + emptyIfNull(ucode) +
                ";TIME=" + emptyIfNull(PrefStore.formatTime(time)) +
                ";PID=" + emptyIfNull(pid) +
                ";ID=" + emptyIfNull(id) +
                ";NEW=" + (isNew ? "Y" : "N") +
                ";SIZE=" + size +
                ";END=" + (isEnd ? "Y" : "N") +
                ";OS=" + os +
                ";FN=" + fileName + ";" + extra;
    }

    /**
     * Builds W2702 against the option account. EBID and EAC from getOptionDetail() are appended
     * unguarded, and that detail's account also feeds the check code. SUBVOL is the trade's
     * sub-volume, appended as given.
     */
    public static String buildW2702Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2702;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";EBID=");
        message.append(info.getOptionDetail().getBid());
        message.append(";EAC=");
        message.append(info.getOptionDetail().getAc());
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";SUBVOL=");
        message.append(tradeInfo.getSubVolume());
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getOptionDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W2703 with the option account, three order prices, three touch values, the day-trade
     * flag and a fixed EORCN. The check code gets tradeInfo.getAccount() and info.getDecodedId()
     * without the null guard, while EAC is taken from getOptionDetail().
     */
    public static String buildW2703Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2703;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";MID=");
        message.append(";EBID=");
        message.append(info.getOptionDetail().getBid());
        message.append(";EAC=");
        message.append(info.getOptionDetail().getAc());
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        // EORDERPRICE1 to 3, DAYTRADE and ETOUCH1 to 3 are appended as the getters return them,
        // with no null guard.
        message.append(";EORDERPRICE1=");
        message.append(tradeInfo.getEOrderPrice1());
        message.append(";EORDERPRICE2=");
        message.append(tradeInfo.getEOrderPrice2());
        message.append(";EORDERPRICE3=");
        message.append(tradeInfo.getEOrderPrice3());
        // EORCN is the constant "ROD" here, not read from tradeInfo.
        message.append(";EORCN=");
        message.append("ROD");
        message.append(";DAYTRADE=");
        message.append(tradeInfo.getDayTrade());
        message.append(";ETOUCH1=");
        message.append(tradeInfo.getETouch1());
        message.append(";ETOUCH2=");
        message.append(tradeInfo.getETouch2());
        message.append(";ETOUCH3=");
        message.append(tradeInfo.getETouch3());
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";KEY=");
        message.append(emptyIfNull(info.getKey()));
        message.append(";PARAM=");
        message.append(emptyIfNull(tradeInfo.orderParam));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(tradeInfo.getAccount(), info.getDecodedId(),
                emptyIfNull(PrefStore.formatTime(time))));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";CERT=");
        message.append(emptyIfNull(tradeInfo.getCert()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CALEN=");
        // CALEN is ACCInfo's CA key size, turned into text by String.valueOf.
        message.append(emptyIfNull(String.valueOf(ACCInfo.getInstance().getCaKeySize())));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W2701 for the option account with ONO and ORDERNO. The optional TPWD and the
     * buildKeyParams block sit between ORDERNO and the CA fields, and the option account feeds the
     * check code.
     */
    public static String buildW2701Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2701;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";EBID=");
        message.append(info.getOptionDetail().getBid());
        message.append(";EAC=");
        message.append(info.getOptionDetail().getAc());
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getOptionDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Calls buildW1701Request with fmode false, so TIME is formatted by formatTimeByMode(time,
     * false) and FMODE=N is sent.
     */
    public static String buildW1701DefaultRequest(UserInfo info, TradeInfo tradeInfo, String ver, String ucode,
            long time, String pid) {
        return buildW1701Request(info, tradeInfo, ver, ucode, time, pid, false);
    }

    /**
     * Builds W1701 for an option order: EBID and EAC from getOptionDetail(), mark, stock id,
     * option date, volume, side, three order prices, three touch values and a fixed EORCN of
     * "ROD". fmode chooses the TIME formatting and sets FMODE to Y or N, while the check code
     * always gets formatTime(time) whatever fmode is.
     */
    public static String buildW1701Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid, boolean fmode) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W1701;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTimeByMode(time, fmode)));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";PARAM=");
        message.append(emptyIfNull(ACCInfo.getInstance().getParam()));
        message.append(";EBID=");
        message.append(info.getOptionDetail().getBid());
        message.append(";EAC=");
        message.append(info.getOptionDetail().getAc());
        message.append(";EMARK=");
        message.append(emptyIfNull(tradeInfo.getMark()));
        message.append(";ESTOCKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";DATE=");
        // DATE is the option date, appended without the null guard.
        message.append(tradeInfo.getOptionDate());
        message.append(";VOL=");
        message.append(emptyIfNull(tradeInfo.getVolume()));
        message.append(";BS=");
        message.append(emptyIfNull(tradeInfo.getBuySell()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";EORDERPRICE1=");
        message.append(tradeInfo.getEOrderPrice1());
        message.append(";EORDERPRICE2=");
        message.append(tradeInfo.getEOrderPrice2());
        message.append(";EORDERPRICE3=");
        // EORDERPRICE3 and ETOUCH3 pass through emptyIfNull, while the first two prices and
        // touches are appended as given.
        message.append(emptyIfNull(tradeInfo.getEOrderPrice3()));
        message.append(";EORCN=");
        message.append("ROD");
        message.append(";DAYTRADE=");
        message.append(tradeInfo.getDayTrade());
        message.append(";ETOUCH1=");
        message.append(tradeInfo.getETouch1());
        message.append(";ETOUCH2=");
        message.append(tradeInfo.getETouch2());
        message.append(";ETOUCH3=");
        message.append(emptyIfNull(tradeInfo.getETouch3()));

        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }

        // EOTRADE, STPRICE and CAPU appear only when non-empty. Their getters must return
        // non-null, because equals is called on them.
        if (!tradeInfo.getEOTrade().equals("")) {
            message.append(";EOTRADE=");
            message.append(tradeInfo.getEOTrade());
        }

        if (!tradeInfo.getStrikePrice().equals("")) {
            message.append(";STPRICE=");
            message.append(tradeInfo.getStrikePrice());
        }

        if (!tradeInfo.getCallPut().equals("")) {
            message.append(";CAPU=");
            message.append(tradeInfo.getCallPut());
        }

        // FMODE echoes the flag: fmode true gives ";FMODE=Y".
        message.append(";FMODE=");
        message.append(fmode ? "Y" : "N");

        message.append(buildKeyParams(0, info, tradeInfo));

        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        // The check code uses the option detail's account and the decoded id, with the formatTime
        // output rather than the fmode-dependent TIME value.
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getOptionDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W1012 for a futures order. FBID and FAC come from getFuturesDetail(), along with
     * trade type, price, touch and move-point fields, and the futures account goes into the check
     * code. CLIENTIP is ACCInfo's local IP, appended without the null guard, not info.getIp().
     */
    public static String buildW1012Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W1012;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(ACCInfo.getInstance().getLocalIP());
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";MID=");
        // MID is the first user's decoded id from getMid.
        message.append(emptyIfNull(getMid()));
        message.append(";FBID=");
        message.append(emptyIfNull(info.getFuturesDetail().getBid()));
        message.append(";FAC=");
        message.append(emptyIfNull(info.getFuturesDetail().getAc()));
        message.append(";PARAM=");
        message.append(emptyIfNull(ACCInfo.getInstance().getParam()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";TTYPE=");
        message.append(emptyIfNull(tradeInfo.getTradeType()));
        message.append(";OTRADE=");
        message.append(tradeInfo.getOTrade());
        message.append(";STOCKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";MPRICE=");
        // MPRICE and CURR come from the trade's public marketPrice and currency fields, under the
        // null guard.
        message.append(emptyIfNull(tradeInfo.marketPrice));
        message.append(";BS=");
        message.append(emptyIfNull(tradeInfo.getBuySell()));
        message.append(";DATE=");
        message.append(emptyIfNull(tradeInfo.getDate()));
        message.append(";STPRICE=");
        message.append(tradeInfo.getStrikePrice());
        message.append(";CAPU=");
        message.append(tradeInfo.getCallPut());
        message.append(";VOL=");
        message.append(emptyIfNull(tradeInfo.getVolume()));
        message.append(";CURR=");
        message.append(emptyIfNull(tradeInfo.currency));
        message.append(";ORDERPRICE=");
        message.append(emptyIfNull(tradeInfo.getOrderPrice()));
        message.append(";ORCN=");
        message.append(emptyIfNull(tradeInfo.getTimeInForceCode()));
        message.append(";DAYTRADE=");
        message.append(tradeInfo.getDayTrade());
        message.append(";TOUCH=");
        message.append(emptyIfNull(tradeInfo.getTouch()));
        message.append(";TOUCHBASE=");
        // TOUCHBASE through MOVEPOINT are appended as returned, without the null guard.
        message.append(tradeInfo.getTouchBase());
        message.append(";TOUCHDIR=");
        message.append(tradeInfo.getTouchDirection());
        message.append(";TOUCHVOL=");
        message.append(tradeInfo.getTouchVolume());
        message.append(";TOUCHINTERVAL=");
        message.append(tradeInfo.getTouchInterval());
        message.append(";TOUCHDATE=");
        message.append(tradeInfo.getTouchDate());
        message.append(";TOUCHTIME=");
        message.append(tradeInfo.getTouchTime());
        message.append(";MOVEPOINT=");
        message.append(tradeInfo.getMovePoint());
        // trade types 2 and 9 carry a second leg
        if (tradeInfo.getTradeType().equals("2") || tradeInfo.getTradeType().equals("9")) {
            // Example: trade type "9" adds OTRADE2, BS2, VOL2, ORDERPRICE2, ORCN2, DAYTRADE2, HIGH
            // and LOW, all unguarded; type "1" adds none of them. getTradeType() must be non-null
            // for the test above.
            message.append(";OTRADE2=");
            message.append(tradeInfo.getOTrade2());
            message.append(";BS2=");
            message.append(tradeInfo.getBuySell2());
            message.append(";VOL2=");
            message.append(tradeInfo.getVolume2());
            message.append(";ORDERPRICE2=");
            message.append(tradeInfo.getOrderPrice2());
            message.append(";ORCN2=");
            message.append(tradeInfo.getTimeInForceCode2());
            message.append(";DAYTRADE2=");
            message.append(tradeInfo.getDayTrade2());
            message.append(";HIGH=");
            message.append(tradeInfo.getHigh());
            message.append(";LOW=");
            message.append(tradeInfo.getLow());
        }
        message.append(";FMARKET=");
        // FMARKET comes from the trade's public fMarket field, appended as is.
        message.append(tradeInfo.fMarket);
        // This test uses equals, so getTradePassword() must be non-null here, unlike the builders
        // that use TextUtils.isEmpty.
        if (!tradeInfo.getTradePassword().equals("")) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getFuturesDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W2012 for an existing futures order identified by ONO and ORDERNO, with SUBVOL and
     * the trade's orderParam as PARAM, both appended unguarded. The futures account feeds the
     * check code.
     */
    public static String buildW2012Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2012;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";FBID=");
        message.append(emptyIfNull(info.getFuturesDetail().getBid()));
        message.append(";FAC=");
        message.append(emptyIfNull(info.getFuturesDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";SUBVOL=");
        message.append(tradeInfo.getSubVolume());
        message.append(";PARAM=");
        message.append(tradeInfo.orderParam);
        // getTradePassword() must be non-null for this equals test; an empty password leaves TPWD
        // out.
        if (!tradeInfo.getTradePassword().equals("")) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getFuturesDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W2013 for an existing futures order, sending ORCN and ORDERPRICE together with ONO
     * and ORDERNO. MID is the first user's id from getMid, and PARAM is orderParam under the null
     * guard.
     */
    public static String buildW2013Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2013;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";MID=");
        message.append(emptyIfNull(getMid()));
        message.append(";FBID=");
        message.append(emptyIfNull(info.getFuturesDetail().getBid()));
        message.append(";FAC=");
        message.append(emptyIfNull(info.getFuturesDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";ORCN=");
        message.append(emptyIfNull(tradeInfo.getTimeInForceCode()));
        message.append(";ORDERPRICE=");
        message.append(emptyIfNull(tradeInfo.getOrderPrice()));
        message.append(";PARAM=");
        message.append(emptyIfNull(tradeInfo.orderParam));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getFuturesDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W2011 for an existing futures order, whose only order data are ONO, ORDERNO and
     * orderParam. The password test uses equals, so getTradePassword() must be non-null.
     */
    public static String buildW2011Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2011;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";MID=");
        message.append(emptyIfNull(getMid()));
        message.append(";FBID=");
        message.append(emptyIfNull(info.getFuturesDetail().getBid()));
        message.append(";FAC=");
        message.append(emptyIfNull(info.getFuturesDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";PARAM=");
        message.append(tradeInfo.orderParam);
        if (!tradeInfo.getTradePassword().equals("")) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getFuturesDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Calls buildW1011Request with fmode false.
     */
    public static String buildW1011DefaultRequest(UserInfo info, TradeInfo tradeInfo, String ver, String ucode,
            long time, String pid) {
        return buildW1011Request(info, tradeInfo, ver, ucode, time, pid, false);
    }

    /**
     * Builds W1011 for a futures order. Besides PLOY, it always carries two sets of date, strike,
     * side and call/put fields (DATE2, STPRICE2, BS2, CAPU2), with the second set unguarded. fmode
     * drives the TIME formatting and FMODE as in buildW1701Request.
     */
    public static String buildW1011Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid, boolean fmode) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W1011;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        // TIME depends on fmode, while the check code further down always receives
        // formatTime(time).
        message.append(emptyIfNull(PrefStore.formatTimeByMode(time, fmode)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";MID=");
        message.append(emptyIfNull(getMid()));
        message.append(";FBID=");
        message.append(emptyIfNull(info.getFuturesDetail().getBid()));
        message.append(";FAC=");
        message.append(emptyIfNull(info.getFuturesDetail().getAc()));
        message.append(";PARAM=");
        message.append(emptyIfNull(ACCInfo.getInstance().getParam()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";OTRADE=");
        // OTRADE and PLOY are appended without the null guard.
        message.append(tradeInfo.getOTrade());
        message.append(";PLOY=");
        message.append(tradeInfo.getPloy());
        message.append(";STOCKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";DATE=");
        message.append(emptyIfNull(tradeInfo.getDate()));
        message.append(";DATE2=");
        message.append(tradeInfo.getDate2());
        message.append(";STPRICE=");
        message.append(tradeInfo.getStrikePrice());
        message.append(";STPRICE2=");
        message.append(tradeInfo.getStrikePrice2());
        message.append(";BS=");
        message.append(emptyIfNull(tradeInfo.getBuySell()));
        message.append(";BS2=");
        message.append(tradeInfo.getBuySell2());
        message.append(";CAPU=");
        message.append(tradeInfo.getCallPut());
        message.append(";CAPU2=");
        message.append(tradeInfo.getCallPut2());
        message.append(";VOL=");
        message.append(emptyIfNull(tradeInfo.getVolume()));
        message.append(";CURR=");
        message.append(emptyIfNull(tradeInfo.currency));
        message.append(";ORDERPRICE=");
        message.append(emptyIfNull(tradeInfo.getOrderPrice()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";ORCN=");
        message.append(emptyIfNull(tradeInfo.getTimeInForceCode()));
        message.append(";FMARKET=");
        message.append(tradeInfo.fMarket);

        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }

        message.append(buildKeyParams(0, info, tradeInfo));

        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));

        // FMODE sits between OU and CHKCODE here. Its position differs from W1701, but the value
        // rule is the same: Y for true, N for false.
        message.append(";FMODE=");
        message.append(fmode ? "Y" : "N");

        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getFuturesDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));

        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W9801 against the gold account (GBID and GAC, which also supply the check code's
     * account), with currency, mark, stock id and amount. A set trade password always goes out as
     * TPWD. When TPParameters.getCURRTPWD() is 1 it also goes out as CURRTPWD with a URL-encoded
     * CURRTPWDU.
     */
    public static String buildW9801Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W9801;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";GBID=");
        message.append(emptyIfNull(info.getGoldDetail().getBid()));
        message.append(";GAC=");
        message.append(emptyIfNull(info.getGoldDetail().getAc()));
        message.append(";GCURR=");
        message.append(emptyIfNull(tradeInfo.getTradeCurrency()));
        message.append(";MARK=");
        message.append(emptyIfNull(tradeInfo.getMark()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(";PARAM=");
        // PARAM here is tradeInfo.getParam(), not ACCInfo's PARAM, and the P7 flag follows it.
        message.append(emptyIfNull(tradeInfo.getParam()));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";GSTOCKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        // getAllAmount() must be non-null. "Y" replaces the amount with the fixed literal; any
        // other value sends getAmount().
        if (tradeInfo.getAllAmount().equals("Y")) {
            message.append(";AMT=");
            message.append("99999999999999");
        } else {
            message.append(";AMT=");
            message.append(emptyIfNull(tradeInfo.getAmount()));
        }
        // Example: password "p" with getCURRTPWD() 1 gives ;CURRTPWD=p;CURRTPWDU=p and then
        // ;TPWD=p. With getCURRTPWD() 0, only ;TPWD=p is sent.
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword()) && TPParameters.getInstance().getCURRTPWD() == 1) {
            message.append(";CURRTPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
            message.append(";CURRTPWDU=");
            message.append(URLEncoder.encode(tradeInfo.getTradePassword()));
        }
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getGoldDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RawData=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W9802 for an existing gold order, identified by ONO and ORDERNO. CURRTPWD/CURRTPWDU
     * depend on getCURRTPWD() being 1, and TPWD depends on getTPWDMode() being 1. The two checks
     * are independent, so a set password may be sent under both keys, one of them, or neither.
     */
    public static String buildW9802Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W9802;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";GBID=");
        message.append(emptyIfNull(info.getGoldDetail().getBid()));
        message.append(";GAC=");
        message.append(emptyIfNull(info.getGoldDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword()) && TPParameters.getInstance().getCURRTPWD() == 1) {
            message.append(";CURRTPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
            message.append(";CURRTPWDU=");
            message.append(URLEncoder.encode(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        // TPWD comes after the buildKeyParams block in this builder, not before it.
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword()) && TPParameters.getInstance().getTPWDMode() == 1) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getGoldDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W2602 for an existing gold order. TPWD comes before ONO and ORDERNO, and SUBVOL is
     * the trade's sub-volume, appended unguarded. The gold account feeds the check code.
     */
    public static String buildW2602Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2602;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";GBID=");
        message.append(emptyIfNull(info.getGoldDetail().getBid()));
        message.append(";GAC=");
        message.append(emptyIfNull(info.getGoldDetail().getAc()));
        message.append(";GSTOCKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";SUBVOL=");
        message.append(tradeInfo.getSubVolume());
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getGoldDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W2601, which mirrors W2602 except that SUBVOL is getVolume() under the null guard
     * instead of getSubVolume().
     */
    public static String buildW2601Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2601;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";GBID=");
        message.append(emptyIfNull(info.getGoldDetail().getBid()));
        message.append(";GAC=");
        message.append(emptyIfNull(info.getGoldDetail().getAc()));
        message.append(";GSTOCKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";SUBVOL=");
        message.append(emptyIfNull(tradeInfo.getVolume()));
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getGoldDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    // Appends KEY, MKEY and, when enabled, CERT; only mode 0 produces output
    private static String buildKeyParams(int mode, UserInfo info, TradeInfo tradeInfo) {
        // The result is either "" or one or more fields, each with a leading ';', so callers
        // append it directly. Every caller in this class passes mode 0.
        StringBuffer params = new StringBuffer();

        if (mode == 0) {
            // KEY prefers the given user's key; when that is empty it falls back to user 0 in
            // UserGroup, which must then exist, because getUserAt(0) is used without a check.
            // info.getKey() must be non-null. Example: an info key of "" and a user 0 key of "K"
            // give ";KEY=K".
            if (!info.getKey().equals("")) {
                params.append(";KEY=");
                params.append(emptyIfNull(info.getKey()));
            } else if (!TextUtils.isEmpty(UserGroup.getInstance().getUserAt(0).getKey())) {
                params.append(";KEY=");
                params.append(emptyIfNull(UserGroup.getInstance().getUserAt(0).getKey()));
            }
            // MKEY is the group's decrypted key, added only when non-empty; the getter must return
            // non-null.
            if (!UserGroup.getInstance().getMKeyDecrypted().equals("")) {
                params.append(";MKEY=");
                params.append(emptyIfNull(UserGroup.getInstance().getMKeyDecrypted()));
            }
            // CERT is added only when TPParameters reports CERT64, using tradeInfo.getCert() under
            // the null guard.
            if (TPParameters.getInstance().isCERT64()) {
                params.append(";CERT=");
                params.append(emptyIfNull(tradeInfo.getCert()));
            }
        }

        return params.toString();
    }

    /**
     * Calls buildW1601Request with gMarket "0", so GMARKET=0 is sent.
     */
    public static String buildW1601DefaultRequest(UserInfo info, TradeInfo tradeInfo, String ver, String ucode,
            long time, String pid) {
        return buildW1601Request(info, tradeInfo, ver, ucode, time, pid, "0");
    }

    /**
     * Builds CHCACHK with CA serial, common name and date, plus a URL-encoded CSR that must be
     * non-null. OSVER here is the Android release. FTIME is always present and is blank when
     * ACCInfo has none.
     */
    public static String buildChcaChkRequest(String ver, String ucode, String dType, long time, String id, String key,
            String csr, String caSn, String caCn, String caDate) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=CHCACHK;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";DTYPE=");
        message.append(emptyIfNull(dType));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";OSVER=");
        message.append(emptyIfNull(Build.VERSION.RELEASE));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        message.append(";CADATE=");
        message.append(emptyIfNull(caDate));
        message.append(";CASN=");
        message.append(emptyIfNull(caSn));
        message.append(";CACN=");
        message.append(emptyIfNull(caCn));
        message.append(";CSR=");
        message.append(emptyIfNull(URLEncoder.encode(csr)));
        message.append(";FTIME=");
        message.append(emptyIfNull(ACCInfo.getInstance().getFtime()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W1601 for a gold order: stock id, side, volume, market, price, touch, MARK and SMARK,
     * currency account and type, TCURR, AON and the GTC fields. ORDERPRICE is taken from
     * getPrice(), and the gold account feeds the check code.
     */
    public static String buildW1601Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid, String gMarket) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W1601;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";GBID=");
        message.append(emptyIfNull(info.getGoldDetail().getBid()));
        message.append(";GAC=");
        message.append(emptyIfNull(info.getGoldDetail().getAc()));
        message.append(";PARAM=");
        // PARAM here is ACCInfo's value, read at build time.
        message.append(emptyIfNull(ACCInfo.getInstance().getParam()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";GSTOCKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";BS=");
        message.append(emptyIfNull(tradeInfo.getBuySell()));
        message.append(";VOL=");
        message.append(emptyIfNull(tradeInfo.getVolume()));
        message.append(";GMARKET=");
        message.append(emptyIfNull(gMarket));
        message.append(";ORDERPRICE=");
        message.append(emptyIfNull(tradeInfo.getPrice()));
        message.append(";TOUCH=");
        message.append(emptyIfNull(tradeInfo.getTouch()));
        message.append(";MARK=");
        message.append(emptyIfNull(tradeInfo.getMark()));
        message.append(";SMARK=");
        message.append(emptyIfNull(tradeInfo.getSMark()));
        message.append(";CURRACC=");
        message.append(emptyIfNull(tradeInfo.getCurrencyAccount()));
        message.append(";CURRTYPE=");
        message.append(emptyIfNull(tradeInfo.getCurrencyType()));
        message.append(";TCURR=");
        message.append(emptyIfNull(tradeInfo.getTCurrency()));
        message.append(";AON=");
        message.append(emptyIfNull(tradeInfo.getAon()));
        message.append(";GTC=");
        message.append(emptyIfNull(tradeInfo.getGtc()));
        message.append(";GTCEDATE=");
        message.append(emptyIfNull(tradeInfo.getGtcEndDate()));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getGoldDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RawData=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds CHCAREGCA. Unlike CHCACHK, it adds FTIME only when ACCInfo's value is non-empty, and
     * getFtime() must be non-null for that equals test.
     */
    public static String buildChcaRegRequest(String ver, String dType, String ucode, long time, String id, String key,
            String caCn, String caSn) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=CHCAREGCA;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";DTYPE=");
        message.append(emptyIfNull(dType));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";OSVER=");
        message.append(emptyIfNull(Build.VERSION.RELEASE));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        message.append(";CASN=");
        message.append(emptyIfNull(caSn));
        message.append(";CACN=");
        message.append(emptyIfNull(caCn));
        if (!ACCInfo.getInstance().getFtime().equals("")) {
            message.append(";FTIME=");
            message.append(emptyIfNull(ACCInfo.getInstance().getFtime()));
        }
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W1801 on the futures account with currency and amount. The trade password goes out as
     * CURRTPWD when getTPWDMode() is 0 and as TPWD when it is 1; for any other mode it is not
     * sent.
     */
    public static String buildW1801Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W1801;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";MID=");
        message.append(emptyIfNull(getMid()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";PARAM=");
        // PARAM comes from tradeInfo.getParam(), and CURR from getTradeCurrency().
        message.append(emptyIfNull(tradeInfo.getParam()));
        message.append(";FBID=");
        message.append(emptyIfNull(info.getFuturesDetail().getBid()));
        message.append(";FAC=");
        message.append(emptyIfNull(info.getFuturesDetail().getAc()));
        message.append(";CURR=");
        message.append(emptyIfNull(tradeInfo.getTradeCurrency()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        if (tradeInfo.getAllAmount().equals("Y")) {
            message.append(";AMT=");
            message.append("99999999999999");
        } else {
            message.append(";AMT=");
            message.append(emptyIfNull(tradeInfo.getAmount()));
        }
        // This test uses equals, so getTradePassword() must be non-null here; the TPWD test below
        // uses TextUtils.isEmpty instead. No CURRTPWDU is added in this builder.
        if (!tradeInfo.getTradePassword().equals("") && TPParameters.getInstance().getTPWDMode() == 0) {
            message.append(";CURRTPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword()) && TPParameters.getInstance().getTPWDMode() == 1) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getFuturesDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Delegates with empty email, phone, login check code and total account, so those four fields
     * are sent blank.
     */
    public static String buildFscaApplyRequest(String id, String key, String csr, String cn, String pass,
            String passType, String revoke, String birthDate, String ver, String ucode, long time) {
        return buildFscaApplyExtRequest(id, key, csr, cn, pass, passType, revoke, birthDate, ver, ucode, time, "", "",
                "", "");
    }

    /**
     * Builds W2801 for an existing futures order. The password follows the W1801 rule, CURRTPWD
     * for mode 0 and TPWD for mode 1, with both tests using TextUtils.isEmpty.
     */
    public static String buildW2801Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2801;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";FBID=");
        message.append(emptyIfNull(info.getFuturesDetail().getBid()));
        message.append(";FAC=");
        message.append(emptyIfNull(info.getFuturesDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword()) && TPParameters.getInstance().getTPWDMode() == 0) {
            message.append(";CURRTPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword()) && TPParameters.getInstance().getTPWDMode() == 1) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getFuturesDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds FSCAAPPLY with the device model, a URL-encoded CSR that must be non-null, pass and
     * pass type, revoke flag, birth date, FTIME and contact fields. It has no check code or client
     * IP, and ORG sits in the middle rather than right after FUN.
     */
    public static String buildFscaApplyExtRequest(String id, String key, String csr, String cn, String pass,
            String passType, String revoke, String birthDate, String ver, String ucode, long time, String email,
            String phone, String loginChkCode, String totalAccount) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=FSCAAPPLY");
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";OSVER=");
        message.append(emptyIfNull(Build.VERSION.RELEASE));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        message.append(";MODEL=");
        // MODEL is Build.MODEL, read at call time.
        String model = Build.MODEL;
        message.append(emptyIfNull(model));
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";CSR=");
        message.append(emptyIfNull(URLEncoder.encode(csr)));
        message.append(";CN=");
        message.append(emptyIfNull(cn));
        message.append(";PASS=");
        message.append(emptyIfNull(pass));
        message.append(";PASSTYPE=");
        message.append(emptyIfNull(passType));
        message.append(";REVOKE=");
        message.append(emptyIfNull(revoke));
        message.append(";BIRTHDATE=");
        message.append(emptyIfNull(birthDate));
        message.append(";FTIME=");
        message.append(emptyIfNull(ACCInfo.getInstance().getFtime()));
        message.append(";EMAIL=");
        message.append(emptyIfNull(email));
        message.append(";PHONE=");
        message.append(emptyIfNull(phone));
        message.append(";R_LOGIN_CHK_CODE=");
        message.append(emptyIfNull(loginChkCode));
        message.append(";R_TOTAL_ACCOUNT=");
        message.append(emptyIfNull(totalAccount));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W7801 on the option account with currency and amount. In mode 0 the password goes out
     * as CURRTPWD plus a URL-encoded CURRTPWDU; in mode 1 it goes out as TPWD. CALEN reports
     * ACCInfo's CA key size.
     */
    public static String buildW7801Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W7801;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";PARAM=");
        message.append(emptyIfNull(tradeInfo.getParam()));
        message.append(";EBID=");
        message.append(emptyIfNull(info.getOptionDetail().getBid()));
        message.append(";EAC=");
        message.append(emptyIfNull(info.getOptionDetail().getAc()));
        message.append(";CURR=");
        message.append(emptyIfNull(tradeInfo.getTradeCurrency()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        if (tradeInfo.getAllAmount().equals("Y")) {
            message.append(";AMT=");
            message.append("99999999999999");
        } else {
            message.append(";AMT=");
            message.append(emptyIfNull(tradeInfo.getAmount()));
        }
        // equals requires a non-null password here. Example: mode 0 and password "a b" give
        // ;CURRTPWD=a b;CURRTPWDU=a+b.
        if (!tradeInfo.getTradePassword().equals("") && TPParameters.getInstance().getTPWDMode() == 0) {
            message.append(";CURRTPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
            message.append(";CURRTPWDU=");
            message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getTradePassword())));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword()) && TPParameters.getInstance().getTPWDMode() == 1) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CALEN=");
        message.append(emptyIfNull(String.valueOf(ACCInfo.getInstance().getCaKeySize())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getOptionDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Delegates with null checkOpen and applyOpen, which emptyIfNull turns into blank CHECKOPEN
     * and APPLYOPEN fields.
     */
    public static String buildFscaCheckRequest(String id, String key, String csr, String caSn, String caCn,
            String caDate, String ver, String ucode, long time) {
        return buildFscaCheckExtRequest(id, key, csr, caSn, caCn, caDate, ver, ucode, time, null, null);
    }

    /**
     * Builds W7802 for an existing option order, with the same password rule as W7801: CURRTPWD
     * and CURRTPWDU for mode 0, TPWD for mode 1.
     */
    public static String buildW7802Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W7802;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";EBID=");
        message.append(emptyIfNull(info.getOptionDetail().getBid()));
        message.append(";EAC=");
        message.append(emptyIfNull(info.getOptionDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword()) && TPParameters.getInstance().getTPWDMode() == 0) {
            message.append(";CURRTPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
            message.append(";CURRTPWDU=");
            message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getTradePassword())));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword()) && TPParameters.getInstance().getTPWDMode() == 1) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CALEN=");
        message.append(emptyIfNull(String.valueOf(ACCInfo.getInstance().getCaKeySize())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getOptionDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds FSCACHK with CA date, serial and name, a URL-encoded CSR that must be non-null, and
     * the two open flags. FTIME is always present.
     */
    public static String buildFscaCheckExtRequest(String id, String key, String csr, String caSn, String caCn,
            String caDate, String ver, String ucode, long time, String checkOpen, String applyOpen) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=FSCACHK");
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";OSVER=");
        message.append(emptyIfNull(Build.VERSION.RELEASE));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        message.append(";CADATE=");
        message.append(emptyIfNull(caDate));
        message.append(";CASN=");
        message.append(emptyIfNull(caSn));
        message.append(";CACN=");
        message.append(emptyIfNull(caCn));
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";CSR=");
        message.append(emptyIfNull(URLEncoder.encode(csr)));
        message.append(";FTIME=");
        message.append(emptyIfNull(ACCInfo.getInstance().getFtime()));
        message.append(";CHECKOPEN=");
        message.append(emptyIfNull(checkOpen));
        message.append(";APPLYOPEN=");
        message.append(emptyIfNull(applyOpen));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W2002 for an existing stock order. VOL is the original volume and SUBVOL the current
     * volume, alongside trade unit and orderParam, and the stock account feeds the check code.
     */
    public static String buildW2002Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2002;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";BID=");
        message.append(emptyIfNull(info.getStockDetail().getBid()));
        message.append(";AC=");
        message.append(emptyIfNull(info.getStockDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(";STKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";VOL=");
        message.append(emptyIfNull(tradeInfo.getOriginalVolume()));
        message.append(";SUBVOL=");
        message.append(emptyIfNull(tradeInfo.getVolume()));
        message.append(";TRADEUNIT=");
        message.append(emptyIfNull(tradeInfo.getTradeUnit()));
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";PARAM=");
        message.append(emptyIfNull(tradeInfo.orderParam));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            // TPWD is appended as one concatenated string, which gives the same output as the
            // two-append form used elsewhere.
            message.append(";TPWD=" + emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        // The P7 flag follows CN in this builder.
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getStockDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds FSCAREG with CA name and serial, date and sign log. It has no CSR, no password and no
     * check code.
     */
    public static String buildFscaRegRequest(String id, String key, String date, String signLog, String caCn,
            String caSn, String ver, String ucode, long time) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=FSCAREG");
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";OSVER=");
        message.append(emptyIfNull(Build.VERSION.RELEASE));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        message.append(";CACN=");
        message.append(emptyIfNull(caCn));
        message.append(";CASN=");
        message.append(emptyIfNull(caSn));
        message.append(";DATE=");
        message.append(emptyIfNull(date));
        message.append(";SIGNLOG=");
        message.append(emptyIfNull(signLog));
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W2003 for an existing stock order, sending the old price from getPrice() and the new
     * one from getOrderPrice(). MID is the mid argument, not getMid().
     */
    public static String buildW2003Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid, String mid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2003;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";MID=");
        message.append(emptyIfNull(mid));
        message.append(";BID=");
        message.append(emptyIfNull(info.getStockDetail().getBid()));
        message.append(";AC=");
        message.append(emptyIfNull(info.getStockDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(";STKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";OLDPRICE=");
        message.append(emptyIfNull(tradeInfo.getPrice()));
        message.append(";ORDERPRICE=");
        message.append(emptyIfNull(tradeInfo.getOrderPrice()));
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=" + emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CALEN=");
        // CALEN sits just before CHKCODE here.
        message.append(emptyIfNull(String.valueOf(ACCInfo.getInstance().getCaKeySize())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getStockDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Delegates with empty email, phone, login check code and total account.
     */
    public static String buildFscaRenewRequest(String id, String key, String csr, String caCn, String pass,
            String passType, String birthDate, String caSn, String ver, String ucode, long time) {
        return buildFscaRenewExtRequest(id, key, csr, caCn, pass, passType, birthDate, caSn, ver, ucode, time, "", "",
                "", "");
    }

    /**
     * Builds W2001 for an existing stock order, shaped like W2002 but without PARAM. VOL is the
     * original volume and SUBVOL the current one.
     */
    public static String buildW2001Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W2001;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";BID=");
        message.append(emptyIfNull(info.getStockDetail().getBid()));
        message.append(";AC=");
        message.append(emptyIfNull(info.getStockDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";STKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";VOL=");
        message.append(emptyIfNull(tradeInfo.getOriginalVolume()));
        message.append(";SUBVOL=");
        message.append(emptyIfNull(tradeInfo.getVolume()));
        message.append(";TRADEUNIT=");
        message.append(emptyIfNull(tradeInfo.getTradeUnit()));
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=" + emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getStockDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds FSCARENEW with a URL-encoded CSR (which must be non-null), CA name and serial, model,
     * pass fields and contact fields. FTIME is always sent.
     */
    public static String buildFscaRenewExtRequest(String id, String key, String csr, String caCn, String pass,
            String passType, String birthDate, String caSn, String ver, String ucode, long time, String email,
            String phone, String loginChkCode, String totalAccount) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=FSCARENEW");
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";OSVER=");
        message.append(emptyIfNull(Build.VERSION.RELEASE));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        message.append(";CSR=");
        message.append(emptyIfNull(URLEncoder.encode(csr)));
        message.append(";CACN=");
        message.append(emptyIfNull(caCn));
        message.append(";CASN=");
        message.append(emptyIfNull(caSn));
        message.append(";MODEL=");
        message.append(emptyIfNull(Build.MODEL));
        message.append(";PASS=");
        message.append(emptyIfNull(pass));
        message.append(";PASSTYPE=");
        message.append(emptyIfNull(passType));
        message.append(";BIRTHDATE=");
        message.append(emptyIfNull(birthDate));
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";FTIME=");
        message.append(emptyIfNull(ACCInfo.getInstance().getFtime()));
        message.append(";EMAIL=");
        message.append(emptyIfNull(email));
        message.append(";PHONE=");
        message.append(emptyIfNull(phone));
        message.append(";R_LOGIN_CHK_CODE=");
        message.append(emptyIfNull(loginChkCode));
        message.append(";R_TOTAL_ACCOUNT=");
        message.append(emptyIfNull(totalAccount));
        message.append(";");
        return message.toString();
    }

    /**
     * Calls buildW1001Request with fmode false.
     */
    public static String buildW1001DefaultRequest(UserInfo info, TradeInfo tradeInfo, String ver, String ucode,
            long time, String pid) {
        return buildW1001Request(info, tradeInfo, ver, ucode, time, pid, false);
    }

    /**
     * Builds FSUPLOAD, which adds PFX and FTIME to FSCAREG-style fields. Apart from the version,
     * release and model, the values are caller-supplied.
     */
    public static String buildFsUploadRequest(String id, String key, String caCn, String caSn, String pfx, String date,
            String signLog, String ver, String ucode, long time) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=FSUPLOAD");
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";OSVER=");
        message.append(emptyIfNull(Build.VERSION.RELEASE));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        message.append(";CACN=");
        message.append(emptyIfNull(caCn));
        message.append(";CASN=");
        message.append(emptyIfNull(caSn));
        message.append(";MODEL=");
        message.append(emptyIfNull(Build.MODEL));
        message.append(";DATE=");
        message.append(emptyIfNull(date));
        message.append(";SIGNLOG=");
        message.append(emptyIfNull(signLog));
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";PFX=");
        message.append(emptyIfNull(pfx));
        message.append(";FTIME=");
        message.append(emptyIfNull(ACCInfo.getInstance().getFtime()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W1001 for a stock order from the stock account, with type, market, unit, currency and
     * price fields. ORCN is included only when ACCInfo reports open stock matching; RECOM only
     * when non-null; STOP and OPTYPE only when non-empty, so their getters must be non-null. fmode
     * drives TIME and FMODE.
     */
    public static String buildW1001Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid, boolean fmode) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W1001;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTimeByMode(time, fmode)));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";MID=");
        message.append(emptyIfNull(getMid()));
        message.append(";BID=");
        message.append(emptyIfNull(info.getStockDetail().getBid()));
        message.append(";AC=");
        message.append(emptyIfNull(info.getStockDetail().getAc()));
        message.append(";PARAM=");
        message.append(emptyIfNull(ACCInfo.getInstance().getParam()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";STYPE=");
        message.append(emptyIfNull(tradeInfo.getTradeType()));
        message.append(";STKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";MT=");
        message.append(emptyIfNull(tradeInfo.getMt()));
        message.append(";STKTYPE=");
        message.append(emptyIfNull(tradeInfo.getStockType()));
        message.append(";BS=");
        message.append(emptyIfNull(tradeInfo.getBuySell()));
        message.append(";VOL=");
        message.append(emptyIfNull(tradeInfo.getVolume()));
        message.append(";TRADEUNIT=");
        message.append(emptyIfNull(tradeInfo.getTradeUnit()));
        message.append(";CURR=");
        message.append(emptyIfNull(tradeInfo.currency));
        message.append(";MARKET=");
        message.append(emptyIfNull(tradeInfo.getMarket()));
        message.append(";SFBA=");
        message.append(emptyIfNull(tradeInfo.getSfba()));
        message.append(";BFSA=");
        message.append(emptyIfNull(tradeInfo.getBfsa()));
        message.append(";SSR=");
        message.append(emptyIfNull(tradeInfo.getSsr()));
        // With matching off, ORCN is left out entirely rather than sent blank.
        if (ACCInfo.getInstance().isOpenStockMatching()) {
            message.append(";ORCN=");
            message.append(emptyIfNull(tradeInfo.getTimeInForceCode()));
        }
        message.append(";ORDERPRICE=");
        message.append(emptyIfNull(tradeInfo.getPrice()));
        // RECOM is tested only for null, so an empty string still sends ";RECOM=".
        if (tradeInfo.getRecom() != null) {
            message.append(";RECOM=");
            message.append(emptyIfNull(tradeInfo.getRecom()));
        }
        if (!tradeInfo.getStop().equals("")) {
            message.append(";STOP=");
            message.append(emptyIfNull(tradeInfo.getStop()));
        }
        if (!tradeInfo.getOpType().equals("")) {
            message.append(";OPTYPE=");
            message.append(emptyIfNull(tradeInfo.getOpType()));
        }
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(";TPWD=");
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(buildKeyParams(0, info, tradeInfo));
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";FMODE=");
        message.append(fmode ? "Y" : "N");
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getStockDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RawData=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Calls buildW9901Request with empty pwd, key and mid. The empty pwd still produces PWD= and
     * PWDU= fields.
     */
    public static String buildW9901DefaultRequest(String id, String ver, String ucode, long time) {
        return buildW9901Request(id, ver, ucode, "", "", "", time);
    }

    /**
     * Chooses among three shapes. caType "PLS" gives GETCA with PWD passed through
     * encryptPassword. Otherwise isCAEX() gives GETCAEX with VER, and without it GETCA with only
     * ORG and ID. caType must be non-null.
     */
    public static String buildGetCaRequest(String id, String pwd, String caType, String ver) {
        StringBuffer message = new StringBuffer();
        if (!caType.equals("PLS")) {
            if (ACCInfo.getInstance().isCAEX()) {
                message.append("FUN=GETCAEX;ORG=");
                message.append(emptyIfNull(orgCode));
                message.append(";ID=");
                message.append(emptyIfNull(id));
                message.append(";VER=");
                message.append(emptyIfNull(ver));
            } else {
                message.append("FUN=GETCA;ORG=");
                message.append(emptyIfNull(orgCode));
                message.append(";ID=");
                message.append(emptyIfNull(id));
            }
        } else {
            message.append("FUN=GETCA;ORG=");
            message.append(emptyIfNull(orgCode));
            message.append(";ID=");
            message.append(emptyIfNull(id));
            message.append(";PWD=");
            message.append(encryptPassword(pwd));
        }
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W9901 by concatenation with the phone IP, mid, password and key. pwd must be non-null
     * for URLEncoder. The check code uses an empty account and the id.
     */
    public static String buildW9901Request(String id, String ver, String ucode, String pwd, String key, String mid,
            long time) {
        return "FUN=W9901;OSVER=" + emptyIfNull(orgCode) + ";VER=" + emptyIfNull(ver) + ";CLIENTIP="
                + emptyIfNull(ACCInfo.getInstance().getPhoneIP()) + ";UCODE=" + emptyIfNull(ucode) + ";TIME="
                + emptyIfNull(PrefStore.formatTime(time)) + ";ID=" + emptyIfNull(id) + ";ORG=" + emptyIfNull(orgCode)
                + ";MID=" + emptyIfNull(mid) + ";PWD=" + emptyIfNull(pwd) + ";PWDU="
                + emptyIfNull(URLEncoder.encode(pwd)) + ";KEY=" + emptyIfNull(key) + ";CHKCODE="
                + PrefStore.getCheckCode("", emptyIfNull(id), emptyIfNull(PrefStore.formatTime(time))) + ";";
    }

    /**
     * Both branches send ID, KEY and PWD; GETCAEX additionally carries VER. PWD is sent as given
     * rather than through encryptPassword.
     */
    public static String buildGetCaWithKeyRequest(String id, String pwd, String caType, String key, String ver) {
        StringBuffer message = new StringBuffer();
        if (ACCInfo.getInstance().isCAEX()) {
            message.append("FUN=GETCAEX;ORG=");
            message.append(emptyIfNull(orgCode));
            message.append(";ID=");
            message.append(emptyIfNull(id));
            message.append(";VER=");
            message.append(emptyIfNull(ver));
            message.append(";KEY=");
            message.append(emptyIfNull(key));
            message.append(";PWD=");
            message.append(emptyIfNull(pwd));
        } else {
            message.append("FUN=GETCA;ORG=");
            message.append(emptyIfNull(orgCode));
            message.append(";ID=");
            message.append(emptyIfNull(id));
            message.append(";KEY=");
            message.append(emptyIfNull(key));
            message.append(";PWD=");
            message.append(emptyIfNull(pwd));
        }
        message.append(";");
        return message.toString();
    }

    /**
     * Builds TWCAAPPLY with CN, the CSR as given (not URL-encoded) and KEY. BDATE is added only
     * for a non-empty bDate, and FTIME only when ACCInfo's value is non-empty.
     */
    public static String buildTwcaApplyRequest(String cn, String csr, String id, String ver, String clientIP,
            String ucode, String key, long time, String bDate) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=TWCAAPPLY;OSVER=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(clientIP));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";CN=");
        message.append(emptyIfNull(cn));
        message.append(";CSR=");
        message.append(emptyIfNull(csr));
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        if (!TextUtils.isEmpty(bDate)) {
            message.append(";BDATE=");
            message.append(bDate);
        }
        // getFtime() must be non-null; the equals test leaves the field out for an empty string.
        ACCInfo accInfo = ACCInfo.getInstance();
        if (!accInfo.getFtime().equals("")) {
            message.append(";FTIME=");
            message.append(emptyIfNull(accInfo.getFtime()));
        }
        message.append(";");

        return message.toString();
    }

    /**
     * Returns the current orgCode, including any value assigned after start-up.
     */
    public static String getOrgCode() {
        return orgCode;
    }

    /**
     * Builds TWCACHK with CA serial, name and date plus KEY, and FTIME only when present.
     */
    public static String buildTwcaCheckRequest(String id, String caSn, String caCn, String caDate, String ver,
            String clientIP, String ucode, long time, String key) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=TWCACHK;OSVER=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(clientIP));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";CASN=");
        message.append(emptyIfNull(caSn));
        message.append(";CACN=");
        message.append(emptyIfNull(caCn));
        message.append(";CADATE=");
        message.append(emptyIfNull(caDate));
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        ACCInfo accInfo = ACCInfo.getInstance();
        if (!accInfo.getFtime().equals("")) {
            message.append(";FTIME=");
            message.append(emptyIfNull(accInfo.getFtime()));
        }
        message.append(";");
        return message.toString();
    }

    /**
     * Delegates with utf8 true, so the result ends with UTF8=Y.
     */
    public static String buildGfqsRequest(String qs, Map<String, String> map) {
        return buildGfqsQueryString(qs, map, true);
    }

    /**
     * Builds TWCAGET, which carries only CN and ORG beyond the common header fields.
     */
    public static String buildTwcaGetRequest(String cn, String id, String ver, String clientIP, String ucode,
            long time) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=TWCAGET;OSVER=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(clientIP));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";CN=");
        message.append(emptyIfNull(cn));
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds GFQS: QS, then one key=value; pair per map entry in the map's iteration order, then
     * UTF8=Y or N with no ';' after it. For a HashMap that order is unspecified, so field order
     * can differ between maps. Keys are appended as given; values pass through nullToEmpty.
     */
    public static String buildGfqsQueryString(String qs, Map<String, String> map, boolean utf8) {
        // An empty or null qs, or a null or empty map, returns just "FUN=GFQS;QS=", with no UTF8
        // field.
        if (!TextUtils.isEmpty(qs) && map != null && !map.isEmpty()) {
            StringBuilder msg = new StringBuilder();
            msg.append("FUN=GFQS;QS=");
            msg.append(qs);
            msg.append(";");

            // Example: qs "Q", map {k=v} and utf8 false give "FUN=GFQS;QS=Q;k=v;UTF8=N".
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                msg.append(key);
                msg.append("=");
                msg.append(nullToEmpty(value));
                msg.append(";");
            }

            msg.append("UTF8=");
            msg.append(utf8 ? "Y" : "N");
            return msg.toString();
        }
        return "FUN=GFQS;QS=";
    }

    /**
     * Builds TWCAREGCA with KEY and an optional FTIME; it has no CSR or CN.
     */
    public static String buildTwcaRegRequest(String id, String ver, String clientIP, String ucode, long time,
            String key) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=TWCAREGCA;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(clientIP));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        ACCInfo accInfo = ACCInfo.getInstance();
        if (!accInfo.getFtime().equals("")) {
            message.append(";FTIME=");
            message.append(emptyIfNull(accInfo.getFtime()));
        }

        message.append(";");
        return message.toString();
    }

    /**
     * Puts three values into a HashMap under sid, mid and tt_type. The map is never empty, so the
     * literal QS always yields the full form; null values are sent blank, and the three fields
     * follow HashMap order.
     */
    public static String buildSpStkTxInfoRequest(String sid, String mid, String ttType) {
        Map<String, String> map = new HashMap<>();
        map.put("sid", sid);
        map.put("mid", mid);
        map.put("tt_type", ttType);
        return buildGfqsRequest("SpStkTxInfo", map);
    }

    /**
     * Delegates with a null bDate, so no BDATE field is sent.
     */
    public static String buildTwcaRenewRequest(String id, String csr, String cn, String sno, String sign, String ver,
            String clientIP, String ucode, String key, long time) {
        return buildTwcaRenewExtRequest(id, csr, cn, sno, sign, ver, clientIP, ucode, key, time, null);
    }

    // Customer id of the first logged-in user, or empty
    private static String getMid() {
        UserInfo userInfo = UserGroup.getInstance().getUserAt(0);
        // A missing user at index 0 and a null decoded id both yield "", so callers can append the
        // result without a further guard.
        String mid = userInfo != null ? userInfo.getDecodedId() : "";
        return mid != null ? mid : "";
    }

    /**
     * Builds TWCARENEW with CN, CSR, SNO and SIGN, plus BDATE when bDate is non-empty and FTIME
     * when ACCInfo has one.
     */
    public static String buildTwcaRenewExtRequest(String id, String csr, String cn, String sno, String sign,
            String ver, String clientIP, String ucode, String key, long time, String bDate) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=TWCARENEW;OSVER=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(clientIP));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";OSVER=");
        message.append(emptyIfNull(Build.VERSION.RELEASE));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";CN=");
        message.append(emptyIfNull(cn));
        message.append(";CSR=");
        message.append(emptyIfNull(csr));
        message.append(";SNO=");
        message.append(emptyIfNull(sno));
        message.append(";SIGN=");
        message.append(emptyIfNull(sign));
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        if (!TextUtils.isEmpty(bDate)) {
            message.append(";BDATE=");
            message.append(bDate);
        }
        ACCInfo accInfo = ACCInfo.getInstance();
        if (!accInfo.getFtime().equals("")) {
            message.append(";FTIME=");
            message.append(emptyIfNull(accInfo.getFtime()));
        }
        message.append(";");
        return message.toString();
    }

    /**
     * Returns ";P7=Y" when TPParameters.getP7() is 1 and ";P7=N" for any other value. The leading
     * ';' lets callers append it straight after the previous field.
     */
    private static String buildP7Param() {
        StringBuffer p7 = new StringBuffer();
        if (TPParameters.getInstance().getP7() == 1) {
            p7.append(";P7=");
            p7.append("Y");
        } else {
            p7.append(";P7=");
            p7.append("N");
        }
        return p7.toString();
    }

    /**
     * Passes the password through a new PasswordEncryptor only when ACCInfo's encrypt flag is on;
     * otherwise it returns the password unchanged.
     */
    private static String encryptPassword(String pwd) {
        return ACCInfo.getInstance().isEncryptPassword() ? new PasswordEncryptor().encrypt(pwd) : pwd;
    }

    /**
     * Builds W3099 for one account whose field names depend on accountType: "S" gives BID/AC, "F"
     * FBID/FAC, "E" EBID/EAC and "G" GBID/GAC. "NO" or any other value sends no account fields.
     * accountType and key must be non-null; KEY and MKEY are added only when non-empty.
     */
    public static String buildW3099Request(String id, String pwd, String accountType, String bid, String ac,
            String key, String ver, String clientIP, String ucode, long time) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W3099;OSVER=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(clientIP));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        // Example: accountType "F", bid "B1" and ac "A1" give ";FBID=B1;FAC=A1".
        if (!accountType.equals("NO")) {
            if (accountType.equals("S")) {
                message.append(";BID=");
                message.append(bid);
                message.append(";AC=");
                message.append(ac);
            } else if (accountType.equals("F")) {
                message.append(";FBID=");
                message.append(bid);
                message.append(";FAC=");
                message.append(ac);
            } else if (accountType.equals("E")) {
                message.append(";EBID=");
                message.append(bid);
                message.append(";EAC=");
                message.append(ac);
            } else if (accountType.equals("G")) {
                message.append(";GBID=");
                message.append(bid);
                message.append(";GAC=");
                message.append(ac);
            }
        }
        if (!key.equals("")) {
            message.append(";KEY=");
            message.append(emptyIfNull(key));
        }
        if (!UserGroup.getInstance().getMKeyDecrypted().equals("")) {
            message.append(";MKEY=");
            message.append(emptyIfNull(UserGroup.getInstance().getMKeyDecrypted()));
        }
        message.append(";PWD=");
        message.append(emptyIfNull(pwd));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(pwd)));
        message.append(";CHKCODE=");
        // ac goes to the check code as given, whichever prefix was used.
        message.append(PrefStore.getCheckCode(ac, emptyIfNull(id), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W1101 with GPARAM from tradeInfo and PARAM from ACCInfo. ID is the trade's customer
     * id when non-empty, else the user's decoded id, and that id with an empty account feeds the
     * check code.
     */
    public static String buildW1101Request(UserInfo info, TradeInfo tradeInfo, String extra, String ver, String ucode,
            long time, String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W1101;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PARAM=");
        message.append(emptyIfNull(ACCInfo.getInstance().getParam()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        String id;
        if (!tradeInfo.getCustomerId().equals("")) {
            id = tradeInfo.getCustomerId();
        } else {
            id = emptyIfNull(info.getDecodedId());
        }
        message.append(";ID=");
        message.append(id);
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));

        message.append(buildKeyParams(0, info, tradeInfo));

        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(";CASN=");
        message.append(emptyIfNull(tradeInfo.getCaSerialNo()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";GPARAM=");
        message.append(emptyIfNull(tradeInfo.getGParam()));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode("", id, emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W4001 for a stock order with type, market, unit and price fields. KEY and MKEY are
     * added inline, so there is no user 0 key fallback and no CERT. OPTYPE appears only when
     * non-empty.
     */
    public static String buildW4001Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W4001");
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";BID=");
        message.append(emptyIfNull(info.getStockDetail().getBid()));
        message.append(";AC=");
        message.append(emptyIfNull(info.getStockDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        // getMp() must be non-null here, because it reaches URLEncoder.encode.
        message.append(emptyIfNull(info.getMp()) != null ? URLEncoder.encode(info.getMp()) : info.getMp());
        message.append(";STYPE=");
        message.append(emptyIfNull(tradeInfo.getTradeType()));
        message.append(";STKID=");
        message.append(emptyIfNull(tradeInfo.getStockId()));
        message.append(";MT=");
        message.append(emptyIfNull(tradeInfo.getMt()));
        message.append(";BS=");
        message.append(emptyIfNull(tradeInfo.getBuySell()));
        message.append(";VOL=");
        message.append(emptyIfNull(tradeInfo.getVolume()));
        message.append(";TRADEUNIT=");
        message.append(emptyIfNull(tradeInfo.getTradeUnit()));
        message.append(";MARKET=");
        message.append(emptyIfNull(tradeInfo.getMarket()));
        message.append(";SFBA=");
        message.append(emptyIfNull(tradeInfo.getSfba()));
        message.append(";BFSA=");
        message.append(emptyIfNull(tradeInfo.getBfsa()));
        message.append(";ORDERPRICE=");
        message.append(emptyIfNull(tradeInfo.getPrice()));
        if (!tradeInfo.getOpType().equals("")) {
            message.append(";OPTYPE=");
            message.append(emptyIfNull(tradeInfo.getOpType()));
        }

        if (!info.getKey().equals("")) {
            message.append(";KEY=");
            message.append(emptyIfNull(info.getKey()));
        }
        if (!UserGroup.getInstance().getMKeyDecrypted().equals("")) {
            message.append(";MKEY=");
            message.append(emptyIfNull(UserGroup.getInstance().getMKeyDecrypted()));
        }
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getStockDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W1102 with PARAM, KEY, PPARAM, two paths, and CHKCODE from an empty account plus the
     * id. info and tradeInfo are read only when includeCaAttributes is true, so they may be null
     * when it is false; when it is true, the CA block follows CHKCODE.
     */
    public static String buildW1102Request(String ver, String clientIP, String ucode, long time, String pid, String id,
            String param, String key, String pParam, String path1, String path2, UserInfo info, TradeInfo tradeInfo,
            boolean includeCaAttributes) {
        StringBuilder message = new StringBuilder();
        message.append("FUN=W1102;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(clientIP));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";ID=");
        message.append(emptyIfNull(id));
        message.append(";PARAM=");
        message.append(emptyIfNull(param));
        message.append(";KEY=");
        message.append(emptyIfNull(key));
        message.append(";PPARAM=");
        message.append(emptyIfNull(pParam));
        message.append(";PATH1=");
        message.append(emptyIfNull(path1));
        message.append(";PATH2=");
        message.append(emptyIfNull(path2));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode("", emptyIfNull(id), emptyIfNull(PrefStore.formatTime(time))));
        if (includeCaAttributes) {
            message.append(emptyIfNull(buildP7Param()));
            message.append(";CASRC=");
            message.append(emptyIfNull(info.getCaType()));
            message.append(";CACN=");
            message.append(emptyIfNull(tradeInfo.getCaCommonName()));
            message.append(";CN=");
            message.append(emptyIfNull(tradeInfo.getCommonName()));
            message.append(";CERT=");
            message.append(emptyIfNull(tradeInfo.getCert()));
            message.append(";OU=");
            message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
            message.append(";CALEN=");
            message.append(emptyIfNull(String.valueOf(ACCInfo.getInstance().getCaKeySize())));
            message.append(";RAWDATA=");
            message.append(emptyIfNull(tradeInfo.getRawData()));
            message.append(";SIGN=");
            message.append(emptyIfNull(tradeInfo.getSign()));
        }
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W9904 with the login password, its URL-encoded form and CAPWD from getCaMp(). KEY and
     * MKEY are added only when non-empty, and the check code uses an empty account.
     */
    public static String buildW9904Request(UserInfo info, String ver, String pid, String ucode, long time) {
        StringBuilder message = new StringBuilder();
        message.append("FUN=W9904;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        message.append(";CAPWD=");
        message.append(emptyIfNull(info.getCaMp()));

        if (!info.getKey().equals("")) {
            message.append(";KEY=");
            message.append(emptyIfNull(info.getKey()));
        }
        if (!UserGroup.getInstance().getMKeyDecrypted().equals("")) {
            message.append(";MKEY=");
            message.append(emptyIfNull(UserGroup.getInstance().getMKeyDecrypted()));
        }
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode("", emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W1103 by concatenation, combining the caller's MID, TPWD, CAPWD, RAWDATA and CPARAM
     * with the user's password and key and the trade's CA fields. KEY is always present, and the
     * check code receives info.getDecodedId() without the null guard.
     */
    public static String buildW1103Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid, String mid, String tpwd, String caPwd, String rawData, String cParam) {
        return "FUN=W1103;ORG=" + emptyIfNull(orgCode) + ";VER=" + emptyIfNull(ver) + ";CLIENTIP="
                + emptyIfNull(info.getIp()) + ";UCODE=" + emptyIfNull(ucode) + ";TIME="
                + emptyIfNull(PrefStore.formatTime(time)) + ";PID=" + emptyIfNull(pid) + ";ID="
                + emptyIfNull(info.getDecodedId()) + ";MID=" + emptyIfNull(mid) + ";CHKCODE="
                + PrefStore.getCheckCode("", info.getDecodedId(), emptyIfNull(PrefStore.formatTime(time)))
                + ";PARAM=" + emptyIfNull(tradeInfo.getParam()) + ";PWD=" + emptyIfNull(info.getMp()) + ";PWDU="
                + emptyIfNull(URLEncoder.encode(info.getMp())) + ";KEY=" + emptyIfNull(info.getKey())
                + emptyIfNull(buildP7Param()) + ";CASRC=" + emptyIfNull(info.getCaType()) + ";CACN="
                + emptyIfNull(tradeInfo.getCaCommonName()) + ";CN=" + emptyIfNull(tradeInfo.getCommonName())
                + ";CERT=" + emptyIfNull(tradeInfo.getCert()) + ";TPWD=" + emptyIfNull(tpwd) + ";CAPWD="
                + emptyIfNull(caPwd) + ";CPARAM=" + emptyIfNull(cParam) + ";OU="
                + emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())) + ";CALEN="
                + emptyIfNull(String.valueOf(ACCInfo.getInstance().getCaKeySize())) + ";RAWDATA="
                + emptyIfNull(rawData) + ";SIGN=" + emptyIfNull(tradeInfo.getSign()) + ";";
    }

    /**
     * Builds WARN for a stock id on the user's stock account. KEY and MKEY are added only when
     * non-empty, and the stock account feeds the check code.
     */
    public static String buildWarnRequest(UserInfo info, String stockId, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=WARN");
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(info.getDecodedId()));
        message.append(";BID=");
        message.append(emptyIfNull(info.getStockDetail().getBid()));
        message.append(";AC=");
        message.append(emptyIfNull(info.getStockDetail().getAc()));
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(info.getMp()) != null ? URLEncoder.encode(info.getMp()) : info.getMp());
        message.append(";STKID=");
        message.append(emptyIfNull(stockId));

        if (!info.getKey().equals("")) {
            message.append(";KEY=");
            message.append(emptyIfNull(info.getKey()));
        }
        if (!UserGroup.getInstance().getMKeyDecrypted().equals("")) {
            message.append(";MKEY=");
            message.append(emptyIfNull(UserGroup.getInstance().getMKeyDecrypted()));
        }
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(emptyIfNull(info.getStockDetail().getAc()),
                emptyIfNull(info.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds W12001. IBID and IAC take the trade's branch and account when those are non-empty,
     * otherwise getOtherDetail(); the chosen account and id feed the check code. TPWD= and KEY=
     * are always written.
     */
    public static String buildW12001Request(UserInfo info, TradeInfo tradeInfo, String ver, String ucode, long time,
            String pid) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W12001;ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";APNAME=");
        message.append(emptyIfNull(appName));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(info.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";PID=");
        message.append(emptyIfNull(pid));
        String id;
        if (!tradeInfo.getCustomerId().equals("")) {
            id = tradeInfo.getCustomerId();
        } else {
            id = emptyIfNull(info.getDecodedId());
        }
        message.append(";ID=");
        message.append(id);
        if (!tradeInfo.getBranchId().equals("")) {
            message.append(";IBID=");
            message.append(tradeInfo.getBranchId());
        } else {
            message.append(";IBID=");
            message.append(emptyIfNull(info.getOtherDetail().getBid()));
        }
        String account;
        if (!tradeInfo.getAccount().equals("")) {
            account = tradeInfo.getAccount();
        } else {
            account = emptyIfNull(info.getOtherDetail().getAc());
        }
        message.append(";IAC=");
        message.append(account);
        message.append(";PWD=");
        message.append(emptyIfNull(info.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(info.getMp())));
        // An empty trade password yields ";TPWD=;ONO=..." instead of leaving the field out.
        message.append(";TPWD=");
        if (!TextUtils.isEmpty(tradeInfo.getTradePassword())) {
            message.append(emptyIfNull(tradeInfo.getTradePassword()));
        }
        message.append(";ONO=");
        message.append(emptyIfNull(tradeInfo.getOno()));
        message.append(";ORDERNO=");
        message.append(emptyIfNull(tradeInfo.getOrderNo()));
        message.append(";KEY=");
        message.append(emptyIfNull(info.getKey()));
        if (!UserGroup.getInstance().getMKeyDecrypted().equals("")) {
            message.append(";MKEY=");
            message.append(emptyIfNull(UserGroup.getInstance().getMKeyDecrypted()));
        }
        message.append(";CN=");
        message.append(emptyIfNull(tradeInfo.getCommonName()));
        message.append(";CACN=");
        message.append(emptyIfNull(tradeInfo.getCaCommonName()));
        message.append(emptyIfNull(buildP7Param()));
        message.append(";CASRC=");
        message.append(emptyIfNull(info.getCaType()));
        message.append(";OU=");
        message.append(emptyIfNull(URLEncoder.encode(tradeInfo.getOrgUnit())));
        message.append(";CALEN=");
        message.append(emptyIfNull(String.valueOf(ACCInfo.getInstance().getCaKeySize())));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode(account, id, emptyIfNull(PrefStore.formatTime(time))));
        message.append(";RAWDATA=");
        message.append(emptyIfNull(tradeInfo.getRawData()));
        message.append(";SIGN=");
        message.append(emptyIfNull(tradeInfo.getSign()));
        message.append(";");
        return message.toString();
    }

    /**
     * Builds WTMSG with id, bid, ac, json and myData appended with no null guard or escaping, so a
     * ';' inside json becomes a field separator in the result. It has no check code.
     */
    public static String buildWtmsgRequest(String id, String bid, String ac, String json, String myData) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=WTMSG");
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";ID=");
        message.append(id);
        message.append(";BID=");
        message.append(bid);
        message.append(";AC=");
        message.append(ac);
        message.append(";JSON=");
        message.append(json);
        message.append(";MYDATA=");
        message.append(myData);
        return message.toString();
    }

    /**
     * Delegates to buildW7015FullRequest with empty birthday, gCode, goal and pwdType.
     */
    public static String buildW7015Request(UserInfo userInfo, String ver, String ucode, long time, String cpNo,
            String email, String token, String bid, String ac, String fbid, String fac, String ebid, String eac,
            String gbid, String gac) {
        return buildW7015FullRequest(userInfo, ver, ucode, time, cpNo, email, token, bid, ac, fbid, fac, ebid, eac,
                gbid, gac, "", "", "", "");
    }

    /**
     * Delegates to buildW7003Request with an empty subAcType and null RequestOptions.
     */
    public static String buildW7003SimpleRequest(String id, String bid, String ac, String pwd, String pwdType,
            String caSn, String caCn, String caDate, String ver, String ucode, long time, String pid, String key,
            String mid, String mKey) {
        return buildW7003Request(id, bid, ac, pwd, pwdType, caSn, caCn, caDate, ver, ucode, time, pid, key, mid, mKey,
                "", null);
    }

    /**
     * Builds W7015 with the BID/AC, FBID/FAC, EBID/EAC and GBID/GAC pairs, birthday, phone, email,
     * GCODE, token and goal. PID comes from ACCInfo. The check code uses an empty account and the
     * decoded id. PWDTYPE is the last field, and the string ends with its value.
     */
    public static String buildW7015FullRequest(UserInfo userInfo, String ver, String ucode, long time, String cpNo,
            String email, String token, String bid, String ac, String fbid, String fac, String ebid, String eac,
            String gbid, String gac, String birthday, String gCode, String goal, String pwdType) {
        StringBuffer message = new StringBuffer();
        message.append("FUN=W7015");
        message.append(";ORG=");
        message.append(emptyIfNull(orgCode));
        message.append(";VER=");
        message.append(emptyIfNull(ver));
        message.append(";PID=");
        message.append(emptyIfNull(ACCInfo.getInstance().getPID()));
        message.append(";CLIENTIP=");
        message.append(emptyIfNull(userInfo.getIp()));
        message.append(";UCODE=");
        message.append(emptyIfNull(ucode));
        message.append(";TIME=");
        message.append(emptyIfNull(PrefStore.formatTime(time)));
        message.append(";ID=");
        message.append(emptyIfNull(userInfo.getDecodedId()));
        message.append(";BID=");
        message.append(emptyIfNull(bid));
        message.append(";AC=");
        message.append(emptyIfNull(ac));
        message.append(";FBID=");
        message.append(emptyIfNull(fbid));
        message.append(";FAC=");
        message.append(emptyIfNull(fac));
        message.append(";EBID=");
        message.append(emptyIfNull(ebid));
        message.append(";EAC=");
        message.append(emptyIfNull(eac));
        message.append(";GBID=");
        message.append(emptyIfNull(gbid));
        message.append(";GAC=");
        message.append(emptyIfNull(gac));
        message.append(";BIRTHDAY=");
        message.append(emptyIfNull(birthday));
        message.append(";CPNO=");
        message.append(emptyIfNull(cpNo));
        message.append(";EMAIL=");
        message.append(emptyIfNull(email));
        message.append(";GCODE=");
        message.append(emptyIfNull(gCode));
        message.append(";TOKEN=");
        message.append(emptyIfNull(token));
        message.append(";GOAL=");
        message.append(emptyIfNull(goal));
        message.append(";PWD=");
        message.append(emptyIfNull(userInfo.getMp()));
        message.append(";PWDU=");
        message.append(emptyIfNull(URLEncoder.encode(userInfo.getMp())));
        message.append(";KEY=");
        message.append(emptyIfNull(userInfo.getKey()));
        message.append(";CHKCODE=");
        message.append(PrefStore.getCheckCode("", emptyIfNull(userInfo.getDecodedId()), emptyIfNull(PrefStore.formatTime(time))));
        message.append(";PWDTYPE=");
        message.append(emptyIfNull(pwdType));
        return message.toString();
    }

    /**
     * Delegates to buildW7003Request with the given subAcType and null RequestOptions.
     */
    public static String buildW7003ExtRequest(String id, String bid, String ac, String pwd, String pwdType,
            String caSn, String caCn, String caDate, String ver, String ucode, long time, String pid, String key,
            String mid, String mKey, String subAcType) {
        return buildW7003Request(id, bid, ac, pwd, pwdType, caSn, caCn, caDate, ver, ucode, time, pid, key, mid, mKey,
                subAcType, null);
    }
}
