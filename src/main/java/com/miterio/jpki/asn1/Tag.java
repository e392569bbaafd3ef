/*
 * ASN.1 tag made of a class, a primitive or constructed form, and a tag number, with the first
 * identifier octet precomputed for writers. Class values sit in their identifier bit positions (0,
 * 64, 128, 192). The identifier is therefore the OR of the class, the constructed bit 0x20, and
 * either the number or the 0x1F high-number marker. Equality, hashing and ordering read these
 * fields, and toString names universal tags from a table.
 */
package com.miterio.jpki.asn1;

import java.io.Serializable;

public final class Tag
  implements Serializable, Cloneable, Comparable
{
  protected int tagClass;
  protected boolean constructed;
  private int tagNumber;
  /**
   * First identifier octet. For tag numbers of 31 or more it holds only the 0x1F marker in its low
   * bits, and the number lives in tagNumber alone.
   */
  protected int identifier;
  private byte[] content;
  private static int GRAPHIC_STRING_TAG_BIT = 25;
  private static int VISIBLE_STRING_TAG_BIT = 26;
  private static int VISIBLE_STRING_TAG_BIT_ALT = 26;
  private static int GENERAL_STRING_TAG_BIT = 27;
  private static int UNIVERSAL_STRING_TAG_BIT = 28;
  private static int BMP_STRING_TAG_BIT = 30;

  private static int APPLICATION_CLASS_FLAG = 32;

  private static int CONTEXT_CLASS_FLAG_ALT = 31;

  private static long BIT_0 = 1L;
  private static long BIT_1 = 2L;
  private static long BIT_2 = 4L;
  private static long BIT_3 = 8L;
  private static long BIT_4 = 16L;
  private static long BIT_5 = 32L;
  private static long BIT_9 = 512L;
  private static long BIT_11 = 2048L;
  private static long BIT_15 = 32768L;
  private static long BIT_15_ALT = 32768L;
  private static long BIT_16 = 65536L;
  private static long BIT_16_ALT = 65536L;
  private static long BIT_18 = 262144L;
  private static long BIT_19 = 524288L;
  private static long BIT_21 = 2097152L;
  private static long BIT_22 = 4194304L;
  private static long BIT_23 = 8388608L;
  private static long BIT_24 = 16777216L;
  private static long BIT_25 = 33554432L;
  private static long BIT_25_ALT = 33554432L;
  private static long BIT_26 = 67108864L;
  private static long BIT_27 = 134217728L;
  private static long BIT_28 = 268435456L;
  private static long SIGN_BIT = -9223372036854775808L;

  /**
   * Same 0xC0 mask that the identifier constructor uses to pull out the class bits.
   */
  private static int CLASS_MASK = 192;
  private static int UNUSED_FLAG = 0;

  private static int APPLICATION_CLASS = 64;

  private static int CONTEXT_CLASS = 128;

  private static int PRIVATE_CLASS = 192;

  private static int TAG_BOOLEAN = 1;

  private static int TAG_INTEGER = 2;

  private static int TAG_BITSTRING = 3;

  private static int TAG_OCTETSTRING = 4;

  private static int TAG_NULL = 5;

  private static int TAG_OBJECTID = 6;

  private static int TAG_ENUMERATED = 10;

  private static int TAG_UTF8STRING = 12;

  private static int TAG_SEQUENCE = 16;

  private static int TAG_SEQUENCE_OF = 16;

  private static int TAG_SET = 17;

  private static int TAG_SET_OF = 17;

  private static int TAG_PRINTABLESTRING = 19;

  private static int TAG_T61STRING = 20;

  private static int TAG_IA5STRING = 22;

  private static int TAG_UTCTIME = 23;

  private static int TAG_GENERALIZEDTIME = 24;

  public static final long[] BIT_VALUES = { -9223372036854775808L, 1L, 2L, 4L, 8L, 16L, 32L, -9223372036854775808L, -9223372036854775808L, -9223372036854775808L, 512L, -9223372036854775808L, 2048L, -9223372036854775808L, -9223372036854775808L, -9223372036854775808L, 32768L, 65536L, -9223372036854775808L, 262144L, 524288L, -9223372036854775808L, 2097152L, 4194304L, 8388608L, 16777216L, 33554432L, 67108864L, 134217728L, 268435456L, -9223372036854775808L, -9223372036854775808L };

  /**
   * Indexed by tagClass shifted right six bits: UNIVERSAL 0, APPLICATION 1, CONTEXT 2, PRIVATE 3.
   */
  private static final String[] CLASS_NAMES = { "UNIVERSAL", "APPLICATION", "CONTEXT", "PRIVATE" };

  /**
   * Indexed by universal tag number 0 to 30; unassigned numbers are labelled INVALID.
   */
  private static final String[] TAG_NAMES = { "INVALID(0)", "BOOLEAN", "INTEGER", "BITSTRING", "OCTETSTRING", "NULL", "OBJECTID", "INVALID(7)", "INVALID(8)", "INVALID(9)", "ENUMERATED", "INVALID(11)", "UTF8STRING", "INVALID(13)", "INVALID(14)", "INVALID(15)", "SEQUENCE(OF)", "SET(OF)", "INVALID(18)", "PRINTABLESTRING", "T61STRING", "INVALID(21)", "IA5STRING", "UTCTIME", "GENERALIZEDTIME", "GRAPHICSTRING", "VISIBLESTRING", "GENERALSTRING", "UNIVERSALSTRING", "INVALID(29)", "BMPSTRING" };

  public Tag(int tagClass, boolean constructed, int tagNumber)
  {
    this.tagClass = tagClass;
    this.constructed = constructed;
    this.tagNumber = tagNumber;
    // Example: class 128, constructed, number 3 gives 128 | 3 | 32 = 163 (0xA3). Number 40 would
    // instead store the 0x1F marker.
    this.identifier = (tagNumber < 31 ? tagClass | tagNumber : tagClass | 0x1F);
    if (constructed)
      this.identifier |= 32;
  }

  protected Tag(int identifier, int tagNumber)
  {
    // The number is passed separately because a high-number identifier octet carries only the 0x1F
    // marker.
    this.tagClass = (identifier & 0xC0);
    this.constructed = ((identifier & 0x20) != 0);
    this.tagNumber = tagNumber;
    this.identifier = identifier;
  }

  public final int getTagClass()
  {
    return this.tagClass;
  }

  public final boolean isConstructed() {
    return this.constructed;
  }

  public final int getTagNumber() {
    return this.tagNumber;
  }

  @Override
  public final Object clone() {
    // The copy is rebuilt from class, form and number, so its identifier is recomputed rather than
    // copied.
    return new Tag(this.tagClass, this.constructed, this.tagNumber);
  }

  @Override
  public final int compareTo(Object obj)
  {
    if (obj == null) {
      return 1;
    }
    if (this == obj) {
      return 0;
    }
    Tag other = (Tag)obj;
    if (this.tagClass != other.tagClass)
      return this.tagClass < other.tagClass ? -1 : 1;
    if (this.tagNumber != other.tagNumber)
      return this.tagNumber < other.tagNumber ? -1 : 1;
    if (this.constructed != other.constructed)
      return this.constructed ? 1 : -1;
    return 0;
  }

  public final int getIdentifier() {
    return this.identifier;
  }

  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof Tag))
      return false;
    if (this == obj)
      return true;
    Tag other = (Tag)obj;
    // The identifier already encodes class and form, so together with the number this matches the
    // fields hashCode and compareTo use.
    if (this.identifier != other.identifier)
      return false;
    return this.tagNumber == other.tagNumber;
  }

  @Override
  public final int hashCode()
  {
    // Class values occupy bits 6 and 7, so shifting by eight keeps them clear of small tag
    // numbers. Equal tags share class and number, so this agrees with equals.
    return this.tagClass << 8 | this.tagNumber;
  }

  @Override
  public final String toString() {
    // Universal tags below 31 print their name alone, whatever their form; e.g. universal 16
    // prints SEQUENCE(OF).
    if ((this.tagClass == 0) && (this.tagNumber < TAG_NAMES.length)) {
      return TAG_NAMES[this.tagNumber];
    }

    // Otherwise, e.g., context class, constructed, number 3 prints CONTEXT, CONSTRUCTED, [3].
    String str = CLASS_NAMES[(this.tagClass >> 6 & 0x3)];
    str = str + (this.constructed ? ", CONSTRUCTED, " : ", PRIMITIVE, ");
    str = str + "[" + this.tagNumber + "]";
    return str;
  }
}
