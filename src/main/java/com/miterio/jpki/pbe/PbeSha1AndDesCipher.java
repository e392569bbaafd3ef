package com.miterio.jpki.pbe;

import java.security.NoSuchAlgorithmException;

public class PbeSha1AndDesCipher extends Pbes1Cipher {
	protected PbeSha1AndDesCipher() throws NoSuchAlgorithmException {
		super("PBEWithSHA1AndDES", "SHA1", "DES");
	}
}
