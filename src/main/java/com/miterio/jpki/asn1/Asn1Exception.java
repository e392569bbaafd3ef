/*
 * Runtime exception for ASN.1 failures; only the constructor that wraps another exception is
 * public.
 */
package com.miterio.jpki.asn1;

public final class Asn1Exception extends Asn1RuntimeException {
  public Asn1Exception(Exception paramException) {
    super(paramException);
  }
  
  private Asn1Exception(Exception paramException, String paramString) {
    super(paramException, paramString);
  }
  
  private Asn1Exception(String paramString) {
    super(paramString);
  }
}
