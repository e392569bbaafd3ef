/*
 * Key that holds a KeySpecWrapper instead of encoded bytes. Its algorithm is the given name
 * prefixed with "WRAPPER/", e.g. "RSA" becomes "WRAPPER/RSA"; its format is "WRAPPER" and
 * getEncoded returns null.
 */
package com.miterio.jpki.security.wrapper;

import com.miterio.jpki.security.wrapper.spec.KeySpecWrapper;

import java.security.Key;

public abstract class WrapperKey implements Key {
   private String algorithm;
   private KeySpecWrapper keySpec;

   WrapperKey(String algorithm, KeySpecWrapper keySpec) {
      this.algorithm = "WRAPPER/" + algorithm;
      this.keySpec = keySpec;
   }

   final KeySpecWrapper getKeySpec() {
      return this.keySpec;
   }

   public String getAlgorithm() {
      return this.algorithm;
   }

   public byte[] getEncoded() {
      return null;
   }

   public String getFormat() {
      return "WRAPPER";
   }
}
