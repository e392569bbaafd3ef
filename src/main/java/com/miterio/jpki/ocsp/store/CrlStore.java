package com.miterio.jpki.ocsp.store;

import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.extension.AuthorityKeyIdentifier;
import com.miterio.jpki.extension.SubjectKeyIdentifier;
import com.miterio.jpki.x500.CertRequestInfo;
import com.miterio.jpki.ocsp.BasicOcspResponse;
import com.miterio.jpki.ocsp.Certificate2;
import com.miterio.jpki.ocsp.CertificateExtensions;
import com.miterio.jpki.ocsp.Extension;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class CrlStore {
  private HashMap crlsByIssuer = new HashMap();

  public CrlStore() {
  }
  
  /**
   * Find a CRL issued by the given issuer.
   *
   * @param issuer the issuer of the CRL
   * @return the CRL or null if not found
   */
  private BasicOcspResponse findCrl(CertRequestInfo issuer) {
    return findCrl(issuer, null);
  }

  /**
   * Find a CRL issued by the given issuer that is valid at a given time.
   *
   * @param issuer the issuer of the CRL
   * @param asOf the date to specify the time point
   * @return the CRL or null if not found
   */
  public final BasicOcspResponse findCrl(CertRequestInfo issuer, Date asOf) {
    Set crlSet = getCrlsByIssuer(issuer);
    if (crlSet == null) {
      return null;
    }
    Iterator crlIter = crlSet.iterator();
    if (asOf != null) {
      BasicOcspResponse crl;
      do {
        if (!crlIter.hasNext()) {
          return null;
        }
        crl = (BasicOcspResponse)crlIter.next();
      } while (!crl.isValidAt(asOf));
      return crl;
    } else {
      if (crlIter.hasNext()) {
        return (BasicOcspResponse)crlIter.next();
      } else {
        return null;
      }
    }
  }
  
  private CrlStore(Collection crls) {
    for (Object crl : crls) {
      add((BasicOcspResponse)crl);
    }
  }
  
  /**
   * Find a CRL issued by the given CA certificate.
   *
   * @param certObj the issuer certificate of the CRL
   * @return the CRL or null if not found
   */
  private BasicOcspResponse findCrlForCert(Certificate2 certObj) {
    return findCrlForCert(certObj, null);
  }

  /**
   * Find a CRL issued by the given CA certificate that is valid at a
   * given time. A CRL whose authority key identifier matches the subject
   * key identifier of the certificate is preferred.
   *
   * @param certObj the issuer certificate of the CRL
   * @param asOf the date to specify the time point
   * @return the matching CRL, else the last candidate, or null if none
   */
  public final BasicOcspResponse findCrlForCert(
      Certificate2 certObj, Date asOf) {
    Set crlSet = getCrlsByIssuer(certObj.getSubject());
    if (crlSet == null) {
      return null;
    }
    BasicOcspResponse latestCrl = null;
    for (Iterator i = crlSet.iterator(); i.hasNext(); ) {
      BasicOcspResponse crl = (BasicOcspResponse)i.next();
      if (asOf != null) {
        if (!crl.isValidAt(asOf)) {
          continue;
        }
      }
      CertificateExtensions crlAki = crl.getExtensions();
      final Extension crlAkiExt;
      if (crlAki != null) {
        crlAkiExt = crlAki.getExtension(
            AuthorityKeyIdentifier.encodeToBytes());
      } else {
        crlAkiExt = null;
      }
      CertificateExtensions certSki = certObj.getExtensions();
      final Extension certSkiExt;
      if (certSki != null) {
        certSkiExt = certSki.getExtension(
            SubjectKeyIdentifier.defaultOid());
      } else {
        certSkiExt = null;
      }
      if (crlAkiExt == null) {
        if (certSkiExt == null) {
          return crl;
        }
      } else {
        if (certSkiExt != null) {
          try {
            AuthorityKeyIdentifier authorityKeyIdentifier = 
                new AuthorityKeyIdentifier(crlAkiExt);
            SubjectKeyIdentifier subjectKeyIdentifier = 
                new SubjectKeyIdentifier(certSkiExt);
            byte[] akid = authorityKeyIdentifier.getKeyIdentifier();
          
            if (Arrays.equals(subjectKeyIdentifier.getKeyIdentifier(), akid)) {
              return crl;
            }
          } catch (IOException | Asn1ParseException ex) {
            // ignore
          }
        }
      }
      latestCrl = crl;
    }
    return latestCrl;
  }

  private Collection getAllCrls() {
    Collection issuerGroups = this.crlsByIssuer.values();
    HashSet crlSet = new HashSet();

    for (Iterator i = issuerGroups.iterator(); i.hasNext(); ) {
      Set a = (Set)i.next();
      crlSet.addAll(a);
    }
    
    return crlSet;
  }
  
  /**
   * Get all CRLs in this store issued by a given issuer.
   *
   * @param issuer the issuer of CRLs to be returned
   * @return the set of CRLs
   */
  public final Set getCrlsByIssuer(CertRequestInfo issuer) {
    return (Set)this.crlsByIssuer.get(issuer);
  }
  
  /**
   * Add all given CRLs into this store.
   *
   * @param cs the given CRLs
   */
  public final void merge(CrlStore cs) {
    for (Iterator it = cs.crlsByIssuer.keySet().iterator(); 
        it.hasNext(); ) {
      CertRequestInfo key = (CertRequestInfo)it.next();
      Set myValue = (Set)this.crlsByIssuer.get(key);
      if (myValue == null) {
        myValue = new HashSet((Set)cs.crlsByIssuer.get(key));
        this.crlsByIssuer.put(key, myValue);
      } else {
        myValue.addAll((Set)cs.crlsByIssuer.get(key));
      }
    }
  }
  
  /**
   * Add a CRL into this store.
   *
   * @param crl the CRL
   */
  public final void add(BasicOcspResponse crl) {
    Set set = (Set)this.crlsByIssuer.get(crl.getIssuer());
    if (set == null) {
      set = new HashSet();
      this.crlsByIssuer.put(crl.getIssuer(), set);
    }
    set.add(crl);
  }
  
  /**
   * Add a list of CRLs into this store.
   *
   * @param crls the list of CRLs
   */
  public final void addAll(Collection crls) {
    for (Iterator it = crls.iterator(); it.hasNext(); ) {
      BasicOcspResponse crl = (BasicOcspResponse)it.next();
      add(crl);
    }
  }
  
}
