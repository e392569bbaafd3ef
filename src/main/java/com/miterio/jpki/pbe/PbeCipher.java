/*
 * Adds a name-to-class registry and static helpers on top of BaseCipher. The static block
 * registers each supported scheme name, upper-cased, against a subclass. getInstance looks a name
 * up without regard to case and creates a fresh instance reflectively, and each instance resolves
 * its name to an AlgorithmId in its constructor. The encrypt and decrypt helpers get an instance,
 * call init with the password and the salt or parameters, and run doFinal on the Cipher from
 * getCipher. The AlgorithmId variant of decrypt also has a manual block-by-block path.
 */
package com.miterio.jpki.pbe;

import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.pkcs7.AlgorithmOids;

import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.RC2ParameterSpec;

public abstract class PbeCipher extends BaseCipher {
	/**
	 * Shared by all instances as the salt source for encrypt. setRandom replaces it and ignores
	 * null.
	 */
	protected static Random random = new Random();
	/**
	 * Maps upper-cased scheme names to PbeCipher subclasses. Only the static block fills it,
	 * through register.
	 */
	private static HashMap algorithms = new HashMap();
	private String name;
	private AlgorithmId algorithm;

	protected PbeCipher(String paramString1, String paramString2, String paramString3, String paramString4,
			int paramInt1, int paramInt2) throws NoSuchAlgorithmException {
		super(paramString2, paramString3, paramString4, paramInt1, paramInt2);
		this.name = paramString1;
		// The scheme name must be known to AlgorithmOids, otherwise construction fails with
		// NoSuchAlgorithmException.
		this.algorithm = AlgorithmOids.findAlgorithmId(paramString1);
		if (this.algorithm == null) {
			throw new NoSuchAlgorithmException(paramString1);
		}
	}

	public static PbeCipher getInstance(String paramString) throws NoSuchAlgorithmException {
		// Upper-casing here matches register, so "pbewithmd5anddes" and "PBEWithMD5AndDES" find
		// the same class. An unknown name throws NoSuchAlgorithmException.
		Class clazz = (Class) algorithms.get(paramString.toUpperCase());
		if (clazz == null) {
			throw new NoSuchAlgorithmException(paramString);
		}
		try {
			// Class.newInstance needs a no-argument constructor that this class can reach.
			// Reflective failures become ProviderException.
			return (PbeCipher) clazz.newInstance();
		} catch (InstantiationException localInstantiationException) {
			throw new ProviderException(localInstantiationException.toString());
		} catch (IllegalAccessException localIllegalAccessException) {
			throw new ProviderException(localIllegalAccessException.toString());
		}
	}

	private String getName() {
		return this.name;
	}

	public final AlgorithmId getAlgorithm() {
		return this.algorithm;
	}

	private static void register(String paramString, Class paramClass) {
		algorithms.put(paramString.toUpperCase(), paramClass);
	}

	private static void setRandom(Random paramRandom) {
		if (paramRandom == null) {
			return;
		}
		random = paramRandom;
	}

	public static byte[] decrypt(AlgorithmId paramAlgorithmId, byte[] paramArrayOfByte, char[] paramArrayOfChar,
			byte[] paramArrayOfByte1)
			throws PbeException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		// The identifier is mapped back to a registered name. paramArrayOfByte1 is passed to init,
		// and paramArrayOfByte is the ciphertext.
		String str = AlgorithmOids.getName(paramAlgorithmId);
		if (str == null) {
			throw new NoSuchAlgorithmException(paramAlgorithmId.getOid());
		}

