/*
 * Key spec holding an RSA private key under the algorithm name "RSA" for the wrapper key factory.
 */
package com.miterio.jpki.security.wrapper.spec;

import java.security.PrivateKey;

public final class RsaPrivateKeySpec extends KeySpecWrapper {
   public RsaPrivateKeySpec(PrivateKey key) {
      super(key, "RSA");
   }

   private PrivateKey getPrivateKey() {
      return (PrivateKey)this.getKey();
   }
}
