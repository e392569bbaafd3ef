package com.miterio.jpki;

/**
 * A key, PKCS#12 file or envelope could not be opened: a wrong password or content that does not
 * match what the password protects.
 */
public class PasswordException extends ChainedCheckedException {
  protected PasswordException() {
  }

  public PasswordException(Exception cause) {
    super(cause);
  }

  public PasswordException(String message) {
    super(message);
  }
}
