/*
 * Reads, migrates, signs with and reports on certificate records kept per pair of a code and an id
 * number in two tables of the app's SQLite database. Rows reached through loadCaRecord have their
 * key strings passed through CipherUtils when StorageInfo turns encryption on. The other table is
 * read with the keys as given, either as a CertificateInfo from loadCert or as a raw column map
 * from queryRecord, which is the usual fallback. saveCert copies a record from the first table
 * into the second and deletes the source, and loadCertForActivity runs it before loading. Expiry
 * checks parse a 14-digit yyyyMMddHHmmss string in GMT+8, and most signing methods take their key
 * material from the stored PFX bytes.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.miterio.jpki.android.CGUtils;
import com.fs.util.DigestSig;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.util.StorageInfo;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;
import com.twca.crypto.twcalib;

import app.ca.model.CertificateInfo;
import app.ca.model.LoginView;
import app.prefs2.CipherUtils;
import app.prefs2.FileStorage;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

import org.bc.asn1.pkcs.RSAPrivateKeyStructure;

/**
 * Every member is static and the class keeps no state of its own between calls, so each call gets
 * the database helper again through SQLiteHelperFactory and reads the current row.
 */
public class CertHelper {

    /**
     * Reads the CA_CSR column of the raw record found by queryRecord and gives "" when there is no
     * record; getCsr uses it only when loadCert returns null.
     */
    private static String getCsrFromDb(Context context, String caCode, String idno) {
        HashMap<String, Object> record = queryRecord(context, caCode, idno);
        return record != null ? record.get("CA_CSR").toString() : "";
    }

    /**
     * Looks up the first table through loadCaRecord. With encryption on, both keys go through
     * CipherUtils.encryptStringIfEnabled so they match how the rows were stored; with it off they
     * are used as given. Suffixed ids such as idno + "CA" are encrypted as one whole string.
     */
    private static HashMap<String, Object> queryCertRecord(Context context, String caCode, String idno) {
        DratetoDatabase db = (DratetoDatabase) SQLiteHelperFactory.createHelper(
            context, SQLiteHelperFactory.Database.DratetoDatabase);
        if (!StorageInfo.getInstance().enableEncrypt) {
            return db.loadCaRecord(caCode, idno);
        }
        return db.loadCaRecord(CipherUtils.encryptStringIfEnabled(caCode), CipherUtils.encryptStringIfEnabled(idno));
    }

    /**
     * Returns whole days from the current time plus an offset to an expiry given as yyyyMMddHHmmss
     * and read in GMT+8. The string needs at least 14 digits, or substring or parseInt throws.
     * Fields that are not set, such as milliseconds, keep the current time's values.
     */
    public static long daysUntil(long hours, String expirationDate) {
        Calendar targetDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

        int year = Integer.parseInt(expirationDate.substring(0, 4));
        int month = Integer.parseInt(expirationDate.substring(4, 6));
        int day = Integer.parseInt(expirationDate.substring(6, 8));
        int hour = Integer.parseInt(expirationDate.substring(8, 10));
        int min = Integer.parseInt(expirationDate.substring(10, 12));
        int sec = Integer.parseInt(expirationDate.substring(12, 14));

        targetDate.set(Calendar.YEAR, year);
        targetDate.set(Calendar.MONTH, month - 1);
        targetDate.set(Calendar.DAY_OF_MONTH, day);
        targetDate.set(Calendar.HOUR_OF_DAY, hour);
        targetDate.set(Calendar.MINUTE, min);
        targetDate.set(Calendar.SECOND, sec);

        // getCalendarWithOffset adds this value to the current time in milliseconds, so a value of
        // 3600000 moves the reference point one hour later.
        Calendar nowWithOffset = getCalendarWithOffset(hours);
        // Long division truncates toward zero: an expiry 2.5 days ahead gives 2, and one 12 hours
        // past gives 0, so the result turns negative only once a full day has passed.
        long days = (targetDate.getTime().getTime() - nowWithOffset.getTime().getTime()) / 86400000L;
        return days;
    }

    /**
     * Prefers the expirationDate field of the loaded CertificateInfo, even when that field is
     * empty, and reads CA_EXPIRATION_DATE from the raw record only when no CertificateInfo loads
     * at all.
     */
    public static String getExpirationDate(Context context, String mobileID, String idno) {
        CertificateInfo certificateInfo = loadCert(context, mobileID, idno);
        return certificateInfo != null ? certificateInfo.expirationDate : getExpirationDateFromDb(context, mobileID, idno);
    }

    private static String getExpirationDateFromDb(Context context, String str, String str2) {
        HashMap<String, Object> record = queryRecord(context, str, str2);
        return record != null ? (String) record.get("CA_EXPIRATION_DATE") : "";
    }

    public static String getCert(Context context, String caCode, String idno) {
        CertificateInfo certificateInfo = loadCert(context, caCode, idno);
        return certificateInfo != null ? certificateInfo.cert : getCertFromDb(context, caCode, idno);
    }

    private static String getCertFromDb(Context context, String str, String str2) {
        HashMap<String, Object> record = queryRecord(context, str, str2);
        return record != null ? record.get("CA_CERT").toString() : "";
    }

    public static String getOu(Context context, String str, String str2) {
        CertificateInfo certificateInfo = loadCert(context, str, str2);
        return certificateInfo != null ? certificateInfo.ou : getOuFromDb(context, str, str2);
    }

    private static String getOuFromDb(Context context, String str, String str2) {
        HashMap<String, Object> record = queryRecord(context, str, str2);
        return record != null ? record.get("CA_OU").toString() : "";
    }

    /**
     * Every *FromDb helper and the fallbacks in the expiry and message code go through this with
     * the keys used as given, unlike queryCertRecord; it returns null when no row matches, which
     * callers turn into "" or null.
     */
    private static HashMap<String, Object> queryRecord(Context context, String str, String str2) {
        return ((DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                SQLiteHelperFactory.Database.DratetoDatabase)).loadFsCaRecord(str, str2);
    }

    /**
     * Reads the first table; unlike the other String readers of that table, it also returns ""
     * when the CA_CN column is missing or null.
     */
    public static String getCommonName(Context context, String str, String str2) {
        HashMap queryCertRecord = queryCertRecord(context, str, str2);
        return (queryCertRecord == null || queryCertRecord.get("CA_CN") == null) ? "" : queryCertRecord.get("CA_CN").toString();
    }

    public static String getExpireDateRaw(Context context, String str, String str2) {
        HashMap<String, Object> record = queryCertRecord(context, str, str2);
        return record != null ? record.get("CA_EXPIRATION_DATE").toString() : "";
    }

    /**
     * Reads the first table, while getPasswordValue reads the second; saveCert uses this one to
     * carry the password across.
     */
    public static String getPassword(Context context, String caCode, String idno) {
        HashMap<String, Object> record = queryCertRecord(context, caCode, idno);
        return record != null ? record.get("CA_PASSWORD").toString() : "";
    }

    /**
     * Returns the raw CA_PRIVATE_KEY bytes of the first table. saveCert also calls it with
     * suffixed ids (idno + "CA", "PFX", "CSR") to reach the sibling rows stored under those ids.
     */
    public static byte[] getPrivateKey(Context context, String str, String str2) {
        HashMap queryCertRecord = queryCertRecord(context, str, str2);
        return queryCertRecord != null ? (byte[]) queryCertRecord.get("CA_PRIVATE_KEY") : null;
    }

