/*
 * Base for password-based ciphers. Subclasses take a password, salt and count through init,
 * produce key material with deriveKey, and supply the Key and parameter spec through createKey and
 * createParams. getCipher combines these with the stored transformation name to return an
 * initialised javax.crypto.Cipher, so its result depends on the state init left in the fields.
 */
package com.miterio.jpki.pbe;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public abstract class BaseCipher {
	protected String transformation;
	protected String digestAlgorithm;
	protected String keyAlgorithm;
	/**
	 * derivedKey, salt and iterations are not set here. Subclasses fill them, and createKey may
	 * read derivedKey, as PbeSha1And2DesCipher does.
	 */
	protected byte[] derivedKey;
	protected int keyLength;
	protected int ivLength;
	protected byte[] salt;
	protected int iterations;

	/**
	 * The arguments, in order, are the transformation for Cipher.getInstance, the digest name, the
	 * key algorithm, the key length and the IV length.
	 */
	protected BaseCipher(String paramString1, String paramString2, String paramString3, int paramInt1, int paramInt2) {
		this.transformation = paramString1;
		this.digestAlgorithm = paramString2;
		this.keyAlgorithm = paramString3;
		this.keyLength = paramInt1;
		this.ivLength = paramInt2;
	}

	protected abstract Key createKey() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException;

	protected abstract AlgorithmParameterSpec createParams();

	public abstract void init(char[] paramArrayOfChar, byte[] paramArrayOfByte) throws PbeException;

	public abstract void init(char[] paramArrayOfChar, byte[] paramArrayOfByte, int paramInt);

	public abstract void init(char[] paramArrayOfChar, PbeParameters paramPbeParameters) throws PbeException;

	public abstract PbeParameters getAlgorithmId();

	public final Cipher getCipher(boolean paramBoolean) {
		try {
			Key localKey = createKey();
			AlgorithmParameterSpec localAlgorithmParameterSpec = createParams();
			// 1 and 2 are Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE, so true encrypts and false
			// decrypts.
			int i = paramBoolean ? 1 : 2;
			Cipher localCipher = Cipher.getInstance(this.transformation);
			localCipher.init(i, localKey, localAlgorithmParameterSpec);
			return localCipher;
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			throw new ProviderException(localNoSuchAlgorithmException.toString());
		} catch (InvalidKeySpecException localInvalidKeySpecException) {
			throw new ProviderException(localInvalidKeySpecException.toString());
		} catch (NoSuchPaddingException localNoSuchPaddingException) {
			throw new ProviderException(localNoSuchPaddingException.toString());
		} catch (InvalidKeyException localInvalidKeyException) {
			throw new ProviderException(localInvalidKeyException.toString());
		} catch (InvalidAlgorithmParameterException localInvalidAlgorithmParameterException) {
			throw new ProviderException(localInvalidAlgorithmParameterException.toString());
		}
	}

	protected abstract byte[] deriveKey(char[] paramArrayOfChar, byte[] paramArrayOfByte, int paramInt);
}
