/*
 * Checked GeneralSecurityException subtype with an optional message; callers tell this failure
 * apart by type alone.
 */
package com.miterio.jpki.security;

import java.security.GeneralSecurityException;

public final class CertificateProcessingException extends GeneralSecurityException {
   public CertificateProcessingException() {
   }

   public CertificateProcessingException(String msg) {
      super(msg);
   }
}
