package com.miterio.jpki.pbe;

import com.miterio.jpki.asn1.ASN1InputStream;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PKCS#5 v1.5 password-based encryption (PBES1, RFC 8018 section 6.1): PBKDF1 hashes the
 * password and salt iteration times; the first 8 bytes are the DES or RC2 key, the next 8 the IV.
 */
public abstract class Pbes1Cipher extends PbeCipher {
	private byte[] iv;

	protected Pbes1Cipher(String name, String digestAlgorithm, String keyAlgorithm) throws NoSuchAlgorithmException {
		super(name, keyAlgorithm + "/CBC/PKCS5Padding", digestAlgorithm, keyAlgorithm, 8, 8);
	}

	@Override
	protected Key createKey() {
		return new SecretKeySpec(derivedKey, 0, keyLength, keyAlgorithm);
	}

	/**
	 * RC2 uses 64 effective key bits here.
	 */
	@Override
	protected AlgorithmParameterSpec createParams() {
		if (keyAlgorithm.equals("RC2")) {
			return new RC2ParameterSpec(64, iv);
		}
		return new IvParameterSpec(iv);
	}

	@Override
	public void init(char[] password, byte[] params) throws PbeException {
		try {
			init(password, new PbeParameters(new ASN1InputStream(params)));
		} catch (PbeException e) {
			throw e;
		} catch (Exception e) {
			throw new PbeException(e);
		}
	}

	@Override
	public void init(char[] password, PbeParameters params) throws PbeException {
		init(password, params.getSalt(), params.getIterations());
	}

	@Override
	public void init(char[] password, byte[] salt, int iterations) {
		this.salt = salt;
		this.iterations = iterations;
		byte[] dk = deriveKey(password, salt, iterations);
		this.derivedKey = new byte[8];
		this.iv = new byte[8];
		System.arraycopy(dk, 0, derivedKey, 0, 8);
		System.arraycopy(dk, 8, iv, 0, 8);
	}

	@Override
	public PbeParameters getAlgorithmId() {
		return new PbeParameters(salt, iterations);
	}

	/**
	 * PBKDF1: T1 = Hash(P || S), Ti = Hash(Ti-1); the password is taken as its low (ASCII)
	 * bytes.
	 */
	@Override
	protected byte[] deriveKey(char[] password, byte[] salt, int iterations) {
		try {
			MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
			for (int i = 0; i < password.length; i++) {
				digest.update((byte) password[i]);
			}
			digest.update(salt);
			byte[] t = digest.digest();
			for (int i = 1; i < iterations; i++) {
				t = digest.digest(t);
			}
			return t;
		} catch (NoSuchAlgorithmException e) {
			throw new ProviderException(e.toString());
		}
	}
}
