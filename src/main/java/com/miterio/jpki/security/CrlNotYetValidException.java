package com.miterio.jpki.security;

import com.miterio.jpki.ocsp.BasicOcspResponse;

/**
 * A CRL is not yet valid at the time of the check.
 */
public class CrlNotYetValidException extends CrlNotValidException {
  public CrlNotYetValidException(BasicOcspResponse crl) {
    super("CRL issued by " + crl.getIssuer() + " not yet valid");
  }
}
