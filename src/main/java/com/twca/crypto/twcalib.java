package com.twca.crypto;

import android.content.Context;
import android.util.Base64;

import com.miterio.jpki.android.CGUtils;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

/**
 * Stand-in for the TWCA certificate library, done on java.security through CGUtils: key and
 * request generation (MakeCSR), importing an issued certificate (ImportCert), loading a stored
 * key set (LoadRSAKey), PKCS#1 and PKCS#7 signing, and the loaded certificate's fields. A key set
 * is the encrypted key, then '|' and the Base64 certificate once one is imported. Calls return 0
 * on success, else a CGUtils error code.
 */
public class twcalib {
	private static final String TIME_FORMAT = "yyyyMMddHHmmss";

	private final CGUtils cg = new CGUtils();
	private boolean loaded;
	private String keySet;
	private String encryptedKey;
	private String password;
	private String csr;
	private String cert;
	private X509Certificate x509;
	private PrivateKey privateKey;
	private String signature;
	private String p7Signature;

	public int Load(Context context) {
		loaded = context != null;
		return loaded ? 0 : CGUtils.ERR_KEY;
	}

	/** Generates a key pair of bits and a request for subject; the key set holds the new key. */
	public int MakeCSR(int bits, String subject, String password) {
		String key = cg.GenerateRSAKey(bits, password, 0);
		if (key == null) {
			return cg.GetErrorCode();
		}
		String request = cg.CreatePKCS10(key, password, subject, "SHA256", 0);
		if (request == null) {
			return cg.GetErrorCode();
		}
		encryptedKey = key;
		privateKey = null;
		x509 = null;
		cert = null;
		keySet = key;
		this.password = password;
		csr = request;
		return 0;
	}

	/** Joins the key (encrypted with password) with the issued certificate into the key set. */
	public int ImportCert(String key, String password, String certificate, int keyBits) {
		PrivateKey priv = cg.decryptKey(key, password);
		if (priv == null) {
			return cg.GetErrorCode();
		}
		X509Certificate parsed = cg.parseCert(certificate);
		if (parsed == null) {
			return cg.GetErrorCode();
		}
		encryptedKey = key;
		privateKey = priv;
		this.password = password;
		x509 = parsed;
		cert = Base64.encodeToString(encodedOf(parsed), Base64.NO_WRAP);
		keySet = key + "|" + cert;
		return 0;
	}

	/** Loads a key set with its password, making its key and certificate the current ones. */
	public int LoadRSAKey(String keySet, String password) {
		if (keySet == null) {
			return CGUtils.ERR_KEY;
		}
		int bar = keySet.indexOf('|');
		String key = bar >= 0 ? keySet.substring(0, bar) : keySet;
		PrivateKey priv = cg.decryptKey(key, password);
		if (priv == null) {
			return cg.GetErrorCode();
		}
		privateKey = priv;
		encryptedKey = key;
		this.password = password;
		this.keySet = keySet;
		if (bar >= 0) {
			cert = keySet.substring(bar + 1);
			x509 = cg.parseCert(cert);
			if (x509 == null) {
				return cg.GetErrorCode();
			}
		} else {
			cert = null;
			x509 = null;
		}
		return 0;
	}

	/**
	 * Re-encrypts the key of a stored key set from oldPassword to newPassword; the key set with
	 * its certificate unchanged is then in getKeySet.
	 */
	public int ChangePIN(String keySet, String oldPassword, String newPassword) {
		if (keySet == null) {
			return CGUtils.ERR_KEY;
		}
		int bar = keySet.indexOf('|');
		String key = bar >= 0 ? keySet.substring(0, bar) : keySet;
		String changed = cg.ChangeKeyPasswd(key, oldPassword, newPassword);
		if (changed == null) {
			return cg.GetErrorCode();
		}
		encryptedKey = changed;
		password = newPassword;
		this.keySet = bar >= 0 ? changed + keySet.substring(bar) : changed;
		return 0;
	}

	/** Signs data with the loaded key (SHA-256 with RSA); the result is in getSignature. */
	public int PKCS1Sign(byte[] data) {
		try {
			PrivateKey key = currentKey();
			if (key == null) {
				return CGUtils.ERR_KEY;
			}
			Signature signer = Signature.getInstance("SHA256withRSA");
			signer.initSign(key);
			signer.update(data);
			signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
			return 0;
		} catch (Exception e) {
			return CGUtils.ERR_SIGN;
		}
	}

	/** Signs data as PKCS#7 SignedData with the loaded key and certificate; see getP7Signature. */
	public int PKCS7Sign(byte[] data, int flags) {
		try {
			PrivateKey key = currentKey();
			if (key == null || x509 == null) {
				return CGUtils.ERR_CERT;
			}
			p7Signature = Base64.encodeToString(CGUtils.signPkcs7(key, x509, "", data, "SHA256"), Base64.NO_WRAP);
			return 0;
		} catch (Exception e) {
			return CGUtils.ERR_SIGN;
		}
	}

	public byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public String getKeySet() {
		return keySet;
	}

	public String getCSR() {
		return csr;
	}

	public String getCert() {
		return cert;
	}

	public String getSignature() {
		return signature;
	}

	public String getP7Signature() {
		return p7Signature;
	}

	public String getSubject() {
		return x509 == null ? null : x509.getSubjectX500Principal().getName(X500Principal.RFC2253);
	}

	public String getIssuer() {
		return x509 == null ? null : x509.getIssuerX500Principal().getName(X500Principal.RFC2253);
	}

	/** The CN of the loaded certificate's subject. */
	public String getCN() {
		String subject = getSubject();
		if (subject == null) {
			return null;
		}
		for (String part : subject.split(",")) {
			if (part.trim().startsWith("CN=")) {
				return part.trim().substring(3);
			}
		}
		return "";
	}

	public String getHexSN() {
		return x509 == null ? null : x509.getSerialNumber().toString(16).toUpperCase();
	}

	/** The end of validity as yyyyMMddHHmmss (UTC). */
	public String getNotafter() {
		return x509 == null ? null : format(x509.getNotAfter(), 0);
	}

	/** The end of validity as yyyyMMddHHmmss in UTC plus hours. */
	public String getNotafterLocalTime(int hours) {
		return x509 == null ? null : format(x509.getNotAfter(), hours);
	}

	public String getNotbeforeLocalTime(int hours) {
		return x509 == null ? null : format(x509.getNotBefore(), hours);
	}

	private PrivateKey currentKey() {
		if (privateKey == null && encryptedKey != null) {
			privateKey = cg.decryptKey(encryptedKey, password);
		}
		return privateKey;
	}

	private static byte[] encodedOf(X509Certificate c) {
		try {
			return c.getEncoded();
		} catch (Exception e) {
			return new byte[0];
		}
	}

	private static String format(Date date, int hours) {
		SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(date.getTime() + hours * 3600000L));
	}
}
