package com.miterio.jpki.ocsp.store;

import com.miterio.jpki.PasswordException;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.certificate.ContentInfo;
import com.miterio.jpki.extension.CRLDistributionPoints;
import com.miterio.jpki.x500.CertRequestInfo;
import com.miterio.jpki.ocsp.BasicOcspResponse;
import com.miterio.jpki.ocsp.CertIdSet;
import com.miterio.jpki.ocsp.Certificate2;
import com.miterio.jpki.ocsp.CertificateExtensions;
import com.miterio.jpki.ocsp.Extension;
import com.miterio.jpki.pkcs7.PemReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Finds issuer certificates, certificate chains and CRLs.
 *
 */
public final class CertPathFinder {
  private boolean crlChecking = false;
  private CertificateStore certStore = new CertificateStore();
  private CrlStore crlStore = new CrlStore();
  
  /**
   * Build a CPD object without CRL checking.
   *
   */
  public CertPathFinder() {
  }
  
  private static BasicOcspResponse fetchCrlFromUrl(
      CRLDistributionPoints crlDp) throws IOException {
    for (int i = 0; i < crlDp.getElementCount(); ++i) {
      CertIdSet fullName = crlDp.getDistributionPointAt(i)
          .getDistributionPointName().getFullName();
      if (fullName != null) {
        for (int j = 0; j < fullName.getElementCount(); ++j) {
          String uri = fullName.getGeneralName(j).encodeToBytes();
          if (uri != null) {
            String scheme;
            
            // the scheme ends at "://"; without one, http is assumed
            int colonPos = uri.indexOf("://");
            if (colonPos <= 0) {
              uri = "http://" + uri;
              scheme = "http";
            } else {
              scheme = uri.substring(0, colonPos);
            }
            
            // only HTTP and HTTPS distribution points are fetched
            if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
              URL u = new URL(uri);

              URLConnection spoof = u.openConnection();
              spoof.setDoInput(true);
              InputStream crlin = spoof.getInputStream();
              try {
                ASN1InputStream in = new ASN1InputStream(crlin);
                return new BasicOcspResponse(in);
              } finally {
                crlin.close();
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Get the CRL of the certificate.
   *
   * @param certObj the certificate designated to search for its CRL
   * @return the CRL of the certificate or null if not found
   */
  private BasicOcspResponse getCrl(Certificate2 certObj) {
    return findCrlForCert(certObj, null);
  }
  
  /**
   * Find a CRL issued by the given CA certificate.
   *
   * @param certObj the issuer certificate of the CRL
   * @return the CRL or null if not found
   */
  public final BasicOcspResponse findCrlForCert(Certificate2 certObj) {
    return findCrl(certObj, null);
  }
  
  /**
   * Find a CRL issued by the given CA certificate in a given time.
   *
   * @param certObj the issuer certificate of the CRL
   * @param asOf the time point where the returned CRL should be valid
   * @return the CRL valid in the given time point or null if not found
   */
  public final BasicOcspResponse findCrl(Certificate2 certObj, Date asOf) {
    return crlStore.findCrlForCert(certObj, asOf);
  }
  
  /**
   * Build a certificate chain for the given certificate object.
   *
   * @param certObj the given certificate object
   * @param asOf the time point during which the certificates are valid
   * @return the generated certificate chain
   */
  public final List buildChain(Certificate2 certObj, Date asOf) {
    ArrayList list = new ArrayList();
    list.add(certObj);
    while (true) {
      Certificate2 issuerObj = findIssuer(certObj, asOf);
      if (issuerObj == null) {
        if ((issuerObj = findIssuer(certObj)) == null) {
          break;
        }
      }
      list.add(0, issuerObj);
      certObj = issuerObj;
      if (issuerObj.getIssuer().equals(issuerObj.getSubject())) {
        break;
      }
    }
    return list;
  }
  
  /**
   * Build a CPD object with the given stream of a sequence of PEM
   * entries. Certificates, CRLs and the certificates and CRLs of PKCS7
   * entries are added into this object.
   *
   * @param in the given stream of a sequence of PEM entries
   * @throws PasswordException if raised while reading the PEM content
   * @throws IOException if an I/O exception is raised when processing
   *   the stream
   */
  private CertPathFinder(FileInputStream in)
      throws PasswordException, IOException {
    this();
    PemReader reader = new PemReader(in);
    while (reader.read()) {
      if (reader.getLabel().equals("CERTIFICATE")) {
        Certificate2 cert = new Certificate2(reader.getDer());
        this.certStore.add(cert);
      } else if (reader.getLabel().equals("X509 CRL")) {
        BasicOcspResponse crl = new BasicOcspResponse(reader.getDer());
        this.crlStore.add(crl);
      } else if (reader.getLabel().equals("PKCS7")) {
        ContentInfo contentInfo = new ContentInfo(reader.getDer());
        List certs = contentInfo.getCertificates();
        List crls = contentInfo.getCrls();
        
        // Add certificates
        if (certs != null) {
          Iterator certIter = certs.iterator();
          while (certIter.hasNext()) {
            Certificate2 cert = (Certificate2)certIter.next();
            this.certStore.add(cert);
          }
        }
        
        // Add CRLs
        if (crls != null) {
          Iterator crlIter = crls.iterator();
          while (crlIter.hasNext()) {
            BasicOcspResponse crl = (BasicOcspResponse)crlIter.next();
            this.crlStore.add(crl);
          }
        }
      }
    }
  }
  
  /**
   * Build the certificate chain for a certificate with the given subject.
   *
   * @param subject the subject of the certificate
   * @return the certificate list if the certificate chain can be built
   * or null otherwise
   */
  private List buildChainForSubject(CertRequestInfo subject) {
    return buildChainForSubject(subject, null);
  }
  
  /**
   * Add a given certificate object into this object.
   *
   * @param certObj the given certificate object
   */
  private void addCert(Certificate2 certObj) {
    this.certStore.add(certObj);
  }
  
  /**
   * Find the first candidate for the issuer of a certificate in this object.
   *
   * @param certObj the certificate object for which to find its issuer
   * @return the certificate object of the issuer or null if not found
   */
  public final Certificate2 findIssuer(Certificate2 certObj) {
    return findIssuer(certObj, null);
  }
  
  /**
   * Find the first candidate for the issuer of a certificate in a given time point.
   *
   * @param certObj the certificate object for which to find its issuer
   * @param asOf the time point in which the certificates should be valid
   * @return the certificate object of the issuer or null if not found
   */
  public final Certificate2 findIssuer(Certificate2 certObj, Date asOf) {
    return certStore.findCert(certObj, asOf);
  }
  
  /**
   * Build a certificate chain for the given certificate object.
   *
   * @param certObj the given certificate object
   * @return the generated certificate chain
   */
  public final List buildChain(Certificate2 certObj) {
    return buildChain(certObj, null);
  }
  
  /**
   * Find the first candidate certificate chain for a given subject in
   * this object. The chain is built without a time point.
   *
   * @param subject the subject for which to build up its certificate chain
   * @param asOf not used
   * @return the first certificate chain or null if no chain is built
   */
  private List buildChainForSubject(
      CertRequestInfo subject, Date asOf) {
    List result;
    Set certSet = certStore.getCertsBySubject(subject);
    if (certSet == null) {
      result = null;
    } else {
      Iterator it = certSet.iterator();
      if (it.hasNext()) {
        List chain = buildChain((Certificate2)it.next(), null);
        result = chain;
      } else {
        result = null;
      }
    }
    return result;
  }
  
  /**
   * Find the set of certificates in this object issued by a given issuer.
   *
   * @param issuer the issuer of the certificates to be returned
   * @return all certificates issued by the given issuer
   */
  private Set getCertsByIssuer(CertRequestInfo issuer) {
    return this.certStore.getCertsByIssuer(issuer);
  }
  
  /**
   * Get all certificates in this object with a given subject.
   *
   * @param subject the subject for which to search for its certificate
   * @return the set of certificates with the given subject
   */
  private Set getCertsBySubject(CertRequestInfo subject) {
    return this.certStore.getCertsBySubject(subject);
  }

  /**
   * Find the set of certificates in this object matching a given pair of 
   * issuer and serial number.
   *
   * @param issuer the issuer of the certificate to be found
   * @param sn the serial number of the certificate to be found
   * @return a set of matched certificates or null if not found
   */
  public final Set getCertsBySerial(CertRequestInfo issuer, BigInteger sn) {
    return this.certStore.getCertsBySerial(issuer, sn);
  }
  
  /**
   * Build a CPD object with the given collection of certificate objects.
   * The given collection of CRLs is not used.
   *
   * @param certs the given collection of certificate objects
   * @param crls the given collection of CRLs
   */
  public CertPathFinder(Collection certs, Collection crls) {
    this();
    if (certs != null) {
      this.certStore.addAll(certs);
    }
  }
  
  private Collection getAllCerts() {
    return certStore.getAllCerts();
  }
  
  /**
   * Add all stores in the given cpd object into this object.
   *
   * @param finder the given location of stores
   */
  public final void merge(CertPathFinder finder) {
    this.certStore.merge(finder.certStore);
    this.crlStore.merge(finder.crlStore);
  }
  
  /**
   * Add a given CRL into this object.
   *
   * @param crl the given CRL
   */
  public final void add(BasicOcspResponse crl) {
    this.crlStore.add(crl);
  }
  
  /**
   * Set the flag of CRL checking in building a certificate chain.
   *
   * @param crlChecking whether to check the revocation of every certificate
   *   in a certificate chain
   */
  public final void setCrlChecking(boolean crlChecking) {
    this.crlChecking = crlChecking;
  }

  /**
   * Get the value of the flag indicating whether CRLs are checked in
   * building a certificate chain.
   *
   * @return whether CRLs are checked in building a certificate chain
   */
  public final boolean isCrlChecking() {
    return this.crlChecking;
  }

  /**
   * Find the CRL of the certificate in a specific time point. With CRL
   * checking on, a missing CRL is fetched from the certificate's CRL
   * distribution points.
   *
   * @param certObj the certificate for which to find its CRL
   * @param asOf the timepoint where the returned CRL should be valid
   * @return the CRL of the certificate or null if not found
   */
  public final BasicOcspResponse findCrlForCert(
      Certificate2 certObj, Date asOf) {
    BasicOcspResponse crl = null;
    final Certificate2 issuer = findIssuer(certObj, null);
    if (issuer != null) {
      crl = findCrl(issuer, asOf);
    } else {
      crl = this.crlStore.findCrl(certObj.getIssuer(), asOf);
    }
    
    if (crl == null && this.crlChecking) {
      if (asOf != null) {
        Set crlSet = this.crlStore.getCrlsByIssuer(certObj.getIssuer());
        if (crlSet != null) {
          Iterator iter = crlSet.iterator();
          while (iter.hasNext()) {
            BasicOcspResponse stored = (BasicOcspResponse)iter.next();
            // give up if a CRL valid now was issued after asOf
            if (stored.isValidAt(new Date())
                && stored.getThisUpdate().compareTo(asOf) > 0) {
              return null;
            }
          }
        }
      }
      
      CertificateExtensions extensions = certObj.getExtensions();
      Extension extension = extensions == null ? null
          : extensions.getExtension(CRLDistributionPoints.defaultOid());
      if (extension != null) {
        try {
          CRLDistributionPoints crlDp = new CRLDistributionPoints(extension);
          BasicOcspResponse fetched = fetchCrlFromUrl(crlDp);
          if (fetched != null) {
            fetched.indexSingleResponses();
            this.add(fetched);
            if (issuer != null) {
              crl = findCrl(issuer, asOf);
            } else {
              crl = this.crlStore.findCrl(certObj.getIssuer(), asOf);
            }
          }
        } catch (IOException | Asn1ParseException ex) {
          // ignore
        }
      }
    }
    
    return crl;
  }

}
