/*
 * Configures PbeRc2Cipher as PBEWithSHA1AndRC2-128 with SHA1 and a size argument of 16.
 */
package com.miterio.jpki.pbe;

import java.security.NoSuchAlgorithmException;

public class PbeSha1AndRc2128Cipher extends PbeRc2Cipher {
	protected PbeSha1AndRc2128Cipher() throws NoSuchAlgorithmException {
		super("PBEWithSHA1AndRC2-128", "SHA1", 16);
	}
}
