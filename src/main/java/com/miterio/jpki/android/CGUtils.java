package com.miterio.jpki.android;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.security.auth.x500.X500Principal;

/**
 * The certificate toolkit the CA screens use: RSA key generation, PKCS#10 requests, PKCS#12
 * parsing and composing, PKCS#7 signing and certificate fields. Keys are passed around as Base64
 * text of a password-encrypted PKCS#8 key (PBE with SHA-1 and triple DES), certificates as
 * Base64 DER. Every call sets the error code that GetErrorCode returns: 0 on success.
 */
public class CGUtils {
	public static final int ERR_OK = 0;
	public static final int ERR_KEY = 5001;
	public static final int ERR_PASSWORD = 5002;
	public static final int ERR_PKCS12 = 5003;
	public static final int ERR_CERT = 5004;
	public static final int ERR_SIGN = 5005;
	public static final int ERR_CSR = 5006;

	private static final String PBE_ALG = "PBEWithSHA1AndDESede";
	private static final int PBE_ITERATIONS = 2048;

	private int errorCode;
	private String cert;
	private String caCerts = "";
	private String privateKey;

	public int GetErrorCode() {
		return errorCode;
	}

	public String GetCert() {
		return cert;
	}

	public String GetCACerts() {
		return caCerts;
	}

	public String GetPrivateKey() {
		return privateKey;
	}

