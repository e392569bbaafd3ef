package com.miterio.jpki.security;

import java.security.GeneralSecurityException;

/**
 * A CRL's signature does not verify with its issuer's key.
 */
public class CrlInvalidException extends GeneralSecurityException {
  public CrlInvalidException(String msg) {
    super(msg);
  }
}
