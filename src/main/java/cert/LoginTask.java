/*
 * Reads, stores, signs with and reports on the client certificate kept for a pid and uid pair.
 * Each lookup asks CertHelper's store first. Only when that gives nothing, and CertHelper reports
 * a record, does it fall back to CertHelper.loadCertInfo and then to the CA row in
 * DratetoDatabase, mapping one CertificateInfo field to the result. Signing methods route by
 * ACCInfo's cert-store flags to CertHelper, or else to a locally held RSA key, a PKCS#12 container
 * parsed by CGUtils, or the twcalib engine as chosen by getCertType. getCertType writes the
 * current user's CA type, which getCertificate later reads, so it has to run first; expiry notices
 * are throttled through a per pid and uid date file.
 */
package cert;

import android.content.Context;
import android.text.TextUtils;

import com.miterio.jpki.android.CGUtils;
import com.fs.util.DigestSig;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.twca.crypto.twcalib;

import app.ca.model.CertificateInfo;
import app.util.Base64Codec;
import app.util.CertHelper;
import app.util.CertSignFacade;
import app.util.PasswordEncryptor;
import app.prefs2.DatabaseMigration;
import app.prefs2.FileStorage;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.bc.asn1.pkcs.RSAPrivateKeyStructure;

public class LoginTask {

    /**
     * Returns a two-element array of serial then password taken from the fallback record, or
     * {null, null} when no record exists or none can be loaded. A non-null first element from
     * CertHelper is taken as a complete answer and returned as is.
     */
    public static String[] getCertFields(Context context, String pid, String uid) {
        String[] storedFields = CertHelper.getCertFields(context, pid, uid);
        if (storedFields[0] != null) {
            return storedFields;
        }
        if (!CertHelper.hasCertRecord(context, pid, uid)) {
            return new String[]{null, null};
        }
        // The local CertificateInfo is tried before the database row; only a null here triggers
        // the database read.
        CertificateInfo certInfo = CertHelper.loadCertInfo(context, pid, uid, true);
        if (certInfo == null) {
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            certInfo = CertificateInfo.fromMap(dratetoDatabase.loadCaRecord(pid, uid));
        }
        // Reached only when both the local load and the database mapping gave null.
        if (certInfo == null) {
            return new String[]{null, null};
        }
        return new String[]{certInfo.serial, certInfo.password};
    }

    /**
     * Resolves the identifier from the password field of the fallback record. Empty or null text
     * from CertHelper counts as missing, and "" is returned when neither the local record nor the
     * database row is found.
     */
    public static String getCertId(Context context, String pid, String uid) {
        String storedId = CertHelper.getCertId(context, pid, uid);
        if (!TextUtils.isEmpty(storedId)) {
            return storedId;
        }
        // The database helper is created before it is known to be needed; the local
        // CertificateInfo still wins whenever it loads.
        if (CertHelper.hasCertRecord(context, pid, uid)) {
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            CertificateInfo certInfo = CertHelper.loadCertInfo(context, pid, uid, true);
            if (certInfo != null) {
                return certInfo.password;
            }
            HashMap<String, Object> loadCaRecord = dratetoDatabase.loadCaRecord(pid, uid);
            if (loadCaRecord != null) {
                return CertificateInfo.fromMap(loadCaRecord).password;
            }
        }
        return "";
    }

    public static synchronized byte[] loadCertBytes(Context context, String key) {
        return DatabaseMigration.loadBytes(context, key);
    }

    /**
     * Thin wrappers over FileStorage; serialization and class-loading errors propagate to the
     * caller unchanged.
     */
    public static byte[] serializeObject(Serializable serializable) throws IOException {
        return FileStorage.serialize(serializable);
    }

    public static Object deserializeObject(byte[] data) throws IOException, ClassNotFoundException {
        return FileStorage.deserialize(data);
    }

    /**
     * Falls back to the record's type field. The stored value must be non-null because equals is
     * called on it. On the database path an empty type also yields "", while the local path
     * returns its type unchecked.
     */
    public static String getCertSubject(Context context, String pid, String uid) {
        String storedSubject = CertHelper.getCertSubject(context, pid, uid);
        if (!storedSubject.equals("")) {
            return storedSubject;
        }
        if (CertHelper.hasCertRecord(context, pid, uid)) {
            CertificateInfo certInfo = CertHelper.loadCertInfo(context, pid, uid, true);
            if (certInfo != null) {
                return certInfo.type;
            }
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            HashMap<String, Object> loadCaRecord = dratetoDatabase.loadCaRecord(pid, uid);
            if (loadCaRecord != null) {
                CertificateInfo fromMap = CertificateInfo.fromMap(loadCaRecord);
                if (!TextUtils.isEmpty(fromMap.type)) {
                    return fromMap.type;
                }
            }
        }
        return "";
    }

    /**
     * Same two-step fallback as getCertSubject but returns the commonName field; again only the
     * database path screens out an empty value.
     */
    public static String getCertIssuer(Context context, String pid, String uid) {
        String storedIssuer = CertHelper.getCertIssuer(context, pid, uid);
        if (!storedIssuer.equals("")) {
            return storedIssuer;
        }
        if (CertHelper.hasCertRecord(context, pid, uid)) {
            CertificateInfo certInfo = CertHelper.loadCertInfo(context, pid, uid, true);
            if (certInfo != null) {
                return certInfo.commonName;
            }
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            HashMap<String, Object> loadCaRecord = dratetoDatabase.loadCaRecord(pid, uid);
            if (loadCaRecord != null) {
                CertificateInfo fromMap = CertificateInfo.fromMap(loadCaRecord);
                if (!TextUtils.isEmpty(fromMap.commonName)) {
                    return fromMap.commonName;
                }
            }
        }
        return "";
    }

