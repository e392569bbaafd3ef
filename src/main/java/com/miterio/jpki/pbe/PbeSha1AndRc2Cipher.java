package com.miterio.jpki.pbe;

import java.security.NoSuchAlgorithmException;

public class PbeSha1AndRc2Cipher extends Pbes1Cipher {
	protected PbeSha1AndRc2Cipher() throws NoSuchAlgorithmException {
		super("PBEWithSHA1AndRC2-64", "SHA1", "RC2");
	}
}
