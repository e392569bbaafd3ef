package com.miterio.jpki.pkcs7;

/**
 * The DES-EDE3-CBC content cipher of an envelope (the default of EnvelopedDataCipher, whose
 * content key is wrapped with RSA).
 */
final class RsaCipherSpec extends CipherInfo {
   RsaCipherSpec() {
      this.algorithm = "DESede";
      this.transformation = "DESede/CBC/PKCS5Padding";
      this.keySize = 168;
      this.ivLength = 8;
   }
}
