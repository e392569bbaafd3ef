package com.miterio.jpki.asn1;

/**
 * A string value could not be encoded in or decoded from its ASN.1 character set.
 */
public class EncodingException2 extends Asn1RuntimeException {
  public EncodingException2(Exception cause) {
    super(cause);
  }
}
