package com.miterio.jpki.crypto;

import com.miterio.jpki.PasswordException;

/**
 * An encrypted key could not be decrypted with the given password.
 */
public class BadPasswordException extends PasswordException {
  public BadPasswordException(Exception cause) {
    super(cause);
  }
}
