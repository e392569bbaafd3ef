package com.drateto.securities.utility;

/**
 * Signing with the user's certificate failed (no certificate, wrong password or a signing error).
 */
public class SignCAException extends Exception {
  public SignCAException() {
    super("certificate signing failed");
  }
}
