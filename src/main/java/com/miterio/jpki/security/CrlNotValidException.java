package com.miterio.jpki.security;

import java.security.GeneralSecurityException;

/**
 * A CRL cannot be used at the time of the check.
 */
public class CrlNotValidException extends GeneralSecurityException {
  public CrlNotValidException(String msg) {
    super(msg);
  }
}
