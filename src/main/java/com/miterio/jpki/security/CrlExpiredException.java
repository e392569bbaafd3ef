package com.miterio.jpki.security;

import com.miterio.jpki.ocsp.BasicOcspResponse;

/**
 * A CRL is expired at the time of the check.
 */
public class CrlExpiredException extends CrlNotValidException {
  public CrlExpiredException(BasicOcspResponse crl) {
    super("CRL issued by " + crl.getIssuer() + " expired");
  }
}
