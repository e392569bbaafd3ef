/*
 * Checked parse error that records the stream position where the problem was found; only the
 * message constructor is public, and getPosition is private.
 */
package com.miterio.jpki.asn1;

import com.miterio.jpki.ChainedCheckedException;

public final class Asn1ParseException extends ChainedCheckedException {
  private int position;

  private Asn1ParseException(Exception cause, String message, int position) {
    super(cause, message);
    this.position = position;
  }

  private Asn1ParseException(Exception cause, int position) {
    super(cause);
    this.position = position;
  }

  public Asn1ParseException(String message, int position) {
    super(message);
    this.position = position;
  }

  private int getPosition() {
    return position;
  }
}
