/*
 * Holds an ASN.1 INTEGER as big-endian two's-complement content bytes and caches its BigInteger in
 * bigValue. Values built from a number set both at once; values decoded from bytes or a stream
 * fill bigValue on the first encodeToBytes call.
 */
package com.miterio.jpki.asn1;

import java.math.BigInteger;

public class Asn1Integer extends ASN1Object {
  public static final Tag TAG = new Tag(0, false, 10);
  
  private BigInteger bigValue;
  
  public Asn1Integer(int paramInt) {
    this(BigInteger.valueOf(paramInt));
  }
  
  public Asn1Integer(BigInteger paramBigInteger) {
    // toByteArray gives the minimal two's-complement form, e.g. 128 becomes 0x00 0x80 so the value
    // stays positive.
    super(TAG, paramBigInteger.toByteArray());
    this.bigValue = paramBigInteger;
  }
  
  public static Asn1Integer decode(byte[] paramArrayOfbyte) {
    return new Asn1Integer(paramArrayOfbyte);
  }
  
  private Asn1Integer(byte[] paramArrayOfbyte) {
    super(TAG, paramArrayOfbyte);
  }
  
  public final Tag getTag() {
    return TAG;
  }
  
  private Asn1Integer(ASN1InputStream paramAsn1InputStream) {
    super(paramAsn1InputStream, TAG);
  }
  
  public Asn1Integer(ASN1InputStream paramAsn1InputStream, Tag paramTag) {
    super(paramAsn1InputStream, paramTag);
  }
  
  public Asn1Integer(Tag paramTag, ASN1InputStream paramAsn1InputStream) {
    super(paramTag, paramAsn1InputStream, TAG);
  }
  
  /**
   * Returns the numeric value, parsing the content as signed big-endian on the first call and
   * reusing it afterwards.
   */
  public final BigInteger encodeToBytes() {
    if (this.bigValue == null)
      this.bigValue = new BigInteger(getContent()); 
    return this.bigValue;
  }
  
  /**
   * Instances of this class or a subclass are equal when their numeric values match, whatever the
   * byte form.
   */
  public final boolean equals(Object paramObject) {
    if (this == paramObject)
      return true; 
    if (paramObject == null)
      return false; 
    if (!getClass().isInstance(paramObject))
      return false; 
    Asn1Integer integer = (Asn1Integer)paramObject;
    return encodeToBytes().equals(integer.encodeToBytes());
  }
  
  public final String toString() {
    return encodeToBytes().toString();
  }
}
