/*
 * Base for string types whose text comes from the subclass's getString; equality and toString both
 * use that decoded text, not the raw bytes.
 */
package com.miterio.jpki.asn1;

public abstract class Asn1String extends ASN1Object {
  protected Asn1String(Tag identifier, byte[] value) {
    super(identifier, value);
  }

  protected Asn1String(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }

  protected Asn1String(Tag tag, ASN1InputStream in, Tag tag2) {
    super(tag, in, tag2);
  }

  public abstract java.lang.String getString();

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    // obj must be an instance of this object's runtime class; two null strings count as equal.
    if (!(this.getClass().isInstance(obj))) return false;
    String string2 = getString();
    String string3 = ((Asn1String) obj).getString();
    if (string2 == null) return string3 == null;
    if (string3 == null) return false;
    return string2.equals(string3);
  }

  @Override
  public final String toString() {
    return getString();
  }
}
