package com.miterio.jpki;

/**
 * A cryptographic operation failed where the caller cannot recover, such as a missing algorithm.
 */
public class CryptoRuntimeException extends ChainedRuntimeException {
  public CryptoRuntimeException(Exception cause) {
    super(cause);
  }

  public CryptoRuntimeException(String message) {
    super(message);
  }
}
