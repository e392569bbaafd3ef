/*
 * SEQUENCE whose elements are ASN1ObjectIdentifier values. It can be read from an ASN1InputStream
 * under the default tag or a caller-supplied one, or built from an identifier array. decodeElement
 * reads each element as an object identifier.
 */
package com.miterio.jpki.asn1;

import java.util.List;

public class SequenceOf
  extends Asn1Sequence2
{
  public SequenceOf(Tag tag, ASN1InputStream in)
  {
    super(tag, in, Asn1Sequence2.TAG);
  }

  private SequenceOf(ASN1InputStream in) {
    super(in, Asn1Sequence2.TAG);
  }

  public SequenceOf(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }

  private SequenceOf(List elements) {
    super(Asn1Sequence2.TAG, elements);
  }

  public SequenceOf(ASN1ObjectIdentifier[] elements) {
    super(Asn1Sequence2.TAG, elements);
  }

  @Override
  protected final ASN1Object decodeElement(ASN1InputStream in)
  {
    return new ASN1ObjectIdentifier(in);
  }

  public ASN1ObjectIdentifier getElement(int index) {
    // Throws ClassCastException if the element at index is not an object identifier.
    return (ASN1ObjectIdentifier)this.elements.get(index);
  }

  private ASN1ObjectIdentifier[] toArray()
  {
    if (this.elements == null) {
      // A missing element list yields an empty array rather than null.
      return new ASN1ObjectIdentifier[0];
    }
    ASN1ObjectIdentifier[] result = new ASN1ObjectIdentifier[this.elements.size()];

    this.elements.toArray(result);

    return result;
  }
}
