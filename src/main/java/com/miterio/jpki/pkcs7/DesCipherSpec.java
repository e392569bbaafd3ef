/*
 * Fixes DES in CBC mode with PKCS5 padding, a 56-bit key and an 8-byte IV.
 */
package com.miterio.jpki.pkcs7;

final class DesCipherSpec extends CipherInfo {
   DesCipherSpec() {
      this.algorithm = "DES";
      this.transformation = "DES/CBC/PKCS5Padding";
      this.keySize = 56;
      this.ivLength = 8;
   }
}
