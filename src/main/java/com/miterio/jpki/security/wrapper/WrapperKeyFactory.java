/*
 * Key factory SPI that turns the package's RSA private and public key specs into wrapper keys and
 * hands back the spec stored in a wrapper key.
 */
package com.miterio.jpki.security.wrapper;

import com.miterio.jpki.security.wrapper.spec.RsaPrivateKeySpec;
import com.miterio.jpki.security.wrapper.spec.RsaPublicKeySpec;

import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class WrapperKeyFactory extends KeyFactorySpi {
   private String algorithm;

   public WrapperKeyFactory() {
      this("WRAPPER/RSA");
   }

   protected WrapperKeyFactory(String algorithm) {
   }

   /**
    * Only RsaPrivateKeySpec is accepted; any other spec type raises InvalidKeySpecException.
    */
   public PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
      if (keySpec instanceof RsaPrivateKeySpec) {
         return new RsaPrivateWrapperKey((RsaPrivateKeySpec)keySpec);
      } else {
         throw new InvalidKeySpecException();
      }
   }

   /**
    * Only RsaPublicKeySpec is accepted; any other spec type raises InvalidKeySpecException.
    */
   public PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
      if (keySpec instanceof RsaPublicKeySpec) {
         return new RsaPublicWrapperKey((RsaPublicKeySpec)keySpec);
      } else {
         throw new InvalidKeySpecException();
      }
   }

   /**
    * The requested spec class is ignored, and a key that is not a WrapperKey fails the cast with
    * ClassCastException.
    */
   public KeySpec engineGetKeySpec(Key key, Class keySpec) {
      return ((WrapperKey)key).getKeySpec();
   }

   public Key engineTranslateKey(Key key) {
      return null;
   }
}
