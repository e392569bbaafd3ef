/*
 * ASN.1 VisibleString holding ASCII bytes as its content. The String constructor encodes the text
 * with the ASCII charset. getString decodes the content with that same charset once and caches it.
 */
package com.miterio.jpki.asn1;

import java.io.UnsupportedEncodingException;

public final class VisibleString
  extends Asn1String
{
  public static final Tag TAG = new Tag(0, false, 26);
  /**
   * Decoded form, filled lazily by getString.
   */
  private String text;

  private VisibleString(ASN1InputStream in, Tag expectedTag) {
    super(in, expectedTag);
  }

  private VisibleString(byte[] content) {
    super(TAG, content);
  }

  public static VisibleString parse(byte[] value)
  {
    // Stored as given, without checking that the bytes are ASCII.
    return new VisibleString(value);
  }

  public VisibleString(ASN1InputStream in) {
    super(in, TAG);
  }

  private VisibleString(Tag tag, ASN1InputStream in) {
    super(tag, in, TAG);
  }

  private VisibleString(String text) {
    super(TAG, encode(text));
  }

  private static byte[] encode(String value)
  {
    if (value == null)
      throw new NullPointerException();
    try
    {
      // String.getBytes replaces characters ASCII cannot represent with its substitute byte
      // instead of failing. Only an unknown charset name raises the wrapped exception.
      return value.getBytes("ASCII");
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
        // Bytes outside ASCII decode to the replacement character rather than raising an error.
        this.text = new String(getContent(), "ASCII");
      } catch (UnsupportedEncodingException e) {
        throw new StringEncodingException(e);
      }
    }
    return this.text;
  }
}
