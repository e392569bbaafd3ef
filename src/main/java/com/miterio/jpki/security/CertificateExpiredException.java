/*
 * Signals that a certificate is past its validity period. The public constructor builds the
 * message from the subject name plus " expired" and passes along the certificate's notBefore and
 * notAfter dates.
 */
package com.miterio.jpki.security;

import com.miterio.jpki.ocsp.Certificate2;

import java.util.Date;

public final class CertificateExpiredException extends CertificateValidityException {
   public CertificateExpiredException(Certificate2 c) {
      super(c.getSubjectName() + " expired", c.getNotBefore(), c.getNotAfter());
   }

   private CertificateExpiredException(String msg) {
      super(msg);
   }

   private CertificateExpiredException(String msg, Certificate2 c) {
      super(msg, c.getNotBefore(), c.getNotAfter());
   }

   private CertificateExpiredException(String msg, Date notBefore, Date notAfter) {
      super(msg, notBefore, notAfter);
   }
}
