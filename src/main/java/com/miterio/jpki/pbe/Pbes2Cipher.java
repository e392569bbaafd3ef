package com.miterio.jpki.pbe;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1Sequence;

import java.math.BigInteger;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PKCS#5 v2 password-based encryption (PBES2, RFC 8018 section 6.2) with PBKDF2. Decryption takes
 * the key derivation (salt, iteration count, key length, HMAC) and the encryption scheme
 * (DES-EDE3-CBC or DES-CBC with its IV) from the PBES2 parameters; encryption uses the scheme this
 * cipher was made for, PBKDF2 with HMAC-SHA1 and a random IV. Only the salt and iteration count
 * fit the PbeParameters that getAlgorithmId gives.
 */
public class Pbes2Cipher extends PbeCipher {
	private static final String DES_EDE3_CBC = "1.2.840.113549.3.7";
	private static final String DES_CBC = "1.3.14.3.2.7";
	private static final String HMAC_SHA256 = "1.2.840.113549.2.9";

	private byte[] iv;
	private String prf = "PBKDF2WithHmacSHA1";
	private final String encTransformation;
	private final String encKeyAlgorithm;
	private final int encKeyLength;

	protected Pbes2Cipher() throws NoSuchAlgorithmException {
		this("DESede/CBC/PKCS5Padding", "DESede", 24);
	}

	protected Pbes2Cipher(String transformation, String keyAlgorithm, int keyLength) throws NoSuchAlgorithmException {
		super("PBES2", transformation, "SHA1", keyAlgorithm, keyLength, 8);
		this.encTransformation = transformation;
		this.encKeyAlgorithm = keyAlgorithm;
		this.encKeyLength = keyLength;
	}

	@Override
	protected Key createKey() {
		return new SecretKeySpec(derivedKey, 0, keyLength, keyAlgorithm);
	}

	@Override
	protected AlgorithmParameterSpec createParams() {
		return new IvParameterSpec(iv);
	}

	/**
	 * params is the DER of PBES2-params: SEQUENCE { keyDerivationFunc, encryptionScheme }.
	 */
	@Override
	public void init(char[] password, byte[] params) throws PbeException {
		try {
			Asn1Sequence pbes2 = new Asn1Sequence(new ASN1InputStream(params));
			Asn1Sequence kdfParams = (Asn1Sequence) ((Asn1Sequence) pbes2.getChild(0)).getChild(1);
			Asn1Sequence scheme = (Asn1Sequence) pbes2.getChild(1);
			String schemeOid = ASN1ObjectIdentifier.fromBytes(scheme.getChild(0).getContent()).getIdentifier().getOid();
			if (schemeOid.equals(DES_EDE3_CBC)) {
				setScheme("DESede/CBC/PKCS5Padding", "DESede", 24);
			} else if (schemeOid.equals(DES_CBC)) {
				setScheme("DES/CBC/PKCS5Padding", "DES", 8);
			} else {
				throw new PbeException("PBES2 encryption scheme not supported: " + schemeOid);
			}
			this.iv = scheme.getChild(1).getContent();
			byte[] salt = kdfParams.getChild(0).getContent();
			int iterations = new BigInteger(kdfParams.getChild(1).getContent()).intValue();
			for (int i = 2; i < kdfParams.childCount(); i++) {
				ASN1Object field = kdfParams.getChild(i);
				if (field.getUniversalTag().equals(ASN1Integer.TAG)) {
					this.keyLength = new BigInteger(field.getContent()).intValue();
				} else if (((Asn1Sequence) field).childCount() > 0) {
					String prfOid = ASN1ObjectIdentifier.fromBytes(((Asn1Sequence) field).getChild(0).getContent()).getIdentifier().getOid();
					this.prf = prfOid.equals(HMAC_SHA256) ? "PBKDF2WithHmacSHA256" : "PBKDF2WithHmacSHA1";
				}
			}
			this.salt = salt;
			this.iterations = iterations;
			this.derivedKey = deriveKey(password, salt, iterations);
		} catch (PbeException e) {
			throw e;
		} catch (Exception e) {
			throw new PbeException(e);
		}
	}

	private void setScheme(String transformation, String keyAlgorithm, int keyLength) {
		this.transformation = transformation;
		this.keyAlgorithm = keyAlgorithm;
		this.keyLength = keyLength;
	}

	@Override
	public void init(char[] password, PbeParameters params) throws PbeException {
		init(password, params.getSalt(), params.getIterations());
	}

	@Override
	public void init(char[] password, byte[] salt, int iterations) {
		setScheme(encTransformation, encKeyAlgorithm, encKeyLength);
		this.prf = "PBKDF2WithHmacSHA1";
		this.salt = salt;
		this.iterations = iterations;
		this.iv = new byte[ivLength];
		new SecureRandom().nextBytes(iv);
		this.derivedKey = deriveKey(password, salt, iterations);
	}

	@Override
	public PbeParameters getAlgorithmId() {
		return new PbeParameters(salt, iterations);
	}

	@Override
	protected byte[] deriveKey(char[] password, byte[] salt, int iterations) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(prf);
			return factory.generateSecret(new PBEKeySpec(password, salt, iterations, keyLength * 8)).getEncoded();
		} catch (Exception e) {
			throw new ProviderException(e.toString());
		}
	}
}
