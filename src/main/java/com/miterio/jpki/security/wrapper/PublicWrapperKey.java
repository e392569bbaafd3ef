/*
 * Abstract public-key form of WrapperKey; it passes the algorithm name and the wrapped key spec to
 * the base class.
 */
package com.miterio.jpki.security.wrapper;

import com.miterio.jpki.security.wrapper.spec.KeySpecWrapper;

import java.security.PublicKey;

public abstract class PublicWrapperKey extends WrapperKey implements PublicKey {
   PublicWrapperKey(String algorithm, KeySpecWrapper keySpec) {
      super(algorithm, keySpec);
   }
}
