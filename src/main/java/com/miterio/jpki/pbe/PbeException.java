package com.miterio.jpki.pbe;

import com.miterio.jpki.PasswordException;

/**
 * Password-based encryption or decryption failed.
 */
public class PbeException extends PasswordException {
  public PbeException(Exception cause) {
    super(cause);
  }

  public PbeException(String message) {
    super(message);
  }
}
