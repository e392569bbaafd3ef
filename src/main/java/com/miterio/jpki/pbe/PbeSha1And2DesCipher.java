/*
 * Configures PbeDesEdeCipher as PBEWithSHA1And2DES with SHA1 and 16, and builds its key from the
 * first keyLength bytes of derivedKey using keyAlgorithm.
 */
package com.miterio.jpki.pbe;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class PbeSha1And2DesCipher extends PbeDesEdeCipher {
	protected PbeSha1And2DesCipher() throws NoSuchAlgorithmException {
		super("PBEWithSHA1And2DES", "SHA1", 16);
	}

	@Override
	protected final Key createKey() {
		return new SecretKeySpec(derivedKey, 0, keyLength, keyAlgorithm);
	}
}
