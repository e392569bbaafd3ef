/*
 * Signals that a certificate is listed as revoked. The public constructor takes a
 * revoked-certificate entry, sends its revocation date down the constructor chain with reason 0,
 * and looks for a CRL reason code extension among its extensions.
 */
package com.miterio.jpki.security;

import com.miterio.jpki.asn1.ObjectIdentifiers;
import com.miterio.jpki.extension.ExtensionParser;
import com.miterio.jpki.ocsp.CertificateExtensions;
import com.miterio.jpki.extension.Extension;
import com.miterio.jpki.ocsp.RevokedCertificate;

import java.security.GeneralSecurityException;
import java.util.Date;

public final class CertificateRevokedException extends GeneralSecurityException {
   private Date revocationDate;
   private int reason;

   public CertificateRevokedException(RevokedCertificate rc) {
      // Uses the fixed message "certificate revoked".
      this("certificate revoked", rc);
   }

   private CertificateRevokedException(String msg) {
      super(msg);
   }

   private CertificateRevokedException(String msg, RevokedCertificate rc) {
      this(msg, rc.getRevocationDate(), 0);
      CertificateExtensions extensions = rc.getExtensions();
      // Entries without extensions skip the reason lookup.
      if (extensions != null) {
         // 2.5.29.21 is the CRL reason code extension
         Extension e = extensions.getExtension(ObjectIdentifiers.of("2.5.29.21"));
         if (e != null) {
            // Any Throwable from parsing the reason extension is swallowed, so a malformed
            // extension does not stop the exception from being built.
            try {
               (new ExtensionParser(e)).parse();
            } catch (Throwable ignored) {
            }

         }
      }
   }

   private CertificateRevokedException(String msg, Date rev, int reason) {
      super(msg);
   }

   private CertificateRevokedException(Date rev, int reason) {
      this("certificate revoked", rev, reason);
   }
}