    public static String getSerial(Context context, String str, String str2) {
        HashMap<String, Object> record = queryCertRecord(context, str, str2);
        return record != null ? record.get("CA_SERIAL").toString() : "";
    }

    public static String getType(Context context, String str, String str2) {
        HashMap<String, Object> record = queryCertRecord(context, str, str2);
        return record != null ? record.get("CA_TYPE").toString() : "";
    }

    /**
     * Same lookup as getPrivateKey but with "CA" appended to the id, so it reads the row stored
     * under that suffixed id.
     */
    public static byte[] getPrivateKeyCa(Context context, String str, String str2) {
        HashMap queryCertRecord = queryCertRecord(context, str, str2 + "CA");
        return queryCertRecord != null ? (byte[]) queryCertRecord.get("CA_PRIVATE_KEY") : null;
    }

    /**
     * Gets the PFX from the loaded CertificateInfo, or else from the CA_PFX column; the result is
     * null when neither exists. The signing methods take their key material from here.
     */
    public static byte[] getPfx(Context context, String str, String str2) {
        CertificateInfo certificateInfo = loadCert(context, str, str2);
        return certificateInfo != null ? certificateInfo.pfx : getPfxFromDb(context, str, str2);
    }

    private static byte[] getPfxFromDb(Context context, String str, String str2) {
        HashMap<String, Object> record = queryRecord(context, str, str2);
        return record != null ? (byte[]) record.get("CA_PFX") : null;
    }

    /**
     * Returns a two-element array {rsaKey, password}. When loadCert finds nothing, the raw record
     * is turned into a CertificateInfo with fromMap; when info is still null, both slots stay
     * null.
     */
    public static String[] getRsaKeyAndPassword(Context context, String mobileId, String caId) {
        String[] result = new String[2];
        CertificateInfo info = loadCert(context, mobileId, caId);
        if (info == null) {
            info = CertificateInfo.fromMap(queryRecord(context, mobileId, caId));
        }
        if (info != null) {
            try {
                result[0] = info.rsaKey;
                result[1] = info.password;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result[0] = null;
            result[1] = null;
        }
        return result;
    }

    public static String getPasswordValue(Context context, String str, String str2) {
        CertificateInfo certificateInfo = loadCert(context, str, str2);
        return certificateInfo != null ? certificateInfo.password : getPasswordFromDb(context, str, str2);
    }

    private static String getPasswordFromDb(Context context, String str, String str2) {
        HashMap<String, Object> record = queryRecord(context, str, str2);
        return record != null ? record.get("CA_PASSWORD").toString() : "";
    }

    /**
     * Unlike the other getters, it falls back to the CA_PRIVATE_KEY column both when nothing loads
     * and when the loaded privateKey field is null.
     */
    public static byte[] getKeyBytes(Context context, String str, String str2) {
        CertificateInfo certificateInfo = loadCert(context, str, str2);
        if (certificateInfo != null && certificateInfo.privateKey != null) {
            return certificateInfo.privateKey;
        }
        return getKeyBytesFromDb(context, str, str2);
    }

    private static byte[] getKeyBytesFromDb(Context context, String str, String str2) {
        HashMap<String, Object> record = queryRecord(context, str, str2);
        return record != null ? (byte[]) record.get("CA_PRIVATE_KEY") : null;
    }

    public static String getRsaKey(Context context, String str, String str2) {
        CertificateInfo certificateInfo = loadCert(context, str, str2);
        return certificateInfo != null ? certificateInfo.rsaKey : getRsaKeyFromDb(context, str, str2);
    }

    private static String getRsaKeyFromDb(Context context, String str, String str2) {
        HashMap<String, Object> record = queryRecord(context, str, str2);
        return record != null ? record.get("CA_RSA_KEY").toString() : "";
    }

    // 0 = no certificate or not expiring soon, 1 = expired, 2 = expires within 30 days
    public static int getExpiryStatus(Context context, String str, String str2) {
        // Both the current time and the expiry use GMT+8. Traces: 30 days 23 hours left divides to
        // 30 and gives 2; 31 days left gives 0; an expiry 20 hours past divides to 0 and still
        // gives 2, because truncation toward zero keeps the first partial day after expiry
        // non-negative.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // hasCertificate needs a non-empty serial in the loaded info or in the raw record; without
        // one the date is never parsed.
        if (!hasCertificate(context, str, str2)) {
            return 0;
        }

        CertificateInfo info = loadCert(context, str, str2);
        if (info == null) {
            HashMap<String, Object> recordMap = queryRecord(context, str, str2);
            if (recordMap != null) {
                info = CertificateInfo.fromMap(recordMap);
            }
        }
        // An empty date returns 0 instead of reaching substring, which would throw; a non-empty
        // date shorter than 14 characters still throws.
        if (info == null || TextUtils.isEmpty(info.expirationDate)) {
            return 0;
        }
        String expireDate = info.expirationDate;

        Calendar expCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        expCal.set(Calendar.YEAR, Integer.parseInt(expireDate.substring(0, 4)));
        expCal.set(Calendar.MONTH, Integer.parseInt(expireDate.substring(4, 6)) - 1);
        expCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(expireDate.substring(6, 8)));
        expCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(expireDate.substring(8, 10)));
        expCal.set(Calendar.MINUTE, Integer.parseInt(expireDate.substring(10, 12)));
        expCal.set(Calendar.SECOND, Integer.parseInt(expireDate.substring(12, 14)));

