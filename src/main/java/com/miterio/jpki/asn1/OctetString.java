/*
 * Holds raw bytes under the fixed TAG. The bytes are taken as given or parsed from a stream,
 * optionally under a caller-given tag or inside an explicit outer tag.
 */
package com.miterio.jpki.asn1;

import java.util.Arrays;

public class OctetString extends ASN1Object {
  public static final Tag TAG = new Tag(0, false, 4);

 public OctetString(byte[] content) {
    super(TAG, content);
  }

  public OctetString(ASN1InputStream in) {
    super(in, TAG);
  }

  public OctetString(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }

  public OctetString(Tag tag, ASN1InputStream in) {
    super(tag, in, TAG);
  }

  public static OctetString fromBytes(byte[] value) {
    return new OctetString(value);
  }

  public final byte[] encodeToBytes() {
    return getContent();
  }

  @Override
  public final Tag getTag() {
    return TAG;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (!(this.getClass().isInstance(obj))) return false;
    // Compares the content bytes with Arrays.equals, so two values holding the same bytes are
    // equal however they were built.
    return Arrays.equals(getContent(), ((OctetString) obj).getContent());
  }
}
