package com.miterio.jpki.security;

import java.security.GeneralSecurityException;

/**
 * A certificate's signature does not verify with its issuer's key.
 */
public class CertificateInvalidException extends GeneralSecurityException {
  public CertificateInvalidException(String msg) {
    super(msg);
  }
}
