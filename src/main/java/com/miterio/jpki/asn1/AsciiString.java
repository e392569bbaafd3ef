/*
 * Wraps a string stored as its ASCII bytes under the fixed TAG. The String constructor encodes
 * eagerly, and the stream constructors leave parsing to Asn1String. getString decodes the content
 * bytes once and keeps the result in value.
 */
package com.miterio.jpki.asn1;

import java.io.UnsupportedEncodingException;

public final class AsciiString extends Asn1String {
  public static final Tag TAG = new Tag(0, false, 19);
  /**
   * Filled lazily by getString and null until its first call.
   */
  private String value;

  public AsciiString(String value) {
    super(TAG, toAsciiBytes(value));
  }

  public AsciiString(ASN1InputStream in) {
    super(in, TAG);
  }

  private AsciiString(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }

  private AsciiString(Tag tag, ASN1InputStream in) {
    super(tag, in, TAG);
  }

  public static AsciiString fromBytes(byte[] value) {
    return new AsciiString(value);
  }

  @Override
  public final String getString() {
    if (value == null) {
      try {
        value = new String(this.getContent(), "ASCII");
      } catch (UnsupportedEncodingException e) {
        throw new EncodingException2(e);
      }
    }
    return value;
  }

  @Override
  public final Tag getTag() {
    return TAG;
  }

  private AsciiString(byte[] value) {
    super(TAG, value);
  }

  /**
   * Rejects null with NullPointerException before encoding; a missing ASCII charset is rethrown as
   * EncodingException2.
   */
  private static byte[] toAsciiBytes(String value) {
    if (value == null) {
      throw new NullPointerException();
    } else {
      try {
        return value.getBytes("ASCII");
      } catch (UnsupportedEncodingException e) {
        throw new EncodingException2(e);
      }
    }
  }
}
