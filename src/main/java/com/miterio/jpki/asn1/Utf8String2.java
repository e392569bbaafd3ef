/*
 * Text stored as ISO8859-1 bytes under TAG. Only the single-stream constructor and fromBytes are
 * public, and getString decodes the bytes once and keeps the result in value.
 */
package com.miterio.jpki.asn1;

import java.io.UnsupportedEncodingException;

public final class Utf8String2 extends Asn1String {
  public static final Tag TAG = new Tag(0, false, 20);
  /**
   * Null until the first getString call.
   */
  private String value;

  private Utf8String2(String value) {
    // Built with ISO8859-1 and read back with the same charset.
    super(TAG, toLatin1Bytes(value));
  }

  private Utf8String2(byte[] value) {
    super(TAG, value);
  }

  public Utf8String2(ASN1InputStream in) {
    super(in, TAG);
  }

  private Utf8String2(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }

  private Utf8String2(Tag tag, ASN1InputStream in) {
    super(tag, in, TAG);
  }

  /**
   * Stores the bytes unchecked; getString later maps each byte to exactly one character.
   */
  public static Utf8String2 fromBytes(byte[] value) {
    return new Utf8String2(value);
  }

  @Override
  public final Tag getTag() {
    return TAG;
  }

  @Override
  public final String getString() {
    if (value == null) {
      try {
        value = new String(getContent(), "ISO8859-1");
      } catch (UnsupportedEncodingException e) {
        throw new EncodingException2(e);
      }
    }
    return value;
  }

  /**
   * Null input throws NullPointerException; a missing charset is rethrown as EncodingException2.
   */
  private static byte[] toLatin1Bytes(String value) {
    if (value == null) {
      throw new NullPointerException();
    } else {
      try {
        return value.getBytes("ISO8859-1");
      } catch (UnsupportedEncodingException e) {
        throw new EncodingException2(e);
      }
    }
  }
}