        long dayDiff = (expCal.getTime().getTime() - now.getTime().getTime()) / 86400000;
        if (dayDiff < 0) {
            return 1;
        }
        return (dayDiff <= 30) ? 2 : 0;
    }

    /**
     * Returns the status field or the CA_STATUS column; saveCert writes "Old CA" there for
     * migrated records, and updateOldCaFlag compares with that value.
     */
    public static String getCaType(Context packagedContext, String mobileID, String str) {
        CertificateInfo certificateInfo = loadCert(packagedContext, mobileID, str);
        return certificateInfo != null ? certificateInfo.status : getStatusFromDb(packagedContext, mobileID, str);
    }

    /**
     * Follows the same steps as getExpiryStatus but only reports dayDiff < 0, so an expiry less
     * than a full day past still reads as not expired. Both times are compared as epoch
     * milliseconds, so only the expiry's reading in GMT+8 affects the result.
     */
    public static boolean isExpired(Context packagedContext, String mobileID, String str) {
        Calendar now = Calendar.getInstance();
        if (!hasCertificate(packagedContext, mobileID, str)) {
            return false;
        }

        CertificateInfo info = loadCert(packagedContext, mobileID, str);
        if (info == null) {
            HashMap<String, Object> recordMap = queryRecord(packagedContext, mobileID, str);
            if (recordMap != null) {
                info = CertificateInfo.fromMap(recordMap);
            }
        }
        if (info == null || TextUtils.isEmpty(info.expirationDate)) {
            return false;
        }

        String expireDate = info.expirationDate;

        Calendar expCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        expCal.set(Calendar.YEAR, Integer.parseInt(expireDate.substring(0, 4)));
        expCal.set(Calendar.MONTH, Integer.parseInt(expireDate.substring(4, 6)) - 1);
        expCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(expireDate.substring(6, 8)));
        expCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(expireDate.substring(8, 10)));
        expCal.set(Calendar.MINUTE, Integer.parseInt(expireDate.substring(10, 12)));
        expCal.set(Calendar.SECOND, Integer.parseInt(expireDate.substring(12, 14)));

        long dayDiff = (expCal.getTime().getTime() - now.getTime().getTime()) / 86400000;
        return dayDiff < 0;
    }

    public static String getSerialNumber(Context context, String str, String str2) {
        CertificateInfo certificateInfo = loadCert(context, str, str2);
        return certificateInfo != null ? certificateInfo.serial : getSerialFromDb(context, str, str2);
    }

    /**
     * Checks the second table directly instead of through loadCert, and reports any exception as
     * false, so a database failure looks the same as a missing row.
     */
    public static boolean existsCert(Context context, String str, String str2) {
        try {
            return queryRecord(context, str, str2) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String getSerialFromDb(Context context, String caCode, String idno) {
        HashMap<String, Object> record = queryRecord(context, caCode, idno);
        return record != null ? record.get("CA_SERIAL").toString() : "";
    }

    /**
     * Deletes from the first table with the keys exactly as passed, so callers under encryption
     * must pass already-encrypted keys, as saveCert does. Any exception gives false.
     */
    public static boolean deleteCert(Context context, String str, String str2) {
        try {
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                    SQLiteHelperFactory.Database.DratetoDatabase);
            dratetoDatabase.deleteCaRow(str, str2);
            return true;
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    private static String getStatusFromDb(Context context, String str, String str2) {
        HashMap<String, Object> record = queryRecord(context, str, str2);
        return record != null ? record.get("CA_STATUS").toString() : "";
    }

    /**
     * Removes the row from the second table through removeFsCa and returns its result, or false on
     * exception.
     */
    public static boolean clearCert(Context context, String str, String str2) {
        try {
            return ((DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                    SQLiteHelperFactory.Database.DratetoDatabase)).removeFsCa(str, str2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turns the non-zero codes from tcalib's Load, LoadRSAKey and PKCS1Sign into message text.
     * Each listed decimal code is the hexadecimal number shown in parentheses: 32769 is 0x8001 and
     * 36865 is 0x9001.
     */
    public static String getErrorMessage(int i) {
        int code = i;

        // Any code not matched below, including 0, gets this message.
        String str = "(9005)TWCA_ERROR_JNINOTFIND,Jni\u6a94\u6c92\u627e\u5230";
        if (code == 32769) {
            str = "(8001)TWCA_ERROR_GENKEY,\u7522\u751f\u91d1\u9470\u5931\u6557";
        } else if (code == 32770) {
            str = "(8002)TWCA_ERROR_CREATECSR,\u7522\u751fCSR\u5931\u6557";
        } else if (code == 32771) {
            str = "(8003)TWCA_ERROR_LOADRSAKEY,\u6234\u5165\u91d1\u9470\u6a94\u5931\u6557";
        } else if (code == 32772) {
            str = "(8004)TWCA_ERROR_P1SIGN,\u7c3d\u7ae0\u5931\u6557";
        } else if (code == 32773) {
            str = "(8005)TWCA_ERROR_NOSIGNDATA,\u6c92\u6709\u7c3d\u7ae0\u8cc7\u6599";
        } else if (code == 32774) {
            str = "(8006)TWCA_ERROR_IMPORTCERT,\u532f\u5165\u6191\u8b49\u5931\u6557";
        } else if (code == 32775) {
            str = "(8007)TWCA_ERROR_NOCERTINFO,\u6c92\u6709\u6191\u8b49\u8cc7\u8a0a";
        } else if (code == 32776) {
            str = "(8008)TWCA_ERROR_NOBUFDISK,\u6c92\u6709\u5ba3\u544a\u8a18\u61b6\u4f53";
        } else if (code == 36865) {
            str = "(9001)TWCA_ERROR_NOASSETSFILE,\u6c92\u628atwcajni.so\u653e\u81f3assets";
        } else if (code == 36866) {
            str = "(9002)TWCA_ERROR_OTHER,\u5176\u4ed6\u932f\u8aa4";
        } else if (code == 36867) {
            str = "(9003)TWCA_ERROR_WRITEFILE,\u5beb\u5165jni\u6a94\u5931\u6557";
        } else if (code == 36868) {
            str = "(9004)TWCA_ERROR_LOADJNI,\u6234\u5165jni\u6a94\u5931\u6557";
        }
        return str;
    }

    /**
     * Opens the stored PFX with the stored password through CGUtils and returns a raw signature. A
     * non-zero parse result, a non-zero GetErrorCode after signing, or any exception gives null.
     * GetPrivateKey is called only after ParsePKCS12 succeeds on the same CGUtils instance.
     */
    public static byte[] signPkcs12(Context context, String caCode, String idno, String payload) {
        CGUtils utils = new CGUtils();
        try {
            byte[] pfx = getPfx(context, caCode, idno);
            String password = getPasswordValue(context, caCode, idno);
            int parseResult = utils.ParsePKCS12(pfx, password);
            if (parseResult != 0) {
                return null;
            }

            // The retryCount from Properties is passed to PureSign unchanged.
            int retry = Properties.getInstance().retryCount;
            byte[] signature;
            // A getMD5 value of 0 signs the payload bytes as they are; any other value signs the
            // output of PasswordEncryptor.encrypt instead. payload.getBytes() uses the platform
            // default charset, and signPureRsa applies the same switch.
            int signMd5 = TPParameters.getInstance().getMD5();
            if (signMd5 == 0) {
                signature = utils.PureSign(utils.GetPrivateKey(), password, payload.getBytes(), retry);
            } else {
                PasswordEncryptor encryptor = new PasswordEncryptor();
                signature = utils.PureSign(utils.GetPrivateKey(), password, encryptor.encrypt(payload.getBytes()), retry);
            }

            // The error code is read after PureSign, so a failed signing gives null even when
            // PureSign returned bytes.
            int errorCode = utils.GetErrorCode();
            if (errorCode != 0) {
                return null;
            }
            return signature;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs both Load and LoadRSAKey to return 0, using the certificate string from CertSignFacade
     * and the stored password; otherwise it returns the fixed message below instead of a date.
     */
    public static String getNotBefore(Context context, String str, String str2) {
        CertSignFacade certSignFacade = new CertSignFacade();
        twcalib tcalib = new twcalib();
        if (tcalib.Load(context) == 0 && tcalib.LoadRSAKey(certSignFacade.getCertString(context, str, str2), getPasswordValue(context, str, str2)) == 0) {
            return tcalib.getNotbeforeLocalTime(8);
        }
        return "無憑證起始日期資料";
    }

    /**
     * Like signPkcs12, but it produces a signed message string through Sign, passing the
     * certificate and CA certificates taken from the parsed PFX and the payload as "utf-8" text.
     * It gives null on parse failure, on a non-zero error code or on an exception.
     */
    public static String signWithCert(Context context, String caCode, String idno, String payload) {
        CGUtils utils = new CGUtils();
        String signature;
        try {
            byte[] pfx = getPfx(context, caCode, idno);
            String password = getPasswordValue(context, caCode, idno);
            int parseResult = utils.ParsePKCS12(pfx, password);
            if (parseResult != 0) {
                return null;
            }

            String cert = utils.GetCert();
            String caCerts = utils.GetCACerts();
            int retry = Properties.getInstance().retryCount;
            signature = utils.Sign(utils.GetPrivateKey(), password, cert, caCerts, payload, "utf-8", retry);
            int errorCode = utils.GetErrorCode();

            if (errorCode != 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return signature;
    }

    /**
     * The offset is in milliseconds and is added to System.currentTimeMillis(), so 0 gives the
     * current time and a negative value moves it back. Field reads on the returned Calendar use
     * GMT+8.
     */
    public static Calendar getCalendarWithOffset(long offset) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date nowDate = new Date();
        offset += System.currentTimeMillis();
        nowDate.setTime(offset);
        calendar.setTime(nowDate);
        return calendar;
    }

    /**
     * Fills the first [0] of the CERT_RENEW_MSG1 text with the expiry as year, month and day, each
     * followed by its unit character, and returns "" when there is no expiry date. The parseInt
     * calls throw on a non-empty date shorter than 14 characters, or one with non-digits, before
     * any text is built.
     */
    public static String getRenewMessage(Context context, String mobileId, String idNo) {
        ACCInfo instance = ACCInfo.getInstance();
        String message = instance.getString("CERT_RENEW_MSG1");
        String expirationDate = getExpirationDate(context, mobileId, idNo);

        if (expirationDate == null || expirationDate.equals("")) {
            return "";
        }

        Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).set(
                Integer.parseInt(expirationDate.substring(0, 4)),
                Integer.parseInt(expirationDate.substring(4, 6)) - 1,
                Integer.parseInt(expirationDate.substring(6, 8)),
                Integer.parseInt(expirationDate.substring(8, 10)),
                Integer.parseInt(expirationDate.substring(10, 12)),
                Integer.parseInt(expirationDate.substring(12, 14)));

        // replaceFirst takes a regex, so the brackets are escaped and only the first [0] is
        // replaced. The month and day keep their leading zeros from the stored string, so month 03
        // stays 03.
        return message.replaceFirst("\\[0\\]", new StringBuffer()
                .append(expirationDate.substring(0, 4) + "年")
                .append(expirationDate.substring(4, 6) + "月")
                .append(expirationDate.substring(6, 8) + "日")
                .toString());
    }

    /**
     * Checks the first table, encrypting both keys when encryption is on, as queryCertRecord does;
     * loadCertForActivity uses it to decide whether a migration is needed.
     */
    public static boolean hasRecord(Context context, String caCode, String idno) {
        DratetoDatabase db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                SQLiteHelperFactory.Database.DratetoDatabase);
        if (StorageInfo.getInstance().enableEncrypt) {
            return db.loadCaRecord(CipherUtils.encryptStringIfEnabled(caCode),
                    CipherUtils.encryptStringIfEnabled(idno)) != null;
        }
        return db.loadCaRecord(caCode, idno) != null;
    }

    /**
     * Same as getRenewMessage, but the template text is looked up under messageKey.
     */
    public static String getRenewMessageByKey(Context context, String mobileId, String idNo, String messageKey) {
        ACCInfo instance = ACCInfo.getInstance();
        String message = instance.getString(messageKey);
        String expirationDate = getExpirationDate(context, mobileId, idNo);

        if (expirationDate == null || expirationDate.equals("")) {
            return "";
        }

        Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).set(
                Integer.parseInt(expirationDate.substring(0, 4)),
                Integer.parseInt(expirationDate.substring(4, 6)) - 1,
                Integer.parseInt(expirationDate.substring(6, 8)),
                Integer.parseInt(expirationDate.substring(8, 10)),
                Integer.parseInt(expirationDate.substring(10, 12)),
                Integer.parseInt(expirationDate.substring(12, 14)));

        return message.replaceFirst("\\[0\\]", new StringBuffer()
                .append(expirationDate.substring(0, 4) + "年")
                .append(expirationDate.substring(4, 6) + "月")
                .append(expirationDate.substring(6, 8) + "日")
                .toString());
    }

    /**
     * Loads from the second table through loadCertRecord with checkFsCa false. Errors come back as
     * null, and most getters then fall back to queryRecord.
     */
    public static CertificateInfo loadCert(Context context, String str, String str2) {
        return loadCertRecord(context, str, str2, false);
    }

    /**
     * Copies one record from the first table into the second and removes the source. Key material
     * comes from the first non-empty row among idno + "CA", idno + "PFX" and idno. The CSR comes
     * from the key column of the idno + "CSR" row, decoded as trimmed UTF-8. It returns true only
     * when both the insert and the delete succeed, and exceptions give false.
     */
    public static boolean saveCert(Context context, String mobileID, String idno) {
        CertificateInfo info = CertificateInfo.loadOrCreate(context, mobileID, idno, "");
        info.commonName = getCommonName(context, mobileID, idno);
        // For this code an empty common name is replaced by the id number itself.
        if (mobileID.equals("KGI") && info.commonName.length() == 0) {
            info.commonName = idno;
        }
        info.password = getPassword(context, mobileID, idno);
        info.expirationDate = getExpireDateRaw(context, mobileID, idno);
        info.serial = getSerial(context, mobileID, idno);

        // An empty array counts like null here, so when the "CA" row has zero key bytes the "PFX"
        // row is tried next, then the plain id.
        byte[] pfxKey = getPrivateKey(context, mobileID, idno + "CA");
        if (pfxKey == null || pfxKey.length == 0) {
            pfxKey = getPrivateKey(context, mobileID, idno + "PFX");
        }
        if (pfxKey == null || pfxKey.length == 0) {
            pfxKey = getPrivateKey(context, mobileID, idno);
        }
        info.pfx = pfxKey;
        info.csr = FileStorage.decodeUtf8Trimmed(getPrivateKey(context, mobileID, idno + "CSR"));
        info.type = getType(context, mobileID, idno);

        // Every code but one gets the status "Old CA", which updateOldCaFlag later detects; that
        // one code keeps the status from loadOrCreate and has its CSR blanked instead.
        if (!mobileID.equals("CTY")) {
            info.status = "Old CA";
        } else {
            info.csr = "";
        }

        // Only these two codes, compared in upper case, also fill privateKey, taken from the row
        // under idno + "CA".
        if (mobileID.toUpperCase().equals("YTS") || mobileID.toUpperCase().equals("KGI")) {
            info.privateKey = getPrivateKeyCa(context, mobileID, idno);
        }

        try {
            DratetoDatabase db = (DratetoDatabase) SQLiteHelperFactory.createHelper(
                    context, SQLiteHelperFactory.Database.DratetoDatabase);

            CertificateInfo saveData = info;
            // The insert uses a copy only when encryption is off; either way addFsCa receives the
            // same field order as in insertCert.
            if (!StorageInfo.getInstance().enableEncrypt) {
                saveData = info.copy();
            }

            boolean success = db.addFsCa(saveData.pid, saveData.uid,
                    saveData.commonName, saveData.password, saveData.expirationDate,
                    saveData.serial, saveData.privateKey, saveData.csr,
                    saveData.rsaKey, saveData.cert, saveData.ou,
                    saveData.pfx, saveData.type, saveData.status);

            // With encryption off the method ends here, so the extra cleanup below never runs. The
            // && skips the delete when the insert failed, so the source row stays.
            if (!StorageInfo.getInstance().enableEncrypt) {
                return success && deleteCert(context, mobileID, idno);
            }

            // With encryption on, the delete in the first table needs the encrypted keys, which
            // matches how queryCertRecord found the row.
            if (success) {
                success = deleteCert(context, CipherUtils.encryptStringIfEnabled(mobileID),
                        CipherUtils.encryptStringIfEnabled(idno));
            } else {
                success = false;
            }

            // Extra cleanup for one code, reached only with encryption on. It removes the sibling
            // rows under the "CA" and "PFX" suffixes, calls removeCa, and evicts the cached
            // entries of both tables before removeFsCa. None of these results changes the returned
            // value.
            if (mobileID.equals("CTY")) {
                deleteCert(context, CipherUtils.encryptStringIfEnabled(mobileID),
                        CipherUtils.encryptStringIfEnabled(idno + "CA"));
                deleteCert(context, CipherUtils.encryptStringIfEnabled(mobileID),
                        CipherUtils.encryptStringIfEnabled(idno + "PFX"));
                db.removeCa(CipherUtils.encryptStringIfEnabled(mobileID),
                        CipherUtils.encryptStringIfEnabled(idno));
                db.evictCacheEntry(DratetoDatabase.TableType.CATABLE,
                        CipherUtils.encryptStringIfEnabled(mobileID),
                        CipherUtils.encryptStringIfEnabled(idno));
                db.evictCacheEntry(DratetoDatabase.TableType.FSCATABLE,
                        CipherUtils.encryptStringIfEnabled(mobileID),
                        CipherUtils.encryptStringIfEnabled(idno));
                db.removeFsCa(mobileID, idno);

                // Then migrates every other user in the group who still has a non-empty serial in
                // the first table for this code, through a nested saveCert. Each nested call runs
                // this same loop again, and their results are ignored.
                for (UserInfo otherUser : UserGroup.getInstance().getGroup()) {
                    if (!otherUser.getDecodedId().equals(idno) &&
                            !getSerial(context, mobileID, otherUser.getDecodedId()).equals("")) {
                        saveCert(context, mobileID, otherUser.getDecodedId());
                    }
                }
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Wraps CertificateInfo.loadFromDatabase so any exception is printed and turned into null;
     * checkFsCa is passed through unchanged.
     */
    public static CertificateInfo loadCertRecord(Context context, String str, String str2, boolean checkFsCa) {
        CertificateInfo fromDatabase = null;
        try {
            fromDatabase = CertificateInfo.loadFromDatabase(context, str, str2, checkFsCa);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fromDatabase;
    }

    /**
     * Also records the choice on the current user through setCaType, so calling it changes
     * UserGroup state. It returns "FSCA" only when ACCInfo's CA type is "F" and the stored cert
     * type is empty or "FSCA"; every other case returns the other provider label.
     */
    public static String getCaProvider(Context packagedContext, String str, String str2) {
        String certTypeFromDb = getCertType(packagedContext, str, str2);
        if (ACCInfo.getInstance().getCAType().equals("F")
                && (TextUtils.isEmpty(certTypeFromDb) || certTypeFromDb.equals("FSCA"))) {
            UserGroup.getInstance().getCurrentUser().setCaType("FSCA");
            return "FSCA";
        } else {
            UserGroup.getInstance().getCurrentUser().setCaType("TWCA");
            return "TWCA";
        }
    }

    public static void onCertUpdated(CertificateInfo certificateInfo) {}

    /**
     * FSCA records are signed with signPureRsa and then Base64Codec-encoded. The other path loads
     * the native library, then the RSA key from the certificate string and the stored password,
     * then signs. Each step must return 0 before the next runs, and any non-zero code becomes an
     * exception carrying getErrorMessage text.
     */
    public static String signPkcs1(Context context, String mobileID, String idno, String payload) throws Exception {
        if (getCaProvider(context, mobileID, idno).equals("FSCA")) {
            byte[] signed = signPureRsa(context, mobileID, idno, payload);
            Base64Codec base64Codec = new Base64Codec();
            return base64Codec.encode(signed);
        }

        UserGroup.getInstance().getCurrentUser().setCaType("TWCA");
        twcalib tcalib = new twcalib();

        int loadResult = tcalib.Load(context);
        if (loadResult != 0) {
            throw new Exception(getErrorMessage(loadResult));
        }

        CertSignFacade certSignFacade = new CertSignFacade();
        int rsaLoadResult = tcalib.LoadRSAKey(
                certSignFacade.getCertString(context, mobileID, idno),
                getPasswordValue(context, mobileID, idno));
        if (rsaLoadResult != 0) {
            throw new Exception(getErrorMessage(rsaLoadResult));
        }

        // payload.getBytes() uses the platform default charset; getSignature is read only after
        // PKCS1Sign returned 0.
        int signResult = tcalib.PKCS1Sign(payload.getBytes());
        if (signResult != 0) {
            throw new Exception(getErrorMessage(signResult));
        }

        return tcalib.getSignature();
    }

    public static CertificateInfo loadCertByName(String str) {
        return null;
    }

    /**
     * Stores a new certificate string. When loadCert finds a record, the in-memory field is set
     * and updateFsCaStatus is called with the cert. Otherwise updateCertRecord writes only if a
     * raw record exists, so when there is neither, nothing is written.
     */
    public static void setCert(Context context, String str, String str2, String str3) {
        CertificateInfo certificateInfo = loadCert(context, str, str2);
        if (certificateInfo != null) {
            certificateInfo.cert = str3;
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                    SQLiteHelperFactory.Database.DratetoDatabase);
            dratetoDatabase.updateFsCaStatus(str, str2, str3);
            return;
        }
        updateCertRecord(context, str, str2, str3);
    }

    /**
     * Inserts every field of the given CertificateInfo through addFsCa as it stands, with no key
     * encryption here; exceptions give false.
     */
    public static boolean insertCert(Context context, CertificateInfo certificateInfo) {
        try {
            return ((DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                    SQLiteHelperFactory.Database.DratetoDatabase)).addFsCa(certificateInfo.pid,
                    certificateInfo.uid, certificateInfo.commonName, certificateInfo.password,
                    certificateInfo.expirationDate, certificateInfo.serial,
                    certificateInfo.privateKey, certificateInfo.csr, certificateInfo.rsaKey,
                    certificateInfo.cert, certificateInfo.ou, certificateInfo.pfx,
                    certificateInfo.type, certificateInfo.status);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes only when loadFsCaRecord finds the row, passing the keys through unchanged.
     */
    private static void updateCertRecord(Context context, String mobileID, String idno, String cert) {
        DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                SQLiteHelperFactory.Database.DratetoDatabase);
        HashMap<String, Object> caRecord = dratetoDatabase.loadFsCaRecord(mobileID, idno);
        if (caRecord != null) {
            dratetoDatabase.updateFsCaStatus(mobileID, idno, cert);
        }
    }

    /**
     * Sets ACCInfo's old-CA flag from whether getCaType reads "Old CA", the status saveCert writes
     * on migration; any other value, including "", clears the flag.
     */
    public static void updateOldCaFlag(Context packagedContext, String mobileID, String idno) {
        if (getCaType(packagedContext, mobileID, idno).equals("Old CA")) {
            ACCInfo.getInstance().setOldCA(true);
        } else {
            ACCInfo.getInstance().setOldCA(false);
        }
    }

    /**
     * Replaces the PFX and password. With a loaded record the update is addressed by its pid and
     * uid; otherwise updatePrivateKey takes those from the raw record, and nothing happens when no
     * row exists.
     */
    public static void setPrivateKey(Context context, String mobileID, String idno, byte[] pfx, String password) {
        CertificateInfo certificateInfo = loadCert(context, mobileID, idno);
        if (certificateInfo != null) {
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                    SQLiteHelperFactory.Database.DratetoDatabase);
            certificateInfo.pfx = pfx;
            certificateInfo.password = password;
            dratetoDatabase.updateFsCaKey(certificateInfo.pid, certificateInfo.uid,
                    certificateInfo.pfx, certificateInfo.password);
            return;
        }
        updatePrivateKey(context, mobileID, idno, pfx, password);
    }

    /**
     * Reads the stored bytes as a PKCS#1 RSA private key structure after undoing the five-byte
     * swap, then signs with SHA1withRSA through DigestSig. Any exception, including a null or
     * too-short array or bytes that do not parse, falls back to the PKCS#12 signing path.
     */
    public static byte[] signPureRsa(Context context, String mobileID, String idno, String payload) {
        try {
            byte[] pfx = getPfx(context, mobileID, idno);

            // Swap the first five bytes with the last five to restore the key bytes
            for (int i = 0; i < 5; i++) {
                // Indices 0..4 pair with length-1..length-5, so an array under 5 bytes throws, and
                // with exactly 10 bytes the loop reverses the whole array. The swap writes into
                // the array that getPfx returned.
                byte tmp = pfx[i];
                pfx[i] = pfx[pfx.length - i - 1];
                pfx[pfx.length - i - 1] = tmp;
            }

            RSAPrivateKeyStructure privateKey = RSAPrivateKeyStructure.getInstance(pfx);
            // Same switch as in signPkcs12: 0 signs the raw payload bytes, and any other value
            // signs the PasswordEncryptor output.
            int signMd5 = TPParameters.getInstance().getMD5();
            if (signMd5 == 0) {
                return DigestSig.enginePureSign_RSAwithSHA1(payload.getBytes(), privateKey);
            }
            PasswordEncryptor encryptor = new PasswordEncryptor();
            return DigestSig.enginePureSign_RSAwithSHA1(encryptor.encrypt(payload.getBytes()), privateKey);
        } catch (Exception e) {
            // For any failure above, the result of the PKCS#12 path in CertificateUtils is
            // returned as it is.
            return CertificateUtils.signBytesPkcs12(context, mobileID, idno, payload);
        }
    }

    /**
     * Takes pid and uid from a copy of the raw record, then writes the new key and password; no
     * row means no write.
     */
    private static void updatePrivateKey(Context context, String caCode, String idno, byte[] privateKey, String password) {
        DratetoDatabase db = (DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                SQLiteHelperFactory.Database.DratetoDatabase);
        HashMap<String, Object> recordMap = db.loadFsCaRecord(caCode, idno);
        if (recordMap != null) {
            CertificateInfo info = CertificateInfo.fromMap(recordMap).copy();
            db.updateFsCaKey(info.pid, info.uid, privateKey, password);
        }
    }

    /**
     * Wraps a SHA1withRSA signature of the payload in a PKCS#7 container, using the certificate
     * bytes from CertSignFacade. Unlike signPureRsa, there is no getMD5 switch and no fallback, so
     * a short key array or a parse failure throws to the caller.
     */
    public static byte[] signPkcs7(Context packagedContext, String mobileID, String idno, String payload) throws Exception {
        CertSignFacade certSignFacade = new CertSignFacade();
        byte[] privateKeyBytes = getPfx(packagedContext, mobileID, idno);
        byte[] certBytes = CertSignFacade.getCertBytes(packagedContext, mobileID, idno);

        // Swap the first five bytes with the last five to restore the key bytes
        for (int i = 0; i < 5; i++) {
            // Same in-place swap as in signPureRsa; here an array under 5 bytes throws out of the
            // method.
            byte temp = privateKeyBytes[i];
            privateKeyBytes[i] = privateKeyBytes[privateKeyBytes.length - i - 1];
            privateKeyBytes[privateKeyBytes.length - i - 1] = temp;
        }

        RSAPrivateKeyStructure keyStructure = RSAPrivateKeyStructure.getInstance(privateKeyBytes);
        byte[] signature = DigestSig.enginePureSign_RSAwithSHA1(payload.getBytes(), keyStructure);

        return DigestSig.composePKCS7(payload.getBytes(), certBytes, signature, false);
    }

    /**
     * Before loading, migrates a first-table record if one exists. A failed save is reported
     * through loginView.onMessage but loading continues, and the old-CA flag is set either way.
     * The final load uses checkFsCa true, unlike loadCert.
     */
    public static CertificateInfo loadCertForActivity(LoginView loginView, String mobileID, String idno) {
        Activity activity = loginView.getActivity();

        if (hasRecord(activity, mobileID, idno)) {
            if (!ensureCertSaved(activity, mobileID, idno)) {
                loginView.onMessage("Save old data to DB Error");
            }
            updateOldCaFlag(activity, mobileID, idno);
        }
        CertificateInfo info = loadCertRecord(activity, mobileID, idno, true);
        return info;
    }

    /**
     * An empty serial in the first table means there is nothing to migrate and counts as success.
     * The || short-circuits, so saveCert runs only for a non-empty serial and its result is
     * returned.
     */
    public static boolean ensureCertSaved(Context context, String mobileID, String idNo) {
        return getSerial(context, mobileID, idNo).equals("") || saveCert(context, mobileID, idNo);
    }

    // The message is shown at most once a day; the date of the last one is stored under <mobileID><idno>_CADATE
    public static String buildExpiryMessage(Context context, String mobileID, String idno, long hours) {
        // Returns the warning text, or "" when nothing is due. isOverday discards the stored date
        // so the check runs again; otherwise isDontCheckCADate turns the whole check off.
        ACCInfo instance = ACCInfo.getInstance();
        String str3 = mobileID + idno + "_CADATE";
        byte[] readFileOptional = FileStorage.readFileOptional(context, str3, true);
        Calendar now = Calendar.getInstance();
        Date date2 = now.getTime();
        // The date fields carry no zero padding: for month 3 and day 7 the string is the
        // four-digit year followed by 37.
        String todayDate = String.valueOf(date2.getYear() + 1900)
                + String.valueOf(date2.getMonth() + 1)
                + String.valueOf(date2.getDate());

        if (!ACCInfo.getInstance().isOverday()) {
            if (ACCInfo.getInstance().isDontCheckCADate()) {
                return "";
            }
        } else {
            readFileOptional = null;
        }

        // The body runs only when there is no stored date or it differs from today's string; a
        // match means the warning already went out today, and "" is returned.
        if (readFileOptional == null || !FileStorage.decodeUtf8Trimmed(readFileOptional).equals(todayDate)) {
            StringBuffer buffer = new StringBuffer();
            // Falls back to the raw record when loadCert finds nothing; with neither, "" is
            // returned and no date is stored.
            CertificateInfo info = loadCert(context, mobileID, idno);
            if (info == null) {
                HashMap<String, Object> recordMap = queryRecord(context, mobileID, idno);
                if (recordMap != null) {
                    info = CertificateInfo.fromMap(recordMap);
                }
            }
            if (info != null) {
                String expirationDate = info.expirationDate;
                if (!TextUtils.isEmpty(expirationDate)) {
                    // hours is passed to daysUntil, which adds it in milliseconds to the current
                    // time.
                    long daysUntil = daysUntil(hours, expirationDate);
                    boolean forcePrompt = false;
                    // For these two codes, a certificate status of "100" on the user at index 0 of
                    // the group sets forcePrompt, and the check below then returns "" for any
                    // non-negative day count.
                    if (mobileID.equals("TAC") || mobileID.equals("SLS")) {
                        if (UserGroup.getInstance().getUserAt(0).getCertStatus().equals("100")) {
                            forcePrompt = true;
                        }
                    }
                    // A negative count appends the expired text. A count above
                    // CA_CHECK_DATE_RANGE, or forcePrompt, returns "" without saving today's date,
                    // so the check repeats on the next call. With a range of 30, a count of 31
                    // gives "" and 30 gives a renewal message; the range text must parse as an
                    // integer.
                    if (daysUntil < 0) {
                        buffer.append(ACCInfo.getString("CA_OUT_OF_EXPDATE"));
                    } else if (daysUntil > Integer.parseInt(ACCInfo.getString("CA_CHECK_DATE_RANGE")) || forcePrompt) {
                        return "";
                    } else {
                        // The [0] slot gets the date to the day only; the time fields are left
                        // out.
                        StringBuffer formattedExpiry = new StringBuffer()
                                .append(expirationDate.substring(0, 4) + "年")
                                .append(expirationDate.substring(4, 6) + "月")
                                .append(expirationDate.substring(6, 8) + "日");
                        String certType = getCertType(context, mobileID, idno);
                        // One code always uses CERT_RENEW_MSG4. Otherwise CERT_RENEW_MSG1 is used
                        // when isRenewMsgEnabled, or when isFscaRenewMsgEnabled and the cert type
                        // is "FSCA" or empty; every other case uses CA_EXPDATE_W.
                        String template = mobileID.equals("YTS")
                                ? ACCInfo.getString("CERT_RENEW_MSG4")
                                : instance.isRenewMsgEnabled()
                                ? ACCInfo.getString("CERT_RENEW_MSG1")
                                : (instance.isFscaRenewMsgEnabled() && (certType.equals("FSCA") || certType.equals("")))
                                ? ACCInfo.getString("CERT_RENEW_MSG1")
                                : ACCInfo.getString("CA_EXPDATE_W");
                        String message = template.replaceFirst("\\[0\\]", formattedExpiry.toString());
                        // When the template has a [1], it is replaced by the day count, such as
                        // 12; templates without it are appended with only the date filled in.
                        buffer.append(message.indexOf("[1]") != -1
                                ? message.replaceFirst("\\[1\\]", String.valueOf(daysUntil))
                                : message);
                    }
                    // Today's string is rebuilt from the same now instance, so it matches the one
                    // compared above; it is saved only after a message has been built.
                    Date date = now.getTime();
                    todayDate = String.valueOf(date.getYear() + 1900)
                            + String.valueOf(date.getMonth() + 1)
                            + String.valueOf(date.getDate());
                    FileStorage.saveFileWithConfig(context, str3, FileStorage.getUtf8Bytes(todayDate));
                    return buffer.toString();
                }
            }
        }
        return "";
    }

    /**
     * True when either the loaded CertificateInfo or the raw record has a non-empty serial; the
     * raw record is checked even when a CertificateInfo loaded with an empty serial.
     */
    public static boolean hasCertificate(Context context, String str, String str2) {
        CertificateInfo certificateInfo = loadCert(context, str, str2);
        return ((certificateInfo == null || TextUtils.isEmpty(certificateInfo.serial)) && !hasSerialInDb(context, str, str2)) ? false : true;
    }

    /**
     * Casts CA_SERIAL to String, so a missing column reads as null and counts as empty.
     */
    private static boolean hasSerialInDb(Context context, String str, String str2) {
        HashMap<String, Object> record = queryRecord(context, str, str2);
        return record != null && !TextUtils.isEmpty((String) record.get("CA_SERIAL"));
    }

    /**
     * Deletes from the second table through deleteFsCaRow; exceptions give false.
     */
    public static boolean removeCertRecord(Context context, String str, String str2) {
        try {
            ((DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                    SQLiteHelperFactory.Database.DratetoDatabase)).deleteFsCaRow(str, str2);
            loadCertByName(str2);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the type of the loaded info even when it is empty, and uses getCertTypeFromDb only
     * when nothing loads.
     */
    public static String getCertType(Context context, String str, String str2) {
        CertificateInfo certificateInfo = loadCert(context, str, str2);
        return certificateInfo != null ? certificateInfo.type : getCertTypeFromDb(context, str, str2);
    }

    /**
     * Returns "" both when there is no record and when the type field is empty.
     */
    public static String getCertTypeFromDb(Context context, String caCode, String idno) {
        HashMap<String, Object> recordMap = queryRecord(context, caCode, idno);
        if (recordMap != null) {
            CertificateInfo certificateInfo = CertificateInfo.fromMap(recordMap);
            if (!TextUtils.isEmpty(certificateInfo.type)) {
                return certificateInfo.type;
            }
        }
        return "";
    }

    /**
     * The common name from the second table; getCommonName reads it from the first table instead.
     */
    public static String getCn(Context context, String caCode, String idno) {
        CertificateInfo certificateInfo = loadCert(context, caCode, idno);
        return certificateInfo != null ? certificateInfo.commonName : getCnFromDb(context, caCode, idno);
    }

    private static String getCnFromDb(Context context, String caCode, String idno) {
        HashMap<String, Object> record = queryRecord(context, caCode, idno);
        return record != null ? (String) record.get("CA_CN") : "";
    }

    public static String getCsr(Context context, String caCode, String idno) {
        CertificateInfo certificateInfo = loadCert(context, caCode, idno);
        return certificateInfo != null ? certificateInfo.csr : getCsrFromDb(context, caCode, idno);
    }

    // The names the callers use for the helpers above.

    public static boolean hasCertRecord(Context context, String caCode, String idno) {
        // Checks the first table through hasRecord, while isCertStored below checks the second
        // through existsCert.
        return hasRecord(context, caCode, idno);
    }

    public static boolean isCertStored(Context context, String caCode, String idno) {
        return existsCert(context, caCode, idno);
    }

    public static CertificateInfo loadCertificateInfo(Context context, String caCode, String idno) {
        return loadCert(context, caCode, idno);
    }

    /** The password the certificate is stored with (its PKCS#12 file's, which signing opens it with). */
    public static String getCertId(Context context, String caCode, String idno) {
        return getPasswordValue(context, caCode, idno);
    }

    public static String getStatus(Context context, String caCode, String idno) {
        return getCaType(context, caCode, idno);
    }

    public static int getCertStatus(Context context, String caCode, String idno) {
        return getExpiryStatus(context, caCode, idno);
    }

    public static String[] getKeyAndPassword(Context context, String caCode, String idno) {
        return getRsaKeyAndPassword(context, caCode, idno);
    }

    public static String getOrganizationUnit(Context context, String caCode, String idno) {
        return getOu(context, caCode, idno);
    }

    public static String getNotAfter(Context context, String caCode, String idno) {
        // The raw expiry string from the first table, unlike getCertExpireDate, which reads the
        // second.
        return getExpireDateRaw(context, caCode, idno);
    }

    public static String getCertSubject(Context context, String caCode, String idno) {
        // Returns the stored cert type, not a parsed subject; getOrganization and the readers at
        // the end parse the actual certificate.
        return getCertType(context, caCode, idno);
    }

    public static String getCertIssuer(Context context, String caCode, String idno) {
        // Returns the stored common name.
        return getCn(context, caCode, idno);
    }

    public static String getCertBase64(Context context, String caCode, String idno) {
        return getCert(context, caCode, idno);
    }

    public static String getStoredCert(Context context, String caCode, String idno) {
        return getCert(context, caCode, idno);
    }

    public static String getCertOwner(Context context, String caCode, String idno) {
        // Returns the serial number from the second table.
        return getSerialNumber(context, caCode, idno);
    }

    public static String getCertExpireDate(Context context, String caCode, String idno) {
        return getExpirationDate(context, caCode, idno);
    }

    public static String getNotBeforeDate(Context context, String caCode, String idno) {
        return getNotBefore(context, caCode, idno);
    }

    public static String getCertRenewMessage(Context context, String caCode, String idno) {
        return getRenewMessage(context, caCode, idno);
    }

    public static CertificateInfo loadCertInfo(Context context, String caCode, String idno, boolean checkFsCa) {
        return loadCertRecord(context, caCode, idno, checkFsCa);
    }

    public static boolean saveCertificateInfo(Context context, CertificateInfo certificateInfo) {
        return insertCert(context, certificateInfo);
    }

    public static void saveStoredCert(Context context, String caCode, String idno, String cert) {
        setCert(context, caCode, idno, cert);
    }

    public static void storeCertInfo(Context context, String caCode, String idno, byte[] pfx, String password) {
        setPrivateKey(context, caCode, idno, pfx, password);
    }

    public static boolean isCertExpiringSoon(Context context, String caCode, String idno) {
        return getExpiryStatus(context, caCode, idno) == 2;
    }

    public static byte[] signWithPrivateKey(Context context, String caCode, String idno, String payload) {
        return signPureRsa(context, caCode, idno, payload);
    }

    public static byte[] signBytesPkcs12(Context context, String caCode, String idno, String payload) {
        return signPkcs12(context, caCode, idno, payload);
    }

    public static String signToString(Context context, String caCode, String idno, String payload) {
        return signWithCert(context, caCode, idno, payload);
    }

    public static String pkcs1Sign(Context context, String caCode, String idno, String payload) throws Exception {
        return signPkcs1(context, caCode, idno, payload);
    }

    public static String getCertRenewMessageByKey(Context context, String caCode, String idno, String messageKey) {
        return getRenewMessageByKey(context, caCode, idno, messageKey);
    }

    public static String getExpiryNotice(Context context, String caCode, String idno, long hours) {
        return buildExpiryMessage(context, caCode, idno, hours);
    }

    public static long daysUntilExpiry(long hours, String expirationDate) {
        return daysUntil(hours, expirationDate);
    }

    public static String[] getCertFields(Context context, String caCode, String idno) {
        return getRsaKeyAndPassword(context, caCode, idno);
    }

    public static byte[] getCertData(Context context, String caCode, String idno) {
        // Returns the key bytes from getKeyBytes, as getCertBytes also does.
        return getKeyBytes(context, caCode, idno);
    }

    public static byte[] getCertBytes(Context context, String caCode, String idno) {
        return getKeyBytes(context, caCode, idno);
    }

    public static boolean deleteCertificate(Context context, String caCode, String idno) {
        return removeCertRecord(context, caCode, idno);
    }

    /** Drops the CSR of an application that was not finished. */
    public static boolean clearPendingCertificate(Context context, String caCode, String idno) {
        // Delegates to clearFsCa on the second table; unlike clearCert, exceptions are not caught
        // here.
        return ((DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                SQLiteHelperFactory.Database.DratetoDatabase)).clearFsCa(caCode, idno);
    }

    public static void clearCertCache(String idno) {
        loadCertByName(idno);
    }

    public static String getOldData(Context context, String caCode, String idno) {
        // The first-table serial, which ensureCertSaved checks to decide whether to migrate.
        return getSerial(context, caCode, idno);
    }

    public static boolean migrateOldData(Context context, String caCode, String idno) {
        // Runs the full saveCert migration, including its deletes.
        return saveCert(context, caCode, idno);
    }

    public static void clearOldData(Context context, String caCode, String idno) {
        // Only refreshes the old-CA flag; no data is removed.
        updateOldCaFlag(context, caCode, idno);
    }

    // The subject and key fields of the stored X.509 certificate (CA_CERT, base64 DER or PEM); "" without one.

    private static X509Certificate loadX509(Context context, String caCode, String idno) {
        // Returns null for an empty stored cert or for any parse failure. Text containing "BEGIN"
        // goes to CertificateFactory as PEM bytes; anything else is base64-decoded to DER first,
        // and bad base64 throws and also ends as null.
        try {
            String cert = getCert(context, caCode, idno);
            if (TextUtils.isEmpty(cert)) {
                return null;
            }
            byte[] der = cert.contains("BEGIN") ? cert.getBytes() : Base64.decode(cert, Base64.DEFAULT);
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first subject attribute whose type matches key, ignoring case, or "" when none
     * matches or no certificate loads.
     */
    private static String getSubjectField(Context context, String caCode, String idno, String key) {
        X509Certificate x509 = loadX509(context, caCode, idno);
        if (x509 == null) {
            return "";
        }
        HashMap<String, String> names = new HashMap<String, String>();
        // Without this map the email attribute would come out as its dotted OID with a hex value,
        // so "EMAILADDRESS" could never match.
        names.put("1.2.840.113549.1.9.1", "EMAILADDRESS");
        // Splits on commas not preceded by a backslash, so escaped commas stay inside values.
        // "CN=X\, Y,O=Org,C=AA" splits into "CN=X\, Y", "O=Org" and "C=AA", and key "O" returns
        // "Org". Values keep their RFC 2253 escaping.
        for (String part : x509.getSubjectX500Principal().getName(X500Principal.RFC2253, names).split("(?<!\\\\),")) {
            int eq = part.indexOf('=');
            // eq > 0 skips parts with no '=' or with an empty type.
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
                return part.substring(eq + 1).trim();
            }
        }
        return "";
    }

    public static String getOrganization(Context context, String caCode, String idno) {
        return getSubjectField(context, caCode, idno, "O");
    }

    public static String getEmail(Context context, String caCode, String idno) {
        return getSubjectField(context, caCode, idno, "EMAILADDRESS");
    }

    public static String getCountry(Context context, String caCode, String idno) {
        return getSubjectField(context, caCode, idno, "C");
    }

    /**
     * Names each set bit in the order of X.509 KeyUsage bits 0 to 8, so bits 0 and 2 give
     * "digitalSignature,keyEncipherment". A certificate without the extension, or no certificate
     * at all, gives "".
     */
    public static String getKeyUsage(Context context, String caCode, String idno) {
        X509Certificate x509 = loadX509(context, caCode, idno);
        boolean[] usage = x509 == null ? null : x509.getKeyUsage();
        if (usage == null) {
            return "";
        }
        String[] names = {"digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
                "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};
        StringBuilder sb = new StringBuilder();
        // Bits beyond the nine names are ignored.
        for (int i = 0; i < usage.length && i < names.length; i++) {
            if (usage[i]) {
                sb.append(sb.length() > 0 ? "," : "").append(names[i]);
            }
        }
        return sb.toString();
    }

    public static String getSignatureAlgorithm(Context context, String caCode, String idno) {
        X509Certificate x509 = loadX509(context, caCode, idno);
        // Returns the JCA algorithm name, such as SHA256withRSA, or "" when there is no
        // certificate.
        return x509 == null ? "" : x509.getSigAlgName();
    }

    public static String getPublicKey(Context context, String caCode, String idno) {
        X509Certificate x509 = loadX509(context, caCode, idno);
        // Returns the encoded public key, usually its X.509 SubjectPublicKeyInfo form, as a single
        // base64 line, since NO_WRAP adds no line breaks.
        return x509 == null ? "" : Base64.encodeToString(x509.getPublicKey().getEncoded(), Base64.NO_WRAP);
    }
}
