/*
 * Models a DER SEQUENCE of exactly two elements: a CertStatusEntry followed by an OctetString of
 * signature bytes. The public byte-array constructor wraps the input in an ASN1InputStream and
 * passes it to the base class with the inherited TAG. readContent fills both fields, and
 * encodeContent writes them back in the same order, so a decoded object re-encodes field for
 * field.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;

import java.io.IOException;

public final class SignedObject extends Asn1ConstructedObject { 
  private CertStatusEntry tbsCert;
  private OctetString signatureValue;
  
  
  
  private SignedObject(Tag t, ASN1InputStream in) {
    super(t, in, TAG);
  }

  @Override
  protected final void readContent(ASN1InputStream in) {
    // The entry must be consumed before the OctetString, matching the order that encodeContent
    // writes them.
    tbsCert = new CertStatusEntry(in);
    signatureValue = new OctetString(in);
  }

  @Override
  public final void encodeContent(Asn1Writer writer) throws IOException {
    tbsCert.encode(writer);
    signatureValue.encode(writer);
  }
  
  /**
   * Get the tbsCert field.
   *
   * @return the tbsCert field
   */
  public final CertStatusEntry getTbsCert() {
    return tbsCert;
  }
  
  @Override
  public final boolean equals(Object obj) {
    if (obj == this) { return true; }
    if (obj == null) { return false; }
    if (!(obj instanceof SignedObject)) { return false; }
    SignedObject other = (SignedObject)obj;
    // Two objects are equal only when both the entry and the signature octets compare equal; the
    // entry is checked first.
    if (!tbsCert.equals(other.tbsCert)) {
      return false;
    } else {
      return signatureValue.equals(other.signatureValue);
    }
  }
  
  /**
   * Get the signature value.
   *
   * @return the bytes of the signature value
   */
  public final byte[] getSignatureBytes() {
    // Returns whatever the OctetString's encodeToBytes yields, produced anew on each call.
    return signatureValue.encodeToBytes();
  }
  
  private SignedObject(ASN1InputStream in) {
    super(in, TAG);
  }
  
  private SignedObject(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }
  
  private SignedObject(AlgorithmId tbsSignatureAlgo, byte[] signatureValue) {
    super(TAG);
    this.tbsCert = new CertStatusEntry(tbsSignatureAlgo);
    this.signatureValue = new OctetString(signatureValue);
  }
  
  private SignedObject(
      CertStatusEntry tbsSet, byte[] signatureValue) {
    super(TAG);
    this.tbsCert = tbsSet;
    this.signatureValue = new OctetString(signatureValue);
  }
  
  public SignedObject(byte[] der) {
    this(new ASN1InputStream(der));
  }
  
  
}
