/*
 * Signals that a certificate's validity period has not begun. The public constructor builds the
 * message from the subject name plus " not yet valid" and passes along the notBefore and notAfter
 * dates.
 */
package com.miterio.jpki.security;

import com.miterio.jpki.ocsp.Certificate2;

import java.util.Date;

public final class CertificateNotYetValidException extends CertificateValidityException {
   public CertificateNotYetValidException(Certificate2 c) {
      super(c.getSubjectName() + " not yet valid", c.getNotBefore(), c.getNotAfter());
   }

   private CertificateNotYetValidException(String msg) {
      super(msg);
   }

   private CertificateNotYetValidException(String msg, Certificate2 c) {
      super(msg, c.getNotBefore(), c.getNotAfter());
   }

   private CertificateNotYetValidException(String msg, Date notBefore, Date notAfter) {
      super(msg, notBefore, notAfter);
   }
}
