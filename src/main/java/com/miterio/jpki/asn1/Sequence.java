/*
 * ASN.1 SEQUENCE whose elements are decoded one by one as ASN1Integer values. It offers typed
 * access by index and conversion to an array. Constructors read from an ASN1InputStream or wrap a
 * list or an integer array.
 */
package com.miterio.jpki.asn1;

import java.util.List;

public final class Sequence
  extends Asn1Sequence2
{
  private Sequence(Tag tag, ASN1InputStream in)
  {
    super(tag, in, Asn1Sequence2.TAG);
  }

  public Sequence(ASN1InputStream in)
  {
    super(in, Asn1Sequence2.TAG);
  }

  private Sequence(List elements) {
    super(Asn1Sequence2.TAG, elements);
  }

  private Sequence(ASN1Integer[] elements) {
    super(Asn1Sequence2.TAG, elements);
  }

  private Sequence(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }

  @Override
  protected final ASN1Object decodeElement(ASN1InputStream in)
  {
    return new ASN1Integer(in);
  }

  private ASN1Integer getInteger(int index) {
    // The cast assumes the stored element is an ASN1Integer; an out-of-range index throws from the
    // list.
    return (ASN1Integer)this.elements.get(index);
  }

  private ASN1Integer[] toArray()
  {
    if (this.elements == null) {
      // A missing element list yields an empty array rather than null.
      return new ASN1Integer[0];
    }
    ASN1Integer[] result = new ASN1Integer[this.elements.size()];

    this.elements.toArray(result);

    return result;
  }
}
