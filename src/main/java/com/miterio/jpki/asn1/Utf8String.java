/*
 * ASN.1 UTF8String that holds UTF-8 bytes as its content. It decodes them to a Java String on the
 * first getString call and caches the result in text.
 */
package com.miterio.jpki.asn1;

import java.io.UnsupportedEncodingException;

public final class Utf8String
  extends Asn1String
{
  public static final Tag TAG = new Tag(0, false, 12);
  /**
   * Decoded form, filled lazily by getString.
   */
  private String text;

  public static Utf8String parse(byte[] value)
  {
    // Stores the bytes as given; they are decoded only when getString is called.
    return new Utf8String(value);
  }

  private Utf8String(ASN1InputStream in, Tag expectedTag) {
    super(in, expectedTag);
  }

  public Utf8String(ASN1InputStream in) {
    super(in, TAG);
  }

  private Utf8String(Tag tag, ASN1InputStream in) {
    super(tag, in, TAG);
  }

  public Utf8String(String value) {
    super(TAG, encode(value));
  }

  private Utf8String(byte[] content) {
    super(TAG, content);
  }

  private static byte[] encode(String value)
  {
    // A null value is refused with NullPointerException before any encoding.
    if (value == null)
      throw new NullPointerException();
    try
    {
      // "UTF8" is a Java alias for UTF-8. An UnsupportedEncodingException is rethrown unchecked as
      // StringEncodingException.
      return value.getBytes("UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new StringEncodingException(e);
    }
  }

  @Override
  public final Tag getTag()
  {
    return TAG;
  }

  @Override
  public final String getString()
  {
    if (this.text == null) {
      try {
        // Decoding happens once; later calls return the cached text.
        this.text = new String(getContent(), "UTF8");
      } catch (UnsupportedEncodingException e) {
        throw new StringEncodingException(e);
      }
    }
    return this.text;
  }
}
