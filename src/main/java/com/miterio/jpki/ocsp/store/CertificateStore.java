package com.miterio.jpki.ocsp.store;

import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.certificate.IssuerAndSerial;
import com.miterio.jpki.extension.AuthorityKeyIdentifier;
import com.miterio.jpki.extension.SubjectKeyIdentifier;
import com.miterio.jpki.x500.CertRequestInfo;
import com.miterio.jpki.ocsp.BasicOcspResponse;
import com.miterio.jpki.ocsp.Certificate2;
import com.miterio.jpki.ocsp.CertificateExtensions;
import com.miterio.jpki.ocsp.Extension;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class CertificateStore {
  private HashMap certsBySubject = new HashMap();
  private HashMap certsByIssuer = new HashMap();
  private HashMap certsBySerial = new HashMap();

  public CertificateStore() {
  }
  
  private Certificate2 findIssuerForCrl(BasicOcspResponse crl) {
    return findIssuerForCrl(crl, null);
  }
  
  private Certificate2 findCert(Certificate2 cs) {
    return findCert(cs, null);
  }
  
  /**
   * Create a certificate store with a given collection of certificate
   * objects.
   *
   * @param certs the given collection of certificate objects
   */
  private CertificateStore(Collection certs) {
    for (Object cert : certs) {
      add((Certificate2)cert);
    }
  }

  /**
   * Find the first candidate issuer certificate object of the CRL
   * in this store.
   *
   * @param crl the CRL for which to search for its issuer certificate
   * @param asOf the date to specify the timepoint
   * @return the found issuer certificate object or the last candidate
   */
  private Certificate2 findIssuerForCrl(
      BasicOcspResponse crl, Date asOf) {
    Set certSet = getCertsBySubject(crl.getIssuer());
    if (certSet == null) {
      return null;
    }
    Iterator certIter = certSet.iterator();
    Certificate2 latestIssuer = null;
    while (certIter.hasNext()) {
      latestIssuer = (Certificate2)certIter.next();
      CertificateExtensions crlAki = crl.getExtensions();
      Extension crlAkiExt;
      if (crlAki != null) {
        crlAkiExt = crlAki.getExtension(
            AuthorityKeyIdentifier.encodeToBytes());
      } else {
        crlAkiExt = null;
      }
      CertificateExtensions latestIssuerSki = latestIssuer.getExtensions();
      Extension latestIssuerSkiExt;
      if (latestIssuerSki != null) {
        latestIssuerSkiExt = latestIssuerSki.getExtension(
            SubjectKeyIdentifier.defaultOid());
      } else {
        latestIssuerSkiExt = null;
      }
      if (crlAkiExt == null) {
        if (latestIssuerSkiExt == null) {
          return latestIssuer;
        }
        continue;
      }
      if (latestIssuerSkiExt != null) {
        try {
          AuthorityKeyIdentifier authorityKeyIdentifier = 
              new AuthorityKeyIdentifier(crlAkiExt);
          SubjectKeyIdentifier subjectKeyIdentifier = 
              new SubjectKeyIdentifier(latestIssuerSkiExt);
          
          byte[] akid = authorityKeyIdentifier.getKeyIdentifier();
          
          if (Arrays.equals(subjectKeyIdentifier.getKeyIdentifier(), akid)) {
            return latestIssuer;
          }
        } catch (IOException | Asn1ParseException ex) {
          // ignore
        }
      }
    }
    return latestIssuer;
  }
  
  /**
   * Get all certificates in this store with a given issuer.
   *
   * @param subject the issuer for which to search for its certificate
   * @return all certificates issued by the given issuer
   */
  public final Set getCertsByIssuer(CertRequestInfo subject) {
    return (Set)this.certsByIssuer.get(subject);
  }
  
  /**
   * Find the first candidate issuer certificate object of the certificate
   * in this store.
   *
   * @param cs the certificate for which to search for its issuer certificate
   * @param asOf the date to specify the timepoint
   * @return the found issuer certificate object or the last candidate
   */
  public final Certificate2 findCert(
      Certificate2 cs, Date asOf) {
    Set certSet = getCertsBySubject(cs.getIssuer());
    if (certSet == null) {
      return null;
    }
    Certificate2 latestIssuer = null;
    for (Iterator certIter = certSet.iterator(); certIter.hasNext(); ) {
      Certificate2 candidate = (Certificate2)certIter.next();
      if (asOf != null) {
        if (!candidate.isValidAt(asOf)) {
          continue;
        }
      }
      CertificateExtensions csAki = cs.getExtensions();
      Extension csAkiExt;
      if (csAki != null) {
        csAkiExt = csAki.getExtension(
            AuthorityKeyIdentifier.encodeToBytes());
      } else {
        csAkiExt = null;
      }
      CertificateExtensions candidateSki = candidate.getExtensions();
      Extension candidateSkiExt;
      if (candidateSki != null) {
        candidateSkiExt = candidateSki.getExtension(
            SubjectKeyIdentifier.defaultOid());
      } else {
        candidateSkiExt = null;
      }
      if (csAkiExt == null) {
        if (candidateSkiExt == null) {
          return candidate;
        }
      } else if (candidateSkiExt != null) {
        try {
          AuthorityKeyIdentifier authorityKeyIdentifier = 
              new AuthorityKeyIdentifier(csAkiExt);
          SubjectKeyIdentifier subjectKeyIdentifier = 
              new SubjectKeyIdentifier(candidateSkiExt);
          byte[] akid = authorityKeyIdentifier.getKeyIdentifier();
          if (Arrays.equals(subjectKeyIdentifier.getKeyIdentifier(), akid)) {
            return candidate;
          }
        } catch (IOException | Asn1ParseException ex) {
          // ignore
        }
      }
      latestIssuer = candidate;
    }
    return latestIssuer;
  }

  public final Collection getAllCerts() {
    Collection certGroups = this.certsBySubject.values();
    HashSet certSet = new HashSet();

    for (Iterator i = certGroups.iterator(); i.hasNext(); ) {
      Set a = (Set)i.next();
      certSet.addAll(a);
    }
    
    return certSet;
  }
  
  /**
   * Get all certificates of which the subject field matches a given
   * subject identifier.
   *
   * @param subject the subject of certificates to be returned
   * @return the set of certificates whose subject fields are the same as
   *   the give one
   */
  public final Set getCertsBySubject(CertRequestInfo subject) {
    return (Set)this.certsBySubject.get(subject);
  }
  
  /**
   * Get all certificates of which the issuer fields and the serial numbers
   * match a given pair of issuer and serial number.
   *
   * @param issuer the issuer of certificates to be returned
   * @param sn the serial number of certificates to be returned
   * @return the set of certificates whose issuer fields and serial numbers
   *   are the same as the given pair
   */
  public final Set getCertsBySerial(CertRequestInfo issuer, BigInteger sn) {
    IssuerAndSerial issuerAndSerial = new IssuerAndSerial(issuer, sn);
    return (Set)this.certsBySerial.get(issuerAndSerial);
  }
  
  /**
   * Add all given certificates into this store.
   *
   * @param cs the given certificates
   */
  public final void merge(CertificateStore cs) {
    for (Iterator it = cs.certsBySubject.keySet().iterator(); it.hasNext(); ) {
      CertRequestInfo key = (CertRequestInfo)it.next();
      Set myValue = (Set)this.certsBySubject.get(key);
      if (myValue == null) {
        myValue = new HashSet((Set)cs.certsBySubject.get(key));
        this.certsBySubject.put(key, myValue);
      } else {
        myValue.addAll((Set)cs.certsBySubject.get(key));
      }
    }
    
    for (Iterator it = cs.certsByIssuer.keySet().iterator(); it.hasNext(); ) {
      CertRequestInfo key = (CertRequestInfo)it.next();
      Set myValue = (Set)this.certsByIssuer.get(key);
      if (myValue == null) {
        myValue = new HashSet((Set)cs.certsByIssuer.get(key));
        this.certsByIssuer.put(key, myValue);
      } else {
        myValue.addAll((Set)cs.certsByIssuer.get(key));
      }
    }
    
    for (Iterator it = cs.certsBySerial.keySet().iterator(); it.hasNext(); ) {
      IssuerAndSerial key = (IssuerAndSerial)it.next();
      Set myValue = (Set)this.certsBySerial.get(key);
      if (myValue == null) {
        myValue = new HashSet((Set)cs.certsBySerial.get(key));
        this.certsBySerial.put(key, myValue);
      } else {
        myValue.addAll((Set)cs.certsBySerial.get(key));
      }
    }
  }
  
  /**
   * Add a certificate into this store.
   *
   * @param cs the certificate
   */
  public final void add(Certificate2 cs) {
    
    Set csSet = (Set)this.certsBySubject.get(cs.getSubject());
    if (csSet == null) {
      csSet = new HashSet();
      this.certsBySubject.put(cs.getSubject(), csSet);
    }
    csSet.add(cs);
    
    Set csssIssuerSet = (Set)this.certsByIssuer.get(cs.getIssuer());
    if (csssIssuerSet == null) {
      csssIssuerSet = new HashSet();
      this.certsByIssuer.put(cs.getIssuer(), csssIssuerSet);
    }
    csssIssuerSet.add(cs);
    
    IssuerAndSerial issuerAndSerial = new IssuerAndSerial(
        cs.getIssuer(), cs.getSerialNumber());
    Set csSerialSet = (Set)this.certsBySerial.get(issuerAndSerial);
    if (csSerialSet == null) {
      csSerialSet = new HashSet();
      certsBySerial.put(issuerAndSerial, csSerialSet);
    }
    csSerialSet.add(cs);
  }
  
  /**
   * Add a list of certificates into this store.
   *
   * @param certs the list of certificates
   */
  public final void addAll(Collection certs) {
    for (Iterator it = certs.iterator(); it.hasNext(); ) {
      Certificate2 cs = (Certificate2)it.next();
      add(cs);
    }
  }

}
