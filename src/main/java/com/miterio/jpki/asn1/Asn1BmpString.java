/*
 * Holds an ASN.1 BMPString whose content is the text's UTF-16 big-endian bytes with no byte-order
 * mark. The String constructor encodes through encodeString; getString decodes getContent on its
 * first call and keeps the result in decoded.
 */
package com.miterio.jpki.asn1;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

public class Asn1BmpString extends Asn1String {
  /**
   * Null input fails at once through requireNonNull; a charset lookup failure is rethrown wrapped
   * in EncodingException2.
   */
  private static byte[] encodeString(String paramString) {
    Objects.requireNonNull(paramString);
    try {
      return paramString.getBytes("UnicodeBigUnmarked");
    } catch (UnsupportedEncodingException unsupportedEncodingException) {
      throw new EncodingException2(unsupportedEncodingException);
    } 
  }
  
  public static final Tag TAG = new Tag(0, false, 30);
  
  public static Asn1BmpString fromBytes(byte[] paramArrayOfbyte) {
    return new Asn1BmpString(paramArrayOfbyte);
  }
  
  private String decoded;
  
  public Asn1BmpString(Tag paramTag, ASN1InputStream paramAsn1InputStream) {
    super(paramTag, paramAsn1InputStream, TAG);
  }
  
  private Asn1BmpString(byte[] paramArrayOfbyte) {
    super(TAG, paramArrayOfbyte);
  }
  
  public Asn1BmpString(String paramString) {
    super(TAG, encodeString(paramString));
  }
  
  public final Tag getTag() {
    return TAG;
  }
  
  /**
   * Decodes two content bytes per UTF-16 code unit on the first call only; later calls return the
   * cached string.
   */
  public final String getString() {
    if (this.decoded == null)
      try {
        this.decoded = new String(getContent(), "UnicodeBigUnmarked");
      } catch (UnsupportedEncodingException unsupportedEncodingException) {
        throw new EncodingException2(unsupportedEncodingException);
      }  
    return this.decoded;
  }
  
  public Asn1BmpString(ASN1InputStream paramAsn1InputStream) {
    super(paramAsn1InputStream, TAG);
  }
  
  public Asn1BmpString(ASN1InputStream paramAsn1InputStream, Tag paramTag) {
    super(paramAsn1InputStream, paramTag);
  }
}
