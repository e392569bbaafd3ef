package com.miterio.jpki.asn1;

import java.util.HashMap;

import com.miterio.jpki.oid.AlgorithmId;

/**
 * Makes and shares AlgorithmId values: from the dotted form (one instance per identifier) and
 * from DER content octets.
 */
public final class ObjectIdentifiers {
  private static final HashMap CACHE = new HashMap();

  private ObjectIdentifiers() {
  }

  /** The identifier for a dotted form such as "1.2.840.113549.1.1.1". */
  public static AlgorithmId fromString(String dotted) {
    synchronized (CACHE) {
      AlgorithmId id = (AlgorithmId) CACHE.get(dotted);
      if (id == null) {
        id = parse(dotted);
        CACHE.put(dotted, id);
      }
      return id;
    }
  }

  public static AlgorithmId lookup(String dotted) {
    return fromString(dotted);
  }

  public static AlgorithmId of(String dotted) {
    return fromString(dotted);
  }

  public static AlgorithmId getAlgorithmId(String dotted) {
    return fromString(dotted);
  }

  /** Parses a dotted form; throws IllegalArgumentException when it is not one. */
  public static AlgorithmId parse(String dotted) {
    String[] parts = dotted.trim().split("\\.");
    int[] arcs = new int[parts.length];
    try {
      for (int i = 0; i < parts.length; i++) {
        arcs[i] = Integer.parseInt(parts[i]);
      }
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("not an object identifier: " + dotted);
    }
    return new AlgorithmId(arcs);
  }

  /** Decodes the DER content octets of an OBJECT IDENTIFIER. */
  public static AlgorithmId decode(byte[] content) {
    java.util.ArrayList<Long> values = new java.util.ArrayList<Long>();
    long value = 0;
    for (int i = 0; i < content.length; i++) {
      value = (value << 7) | (content[i] & 0x7F);
      if ((content[i] & 0x80) == 0) {
        values.add(value);
        value = 0;
      }
    }
    if (values.isEmpty()) {
      throw new IllegalArgumentException("empty object identifier");
    }
    long first = values.get(0);
    int a = first < 40 ? 0 : first < 80 ? 1 : 2;
    int[] arcs = new int[values.size() + 1];
    arcs[0] = a;
    arcs[1] = (int) (first - 40L * a);
    for (int i = 1; i < values.size(); i++) {
      arcs[i + 1] = (int) (long) values.get(i);
    }
    AlgorithmId id = new AlgorithmId(arcs);
    return fromString(id.getOid());
  }
}
