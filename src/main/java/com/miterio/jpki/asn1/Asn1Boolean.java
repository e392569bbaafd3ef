/*
 * Represents an ASN.1 BOOLEAN whose content is a single byte, 0x00 for false and 0xFF for true.
 * decode and valueOf both hand out the shared TRUE and FALSE instances, and the byte-array
 * constructor and decode reject any other content.
 */
package com.miterio.jpki.asn1;

public final class Asn1Boolean extends ASN1Object {
  public static final Tag TAG = new Tag(0, false, 1);
  
  private Asn1Boolean(Tag paramTag, ASN1InputStream paramAsn1InputStream) {
    super(paramTag, paramAsn1InputStream, TAG);
  }
  
  public Asn1Boolean(ASN1InputStream paramAsn1InputStream) {
    super(paramAsn1InputStream, TAG);
  }
  
  private Asn1Boolean(ASN1InputStream paramAsn1InputStream, Tag paramTag) {
    super(paramAsn1InputStream, paramTag);
  }
  
  /**
   * Accepts only one byte equal to 0 or -1 (0xFF); empty content, longer content or any other byte
   * throws.
   */
  private Asn1Boolean(byte[] paramArrayOfbyte) {
    super(TAG, paramArrayOfbyte);
    if (paramArrayOfbyte.length == 1) {
      byte b = paramArrayOfbyte[0];
      if (b != 0 && b != -1)
        throw new IllegalArgumentException("boolean content incorrect"); 
    } else {
      throw new IllegalArgumentException("boolean content incorrect");
    } 
  }
  
  /**
   * A byte such as 0x01 is rejected rather than read as true, as is content of any length other
   * than one.
   */
  public static Asn1Boolean decode(byte[] paramArrayOfbyte) {
    if (paramArrayOfbyte.length == 1) {
      byte b = paramArrayOfbyte[0];
      if (b == 0)
        return FALSE; 
      if (b == -1)
        return TRUE; 
    } 
    throw new IllegalArgumentException("boolean content incorrect");
  }
  
  /**
   * TAG is declared above, so static initialization has set it by the time these constructors pass
   * it to the superclass.
   */
  private static Asn1Boolean TRUE = new Asn1Boolean(new byte[] { -1 });
  
  private static Asn1Boolean FALSE = new Asn1Boolean(new byte[1]);
  
  public static Asn1Boolean valueOf(boolean paramBoolean) {
    return paramBoolean ? TRUE : FALSE;
  }
  
  /**
   * Reads the first content byte; any nonzero value counts as true.
   */
  public boolean booleanValue() {
    return (this.content[0] != 0);
  }
  
  public Tag getTag() {
    return TAG;
  }
  
  /**
   * Compares decoded values, so a stream-parsed instance equals the shared constant with the same
   * value.
   */
  public boolean equals(Object paramObject) {
    if (this == paramObject)
      return true; 
    if (paramObject == null)
      return false; 
    if (!Asn1Boolean.class.isInstance(paramObject))
      return false; 
    Asn1Boolean bool = (Asn1Boolean)paramObject;
    return (booleanValue() == bool.booleanValue());
  }
  
  public String toString() {
    return String.valueOf(booleanValue());
  }
}
