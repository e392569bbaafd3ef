/*
 * Base exception for certificate validity-period failures. Constructors take a message and
 * optionally the notBefore and notAfter dates, or a certificate that supplies the subject name and
 * both dates.
 */
package com.miterio.jpki.security;

import com.miterio.jpki.ocsp.Certificate2;

import java.security.GeneralSecurityException;
import java.util.Date;

public class CertificateValidityException extends GeneralSecurityException {
   private Date notAfter;
   private Date notBefore;

   private CertificateValidityException(Certificate2 c) {
      this(c.getSubjectName() + " not valid", c.getNotBefore(), c.getNotAfter());
   }

   public CertificateValidityException(String msg) {
      super(msg);
   }

   private CertificateValidityException(String msg, Certificate2 c) {
      this(msg, c.getNotBefore(), c.getNotAfter());
   }

   public CertificateValidityException(String msg, Date nb, Date na) {
      super(msg);
   }
}
