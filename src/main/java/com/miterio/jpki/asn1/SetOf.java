/*
 * SET OF object identifiers. Each element is decoded as an ASN1ObjectIdentifier under the set tag
 * by default. Indexed access and array conversion both read the base class's element list.
 */
package com.miterio.jpki.asn1;

import java.util.List;

public final class SetOf
  extends Asn1SetOf
{
  private SetOf(Tag tag, ASN1InputStream in)
  {
    super(tag, in, Asn1SetOf.TAG);
  }

  private SetOf(ASN1InputStream in)
  {
    super(in, Asn1SetOf.TAG);
  }

  private SetOf(List elements) {
    super(Asn1SetOf.TAG, elements);
  }

  private SetOf(ASN1ObjectIdentifier[] elements) {
    super(Asn1SetOf.TAG, elements);
  }

  private SetOf(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }

  @Override
  protected final ASN1Object decodeElement(ASN1InputStream in)
  {
    return new ASN1ObjectIdentifier(in);
  }

  private ASN1ObjectIdentifier getIdentifier(int index) {
    // Throws ClassCastException if the element at index is not an object identifier.
    return (ASN1ObjectIdentifier)this.elements.get(index);
  }

  private ASN1ObjectIdentifier[] toArray()
  {
    // A missing element list yields an empty array rather than null.
    if (this.elements == null) {
      return new ASN1ObjectIdentifier[0];
    }
    ASN1ObjectIdentifier[] result = new ASN1ObjectIdentifier[this.elements.size()];

    this.elements.toArray(result);

    return result;
  }
}
