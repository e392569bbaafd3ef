package com.miterio.jpki.security.wrapper;

import com.miterio.jpki.security.wrapper.spec.RsaPublicKeySpec;

/**
 * An RSA public key held by the wrapper key factory; the real key is in its key spec.
 */
public final class RsaPublicWrapperKey extends PublicWrapperKey {
   RsaPublicWrapperKey(RsaPublicKeySpec keySpec) {
      super("RSA", keySpec);
   }
}
