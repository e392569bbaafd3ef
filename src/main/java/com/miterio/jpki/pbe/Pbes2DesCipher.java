package com.miterio.jpki.pbe;

import java.security.NoSuchAlgorithmException;

/**
 * PBES2 whose encryption scheme, when encrypting, is DES-CBC.
 */
public class Pbes2DesCipher extends Pbes2Cipher {
	protected Pbes2DesCipher() throws NoSuchAlgorithmException {
		super("DES/CBC/PKCS5Padding", "DES", 8);
	}
}
