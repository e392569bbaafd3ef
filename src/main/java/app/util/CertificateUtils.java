package app.util;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.Serializable;

import cert.LoginTask;

/**
 * The certificates of the accounts and the saved bytes that go with them: cert.LoginTask holds
 * them (CA records, signing, expiry notices); these are the other names its callers use.
 */
public class CertificateUtils extends LoginTask {

	public static byte[] load(Context context, String key) {
		return loadCertBytes(context, key);
	}

	public static byte[] readData(Context context, String key) {
		return loadCertBytes(context, key);
	}

	public static byte[] C(Context context, String key) {
		return loadCertBytes(context, key);
	}

	public static byte[] serializeObject(Object object) throws IOException {
		return serializeObject((Serializable) object);
	}

	public static boolean hasCertificate(Context context, String pid, String uid) {
		return isCertAvailable(context, pid, uid);
	}

	/** The CA type of the certificate (e.g. "TWCA"). */
	public static String getSavedCaType(Context context, String pid, String uid) {
		return getCertSubject(context, pid, uid);
	}

	public static String getCaType(Context context, String pid, String uid) {
		return getCertSubject(context, pid, uid);
	}

	public static String getCertificateDate(Context context, String pid, String uid) {
		return getCertExpireDate(context, pid, uid);
	}

	/** The certificate's serial (LoginTask.getCertOwner, as CertSignFacade.getCertSerial reads it). */
	public static String getCertSerialNumber(Context context, String pid, String uid) {
		return getCertOwner(context, pid, uid);
	}

	public static String getCertificateSerial(Context context, String pid, String uid) {
		return getCertOwner(context, pid, uid);
	}

	/** The start of the stored certificate's validity (yyyyMMddHHmmss, the form of its expiry date); "" without one. */
	public static String getCertStartDate(Context context, String pid, String uid) {
		String cert = CertHelper.getCert(context, pid, uid);
		java.util.Date start = cert == null || cert.isEmpty() ? null : new com.cg.jpki.android.CGUtils().CertGetNotBefore(cert);
		return start == null ? "" : new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(start);
	}

	/** Expired by the device clock (no server time offset). */
	public static boolean isCertExpired(Context context, String pid, String uid) {
		return isCertExpired(context, pid, uid, 0L);
	}

	/** The TWCA certificate that goes with a login that must carry one. */
	public static String getSignedData(Activity activity, String pid, String uid) throws Exception {
		return getCertificate(activity, pid, uid);
	}

	/**
	 * The certificate's key set as the TWCA library reads it (twcalib.LoadRSAKey, ChangePIN): its key,
	 * encrypted with the certificate's password, then '|' and the Base64 certificate; null without one.
	 */
	public static byte[] getKeySetData(Context context, String pid, String uid) {
		app.ca.model.CertificateInfo info = CertHelper.loadCert(context, pid, uid);
		return info == null || info.privateKey == null ? null : PrefStore.toBytes(PrefStore.toText(info.privateKey) + "|" + info.cert);
	}

	/**
	 * Keeps a key set under its password: its key, the PKCS#12 file that signing opens with the
	 * password (CertHelper.signWithCert), and the password.
	 */
	public static void saveKeySet(Context context, String pid, String uid, byte[] keySet, String password) {
		app.ca.model.CertificateInfo info = CertHelper.loadCert(context, pid, uid);
		String key = PrefStore.toText(keySet).split("\\|")[0];
		info.privateKey = PrefStore.toBytes(key);
		info.pfx = new com.cg.jpki.android.CGUtils().ComposePKCS12(key, password, info.cert, password);
		info.password = password;
		CertHelper.saveCertificateInfo(context, info);
	}
}
