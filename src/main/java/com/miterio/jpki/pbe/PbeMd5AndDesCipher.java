package com.miterio.jpki.pbe;

import java.security.NoSuchAlgorithmException;

public class PbeMd5AndDesCipher extends Pbes1Cipher {
	protected PbeMd5AndDesCipher() throws NoSuchAlgorithmException {
		super("PBEWithMD5AndDES", "MD5", "DES");
	}
}