	/**
	 * Generates an RSA key pair of the given size and returns the private key encrypted with
	 * password. The same text is kept for GetPrivateKey.
	 */
	public String GenerateRSAKey(int bits, String password, int flags) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(bits, new SecureRandom());
			KeyPair pair = generator.generateKeyPair();
			privateKey = encryptKey(pair.getPrivate(), password);
			errorCode = ERR_OK;
			return privateKey;
		} catch (Exception e) {
			errorCode = ERR_KEY;
			return null;
		}
	}

	/**
	 * Builds a PKCS#10 request for subject ("CN=..." or a bare common name) signed with the
	 * encrypted key, hash is SHA1, SHA256, SHA384, SHA512 or MD5. Returns the Base64 DER request.
	 */
	public String CreatePKCS10(String key, String password, String subject, String hash, int flags) {
		try {
			PrivateKey priv = decryptKey(key, password);
			if (priv == null) {
				return null;
			}
			PublicKey pub = publicKeyOf(priv);
			String dn = subject.contains("=") ? subject : "CN=" + subject;
			byte[] info = Der.seq(Der.integer(BigInteger.ZERO), new X500Principal(dn).getEncoded(), pub.getEncoded(),
					Der.tlv(0xA0, new byte[0]));
			String alg = signatureAlgorithm(hash);
			Signature signer = Signature.getInstance(alg);
			signer.initSign(priv);
			signer.update(info);
			byte[] csr = Der.seq(info, Der.seq(Der.oid(signatureOid(alg)), Der.NULL), Der.bitString(signer.sign()));
			errorCode = ERR_OK;
			return Base64.encodeToString(csr, Base64.NO_WRAP);
		} catch (Exception e) {
			errorCode = ERR_CSR;
			return null;
		}
	}

	/**
	 * Reads a PKCS#12 file. Returns 0 and keeps its certificate, CA certificates and key (encrypted
	 * with the same password), or an error code.
	 */
	public int ParsePKCS12(byte[] pfx, String password) {
		try {
			char[] pw = password == null ? new char[0] : password.toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(new ByteArrayInputStream(pfx), pw);
			Enumeration<String> aliases = store.aliases();
			cert = null;
			privateKey = null;
			StringBuilder others = new StringBuilder();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (store.isKeyEntry(alias) && privateKey == null) {
					Key key = store.getKey(alias, pw);
					privateKey = encryptKey((PrivateKey) key, password);
					Certificate[] chain = store.getCertificateChain(alias);
					if (chain != null) {
						cert = Base64.encodeToString(chain[0].getEncoded(), Base64.NO_WRAP);
						for (int i = 1; i < chain.length; i++) {
							appendCert(others, chain[i]);
						}
					}
				} else if (store.isCertificateEntry(alias)) {
					appendCert(others, store.getCertificate(alias));
				}
			}
			caCerts = others.toString();
			errorCode = privateKey != null && cert != null ? ERR_OK : ERR_PKCS12;
		} catch (java.io.IOException e) {
			errorCode = ERR_PASSWORD;
		} catch (Exception e) {
			errorCode = ERR_PKCS12;
		}
		return errorCode;
	}

	/**
	 * Puts the key (encrypted with keyPassword) and the Base64 certificate into a PKCS#12 file
	 * protected by pfxPassword.
	 */
	public byte[] ComposePKCS12(String key, String keyPassword, String certificate, String pfxPassword) {
		try {
			PrivateKey priv = decryptKey(key, keyPassword);
			X509Certificate x509 = parseCert(certificate);
			if (priv == null || x509 == null) {
				return null;
			}
			char[] pw = pfxPassword == null ? new char[0] : pfxPassword.toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(null, null);
			store.setKeyEntry("key", priv, pw, new Certificate[] { x509 });
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			store.store(out, pw);
			errorCode = ERR_OK;
			return out.toByteArray();
		} catch (Exception e) {
			errorCode = ERR_PKCS12;
			return null;
		}
	}

	/** Re-encrypts the key under a new password. */
	public String ChangeKeyPasswd(String key, String oldPassword, String newPassword) {
		PrivateKey priv = decryptKey(key, oldPassword);
		if (priv == null) {
			return null;
		}
		try {
			String changed = encryptKey(priv, newPassword);
			errorCode = ERR_OK;
			return changed;
		} catch (Exception e) {
			errorCode = ERR_KEY;
			return null;
		}
	}

	/**
	 * Signs data (in charset) with the key as PKCS#7 SignedData carrying the data, the signer
	 * certificate and the CA certificates; alg picks the hash as in CreatePKCS10's callers (1
	 * SHA-1, 5 SHA-384, 6 SHA-512, else SHA-256). Returns Base64 DER.
	 */
	public String Sign(String key, String password, String certificate, String caCertificates, String data,
			String charset, int alg) {
		try {
			PrivateKey priv = decryptKey(key, password);
			X509Certificate x509 = parseCert(certificate);
			if (priv == null || x509 == null) {
				if (x509 == null) {
					errorCode = ERR_CERT;
				}
				return null;
			}
			String hash = alg == 1 ? "SHA1" : alg == 5 ? "SHA384" : alg == 6 ? "SHA512" : "SHA256";
			byte[] p7 = signPkcs7(priv, x509, caCertificates, data.getBytes(Charset.forName(charset)), hash);
			errorCode = ERR_OK;
			return Base64.encodeToString(p7, Base64.NO_WRAP);
		} catch (Exception e) {
			errorCode = ERR_SIGN;
			return null;
		}
	}

	/**
	 * Signs data with the key as a bare PKCS#1 signature (no PKCS#7 envelope); alg picks the hash
	 * as in Sign. Returns the signature bytes, or null with the error code set.
	 */
	public byte[] PureSign(String key, String password, byte[] data, int alg) {
		try {
			PrivateKey priv = decryptKey(key, password);
			if (priv == null) {
				return null;
			}
			String hash = alg == 1 ? "SHA1" : alg == 5 ? "SHA384" : alg == 6 ? "SHA512" : "SHA256";
			Signature signer = Signature.getInstance(signatureAlgorithm(hash));
			signer.initSign(priv);
			signer.update(data);
			byte[] signature = signer.sign();
			errorCode = ERR_OK;
			return signature;
		} catch (Exception e) {
			errorCode = ERR_SIGN;
			return null;
		}
	}

	public String CertGetSubject(String certificate) {
		X509Certificate x509 = parseCert(certificate);
		return x509 == null ? null : x509.getSubjectX500Principal().getName(X500Principal.RFC2253);
	}

	public String CertGetIssuer(String certificate) {
		X509Certificate x509 = parseCert(certificate);
		return x509 == null ? null : x509.getIssuerX500Principal().getName(X500Principal.RFC2253);
	}

	/** The serial number in upper-case hex. */
	public String CertGetSerialNumber(String certificate) {
		X509Certificate x509 = parseCert(certificate);
		return x509 == null ? null : x509.getSerialNumber().toString(16).toUpperCase();
	}

	public Date CertGetNotBefore(String certificate) {
		X509Certificate x509 = parseCert(certificate);
		return x509 == null ? null : x509.getNotBefore();
	}

	public Date CertGetNotAfter(String certificate) {
		X509Certificate x509 = parseCert(certificate);
		return x509 == null ? null : x509.getNotAfter();
	}

	// ---- shared with the other signing toolkits of the app ----

	/** Parses a Base64 DER certificate; sets ERR_CERT and returns null when it is not one. */
	public X509Certificate parseCert(String certificate) {
		try {
			byte[] der = Base64.decode(certificate, Base64.DEFAULT);
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			errorCode = ERR_CERT;
			return null;
		}
	}

	/** Encrypts key with password as Base64 of a PKCS#8 EncryptedPrivateKeyInfo. */
	public static String encryptKey(PrivateKey key, String password) throws Exception {
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		PBEParameterSpec spec = new PBEParameterSpec(salt, PBE_ITERATIONS);
		SecretKey pbeKey = SecretKeyFactory.getInstance(PBE_ALG)
				.generateSecret(new PBEKeySpec(password == null ? new char[0] : password.toCharArray()));
		Cipher cipher = Cipher.getInstance(PBE_ALG);
		cipher.init(Cipher.ENCRYPT_MODE, pbeKey, spec);
		byte[] encrypted = cipher.doFinal(key.getEncoded());
		EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(cipher.getParameters(), encrypted);
		return Base64.encodeToString(info.getEncoded(), Base64.NO_WRAP);
	}

	/** Decrypts a key made by encryptKey; sets ERR_PASSWORD and returns null on a wrong password. */
	public PrivateKey decryptKey(String key, String password) {
		try {
			EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(Base64.decode(key, Base64.DEFAULT));
			SecretKey pbeKey = SecretKeyFactory.getInstance(PBE_ALG)
					.generateSecret(new PBEKeySpec(password == null ? new char[0] : password.toCharArray()));
			Cipher cipher = Cipher.getInstance(PBE_ALG);
			cipher.init(Cipher.DECRYPT_MODE, pbeKey, info.getAlgParameters());
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(cipher.doFinal(info.getEncryptedData()));
			return KeyFactory.getInstance("RSA").generatePrivate(spec);
		} catch (Exception e) {
			errorCode = ERR_PASSWORD;
			return null;
		}
	}

	public static PublicKey publicKeyOf(PrivateKey key) throws Exception {
		RSAPrivateCrtKey crt = (RSAPrivateCrtKey) key;
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
	}

	/**
	 * PKCS#7 SignedData over content: one signer (issuer and serial of x509), no authenticated
	 * attributes, the signer and CA certificates included.
	 */
	public static byte[] signPkcs7(PrivateKey key, X509Certificate x509, String caCertificates, byte[] content,
			String hash) throws Exception {
		String alg = signatureAlgorithm(hash);
		Signature signer = Signature.getInstance(alg);
		signer.initSign(key);
		signer.update(content);
		byte[] signature = signer.sign();
		byte[] digestAlg = Der.seq(Der.oid(digestOid(hash)), Der.NULL);
		ByteArrayOutputStream certs = new ByteArrayOutputStream();
		certs.write(x509.getEncoded());
		if (caCertificates != null) {
			for (String ca : caCertificates.split(",")) {
				if (ca.trim().length() > 0) {
					certs.write(Base64.decode(ca.trim(), Base64.DEFAULT));
				}
			}
		}
		byte[] issuerAndSerial = Der.seq(x509.getIssuerX500Principal().getEncoded(), Der.integer(x509.getSerialNumber()));
		byte[] signerInfo = Der.seq(Der.integer(BigInteger.ONE), issuerAndSerial, digestAlg,
				Der.seq(Der.oid("1.2.840.113549.1.1.1"), Der.NULL), Der.tlv(0x04, signature));
		byte[] signedData = Der.seq(Der.integer(BigInteger.ONE), Der.tlv(0x31, digestAlg),
				Der.seq(Der.oid("1.2.840.113549.1.7.1"), Der.tlv(0xA0, Der.tlv(0x04, content))),
				Der.tlv(0xA0, certs.toByteArray()), Der.tlv(0x31, signerInfo));
		return Der.seq(Der.oid("1.2.840.113549.1.7.2"), Der.tlv(0xA0, signedData));
	}

	private static void appendCert(StringBuilder out, Certificate c) throws Exception {
		if (c == null) {
			return;
		}
		if (out.length() > 0) {
			out.append(',');
		}
		out.append(Base64.encodeToString(c.getEncoded(), Base64.NO_WRAP));
	}

	private static String signatureAlgorithm(String hash) {
		String h = hash == null ? "SHA256" : hash.toUpperCase().replace("-", "");
		if (h.equals("MD5") || h.equals("SHA1") || h.equals("SHA384") || h.equals("SHA512")) {
			return h + "withRSA";
		}
		return "SHA256withRSA";
	}

	private static String signatureOid(String alg) {
		if (alg.startsWith("MD5")) return "1.2.840.113549.1.1.4";
		if (alg.startsWith("SHA1")) return "1.2.840.113549.1.1.5";
		if (alg.startsWith("SHA384")) return "1.2.840.113549.1.1.12";
		if (alg.startsWith("SHA512")) return "1.2.840.113549.1.1.13";
		return "1.2.840.113549.1.1.11";
	}

	private static String digestOid(String hash) {
		String alg = signatureAlgorithm(hash);
		if (alg.startsWith("MD5")) return "1.2.840.113549.2.5";
		if (alg.startsWith("SHA1")) return "1.3.14.3.2.26";
		if (alg.startsWith("SHA384")) return "2.16.840.1.101.3.4.2.2";
		if (alg.startsWith("SHA512")) return "2.16.840.1.101.3.4.2.3";
		return "2.16.840.1.101.3.4.2.1";
	}

	/** Minimal DER writing for the structures above. */
	static final class Der {
		static final byte[] NULL = { 0x05, 0x00 };

		static byte[] tlv(int tag, byte[] value) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(tag);
			int len = value.length;
			if (len < 0x80) {
				out.write(len);
			} else {
				byte[] l = BigInteger.valueOf(len).toByteArray();
				int skip = l[0] == 0 ? 1 : 0;
				out.write(0x80 | (l.length - skip));
				out.write(l, skip, l.length - skip);
			}
			out.write(value, 0, value.length);
			return out.toByteArray();
		}

		static byte[] seq(byte[]... parts) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (byte[] p : parts) {
				out.write(p, 0, p.length);
			}
			return tlv(0x30, out.toByteArray());
		}

		static byte[] integer(BigInteger v) {
			return tlv(0x02, v.toByteArray());
		}

		static byte[] bitString(byte[] bits) {
			byte[] v = new byte[bits.length + 1];
			System.arraycopy(bits, 0, v, 1, bits.length);
			return tlv(0x03, v);
		}

		static byte[] oid(String dotted) {
			String[] parts = dotted.split("\\.");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
			for (int i = 2; i < parts.length; i++) {
				long n = Long.parseLong(parts[i]);
				byte[] buf = new byte[10];
				int pos = buf.length;
				buf[--pos] = (byte) (n & 0x7F);
				n >>= 7;
				while (n > 0) {
					buf[--pos] = (byte) (0x80 | (n & 0x7F));
					n >>= 7;
				}
				out.write(buf, pos, buf.length - pos);
			}
			return tlv(0x06, out.toByteArray());
		}
	}
}
