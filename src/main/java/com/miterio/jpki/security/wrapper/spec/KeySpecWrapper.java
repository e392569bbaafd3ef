/*
 * Key spec that carries an existing Key plus an algorithm name; getKey returns that same key, so
 * wrapper keys and signatures can reach it.
 */
package com.miterio.jpki.security.wrapper.spec;

import java.security.Key;
import java.security.spec.KeySpec;

public class KeySpecWrapper implements KeySpec {
   private Key key;
   private String algorithm;

   protected KeySpecWrapper(Key key, String algorithm) {
      this.key = key;
      this.algorithm = algorithm;
   }

   private String getAlgorithm() {
      return this.algorithm;
   }

   public final Key getKey() {
      return this.key;
   }
}
