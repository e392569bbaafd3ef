/*
 * Configures PbeDesEdeCipher as PBEWithSHA1And3DES with SHA1 and a size argument of 24.
 */
package com.miterio.jpki.pbe;

import java.security.NoSuchAlgorithmException;

public class PbeSha1And3DesCipher extends PbeDesEdeCipher {
	protected PbeSha1And3DesCipher() throws NoSuchAlgorithmException {
		super("PBEWithSHA1And3DES", "SHA1", 24);
	}
}
