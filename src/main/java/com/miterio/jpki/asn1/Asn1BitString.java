/*
 * Represents an ASN.1 BIT STRING whose encoded content is a leading unused-bit count followed by
 * the bit bytes. Values built from bytes plus a count, or from bit positions, get that content
 * from prependUnusedBits. Values read from a stream or built from raw content are split lazily by
 * getBytes, which caches the payload and count in contents and unusedBits. getUnusedBits,
 * isBitSet, toString and bitsEqual all read through that cache.
 */
package com.miterio.jpki.asn1;

import java.util.Arrays;

public class Asn1BitString extends ASN1Object {
  /**
   * Payload without the leading count byte; null until getBytes splits the content, or set
   * directly by the (bytes, count) constructor.
   */
  private byte[] contents;
  
  private int unusedBits;
  
  public static final Tag TAG = new Tag(0, false, 3);
  
  public static Asn1BitString fromBytes(byte[] paramArrayOfbyte) {
    return new Asn1BitString(paramArrayOfbyte);
  }
  
  public Asn1BitString(Tag paramTag, int paramInt, byte[] paramArrayOfbyte) {
    super(paramTag, paramInt, paramArrayOfbyte);
  }
  
  public Asn1BitString(ASN1InputStream paramAsn1InputStream) {
    super(paramAsn1InputStream, TAG);
  }
  
  public Asn1BitString(ASN1InputStream paramAsn1InputStream, Tag paramTag) {
    super(paramAsn1InputStream, paramTag);
  }
  
  public Asn1BitString(Tag paramTag, ASN1InputStream paramAsn1InputStream) {
    super(paramTag, paramAsn1InputStream, TAG);
  }
  
  private Asn1BitString(byte[] paramArrayOfbyte) {
    super(TAG, paramArrayOfbyte);
  }
  
  /**
   * The int argument is the count of unused trailing bits (0..7) in the last byte.
   */
  public Asn1BitString(byte[] paramArrayOfbyte, int paramInt) {
    // Only the encoded copy is masked; contents keeps the caller's array as given, so getBytes
    // returns it with its low bits unchanged.
    super(TAG, prependUnusedBits(paramArrayOfbyte, paramInt));
    this.contents = paramArrayOfbyte;
    this.unusedBits = paramInt;
  }
  
  private Asn1BitString(int[] paramArrayOfint) {
    super(TAG, fromBitPositions(paramArrayOfint));
  }
  
  /**
   * Equal only when payload lengths and unused counts match and every used bit agrees, so
   * differing bits in the unused tail are ignored.
   */
  private boolean bitsEqual(Object paramObject) {
    if (this == paramObject)
      return true; 
    if (paramObject == null)
      return false; 
    if (!(paramObject instanceof Asn1BitString))
      return false; 
    Asn1BitString bitString = (Asn1BitString)paramObject;
    byte[] arrayOfByte1 = getBytes();
    byte[] arrayOfByte2 = bitString.getBytes();
    if (arrayOfByte1.length != arrayOfByte2.length)
      return false; 
    int i = getUnusedBits();
    int j = bitString.getUnusedBits();
    if (i != j)
      return false; 
    if (i == 0)
      return Arrays.equals(arrayOfByte1, arrayOfByte2); 
    // mask out the unused bits of the last byte while comparing, then restore them
    int k = arrayOfByte1[arrayOfByte1.length - 1];
    int m = arrayOfByte2[arrayOfByte2.length - 1];
    // Shifting right then left by i clears the low i bits, e.g. last byte 0xB7 with 3 unused bits
    // becomes 0xB0. These are the arrays cached by getBytes, so the original bytes are written
    // back below.
    arrayOfByte1[arrayOfByte1.length - 1] = (byte)(k >> i << i);
    arrayOfByte2[arrayOfByte2.length - 1] = (byte)(m >> j << j);
    boolean bool = Arrays.equals(arrayOfByte1, arrayOfByte2);
    arrayOfByte1[arrayOfByte1.length - 1] = (byte)k;
    arrayOfByte2[arrayOfByte2.length - 1] = (byte)m;
    return bool;
  }
  
