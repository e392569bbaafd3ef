/*
 * Unchecked ASN.1 error built from a cause, a message or both; its constructors are visible only
 * inside the package.
 */
package com.miterio.jpki.asn1;

import com.miterio.jpki.ChainedRuntimeException;

public class Asn1RuntimeException extends ChainedRuntimeException {
  Asn1RuntimeException(Exception cause) {
    super(cause);
  }

  Asn1RuntimeException(String message) {
    super(message);
  }

  Asn1RuntimeException(Exception cause, String message) {
    super(cause, message);
  }
}
