package com.miterio.jpki.security.wrapper;

import com.miterio.jpki.security.wrapper.spec.RsaPrivateKeySpec;

/**
 * An RSA private key held by the wrapper key factory; the real key is in its key spec.
 */
public final class RsaPrivateWrapperKey extends PrivateWrapperKey {
   RsaPrivateWrapperKey(RsaPrivateKeySpec keySpec) {
      super("RSA", keySpec);
   }
}
