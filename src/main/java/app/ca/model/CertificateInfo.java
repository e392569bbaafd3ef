/*
 * Carries one certificate record as public fields and builds it from a column-keyed map, from
 * CertHelper, or from the database. fromMap resets a new instance, copies each non-null CA_* value
 * over the defaults and then hands the result to CertHelper.onCertUpdated. loadOrCreate returns
 * CertHelper's record when it has one, and otherwise builds an empty record tagged with the given
 * pid and uid. loadFromDatabase reads a row through queryDatabase and feeds it to fromMap. copy
 * produces a new instance whose reset-covered fields pass through CipherUtils.
 */
package app.ca.model;

import app.util.CertHelper;

import android.content.Context;

import app.prefs2.CipherUtils;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;

import java.util.Map;

public class CertificateInfo {
    public String commonName; // CA_CN
    public String password; // CA_PASSWORD
    public String expirationDate; // CA_EXPIRATION_DATE
    public String serial; // CA_SERIAL
    public byte[] privateKey; // CA_PRIVATE_KEY
    public String csr; // CA_CSR
    public String rsaKey; // CA_RSA_KEY
    public String cert; // CA_CERT
    public String ou; // CA_OU
    public byte[] pfx; // CA_PFX
    public String type; // CA_TYPE
    public String status; // CA_STATUS
    public byte[] issUser; // CA_ISS_USER
    public byte[] subject; // CA_SUBJECT
    public String sdate; // CA_SDATE


    public String alias; // the broker's certificate store name
    // subject and key fields shown to broker web pages
    public String organization;
    public String organizationUnit;
    public String country;
    public String email;
    public String notBefore;
    public String notAfter;
    public String keyUsage;
    public String signatureAlgorithm;
    public String publicKey;
    /**
     * pid and uid are "" after reset, but fromMap reads them from the PID and UID keys without a
     * null check, so they can be null there.
     */
    public String pid;
    public String uid;

    /**
     * Returns null only for a null map. Each CA_* value is cast to String or byte[], so a value of
     * another type throws ClassCastException, while a missing or null value leaves the reset
     * default.
     */
    public static CertificateInfo fromMap(final Map<String, Object> map) {
        if (map == null)
            return null;

        CertificateInfo info = new CertificateInfo();

        // Start from defaults so absent columns read as "" for strings and null for byte arrays.
        info.reset();

        if (map.get("CA_CN") != null) {
            info.commonName = (String) map.get("CA_CN");
        }
        if (map.get("CA_PASSWORD") != null) {
            info.password = (String) map.get("CA_PASSWORD");
        }
        if (map.get("CA_EXPIRATION_DATE") != null) {
            info.expirationDate = (String) map.get("CA_EXPIRATION_DATE");
        }
        if (map.get("CA_SERIAL") != null) {
            info.serial = (String) map.get("CA_SERIAL");
        }
        if (map.get("CA_PRIVATE_KEY") != null) {
            info.privateKey = (byte[]) map.get("CA_PRIVATE_KEY");
        }
        if (map.get("CA_CSR") != null) {
            info.csr = (String) map.get("CA_CSR");
        }
        if (map.get("CA_RSA_KEY") != null) {
            info.rsaKey = (String) map.get("CA_RSA_KEY");
        }
        if (map.get("CA_CERT") != null) {
            info.cert = (String) map.get("CA_CERT");
        }
        if (map.get("CA_PFX") != null) {
            info.pfx = (byte[]) map.get("CA_PFX");
        }
        if (map.get("CA_TYPE") != null) {
            info.type = (String) map.get("CA_TYPE");
        }
        if (map.get("CA_STATUS") != null) {
            info.status = (String) map.get("CA_STATUS");
        }
        if (map.get("CA_OU") != null) {
            info.ou = (String) map.get("CA_OU");
        }
        if (map.get("CA_ISS_USER") != null) {
            info.issUser = (byte[]) map.get("CA_ISS_USER");
        }
        if (map.get("CA_SUBJECT") != null) {
            info.subject = (byte[]) map.get("CA_SUBJECT");
        }
        if (map.get("CA_SDATE") != null) {
            info.sdate = (String) map.get("CA_SDATE");
        }

        info.pid = (String) map.get("PID");
        info.uid = (String) map.get("UID");

        // Runs after PID and UID are set, so CertHelper sees the record with the map's ids;
        // loadFromDatabase overwrites those ids only after this call returns.
        CertHelper.onCertUpdated(info);
        return info;
    }