  /**
   * Rejects counts outside 0..7, then copies the payload one byte to the right and stores the
   * count at index 0. For a nonzero count the last payload byte is masked: with count 3, 255 << 3
   * keeps the top five bits, so 0xFF becomes 0xF8.
   */
  private static byte[] prependUnusedBits(byte[] paramArrayOfbyte, int paramInt) {
    if (paramInt < 0 || paramInt > 7)
      throw new IllegalArgumentException("unused bit can only range from 0 to 7"); 
    byte[] arrayOfByte = new byte[paramArrayOfbyte.length + 1];
    System.arraycopy(paramArrayOfbyte, 0, arrayOfByte, 1, paramArrayOfbyte.length);
    if (paramInt != 0) {
      byte b = arrayOfByte[paramArrayOfbyte.length];
      b = (byte)((byte)(255 << paramInt) & b);
      arrayOfByte[paramArrayOfbyte.length] = b;
    } 
    arrayOfByte[0] = (byte)paramInt;
    return arrayOfByte;
  }
  
  /**
   * Bit index m sets bit 7 - m%8 of byte m/8, counting from the most significant bit of byte 0.
   * The array is sized from the largest index, and the count is 7 - largest%8; e.g. positions {1,
   * 9} give bytes 0x40 0x40 with 6 unused bits.
   */
  private static byte[] fromBitPositions(int[] paramArrayOfint) {
    int i = -1;
    for (byte b1 = 0; b1 < paramArrayOfint.length; b1++) {
      int j = paramArrayOfint[b1];
      if (i < j)
        i = j; 
    } 
    int k = -1;
    for (byte b2 = 0; b2 < paramArrayOfint.length; b2++) {
      int n = paramArrayOfint[b2];
      if (k < n)
        k = n; 
    } 
    byte[] arrayOfByte = new byte[k / 8 + 1];
    for (byte b = 0; b < paramArrayOfint.length; b++) {
      int m = paramArrayOfint[b];
      int n = m / 8;
      int bitPosition = m % 8;
      arrayOfByte[n] = (byte)(1 << 7 - bitPosition | arrayOfByte[n]);
    } 
    int n1 = 7 - i % 8;
    return prependUnusedBits(arrayOfByte, n1);
  }
  
  /**
   * On the first call index 0 of getContent is read as an unsigned count and the rest becomes the
   * payload; later calls return the same cached array, not a copy.
   */
  public final byte[] getBytes() {
    if (this.contents == null) {
      byte[] arrayOfByte1 = getContent();
      byte[] arrayOfByte2 = new byte[arrayOfByte1.length - 1];
      System.arraycopy(arrayOfByte1, 1, arrayOfByte2, 0, arrayOfByte2.length);
      this.unusedBits = arrayOfByte1[0] & 0xFF;
      this.contents = arrayOfByte2;
    } 
    return this.contents;
  }
  
  public final Tag getTag() {
    return TAG;
  }
  
  public final int getUnusedBits() {
    getBytes();
    return this.unusedBits;
  }
  
  /**
   * Uses the same numbering as fromBitPositions. Indexes past the payload, or inside the unused
   * low bits of the last byte, give false; e.g. with 2 bytes and 6 unused bits, index 10 maps to
   * bit 5 of byte 1, which is below 6, so false.
   */
  public final boolean isBitSet(int paramInt) {
    byte[] arrayOfByte = getBytes();
    int i = getUnusedBits();
    int j = paramInt / 8;
    if (j >= arrayOfByte.length)
      return false; 
    int k = 7 - paramInt % 8;
    if (j == arrayOfByte.length - 1 && k < i)
      return false; 
    return ((1 << k & arrayOfByte[j]) != 0);
  }
  
  /**
   * Each payload byte becomes two upper-case hex digits, followed by a comma and the count when it
   * is nonzero, e.g. 4040,6.
   */
  public final String toString() {
    byte[] arrayOfByte = getBytes();
    String str = "";
    for (byte b = 0; b < arrayOfByte.length; b++) {
      int i = arrayOfByte[b] & 0xFF;
      if (i < 16)
        str = str + "0"; 
      str = str + Integer.toString(i, 16);
    } 
    if (this.unusedBits != 0)
      str = str + "," + this.unusedBits; 
    return str.toUpperCase();
  }
}
