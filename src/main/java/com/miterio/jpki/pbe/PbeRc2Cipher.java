package com.miterio.jpki.pbe;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn12.Pfx;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PKCS#12 password-based RC2-CBC (RFC 7292 appendix B): key (id 1) and IV (id 2) are derived from
 * the password, salt and iteration count with the named digest; the effective key size is the key
 * length.
 */
public abstract class PbeRc2Cipher extends PbeCipher {
	private byte[] iv;

	protected PbeRc2Cipher(String name, String digestAlgorithm, int keyLength) throws NoSuchAlgorithmException {
		super(name, "RC2/CBC/PKCS5Padding", digestAlgorithm, "RC2", keyLength, 8);
	}

	@Override
	protected Key createKey() {
		return new SecretKeySpec(derivedKey, 0, keyLength, keyAlgorithm);
	}

	@Override
	protected AlgorithmParameterSpec createParams() {
		return new RC2ParameterSpec(keyLength * 8, iv);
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
