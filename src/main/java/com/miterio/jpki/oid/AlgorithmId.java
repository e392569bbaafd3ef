package com.miterio.jpki.oid;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import com.miterio.jpki.pkcs7.AlgorithmOids;

/**
 * An object identifier value, such as 1.2.840.113549.1.1.1: its arcs, their DER content
 * encoding (toByteArray), its dotted form (getOid) and, for X.500 attribute types, the keyword
 * used in distinguished names (getKeyword, e.g. CN).
 */
public final class AlgorithmId {
  private static final HashMap KEYWORDS = new HashMap();

  static {
    KEYWORDS.put("2.5.4.3", "CN");
    KEYWORDS.put("2.5.4.4", "SURNAME");
    KEYWORDS.put("2.5.4.5", "SERIALNUMBER");
    KEYWORDS.put("2.5.4.6", "C");
    KEYWORDS.put("2.5.4.7", "L");
    KEYWORDS.put("2.5.4.8", "ST");
    KEYWORDS.put("2.5.4.9", "STREET");
    KEYWORDS.put("2.5.4.10", "O");
    KEYWORDS.put("2.5.4.11", "OU");
    KEYWORDS.put("2.5.4.12", "T");
    KEYWORDS.put("2.5.4.42", "GIVENNAME");
    KEYWORDS.put("1.2.840.113549.1.9.1", "EMAILADDRESS");
    KEYWORDS.put("0.9.2342.19200300.100.1.25", "DC");
    KEYWORDS.put("0.9.2342.19200300.100.1.1", "UID");
  }

  private final int[] arcs;
  private final String dotted;

  public AlgorithmId(int[] arcs) {
    if (arcs.length < 2) {
      throw new IllegalArgumentException("an object identifier has at least two arcs");
    }
    this.arcs = arcs.clone();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < arcs.length; i++) {
      if (i > 0) {
        sb.append('.');
      }
      sb.append(arcs[i]);
    }
    this.dotted = sb.toString();
  }

  /** The dotted form, for example "2.5.4.3". */
  public String getOid() {
    return dotted;
  }

  /** The X.500 keyword of an attribute type (CN, O, ...), else the dotted form. */
  public String getKeyword() {
    String keyword = (String) KEYWORDS.get(dotted);
    return keyword != null ? keyword : dotted;
  }

  /** The algorithm name registered in AlgorithmOids, else the keyword or dotted form. */
  public String getName() {
    String name = AlgorithmOids.getName(this);
    return name != null ? name : getKeyword();
  }

  public int[] getArcs() {
    return arcs.clone();
  }

  /** The DER content octets: first two arcs as 40*a+b, then base-128 with continuation bits. */
  public byte[] toByteArray() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeBase128(out, 40L * arcs[0] + arcs[1]);
    for (int i = 2; i < arcs.length; i++) {
      writeBase128(out, arcs[i] & 0xFFFFFFFFL);
    }
    return out.toByteArray();
  }

  private static void writeBase128(ByteArrayOutputStream out, long value) {
    byte[] buf = new byte[10];
    int pos = buf.length;
    buf[--pos] = (byte) (value & 0x7F);
    value >>>= 7;
    while (value > 0) {
      buf[--pos] = (byte) (0x80 | (value & 0x7F));
      value >>>= 7;
    }
    out.write(buf, pos, buf.length - pos);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof AlgorithmId && Arrays.equals(arcs, ((AlgorithmId) obj).arcs);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(arcs);
  }

  @Override
  public String toString() {
    return dotted;
  }
}