    /**
     * Loads the certificate, or creates an empty one without a type.
     */
    public static CertificateInfo loadCertificate(final Context context, final String pid, final String uid) {
        // Passing "" as the type means a newly created record keeps the "" type set by reset.
        return loadOrCreate(context, pid, uid, "");
    }

    /**
     * Returns the certificate known to CertHelper, or creates an empty one.
     */
    public static CertificateInfo loadOrCreate(final Context context, final String pid, final String uid, final String type) {
        // A record from CertHelper is returned as is: the type argument is not applied and
        // onCertUpdated is not called for it.
        CertificateInfo info = CertHelper.loadCert(context, pid, uid);
        if (info != null) {
            return info;
        }

        info = new CertificateInfo();

        info.reset();

        info.pid = pid;
        info.uid = uid;

        // An empty type keeps the default.
        if (type != null && !type.equals("")) {
            info.type = type;
        }

        CertHelper.onCertUpdated(info);
        return info;
    }


    /**
     * Returns the CA-table row when caCert is true and that row is non-null and non-empty;
     * otherwise it returns the FS-table row, which may itself be null or empty. For example,
     * caCert false skips loadCaRecord, so data1 stays null and loadFsCaRecord decides the result.
     */
    private static Map<String, Object> queryDatabase(final Context context, final String pid, final String uid, boolean caCert) {
        Map<String, Object> data1 = null;
        Map<String, Object> data2 = null;

        DratetoDatabase sqLiteHelper = (DratetoDatabase) SQLiteHelperFactory.createHelper(context,
                SQLiteHelperFactory.Database.DratetoDatabase);
        if (caCert) {
            data1 = sqLiteHelper.loadCaRecord(pid, uid);
        }

        if (data1 == null || data1.isEmpty()) {
            data2 = sqLiteHelper.loadFsCaRecord(pid, uid);
        }

        return data1 == null || data1.isEmpty() ? data2 : data1;
    }

    /**
     * Loads certificate from database.
     */
    public static CertificateInfo loadFromDatabase(final Context context, final String pid, final String uid, boolean caCert) {
        Map<String, Object> data = queryDatabase(context, pid, uid, caCert);
        // Only null is rejected; an empty map from the FS query still goes through fromMap and
        // yields a record holding the reset defaults.
        if (data == null)
            return null;

        CertificateInfo info = fromMap(data);

        // The arguments replace any PID and UID values taken from the row.
        info.pid = pid;
        info.uid = uid;

        return info;
    }


    /**
     * New instance with every field of this one passed through CipherUtils.
     */
    public CertificateInfo copy() {
        // Only the fields that reset covers are carried over; alias and the display fields from
        // organization to publicKey stay null in the copy.
        CertificateInfo info = new CertificateInfo();

        info.reset();

        // Strings go through encryptStringIfEnabled and arrays through encryptBytesIfEnabled, so
        // whether the copy holds transformed values depends on CipherUtils' own setting.
        info.pid = CipherUtils.encryptStringIfEnabled(pid);
        info.uid = CipherUtils.encryptStringIfEnabled(uid);
        info.commonName = CipherUtils.encryptStringIfEnabled(commonName);
        info.password = CipherUtils.encryptStringIfEnabled(password);
        info.expirationDate = CipherUtils.encryptStringIfEnabled(expirationDate);
        info.serial = CipherUtils.encryptStringIfEnabled(serial);
        info.privateKey = CipherUtils.encryptBytesIfEnabled(privateKey);
        info.csr = CipherUtils.encryptStringIfEnabled(csr);
        info.rsaKey = CipherUtils.encryptStringIfEnabled(rsaKey);
        info.cert = CipherUtils.encryptStringIfEnabled(cert);
        info.ou = CipherUtils.encryptStringIfEnabled(ou);
        info.pfx = CipherUtils.encryptBytesIfEnabled(pfx);
        info.type = CipherUtils.encryptStringIfEnabled(type);
        info.status = CipherUtils.encryptStringIfEnabled(status);
        info.issUser = CipherUtils.encryptBytesIfEnabled(issUser);
        info.subject = CipherUtils.encryptBytesIfEnabled(subject);
        info.sdate = CipherUtils.encryptStringIfEnabled(sdate);

        return info;
    }


    /**
     * Leaves alias and the display fields untouched, so they keep whatever value they already had.
     */
    public void reset() {
        pid = "";
        uid = "";
        commonName = "";
        password = "";
        expirationDate = "";
        serial = "";
        privateKey = null;
        csr = "";
        rsaKey = "";
        cert = "";
        ou = "";
        pfx = null;
        type = "";
        status = "";
        issUser = null;
        subject = null;
        sdate = "";
    }
}