		PbeCipher localBaseCipher = getInstance(str);
		localBaseCipher.init(paramArrayOfChar, paramArrayOfByte1);
		try {
			// A ProviderException from getCipher sends control to the manual path below. Padding
			// or block-size failures from doFinal are not caught here.
			return localBaseCipher.getCipher(false).doFinal(paramArrayOfByte);
		} catch (ProviderException localProviderException) {
			// The provider rejected the cipher: decrypt in CBC mode block by block and strip the padding by hand
			BaseTelegramParser localBaseTelegramParser = new BaseTelegramParser();
			try {
				// This path needs createParams to return an RC2ParameterSpec for its IV. Any other
				// spec, like any other failure here, ends in a ProviderException.
				localBaseTelegramParser.init(false, localBaseCipher.createKey());
				// Only whole 8-byte blocks are processed. For example, 27 input bytes give i = 24,
				// and the last 3 bytes are dropped.
				int i = paramArrayOfByte.length - paramArrayOfByte.length % 8;
				byte[] arrayOfByte1 = new byte[i];
				AlgorithmParameterSpec localAlgorithmParameterSpec = localBaseCipher.createParams();
				byte[] arrayOfByte2 = ((RC2ParameterSpec) localAlgorithmParameterSpec).getIV();
				int j = i;
				int k = 0;
				do {
					localBaseTelegramParser.processBlock(paramArrayOfByte, k, arrayOfByte1, k);
					j -= 8;
					k += 8;
				} while (j >= 8);
				int m;
				int n = m = i - 1;
				// Each processed block is XORed with the preceding ciphertext block, or with the
				// IV for the first 8 bytes. The input array is only read, so the backward order
				// does not change the result.
				for (; m >= 0; m--) {
					if (m >= 8)
						arrayOfByte1[m] = (byte) (arrayOfByte1[m] ^ paramArrayOfByte[(m - 8)]);
					else {
						arrayOfByte1[m] = (byte) (arrayOfByte1[m] ^ arrayOfByte2[m]);
					}
				}
				// The last byte is read as the padding length, and that many bytes are removed
				// only when it is 1 to 8. For example, 24 bytes ending in 0x03 return 21 bytes,
				// while an out-of-range value leaves all 24.
				int i1 = arrayOfByte1[n];
				if ((i1 > 0) && (i1 <= 8)) {
					int i2 = i - i1;
					byte[] arrayOfByte3 = new byte[i2];
					System.arraycopy(arrayOfByte1, 0, arrayOfByte3, 0, i2);
					arrayOfByte1 = arrayOfByte3;
				}
				return arrayOfByte1;
			} catch (Exception localException) {
				throw new ProviderException(localException.toString());
			}
		}
	}

	private static byte[] encrypt(String paramString, byte[] paramArrayOfByte, char[] paramArrayOfChar) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		// A fresh 8-byte salt is drawn from the shared random, and 1024 is passed as init's int
		// argument.
		byte[] arrayOfByte = new byte[8];

		random.nextBytes(arrayOfByte);

		PbeCipher localBaseCipher = getInstance(paramString);

		localBaseCipher.init(paramArrayOfChar, arrayOfByte, 1024);

		return localBaseCipher.getCipher(true).doFinal(paramArrayOfByte);
	}

	private static byte[] decrypt(String paramString, byte[] paramArrayOfByte1, char[] paramArrayOfChar, byte[] paramArrayOfByte2)
	  throws PbeException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException
	{
	  // This overload takes the salt or parameter bytes as paramArrayOfByte2 and has no manual
	  // path, so a ProviderException from getCipher propagates.
	  PbeCipher localBaseCipher = getInstance(paramString);
	  localBaseCipher.init(paramArrayOfChar, paramArrayOfByte2);
	  return localBaseCipher.getCipher(false).doFinal(paramArrayOfByte1);
	}

	private static byte[] encrypt(String paramString, byte[] paramArrayOfByte1, char[] paramArrayOfChar, byte[] paramArrayOfByte2, int paramInt)
	  throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException
	{
	  // Uses the given salt with 1024 as init's int argument.
	  PbeCipher localBaseCipher = getInstance(paramString);
	  localBaseCipher.init(paramArrayOfChar, paramArrayOfByte2, 1024);
	  return localBaseCipher.getCipher(true).doFinal(paramArrayOfByte1);
	}

	@Override
	public abstract void init(char[] paramArrayOfChar, PbeParameters paramPbeParameters) throws PbeException;

	@Override
	public abstract void init(char[] paramArrayOfChar, byte[] paramArrayOfByte) throws PbeException;

	@Override
	public abstract void init(char[] paramArrayOfChar, byte[] paramArrayOfByte, int paramInt);

	static
	{
	  // The SHA and SHA1 spellings are registered as aliases of the same class. register
	  // upper-cases each name, so lookups ignore case.
	  register("PBEWithMD5AndDES", PbeMd5AndDesCipher.class);
	  register("PBEWithSHA1AndDES", PbeSha1AndDesCipher.class);
	  register("PBEWithSHAAndDES", PbeSha1AndDesCipher.class);
	  register("PBEWithMD5AndRC2-64", PbeMd5AndRc2Cipher.class);
	  register("PBEWithSHA1AndRC2-64", PbeSha1AndRc2Cipher.class);
	  register("PBEWithSHAAndRC2-64", PbeSha1AndRc2Cipher.class);
	  register("PBES2", Pbes2Cipher.class);
	  register("PBES2/DES", Pbes2DesCipher.class);
	  register("PBEWithSHA1AndRC2-40", PbeSha1AndRc240Cipher.class);
	  register("PBEWithSHAAndRC2-40", PbeSha1AndRc240Cipher.class);
	  register("PBEWithSHA1AndRC2-128", PbeSha1AndRc2128Cipher.class);
	  register("PBEWithSHAAndRC2-128", PbeSha1AndRc2128Cipher.class);
	  register("PBEWithSHA1And3DES", PbeSha1And3DesCipher.class);
	  register("PBEWithSHAAnd3DES", PbeSha1And3DesCipher.class);
	  register("PBEWithSHA1And2DES", PbeSha1And2DesCipher.class);
	  register("PBEWithSHAAnd2DES", PbeSha1And2DesCipher.class);
	}
}
