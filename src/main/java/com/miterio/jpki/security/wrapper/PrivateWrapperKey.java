/*
 * Abstract private-key form of WrapperKey; it passes the algorithm name and the wrapped key spec
 * to the base class.
 */
package com.miterio.jpki.security.wrapper;

import com.miterio.jpki.security.wrapper.spec.KeySpecWrapper;

import java.security.PrivateKey;

public abstract class PrivateWrapperKey extends WrapperKey implements PrivateKey {
   PrivateWrapperKey(String algorithm, KeySpecWrapper keySpec) {
      super(algorithm, keySpec);
   }
}