    /**
     * Returns stored text from CertHelper, or else the fallback record's privateKey bytes decoded
     * by FileStorage as trimmed UTF-8 text over their whole length. result starts as "" and is
     * also the comparison value, so an empty stored string falls through and an absent record
     * still yields "".
     */
    public static String getCertBase64(Context context, String pid, String uid) {
        String storedCert = CertHelper.getCertBase64(context, pid, uid);
        String result = "";
        if (!storedCert.equals(result)) {
            return storedCert;
        }
        if (CertHelper.hasCertRecord(context, pid, uid)) {
            CertificateInfo certInfo = CertHelper.loadCertInfo(context, pid, uid, true);
            if (certInfo == null) {
                DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
                certInfo = CertificateInfo.fromMap(dratetoDatabase.loadCaRecord(pid, uid));
            }
            byte[] keyData = null;
            try {
                if (certInfo != null) {
                    keyData = certInfo.privateKey;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (keyData != null) {
                result = FileStorage.decodeUtf8TrimmedRange(keyData, 0, keyData.length);
            }
        }
        return result;
    }

    /**
     * Falls back to the serial field; empty or null stored text counts as missing because
     * TextUtils.isEmpty checks both.
     */
    public static String getCertOwner(Context context, String pid, String uid) {
        String storedOwner = CertHelper.getCertOwner(context, pid, uid);
        if (!TextUtils.isEmpty(storedOwner)) {
            return storedOwner;
        }
        if (CertHelper.hasCertRecord(context, pid, uid)) {
            CertificateInfo certInfo = CertHelper.loadCertInfo(context, pid, uid, true);
            if (certInfo != null) {
                return certInfo.serial;
            }
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            HashMap<String, Object> loadCaRecord = dratetoDatabase.loadCaRecord(pid, uid);
            if (loadCaRecord != null) {
                return CertificateInfo.fromMap(loadCaRecord).serial;
            }
        }
        return "";
    }

    /**
     * Only a null from CertHelper triggers the fallback, so an empty array is returned as found.
     * The fallback yields the record's privateKey bytes, and null when no record or row exists.
     */
    public static byte[] getCertData(Context context, String pid, String uid) {
        byte[] storedData = CertHelper.getCertData(context, pid, uid);
        if (storedData != null) {
            return storedData;
        }
        if (CertHelper.hasCertRecord(context, pid, uid)) {
            CertificateInfo certInfo = CertHelper.loadCertInfo(context, pid, uid, true);
            if (certInfo != null) {
                return certInfo.privateKey;
            }
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            HashMap<String, Object> loadCaRecord = dratetoDatabase.loadCaRecord(pid, uid);
            if (loadCaRecord != null) {
                return CertificateInfo.fromMap(loadCaRecord).privateKey;
            }
        }
        return null;
    }

    /**
     * The returned text is later cut at fixed offsets as yyyyMMddHHmmss by the expiry and
     * renew-message methods, so records must keep that 14-character layout.
     */
    public static String getCertExpireDate(Context context, String pid, String uid) {
        String storedDate = CertHelper.getCertExpireDate(context, pid, uid);
        if (!storedDate.equals("")) {
            return storedDate;
        }
        if (CertHelper.hasCertRecord(context, pid, uid)) {
            CertificateInfo certInfo = CertHelper.loadCertInfo(context, pid, uid, true);
            if (certInfo != null) {
                return certInfo.expirationDate;
            }
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            HashMap<String, Object> loadCaRecord = dratetoDatabase.loadCaRecord(pid, uid);
            if (loadCaRecord != null) {
                return CertificateInfo.fromMap(loadCaRecord).expirationDate;
            }
        }
        return "";
    }

    /**
     * Returns the certificate's not-before time as yyyyMMddHHmmss text, but only when the cert
     * store is enabled and set to the CG store; every other configuration returns "".
     */
    public static String getCertNotBeforeText(Context context, String pid, String uid) {
        if (ACCInfo.getInstance().isCertStoreEnabled() && ACCInfo.getInstance().isCgCertStore()) {
            CGUtils cGUtils = new com.cg.jpki.android.CGUtils();
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String storedCert = CertHelper.getStoredCert(context, pid, uid);
            // A cached certificate string is used directly, skipping the PKCS#12 parse below.
            if (!TextUtils.isEmpty(storedCert)) {
                return simpleDateFormat.format(cGUtils.CertGetNotBefore(storedCert));
            }
            String result = "";
            byte[] certData = CertHelper.getCertData(context, pid, uid);
            String certPassword = CertHelper.getCertId(context, pid, uid);
            if (certData != null && certPassword != null) {
                // ParsePKCS12 returning 0 means the container opened with the stored id as
                // password; any other code leaves result empty.
                if (cGUtils.ParsePKCS12(certData, certPassword) == 0) {
                    String GetCert = cGUtils.GetCert();
                    if (GetCert != null && !GetCert.equals(result)) {
                        result = simpleDateFormat.format(cGUtils.CertGetNotBefore(GetCert));
                        // The extracted certificate is saved so the next call takes the cached
                        // branch above.
                        CertHelper.saveStoredCert(context, pid, uid, GetCert);
                    }
                }
            }
            return result;
        }
        return "";
    }

    /**
     * Prefers CertHelper's stored date; otherwise loads the twcalib engine and then the RSA key
     * container, each step returning 0 on success. Any failing step ends in the fixed fallback
     * text rather than an exception.
     */
    public static String getNotBeforeDate(Context context, String pid, String uid) {
        String storedDate = CertHelper.getNotBeforeDate(context, pid, uid);
        if (!storedDate.equals("")) {
            return storedDate;
        }
        twcalib twcalib = new twcalib();
        if (twcalib.Load(context) == 0) {
            // The CertSignFacade instance is discarded; only its static accessors are used, here
            // and in the other signing methods.
            new CertSignFacade();
            if (twcalib.LoadRSAKey(CertSignFacade.getCertString(context, pid, uid), CertSignFacade.getKeyContainer(context, pid, uid)) == 0) {
                return twcalib.getNotbeforeLocalTime(8);
            }
        }
        return "無憑證起始日期資料";
    }

    /**
     * True when loadCertBytes gives anything but null, so even an empty stored array counts as
     * present.
     */
    public static boolean hasCert(Context context, String key) {
        return loadCertBytes(context, key) != null;
    }

    /**
     * Convenience form that stores an empty CA type.
     */
    public static boolean insertCertRecord(Context context, String pid, String uid, String commonName, String password, String expireDate, String serial, byte[] certData) {
        return insertCertRecordExt(context, pid, uid, commonName, password, expireDate, serial, certData, "");
    }

    /**
     * Writes the record through DratetoDatabase.updateCa and reports success as true; any
     * exception from creating the helper or writing is printed and turned into false, so callers
     * never see it.
     */
    public static boolean insertCertRecordExt(Context context, String pid, String uid, String commonName, String password, String expireDate, String serial, byte[] certData, String caType) {
        try {
            ((DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).updateCa(pid, uid, commonName, password, expireDate, serial, certData, caType);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * static synchronized, so saves, loads and clears through this class's byte-store methods run
     * one at a time on the class lock.
     */
    public static synchronized void saveCertData(Context context, String key, byte[] value) {
        DatabaseMigration.saveAndVerifyBytes(context, key, value);
    }

    /**
     * Produces a raw RSA-with-SHA1 signature over data. With the CG or alternate cert store active
     * it delegates to CertHelper. Otherwise it un-swaps the locally stored key, parses it as an
     * RSA private key and signs; failures there are printed and return null. Exceptions from the
     * configuration checks or the delegate itself reach the outer handler and are retried through
     * signBytesPkcs12.
     */
    public static byte[] signWithPrivateKey(Context context, String pid, String uid, String data) {
        try {
            if (ACCInfo.getInstance().isCertStoreEnabled() && (ACCInfo.getInstance().isCgCertStore() || ACCInfo.getInstance().isAltCertStore())) {
                return CertHelper.signWithPrivateKey(context, pid, uid, data);
            }
            try {
                new CertSignFacade();
                byte[] certBytes = CertSignFacade.getCertBytes(context, pid, uid);
                // the stored key has its first and last five bytes swapped
                for (int i = 0; i < 5; i++) {
                    // The loop touches indexes 0 to 4 and length-5 to length-1, so the key needs
                    // at least 10 bytes for the two ends not to overlap; fewer than 5 bytes, or a
                    // null array, throws and the inner handler returns null.
                    byte b = certBytes[i];
                    certBytes[i] = certBytes[(certBytes.length - i) - 1];
                    certBytes[(certBytes.length - i) - 1] = b;
                }
                RSAPrivateKeyStructure instance = RSAPrivateKeyStructure.getInstance(certBytes);
                // Digest mode 0 signs the data bytes as given; any other mode first hashes them
                // with PasswordEncryptor.digest and signs that result. data.getBytes() uses the
                // platform default charset.
                if (TPParameters.getInstance().getSignDigestMode() == 0) {
                    return DigestSig.enginePureSign_RSAwithSHA1(data.getBytes(), instance);
                }
                return DigestSig.enginePureSign_RSAwithSHA1(new PasswordEncryptor().digest(data.getBytes()), instance);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            // This fallback never sees failures from the local key path, which already returned
            // null inside.
            return signBytesPkcs12(context, pid, uid, data);
        }
    }

    /**
     * Builds a PKCS#7 structure from the data, the certificate bytes stored under uid+"CA", and an
     * RSA-with-SHA1 signature made with the locally stored key after the same five-byte un-swap.
     * Unlike signWithPrivateKey nothing is caught, so a missing or short key array throws to the
     * caller.
     */
    public static byte[] signPkcs7(Context context, String pid, String uid, String data) throws Exception {
        if (ACCInfo.getInstance().isCertStoreEnabled() && (ACCInfo.getInstance().isCgCertStore() || ACCInfo.getInstance().isAltCertStore())) {
            return CertHelper.signPkcs7(context, pid, uid, data);
        }
        new CertSignFacade();
        byte[] certBytes = CertSignFacade.getCertBytes(context, pid, uid);
        // Read before the swap and passed to composePKCS7 untouched.
        byte[] caCertBytes = CertSignFacade.getCertBytes(context, pid, uid + "CA");
        // the stored key has its first and last five bytes swapped
        for (int i = 0; i < 5; i++) {
            byte b = certBytes[i];
            certBytes[i] = certBytes[(certBytes.length - i) - 1];
            certBytes[(certBytes.length - i) - 1] = b;
        }
        return DigestSig.composePKCS7(data.getBytes(), caCertBytes, DigestSig.enginePureSign_RSAwithSHA1(data.getBytes(), RSAPrivateKeyStructure.getInstance(certBytes)), false);
    }

    /**
     * True only when a certificate is available and getExpiryNotice returns exactly the expired
     * message. getExpiryNotice saves today's date whenever it builds a notice, so on its local
     * path a second call on the same day gets "" and this returns false unless ACCInfo forces the
     * date check.
     */
    public static boolean isCertExpired(Context context, String pid, String uid, long currentTime) {
        if (isCertAvailable(context, pid, uid) && getExpiryNotice(context, pid, uid, currentTime).equals(ACCInfo.getInstance().getMessage("CA_OUT_OF_EXPDATE"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns CertHelper's true directly. Otherwise it is true only when the record's expiry time
     * lies at least one whole day before now, and false for a missing certificate, record or
     * expiry date.
     */
    public static boolean isCertExpiringSoon(Context context, String pid, String uid) {
        boolean stored = CertHelper.isCertExpiringSoon(context, pid, uid);
        boolean expired = true;
        if (true == stored) {
            return stored;
        }
        Calendar instance = Calendar.getInstance();
        if (!isCertAvailable(context, pid, uid)) {
            return false;
        }
        CertificateInfo certInfo;
        if (CertHelper.hasCertRecord(context, pid, uid)) {
            certInfo = CertHelper.loadCertInfo(context, pid, uid, true);
            if (certInfo == null) {
                DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
                certInfo = CertificateInfo.fromMap(dratetoDatabase.loadCaRecord(pid, uid));
            }
        } else {
            certInfo = null;
        }
        if (certInfo != null) {
            if (!TextUtils.isEmpty(certInfo.expirationDate)) {
                String expirationDate = certInfo.expirationDate;
                // The expiry text is read as yyyyMMddHHmmss in GMT+8; fields 1, 2, 5, 11, 12 and
                // 13 are Calendar's YEAR, MONTH (zero-based, hence the minus one), DAY_OF_MONTH,
                // HOUR_OF_DAY, MINUTE and SECOND. Milliseconds keep the current value, and text
                // shorter than 14 characters throws StringIndexOutOfBoundsException.
                Calendar instance2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                instance2.set(1, Integer.parseInt(expirationDate.substring(0, 4)));
                instance2.set(2, Integer.parseInt(expirationDate.substring(4, 6)) - 1);
                instance2.set(5, Integer.parseInt(expirationDate.substring(6, 8)));
                instance2.set(11, Integer.parseInt(expirationDate.substring(8, 10)));
                instance2.set(12, Integer.parseInt(expirationDate.substring(10, 12)));
                instance2.set(13, Integer.parseInt(expirationDate.substring(12, 14)));
                // Long division truncates toward zero, so an expiry 12 hours ago gives -43200000 /
                // 86400000 = 0 and is not yet counted, while one 30 hours ago gives -1 and returns
                // true.
                if ((instance2.getTime().getTime() - instance.getTime().getTime()) / 86400000L < 0L) {
                    return expired;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Signs data with the private key from a PKCS#12 container. Outside the delegated stores the
     * container bytes are looked up under uid+"CA", then uid+"PFX", then uid, and opened with the
     * key container string as password. A non-zero parse code or any exception yields null.
     */
    public static byte[] signBytesPkcs12(Context context, String pid, String uid, String data) {
        if (ACCInfo.getInstance().isCertStoreEnabled() && (ACCInfo.getInstance().isCgCertStore() || ACCInfo.getInstance().isAltCertStore())) {
            return CertHelper.signBytesPkcs12(context, pid, uid, data);
        }
        CGUtils cGUtils = new com.cg.jpki.android.CGUtils();
        try {
            new CertSignFacade();
            byte[] certBytes = CertSignFacade.getCertBytes(context, pid, uid + "CA");
            if (certBytes == null) {
                certBytes = CertSignFacade.getCertBytes(context, pid, uid + "PFX");
            }
            if (certBytes == null) {
                certBytes = CertSignFacade.getCertBytes(context, pid, uid);
            }
            String keyContainer = CertSignFacade.getKeyContainer(context, pid, uid);
            if (cGUtils.ParsePKCS12(certBytes, keyContainer) != 0) {
                return null;
            }
            int i = Properties.getInstance().retryCount;
            byte[] PureSign = cGUtils.PureSign(cGUtils.GetPrivateKey(), keyContainer, data.getBytes(), i);
            // The retry count from Properties is passed to PureSign; a null result is tried once
            // more with the same arguments, and that second result is returned whatever it is.
            return PureSign == null ? cGUtils.PureSign(cGUtils.GetPrivateKey(), keyContainer, data.getBytes(), i) : PureSign;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Produces a string signature from CGUtils.Sign over data as utf-8, with the certificate and
     * CA certificates taken from the parsed container. The container lookup tries uid+"CA" then
     * uid+"PFX" only, without the bare uid that signBytesPkcs12 also tries. A parse failure or any
     * exception returns null.
     */
    public static String signToString(Context context, String pid, String uid, String data) {
        if (ACCInfo.getInstance().isCertStoreEnabled() && (ACCInfo.getInstance().isCgCertStore() || ACCInfo.getInstance().isAltCertStore())) {
            return CertHelper.signToString(context, pid, uid, data);
        }
        CGUtils cGUtils = new com.cg.jpki.android.CGUtils();
        try {
            new CertSignFacade();
            byte[] certBytes = CertSignFacade.getCertBytes(context, pid, uid + "CA");
            if (certBytes == null) {
                certBytes = CertSignFacade.getCertBytes(context, pid, uid + "PFX");
            }
            String keyContainer = CertSignFacade.getKeyContainer(context, pid, uid);
            if (cGUtils.ParsePKCS12(certBytes, keyContainer) != 0) {
                return null;
            }
            String GetCert = cGUtils.GetCert();
            return cGUtils.Sign(cGUtils.GetPrivateKey(), keyContainer, GetCert, cGUtils.GetCACerts(), data, "utf-8", Properties.getInstance().retryCount);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Alias that returns signToString's result unchanged.
     */
    public static String signAndEncode(Context context, String pid, String uid, String data) {
        return signToString(context, pid, uid, data);
    }

    /**
     * Returns the certificate text from twcalib only when the current user's CA type is "TWCA",
     * which getCertType, pkcs7SignString and pkcs1Sign set; any other type gives "".
     */
    public static String getCertificate(Context context, String pid, String uid) throws Exception {
        if (UserGroup.getInstance().getCurrentUser().getCaType().equals("TWCA")) {
            twcalib twcalib = new twcalib();
            int Load = twcalib.Load(context);
            if (Load == 0) {
                new CertSignFacade();
                Load = twcalib.LoadRSAKey(CertSignFacade.getCertString(context, pid, uid), CertSignFacade.getKeyContainer(context, pid, uid));
                if (Load == 0) {
                    return twcalib.getCert();
                }
            }
            // Load holds whichever step failed, the engine load or the key load, so the message
            // names that step's code.
            throw new Exception(getErrorMessage(Load));
        }
        return "";
    }

    /**
     * True when CertHelper's store holds the certificate or, failing that, when CertHelper reports
     * a fallback record.
     */
    public static boolean isCertAvailable(Context context, String pid, String uid) {
        boolean stored = CertHelper.isCertStored(context, pid, uid);
        if (true == stored) {
            return stored;
        }
        return CertHelper.hasCertRecord(context, pid, uid);
    }

    /**
     * Fills the first "[0]" of the CERT_RENEW_MSG1 template with the expiry date: the first four,
     * next two and next two characters of the yyyyMMddHHmmss text, each followed by its unit
     * character. Delegated stores answer through CertHelper, and an empty or null expiry gives "".
     */
    public static String getCertRenewMessage(Context context, String pid, String uid) {
        if (ACCInfo.getInstance().isCertStoreEnabled() && (ACCInfo.getInstance().isCgCertStore() || ACCInfo.getInstance().isAltCertStore())) {
            return CertHelper.getCertRenewMessage(context, pid, uid);
        }
        String template = ACCInfo.getInstance().getMessage("CERT_RENEW_MSG1");
        String certExpireDate = getCertExpireDate(context, pid, uid);
        String result = "";
        // The parse below reads all 14 characters, so shorter expiry text throws before the
        // template is filled.
        if (certExpireDate == null || certExpireDate.equals(result)) {
            return result;
        }
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        instance.set(1, Integer.parseInt(certExpireDate.substring(0, 4)));
        instance.set(2, Integer.parseInt(certExpireDate.substring(4, 6)) - 1);
        instance.set(5, Integer.parseInt(certExpireDate.substring(6, 8)));
        instance.set(11, Integer.parseInt(certExpireDate.substring(8, 10)));
        instance.set(12, Integer.parseInt(certExpireDate.substring(10, 12)));
        instance.set(13, Integer.parseInt(certExpireDate.substring(12, 14)));
        // replaceFirst takes a regex, so the brackets are escaped; only the first "[0]" is
        // replaced.
        return template.replaceFirst("\\[0\\]", new StringBuffer().append(certExpireDate.substring(0, 4) + "年").append(certExpireDate.substring(4, 6) + "月").append(certExpireDate.substring(6, 8) + "日").toString());
    }

    /**
     * Same as getCertRenewMessage but the template is looked up by the caller's messageKey.
     */
    public static String getCertRenewMessageByKey(Context context, String pid, String uid, String messageKey) {
        if (ACCInfo.getInstance().isCertStoreEnabled() && (ACCInfo.getInstance().isCgCertStore() || ACCInfo.getInstance().isAltCertStore())) {
            return CertHelper.getCertRenewMessageByKey(context, pid, uid, messageKey);
        }
        String template = ACCInfo.getInstance().getMessage(messageKey);
        String certExpireDate = getCertExpireDate(context, pid, uid);
        String result = "";
        if (certExpireDate == null || certExpireDate.equals(result)) {
            return result;
        }
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        instance.set(1, Integer.parseInt(certExpireDate.substring(0, 4)));
        instance.set(2, Integer.parseInt(certExpireDate.substring(4, 6)) - 1);
        instance.set(5, Integer.parseInt(certExpireDate.substring(6, 8)));
        instance.set(11, Integer.parseInt(certExpireDate.substring(8, 10)));
        instance.set(12, Integer.parseInt(certExpireDate.substring(10, 12)));
        instance.set(13, Integer.parseInt(certExpireDate.substring(12, 14)));
        return template.replaceFirst("\\[0\\]", new StringBuffer().append(certExpireDate.substring(0, 4) + "年").append(certExpireDate.substring(4, 6) + "月").append(certExpireDate.substring(6, 8) + "日").toString());
    }

    /**
     * Stores PFX bytes and password: through CertHelper when it already holds this certificate,
     * otherwise into the DratetoDatabase CA row, addressed by the pid and uid read back from the
     * loaded record. When neither store has the certificate, nothing is written.
     */
    public static void storeCertInfo(Context context, String pid, String uid, byte[] pfxData, String password) {
        if (true == CertHelper.isCertStored(context, pid, uid)) {
            CertHelper.storeCertInfo(context, pid, uid, pfxData, password);
        } else if (CertHelper.hasCertRecord(context, pid, uid)) {
            CertificateInfo certInfo = CertHelper.loadCertInfo(context, pid, uid, true);
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            if (certInfo != null) {
                dratetoDatabase.updateCaPfx(certInfo.pid, certInfo.uid, pfxData, password);
            } else {
                HashMap<String, Object> loadCaRecord = dratetoDatabase.loadCaRecord(pid, uid);
                if (loadCaRecord != null) {
                    // The row is mapped and copied, and only its pid and uid are used to address
                    // the update.
                    CertificateInfo copy = CertificateInfo.fromMap(loadCaRecord).copy();
                    dratetoDatabase.updateCaPfx(copy.pid, copy.uid, pfxData, password);
                }
            }
        }
    }

    /**
     * Decides which signing path applies and records it on the current user when one exists.
     * "FSCA" is chosen only when ACCInfo's CA flag is "F" and the subject is empty or "FSCA";
     * everything else is "TWCA". Delegated stores answer through CertHelper without touching the
     * user.
     */
    public static String getCertType(Context context, String pid, String uid) {
        if (ACCInfo.getInstance().isCertStoreEnabled() && (ACCInfo.getInstance().isCgCertStore() || ACCInfo.getInstance().isAltCertStore())) {
            return CertHelper.getCertType(context, pid, uid);
        }
        String certSubject = getCertSubject(context, pid, uid);
        if (ACCInfo.getInstance().getCaFlag().equals("F") && (TextUtils.isEmpty(certSubject) || certSubject.equals("FSCA"))) {
            if (UserGroup.getInstance().getCurrentUser() != null) {
                UserGroup.getInstance().getCurrentUser().setCaType("FSCA");
            }
            return "FSCA";
        }
        if (UserGroup.getInstance().getCurrentUser() != null) {
            UserGroup.getInstance().getCurrentUser().setCaType("TWCA");
        }
        return "TWCA";
    }

    /**
     * Builds a composite store key: name "HideTradeDialog" and id "A1" give "G:" + prefix + "-" +
     * section + "-A1-HideTradeDialog", with prefix and section from ACCInfo.
     */
    private static String buildCertKey(String name, String id) {
        ACCInfo accInfo = ACCInfo.getInstance();
        return "G:" + accInfo.getKeyPrefix() + "-" + accInfo.getKeySection() + "-" + id + "-" + name;
    }

    /**
     * A stored value of any content under that key means hidden; absence means shown.
     */
    public static boolean isTradeDialogHidden(Context context, String id) {
        return loadCertBytes(context, buildCertKey("HideTradeDialog", id)) != null;
    }

    /**
     * Always produces a PKCS#7 signature through twcalib and first marks the current user, if any,
     * as "TWCA". The engine load, key load and sign steps each return 0 on success; the first
     * non-zero code is thrown as its message.
     */
    public static String pkcs7SignString(Context context, String pid, String uid, String data) throws Exception {
        if (UserGroup.getInstance().getCurrentUser() != null) {
            UserGroup.getInstance().getCurrentUser().setCaType("TWCA");
        }
        twcalib twcalib = new twcalib();
        int Load = twcalib.Load(context);
        if (Load == 0) {
            new CertSignFacade();
            Load = twcalib.LoadRSAKey(CertSignFacade.getCertString(context, pid, uid), CertSignFacade.getKeyContainer(context, pid, uid));
            if (Load == 0) {
                Load = twcalib.PKCS7Sign(data.getBytes(), 0);
                if (Load == 0) {
                    return twcalib.getP7Signature();
                }
            }
        }
        throw new Exception(getErrorMessage(Load));
    }

    /**
     * For an "FSCA" certificate returns the Base64 text of signWithPrivateKey; otherwise signs
     * through twcalib with PKCS#1. getCertType is called for its decision and also sets the
     * current user's CA type.
     */
    public static String pkcs1SignFsca(Context context, String pid, String uid, String data) throws Exception {
        if (getCertType(context, pid, uid).equals("FSCA")) {
            return new Base64Codec().encode(signWithPrivateKey(context, pid, uid, data));
        }
        twcalib twcalib = new twcalib();
        int Load = twcalib.Load(context);
        if (Load == 0) {
            new CertSignFacade();
            Load = twcalib.LoadRSAKey(CertSignFacade.getCertString(context, pid, uid), CertSignFacade.getKeyContainer(context, pid, uid));
            if (Load == 0) {
                // Digest mode 0 signs the data bytes; any other mode signs twcalib's md5 of them
                // instead, unlike signWithPrivateKey, which digests through PasswordEncryptor.
                if (TPParameters.getInstance().getSignDigestMode() == 0) {
                    Load = twcalib.PKCS1Sign(data.getBytes());
                } else {
                    Load = twcalib.PKCS1Sign(twcalib.md5(data.getBytes()));
                }
                if (Load == 0) {
                    return twcalib.getSignature();
                }
            }
        }
        throw new Exception(getErrorMessage(Load));
    }

    /**
     * Like pkcs1SignFsca but checks the delegated cert stores first, and its twcalib branch signs
     * the raw data bytes whatever the digest mode.
     */
    public static String pkcs1Sign(Context context, String pid, String uid, String data) throws Exception {
        if (ACCInfo.getInstance().isCertStoreEnabled() && (ACCInfo.getInstance().isCgCertStore() || ACCInfo.getInstance().isAltCertStore())) {
            return CertHelper.pkcs1Sign(context, pid, uid, data);
        }
        if (getCertType(context, pid, uid).equals("FSCA")) {
            return new Base64Codec().encode(signWithPrivateKey(context, pid, uid, data));
        }
        UserGroup.getInstance().getCurrentUser().setCaType("TWCA");
        twcalib twcalib = new twcalib();
        int Load = twcalib.Load(context);
        if (Load == 0) {
            new CertSignFacade();
            Load = twcalib.LoadRSAKey(CertSignFacade.getCertString(context, pid, uid), CertSignFacade.getKeyContainer(context, pid, uid));
            if (Load == 0) {
                Load = twcalib.PKCS1Sign(data.getBytes());
                if (Load == 0) {
                    return twcalib.getSignature();
                }
            }
        }
        throw new Exception(getErrorMessage(Load));
    }

    /**
     * Maps twcalib return codes to fixed message text; codes not listed produce the fallback
     * prefix followed by the decimal code, so 5 gives that prefix plus "5".
     */
    public static String getErrorMessage(int i) {
        if (i == 28673) {
            return "(7001),TWCA_ERROR_KEYLENGTH,指定金鑰長度錯誤";
        }
        if (i == 28674) {
            return "(7002),TWCA_ERROR_CN,指定CN錯誤";
        }
        if (i == 28675) {
            return "(7003),TWCA_ERROR_PIN,指定PIN碼錯誤";
        }
        if (i == 28676) {
            return "(7004),TWCA_ERROR_KEYDATA,金鑰資料錯誤";
        }
        if (i == 28677) {
            return "(7005),TWCA_ERROR_CERTDATA,憑證資料錯誤";
        }
        if (i == 28678) {
            return "(7006),TWCA_ERROR_PLAINTEXT,簽章本文錯誤";
        }
        if (i == 28679) {
            return "(7007),TWCA_ERROR_KEY,加解密金鑰錯誤";
        }
        if (i == 28680) {
            return "(7008),TWCA_ERROR_KEYSIZE,加解密金鑰長度錯誤";
        }
        if (i == 28681) {
            return "(7009),TWCA_ERROR_PLAIN,加解密本文錯誤";
        }
        if (i == 28682) {
            return "(700A),TWCA_ERROR_PLAINSIZE,加解密本文長度錯誤";
        }
        if (i == 28683) {
            return "(700B),TWCA_ERROR_CIPHER,加解密密文錯誤";
        }
        if (i == 28684) {
            return "(700C),TWCA_ERROR_CIPHERSIZE,加解密密文長度錯誤";
        }
        if (i == 28685) {
            return "(700D),TWCA_ERROR_RETURNSIZE,加解密BUFFER SIZE不足";
        }
        if (i == 28686) {
            return "(700E),TWCA_ERROR_NEWPIN,指定新PIN碼錯誤";
        }
        if (i == 28687) {
            return "(700F),TWCA_ERROR_PINSAME,指定新PIN碼與舊PIN碼相同";
        }
        if (i == 28688) {
            return "(7010),TWCA_ERROR_RETURNBUF,簽章BUFFER錯誤";
        }
        if (i == 28689) {
            return "(7011),TWCA_ERROR_SIGNATURE,簽章值錯誤";
        }
        if (i == 32769) {
            return "(8001)TWCA_ERROR_GENKEY,產生金鑰失敗";
        }
        if (i == 32770) {
            return "(8002)TWCA_ERROR_CREATECSR,產生CSR失敗";
        }
        if (i == 32771) {
            return "(8003)TWCA_ERROR_LOADRSAKEY,戴入金鑰檔失敗";
        }
        if (i == 32772) {
            return "(8004)TWCA_ERROR_P1SIGN,簽章失敗";
        }
        if (i == 32773) {
            return "(8005)TWCA_ERROR_NOSIGNDATA,沒有簽章資料";
        }
        if (i == 32774) {
            return "(8006)TWCA_ERROR_IMPORTCERT,匯入憑證失敗";
        }
        if (i == 32775) {
            return "(8007)TWCA_ERROR_NOCERTINFO,沒有憑證資訊";
        }
        if (i == 32776) {
            return "(8008)TWCA_ERROR_NOBUFDISK,沒有宣告記憶体";
        }
        if (i == 32779) {
            return "(800B)TWCA_ERROR_CHANGEPIN,修改密碼錯誤";
        }
        if (i == 32780) {
            return "(800C)TWCA_ERROR_P1VERIFY,P1驗章失敗";
        }
        if (i == 36865) {
            return "(9001)TWCA_ERROR_NOASSETSFILE,沒把twcajni.so放至assets";
        }
        if (i == 36866) {
            return "(9002)TWCA_ERROR_OTHER,其他錯誤";
        }
        if (i == 36867) {
            return "(9003)TWCA_ERROR_WRITEFILE,寫入jni檔失敗";
        }
        if (i == 36868) {
            return "(9004)TWCA_ERROR_LOADJNI,戴入jni檔失敗";
        }
        return "台網憑證錯誤代碼" + i;
    }

    /**
     * Builds the expiry notice for display, and a non-empty notice from CertHelper wins. Otherwise
     * a notice is built only if none was recorded for today or ACCInfo forces the check. An
     * expired certificate gets the CA_OUT_OF_EXPDATE message, and one within CA_CHECK_DATE_RANGE
     * days gets a renew template filled with the date and days left. Building a notice records
     * today's date; every other path returns "".
     */
    public static String getExpiryNotice(Context context, String pid, String uid, long currentTime) {
        String storedNotice = CertHelper.getExpiryNotice(context, pid, uid, currentTime);
        if (!storedNotice.equals("")) {
            return storedNotice;
        }
        ACCInfo accInfo = ACCInfo.getInstance();
        // the notice is shown at most once a day
        byte[] lastShown = FileStorage.readFileOptional(context, pid + uid + "_CADATE", true);
        Calendar instance = Calendar.getInstance();
        Date time = instance.getTime();
        // Today's key joins year, month and day with no zero padding, in local time from the
        // deprecated Date getters; the third month's fifth day gives the year digits followed by
        // "35".
        String today = String.valueOf(time.getYear() + 1900) + String.valueOf(time.getMonth() + 1)
                + String.valueOf(time.getDate());
        if (ACCInfo.getInstance().isCaDateCheckForced()) {
            lastShown = null;
        }
        // The saved bytes are decoded as trimmed UTF-8 before comparison; any mismatch, including
        // an older day, allows a new notice.
        if (lastShown == null || !FileStorage.decodeUtf8Trimmed(lastShown).equals(today)) {
            StringBuffer stringBuffer = new StringBuffer();
            if (CertHelper.hasCertRecord(context, pid, uid)) {
                CertificateInfo certInfo = CertHelper.loadCertInfo(context, pid, uid, true);
                if (certInfo == null) {
                    DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
                    HashMap<String, Object> loadCaRecord = dratetoDatabase.loadCaRecord(pid, uid);
                    // An empty row is treated like a missing one, so fromMap only sees a populated
                    // map.
                    if (loadCaRecord != null && !loadCaRecord.isEmpty()) {
                        certInfo = CertificateInfo.fromMap(loadCaRecord);
                    }
                }
                if (certInfo != null) {
                    String expirationDate = certInfo.expirationDate;
                    if (!TextUtils.isEmpty(expirationDate)) {
                        // CertHelper.daysUntilExpiry gives the day count from currentTime; a
                        // negative value takes the expired branch.
                        long days = CertHelper.daysUntilExpiry(currentTime, expirationDate);
                        // Evaluated before the branch but consulted only in the not-yet-expired
                        // case, so an expired certificate still gets its message for these pids.
                        // Because && short-circuits, getUser(0) is read only when pid is "TAC" or
                        // "SLS".
                        boolean skipRenewNotice = (pid.equals("TAC") || pid.equals("SLS"))
                                && UserGroup.getInstance().getUser(0).getUserType().equals("100");
                        if (days < 0) {
                            stringBuffer.append(ACCInfo.getMessage("CA_OUT_OF_EXPDATE"));
                        } else {
                            // Returning here skips saving the date, so the check runs again on the
                            // next call; with a range of "30", 45 days left returns "" while 10
                            // days left builds the notice.
                            if (days > Integer.parseInt(ACCInfo.getMessage("CA_CHECK_DATE_RANGE")) || skipRenewNotice) {
                                return "";
                            }
                            StringBuffer dateText = new StringBuffer().append(expirationDate.substring(0, 4) + "年")
                                    .append(expirationDate.substring(4, 6) + "月").append(expirationDate.substring(6, 8) + "日");
                            String certSubject = getCertSubject(context, pid, uid);
                            String template;
                            // Template order: pid "YTS" first, then ACCInfo's general renew flag,
                            // then its FSCA flag with an empty or "FSCA" subject, else the warning
                            // template.
                            if (pid.equals("YTS")) {
                                template = ACCInfo.getMessage("CERT_RENEW_MSG4");
                            } else if (accInfo.useCertRenewMessage()) {
                                template = ACCInfo.getMessage("CERT_RENEW_MSG1");
                            } else if (accInfo.useFscaRenewMessage() && (certSubject.equals("FSCA") || certSubject.equals(""))) {
                                template = ACCInfo.getMessage("CERT_RENEW_MSG1");
                            } else {
                                template = ACCInfo.getMessage("CA_EXPDATE_W");
                            }
                            String message = template.replaceFirst("\\[0\\]", dateText.toString());
                            // The day count fills "[1]" only when the chosen template has one.
                            if (message.indexOf("[1]") != -1) {
                                message = message.replaceFirst("\\[1\\]", String.valueOf(days));
                            }
                            stringBuffer.append(message);
                        }
                        // The saved date is rebuilt in the same unpadded form as today's key, so
                        // the comparison above matches on a later call the same day.
                        Date shownTime = instance.getTime();
                        String shownDate = String.valueOf(shownTime.getYear() + 1900) + String.valueOf(shownTime.getMonth() + 1)
                                + String.valueOf(shownTime.getDate());
                        FileStorage.saveFileWithConfig(context, pid + uid + "_CADATE", FileStorage.getUtf8Bytes(shownDate));
                        return stringBuffer.toString();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Removes the certificate from CertHelper's store when it is there. Otherwise it removes the
     * DratetoDatabase CA row and clears CertHelper's cache for uid, and only this database path
     * catches exceptions and reports them as false.
     */
    public static boolean deleteCert(Context context, String pid, String uid) {
        if (true == CertHelper.isCertStored(context, pid, uid)) {
            return CertHelper.removeCertRecord(context, pid, uid);
        }
        try {
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.createHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            dratetoDatabase.removeCa(pid, uid);
            CertHelper.clearCertCache(uid);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shares the class lock with loadCertBytes and saveCertData.
     */
    public static synchronized void clearCertData(Context context, String key) {
        DatabaseMigration.removeValue(context, key);
    }
}
