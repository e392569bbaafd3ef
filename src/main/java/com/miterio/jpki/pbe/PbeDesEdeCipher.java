package com.miterio.jpki.pbe;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn12.Pfx;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PKCS#12 password-based triple DES (RFC 7292 appendix B): key (id 1) and IV (id 2) are derived
 * from the password, salt and iteration count with the named digest.
 */
public abstract class PbeDesEdeCipher extends PbeCipher {
	private byte[] iv;

	protected PbeDesEdeCipher(String name, String digestAlgorithm, int keyLength) throws NoSuchAlgorithmException {
		super(name, "DESede/CBC/PKCS5Padding", digestAlgorithm, "DESede", keyLength, 8);
	}

	/**
	 * A two-key (16 byte) key is used as K1 K2 K1.
	 */
	@Override
	protected Key createKey() {
		byte[] key = new byte[24];
		System.arraycopy(derivedKey, 0, key, 0, keyLength);
		if (keyLength == 16) {
			System.arraycopy(derivedKey, 0, key, 16, 8);
		}
		return new SecretKeySpec(key, keyAlgorithm);
	}

	@Override
	protected AlgorithmParameterSpec createParams() {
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
		this.derivedKey = deriveKey(password, salt, iterations);
		try {
			this.iv = Pfx.deriveKey(digestAlgorithm, password, salt, iterations, ivLength, 2);
		} catch (NoSuchAlgorithmException e) {
			throw new ProviderException(e.toString());
		}
	}

	@Override
	public PbeParameters getAlgorithmId() {
		return new PbeParameters(salt, iterations);
	}

	@Override
	protected byte[] deriveKey(char[] password, byte[] salt, int iterations) {
		try {
			return Pfx.deriveKey(digestAlgorithm, password, salt, iterations, keyLength, 1);
		} catch (NoSuchAlgorithmException e) {
			throw new ProviderException(e.toString());
		}
	}
}
