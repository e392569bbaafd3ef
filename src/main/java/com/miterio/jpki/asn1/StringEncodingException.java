/*
 * Unchecked exception that the string types throw when a named character encoding is unsupported.
 */
package com.miterio.jpki.asn1;

public final class StringEncodingException
  extends Asn1RuntimeException
{
  StringEncodingException(Exception cause) {
    super(cause);
  }

  private StringEncodingException(Exception cause, String message) {
    super(cause, message);
  }

  private StringEncodingException(String message) {
    super(message);
  }
}
