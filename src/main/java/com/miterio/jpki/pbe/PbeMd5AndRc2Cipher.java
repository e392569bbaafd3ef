package com.miterio.jpki.pbe;

import java.security.NoSuchAlgorithmException;

public class PbeMd5AndRc2Cipher extends Pbes1Cipher {
	protected PbeMd5AndRc2Cipher() throws NoSuchAlgorithmException {
		super("PBEWithMD5AndRC2-64", "MD5", "RC2");
	}
}
