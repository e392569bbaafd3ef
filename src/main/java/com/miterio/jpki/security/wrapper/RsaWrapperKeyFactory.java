/*
 * Key factory for "WRAPPER/RSA". It turns the package's RSA wrapper key specs into wrapper keys
 * and hands back the spec held by a wrapper key.
 */
package com.miterio.jpki.security.wrapper;

import com.miterio.jpki.security.wrapper.spec.RsaPrivateKeySpec;
import com.miterio.jpki.security.wrapper.spec.RsaPublicKeySpec;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public final class RsaWrapperKeyFactory extends WrapperKeyFactory {
   public RsaWrapperKeyFactory() {
      super("WRAPPER/RSA");
   }

   /**
    * Only RsaPrivateKeySpec is accepted; any other spec, including a standard RSA spec, raises
    * InvalidKeySpecException.
    */
   public final PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
      if (keySpec instanceof RsaPrivateKeySpec) {
         return new RsaPrivateWrapperKey((RsaPrivateKeySpec)keySpec);
      } else {
         throw new InvalidKeySpecException();
      }
   }

   /**
    * Only RsaPublicKeySpec is accepted; any other spec raises InvalidKeySpecException.
    */
   public final PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
      if (keySpec instanceof RsaPublicKeySpec) {
         return new RsaPublicWrapperKey((RsaPublicKeySpec)keySpec);
      } else {
         throw new InvalidKeySpecException();
      }
   }

   /**
    * The requested spec class is ignored; the key must be a WrapperKey or the cast throws
    * ClassCastException.
    */
   public final KeySpec engineGetKeySpec(Key key, Class keySpec) {
      return ((WrapperKey)key).getKeySpec();
   }

   public final Key engineTranslateKey(Key key) {
      return null;
   }
}
