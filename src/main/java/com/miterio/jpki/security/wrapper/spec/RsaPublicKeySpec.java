/*
 * Key spec holding an RSA public key under the algorithm name "RSA" for the wrapper key factory.
 */
package com.miterio.jpki.security.wrapper.spec;

import java.security.PublicKey;

public final class RsaPublicKeySpec extends KeySpecWrapper {
   public RsaPublicKeySpec(PublicKey key) {
      super(key, "RSA");
   }

   private PublicKey getPublicKey() {
      return (PublicKey)this.getKey();
   }
}
