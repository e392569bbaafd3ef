/*
 * Configures PbeRc2Cipher as PBEWithSHA1AndRC2-40 with SHA1 and a size argument of 5.
 */
package com.miterio.jpki.pbe;

import java.security.NoSuchAlgorithmException;

public class PbeSha1AndRc240Cipher extends PbeRc2Cipher {
	protected PbeSha1AndRc240Cipher() throws NoSuchAlgorithmException {
		super("PBEWithSHA1AndRC2-40", "SHA1", 5);
	}
}
