package com.miterio.jpki.security;

import java.security.GeneralSecurityException;

/**
 * Verifying a PKCS#7 signature failed; the code tells which step (certificate path, CRL, ...).
 */
public class PkcsVerifyException extends GeneralSecurityException {
  private final int code;

  public PkcsVerifyException(String msg, int code) {
    super(msg);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
