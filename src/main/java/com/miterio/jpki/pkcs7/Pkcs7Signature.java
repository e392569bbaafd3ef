/*
 * Produces and checks PKCS #7 signed-data structures whose signers use RSA certificates. The
 * constructor fixes the mode: the certificate/key and PKCS12 constructors set up a Signature
 * engine, while the ContentInfo constructor leaves it null and builds one MessageDigest per digest
 * algorithm the message declares. The update overloads feed bytes to whichever engines are active,
 * optionally keeping a copy for embedding. sign wraps the signature, signer certificate and chain
 * into a new ContentInfo. verify finishes the digests, matches each signer info to a certificate,
 * compares digests and, when a store is set, walks the issuer chain with optional CRL checks.
 * Detached mode must be chosen before data is fed, and all data must be fed before sign or verify.
 */
package com.miterio.jpki.pkcs7;

import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn13.ObjectList;
import com.miterio.jpki.certificate.CertificateRequest;
import com.miterio.jpki.certificate.CertificateSet;
import com.miterio.jpki.certificate.ContentInfo;
import com.miterio.jpki.certificate.IssuerAndSerial;
import com.miterio.jpki.certificate.SignerInfoList;
import com.miterio.jpki.security.CertificateExpiredException;
import com.miterio.jpki.security.CertificateInvalidException;
import com.miterio.jpki.security.CertificateNotYetValidException;
import com.miterio.jpki.security.CertificateProcessingException;
import com.miterio.jpki.security.CertificateRevokedException;
import com.miterio.jpki.security.CertificateValidityException;
import com.miterio.jpki.security.CrlExpiredException;
import com.miterio.jpki.security.CrlInvalidException;
import com.miterio.jpki.security.CrlNotValidException;
import com.miterio.jpki.security.CrlNotYetValidException;
import com.miterio.jpki.security.PkcsVerifyException;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.x500.AttributeTypeAndValue;
import com.miterio.jpki.x500.CertRequestInfo;
import com.miterio.jpki.x500.RelativeDistinguishedName;
import com.miterio.jpki.ocsp.CertStatusEntry;
import com.miterio.jpki.ocsp.ExtensionSequence;
import com.miterio.jpki.ocsp.Certificate2;
import com.miterio.jpki.ocsp.BasicOcspResponse;
import com.miterio.jpki.certificate.DigestInfo;
import com.miterio.jpki.ocsp.RevokedCertificate;
import com.miterio.jpki.ocsp.store.CertPathFinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Pkcs7Signature
{
  public static final boolean ENABLED = true;
  /**
   * Holds a copy of the signed bytes for embedding; only setDetached(false) creates it, so it
   * stays null while the object is detached.
   */
  private ByteArrayOutputStream contentBuffer;
  /**
   * Optional store that adds the signer's chain when signing; when verifying, its contents are
   * merged with the message's certificates and it alone anchors the top of each chain.
   */
  private CertPathFinder certStore;
  /**
   * Certificates whose signer info verified, in signer-info order; each verify call rebuilds it.
   */
  private List signers;
  /**
   * True by default, so sign leaves the content out of the signed data unless setDetached(false)
   * is called.
   */
  private boolean detached;
  /**
   * Records whether any update call ran; if none did, verify digests the content embedded in the
   * message instead.
   */
  private boolean dataUpdated;
  private ContentInfo contentInfo;
  /**
   * Maps each declared digest AlgorithmId to its MessageDigest until verify runs; after that the
   * value is the finished digest bytes.
   */
  private Map digests;
  /**
   * A live view of the digests map's values, so the update methods reach every digest engine
   * without a second collection.
   */
  private Collection digestEngines;
  /**
   * Set to the construction time in verify mode; null skips the validity checks on the signer and
   * on each certificate of the chain.
   */
  private Date validationDate;
  /**
   * Non-null only in signing mode; the update methods and verify branch on it to choose between
   * signing and digesting.
   */
  private Signature signature;
  private Certificate2 signerCertificate;
  private AlgorithmId digestAlgorithm;
  /**
   * Recorded in the signer info; it is looked up from the private key's algorithm name, not from
   * the name passed to Signature.getInstance.
   */
  private AlgorithmId signatureAlgorithm;
  
  private Pkcs7Signature(ContentInfo contentInfo)
    throws PkcsVerifyException, NoSuchAlgorithmException
  {
    this.detached = true;
    this.dataUpdated = false;
    this.contentInfo = contentInfo;
    // Only content type 2 is accepted; any other value stops construction with error code 3.
    if (contentInfo.getContentType() != 2) {
      throw new PkcsVerifyException("Invalid PKCS7 type - " + contentInfo.getContentType(), 3);
    }
    CertificateSet signedData = contentInfo.getSignedContent();
    this.digests = new HashMap();
    // Here encodeToBytes yields the digest algorithms declared by the signed data; a missing list
    // is rejected with code 2.
    ExtensionSequence digestAlgorithms = signedData.encodeToBytes();
    if (digestAlgorithms == null) {
      throw new PkcsVerifyException("No digest algorithm specified", 2);
    }
    for (int i1 = 0; i1 < digestAlgorithms.getElementCount(); i1++)
    {
      AlgorithmId algorithm = digestAlgorithms.getEntry(i1).encodeToBytes();
      // One engine per declared algorithm, so a signer info may use any of them; a name the
      // platform has no digest for fails with NoSuchAlgorithmException, and entries whose
      // AlgorithmId compare equal share one map slot.
      this.digests.put(algorithm, MessageDigest.getInstance(AlgorithmOids.getName(algorithm)));
    }
    this.digestEngines = this.digests.values();
    this.validationDate = new Date();
    this.dataUpdated = false;
  }
  
  private ContentInfo sign()
    throws SignatureException
  {
    // Signature.sign covers every byte given to update and then resets the engine to its
    // initialized state, so all data must be fed before this call.
    byte[] signed = this.signature.sign();
    // Version 1 signer info that names the signer by its certificate's issuer and serial number
    // and carries the digest algorithm, signature algorithm and signature bytes.
    CertificateRequest signerInfo = new CertificateRequest(1, new IssuerAndSerial(this.signerCertificate.getIssuer(), this.signerCertificate.getSerialNumber()), null, new CertStatusEntry(this.digestAlgorithm), new CertStatusEntry(this.signatureAlgorithm), signed, null);
    List certificates = new ArrayList();
    certificates.add(this.signerCertificate);
    CertPathFinder store = this.certStore;
    OctetString content = null;
    if (store != null) {
      // The signer certificate comes first, followed by whatever chain the store builds for it;
      // without a store only the signer certificate is included.
      certificates.addAll(store.buildChain(this.signerCertificate, null));
    }
    ArrayList signerInfoList = new ArrayList();
    signerInfoList.add(signerInfo);
    ArrayList digestAlgorithmList = new ArrayList();
    digestAlgorithmList.add(new CertStatusEntry(this.digestAlgorithm));
    // the signed data is embedded only when the signature is not detached
    if (!this.detached) {
      content = new OctetString(this.contentBuffer.toByteArray());
    }
    // Version 1 signed data with the single digest algorithm, the content (null when detached),
    // the certificates and one signer info.
    CertificateSet signedData = new CertificateSet(1, new ExtensionSequence(digestAlgorithmList), new ContentInfo(content), new ObjectList(certificates), null, new SignerInfoList(signerInfoList));
    return new ContentInfo(signedData);
  }
  
  private boolean verify()
    throws CertificateProcessingException, CertificateInvalidException, CertificateValidityException, CertificateRevokedException, PkcsVerifyException, InvalidKeyException, NoSuchProviderException, SignatureException
  {
    try
    {
      // With CRL checking off no CRL exception is expected, so any that escapes is turned into a
      // PkcsVerifyException with code 1 instead of widening the throws clause.
      return verify(false);
    }
    catch (CrlNotValidException crlNotValidException)
    {
      throw new PkcsVerifyException("CRLNotValidException unexpected", 1);
    }
    catch (CrlInvalidException crlInvalidException)
    {
      throw new PkcsVerifyException("CRLInvalidException  unexpected", 1);
    }
  }
  
  private boolean verifyWithRevocation()
    throws CertificateProcessingException, CrlExpiredException, CrlInvalidException, CrlNotYetValidException, CertificateInvalidException, CertificateValidityException, CertificateRevokedException, PkcsVerifyException, InvalidKeyException, NoSuchProviderException, SignatureException
  {
    // Same checks as verify() plus, on each link of the chain, CRL lookup, CRL signature check and
    // revocation status; CRL exceptions pass through unchanged.
    return verify(true);
  }
  
  private List getSigners()
  {
    return this.signers;
  }
  
  private Pkcs7Signature(Certificate2 certificate, PrivateKey privateKey, String signatureAlgorithmName, String digestAlgorithmName)
    throws InvalidKeyException, NoSuchAlgorithmException
  {
    this.detached = true;
    this.dataUpdated = false;
    // Signing mode: the engine is initialized with the key here, so the update methods can feed it
    // directly.
    this.signature = Signature.getInstance(signatureAlgorithmName);
    this.signature.initSign(privateKey);
    this.signerCertificate = certificate;
    this.digestAlgorithm = AlgorithmOids.findAlgorithmId(digestAlgorithmName);
    this.signatureAlgorithm = AlgorithmOids.findAlgorithmId(privateKey.getAlgorithm());
  }
  
  private void update(byte data)
    throws SignatureException
  {
    // In verify mode every declared digest engine gets the byte, so each algorithm's digest covers
    // the same data.
    if (this.signature == null)
    {
      Iterator iterator = this.digestEngines.iterator();
      while (iterator.hasNext())
      {
        ((MessageDigest)iterator.next()).update(data);
      }
    }
    else
    {
      this.signature.update(data);
      // The copy is kept only in attached mode, for sign to embed.
      if (!this.detached) {
        this.contentBuffer.write(data);
      }
    }
    // Marks that the caller supplied data, so verify will not also digest the embedded content.
    this.dataUpdated = true;
  }
  
  private boolean verify(boolean checkCrl)
    throws CertificateProcessingException, CrlExpiredException, CrlInvalidException, CrlNotYetValidException, CertificateInvalidException, CertificateValidityException, CertificateRevokedException, PkcsVerifyException, InvalidKeyException, NoSuchProviderException, SignatureException
  {
    // When the caller fed nothing, the content embedded in the message is digested instead; a
    // detached message with no fed data has no content and fails with code 2.
    if (!this.dataUpdated) {
      try
      {
        byte[] content = this.contentInfo.getSignedContent().getSignerInfo().getData();
        if (content == null) {
          throw new PkcsVerifyException("There is no plaintext to be verify!", 2);
        }
        if (this.signature == null)
        {
          Iterator iterator = this.digestEngines.iterator();
          while (iterator.hasNext())
          {
            ((MessageDigest)iterator.next()).update(content);
          }
        }
        else
        {
          this.signature.update(content);
          if (!this.detached) {
            this.contentBuffer.write(content);
          }
        }
        this.dataUpdated = true;
      }
      catch (Exception exception)
      {
        // Any failure while reading or feeding the content, including the null check above, is
        // reported as the same code 2 error.
        throw new PkcsVerifyException("There is no plaintext to be verify!", 2);
      }
    }
    // replace each digest engine by its finished digest value
    Iterator algorithmIterator = this.digests.keySet().iterator();
    while (algorithmIterator.hasNext())
    {
      AlgorithmId algorithm = (AlgorithmId)algorithmIterator.next();
      Object engine = this.digests.get(algorithm);
      // The instanceof test lets a repeated verify call reuse the finished values instead of
      // casting a byte array to MessageDigest.
      if (engine instanceof MessageDigest) {
        this.digests.put(algorithm, ((MessageDigest)engine).digest());
      }
    }
    Date date = this.validationDate;
    // Reset on every call, so it lists only signers from this run; if a later signer fails, the
    // list keeps those verified before it.
    this.signers = new ArrayList();
    CertificateSet signedData = this.contentInfo.getSignedContent();
    // Candidates start with the certificates carried in the message; with a store, its
    // certificates are merged in and its CRL-checking setting is copied.
    List certificates = signedData.getExtensions().getElements5();
    CertPathFinder finder = new CertPathFinder(certificates, null);
    CertPathFinder store = this.certStore;
    if (store != null)
    {
      finder.merge(store);
      finder.setCrlChecking(this.certStore.isCrlChecking());
    }
    SignerInfoList signerInfos = signedData.getTrailer();
    for (int i1 = 0; i1 < signerInfos.size(); i1++)
    {
      CertificateRequest signerInfo = signerInfos.get(i1);
      IssuerAndSerial issuerAndSerial = signerInfo.encodeToBytes();
      // Signer certificates are looked up by the issuer name and serial number in the signer info;
      // a null result fails with code 4.
      Set candidates = finder.getCertsBySerial(issuerAndSerial.getIssuer(), issuerAndSerial.getSerialNumber());
      if (candidates == null) {
        throw new PkcsVerifyException("Signer certificate not found", 4);
      }
      Iterator candidateIterator = candidates.iterator();
      Certificate2 signer;
      // With a date, every candidate is scanned and the last one valid at that date wins. Example:
      // A expired then B valid gives B; if none is valid, the last candidate scanned decides
      // between not-yet-valid (its notBefore is after the date) and expired.
      if (date != null)
      {
        Certificate2 validSigner = null;
        signer = null;
        while (candidateIterator.hasNext())
        {
          signer = (Certificate2)candidateIterator.next();
          if (signer.isValidAt(date)) {
            validSigner = signer;
          }
        }
        if (validSigner == null)
        {
          // signer stays null only when the candidate set was empty.
          if (signer == null) {
            throw new CertificateValidityException("No valid signer certificate found");
          }
          if (signer.getNotBefore().compareTo(date) > 0) {
            throw new CertificateNotYetValidException(signer);
          }
          throw new CertificateExpiredException(signer);
        }
        signer = validSigner;
      }
      else
      {
        // Without a date the first candidate is taken with no validity test.
        if (!candidateIterator.hasNext()) {
          throw new PkcsVerifyException("Signer certificate not found", 4);
        }
        signer = (Certificate2)candidateIterator.next();
      }
      byte[] encryptedDigest = signerInfo.getContentBytes();
      // Only RSA public keys are handled; other key types fail with code 7.
      if (!(signer.getPublicKey() instanceof RSAPublicKey)) {
        throw new PkcsVerifyException("Unsupport algorithm: signer.getPublicKey().getAlgorithm()", 7);
      }
      // The encrypted digest is opened with the signer's public key and the result parsed as a
      // DigestInfo; parse errors map to code 6.
      byte[] decrypted = RsaPkcs1.publicDecrypt((RSAPublicKey)signer.getPublicKey(), encryptedDigest);
      DigestInfo digestInfo;
      try
      {
        digestInfo = new DigestInfo(decrypted);
      }
      catch (IOException ioException)
      {
        throw new PkcsVerifyException("Decode X509Signature fail: " + ioException.toString(), 6);
      }
      catch (Asn1ParseException parseException)
      {
        throw new PkcsVerifyException("Decode X509Signature fail: " + parseException.toString(), 6);
      }
      AlgorithmId algorithm = digestInfo.getAlgorithmInfo().encodeToBytes();
      // The expected digest is found by the algorithm named inside the DigestInfo, so that
      // algorithm must be one the message declared (code 2 otherwise) and must also equal the
      // algorithm the signer info returns from getBody.
      byte[] expectedDigest = (byte[])this.digests.get(algorithm);
      if (expectedDigest == null) {
        throw new PkcsVerifyException("Digest algorithm " + algorithm.getOid() + " not specified", 2);
      }
      if (!digestInfo.getAlgorithmInfo().equals(signerInfo.getBody())) {
        throw new PkcsVerifyException("Digest algorithm not match", 2);
      }
      // Byte-for-byte comparison of the locally finished digest with the one recovered from the
      // signature; the error names the failing signer info by its index.
      if (!Arrays.equals(expectedDigest, digestInfo.getDigest())) {
        throw new PkcsVerifyException("Verify signerinfo " + i1 + " fail", 6);
      }
      // The signer is recorded before its chain is checked, so a chain failure still leaves it in
      // the signers list.
      this.signers.add(signer);
      // Chain checks run only with a store, because the store supplies the anchor checked after
      // the loop; without one a matching digest is enough.
      if (this.certStore != null)
      {
        // walk the chain up to the self-signed certificate, then check it against the store
        Certificate2 current = signer;
        Certificate2 issuer;
        while (true)
        {
          // Each certificate on the path must be valid at the validation date; a null date skips
          // this test.
          if ((date != null) && (!current.isValidAt(date)))
          {
            if (current.getNotBefore().compareTo(date) > 0) {
              throw new CertificateNotYetValidException(current);
            }
            throw new CertificateExpiredException(current);
          }
          // An issuer valid at the date is wanted; when none exists, a lookup that ignores the
          // date tells a missing issuer (code 4) apart from one outside its validity period.
          issuer = finder.findIssuer(current, date);
          if (issuer == null)
          {
            Certificate2 anyIssuer = finder.findIssuer(current);
            if (anyIssuer == null) {
              throw new PkcsVerifyException("Certificate " + current.getIssuer() + " not found.", 4);
            }
            if (anyIssuer.getNotBefore().compareTo(date) > 0) {
              throw new CertificateNotYetValidException(anyIssuer);
            }
            throw new CertificateExpiredException(anyIssuer);
          }
          // A self-signed certificate ends the walk before its own signature or CRL is checked;
          // issuer then holds what findIssuer returned for it.
          if (current.getSubject().equals(current.getIssuer())) {
            break;
          }
          try
          {
            // Each link is checked by verifying the current certificate with its issuer's public
            // key.
            if (!current.verify(issuer.getPublicKey())) {
              throw new CertificateInvalidException("Certificate " + current.getSubject() + " verified fail.");
            }
          }
          catch (NoSuchAlgorithmException noSuchAlgorithmException)
          {
            throw new PkcsVerifyException("Certificate verification fail: " + noSuchAlgorithmException.toString(), 1);
          }
          if (checkCrl)
          {
            // A CRL from the issuer valid at the date is sought in the merged set first, then
            // fetched from the store for the current certificate and added to the merged set so
            // later lookups reuse it.
            BasicOcspResponse crl = finder.findCrl(issuer, date);
            if (crl == null)
            {
              CertPathFinder crlStore = this.certStore;
              if (crlStore != null)
              {
                crl = crlStore.findCrlForCert(current, date);
                if (crl != null) {
                  finder.add(crl);
                }
              }
              else
              {
                crl = finder.findCrlForCert(issuer, date);
              }
            }
            if (crl == null)
            {
              // A missing CRL is fatal only for the signer's own certificate; higher links without
              // one are accepted. For the signer, a CRL found without the date test decides
              // between not yet valid (thisUpdate after the date) and expired, and none at all
              // gives code 5.
              if (current == signer)
              {
                BasicOcspResponse anyCrl = finder.findCrl(issuer, null);
                if (anyCrl == null) {
                  throw new PkcsVerifyException("CRL for " + current.getSubject() + " not found.", 5);
                }
                if (anyCrl.getThisUpdate().compareTo(date) > 0) {
                  throw new CrlNotYetValidException(anyCrl);
                }
                throw new CrlExpiredException(anyCrl);
              }
            }
            else
            {
              try
              {
                // The CRL must verify under the same issuer key that verified the certificate
                // before its entries are relied on.
                if (!crl.verifySignature(issuer.getPublicKey())) {
                  throw new CrlInvalidException("CRL issued by " + crl.getIssuer() + " verified fail.");
                }
              }
              catch (NoSuchAlgorithmException noSuchAlgorithmException)
              {
                throw new PkcsVerifyException("CRL verification fail: " + noSuchAlgorithmException.toString(), 1);
              }
              // An entry for the current certificate's serial number means it is revoked.
              RevokedCertificate revokedCertificate = crl.getSingleResponse(current.getSerialNumber());
              if (revokedCertificate != null) {
                throw new CertificateRevokedException(revokedCertificate);
              }
            }
          }
          if (issuer.getSubject().equals(issuer.getIssuer())) {
            break;
          }
          current = issuer;
        }
        // An issuer for the top of the path is then sought in the store alone, not in the
        // message's certificates, and the top certificate must verify under that issuer's key.
        Certificate2 trustedIssuer = this.certStore.findIssuer(issuer, date);
        if (trustedIssuer == null)
        {
          Certificate2 anyTrustedIssuer = this.certStore.findIssuer(issuer);
          if (anyTrustedIssuer == null) {
            throw new PkcsVerifyException("Certificate " + issuer.getIssuer() + " not found.", 4);
          }
          if (anyTrustedIssuer.getNotBefore().compareTo(date) > 0) {
            throw new CertificateNotYetValidException(anyTrustedIssuer);
          }
          throw new CertificateExpiredException(anyTrustedIssuer);
        }
        try
        {
          if (!issuer.verify(trustedIssuer.getPublicKey())) {
            throw new CertificateInvalidException("Certificate " + issuer.getSubject() + " verified fail.");
          }
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException)
        {
          throw new PkcsVerifyException("Certificate verification fail: " + noSuchAlgorithmException.toString(), 1);
        }
      }
    }
    // Reaching here means every signer info passed; failures are signalled only by exceptions,
    // never by a false result.
    return true;
  }
  
  private Pkcs7Signature(InputStream keyStoreStream, String password, String signatureAlgorithmName, String digestAlgorithmName)
    throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException
  {
    this.detached = true;
    this.dataUpdated = false;
    // The stream is read as a PKCS12 store, and the same password unlocks both the store and its
    // key entries.
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(keyStoreStream, password.toCharArray());
    Enumeration aliases = keyStore.aliases();
    PrivateKey privateKey = null;
    Certificate2 certificate = null;
    // Aliases are tried in order until one yields a private key; getKey returns null for
    // certificate-only entries, so the loop moves on, and the certificate kept is the one from the
    // alias that gave the key.
    while ((aliases.hasMoreElements()) && (privateKey == null))
    {
      String alias = aliases.nextElement().toString();
      privateKey = (PrivateKey)keyStore.getKey(alias, password.toCharArray());
      // The platform certificate is re-parsed from its encoding into Certificate2.
      certificate = new Certificate2(keyStore.getCertificate(alias).getEncoded());
    }
    this.signature = Signature.getInstance(signatureAlgorithmName);
    this.signature.initSign(privateKey);
    this.signerCertificate = certificate;
    this.digestAlgorithm = AlgorithmOids.findAlgorithmId(digestAlgorithmName);
    this.signatureAlgorithm = AlgorithmOids.findAlgorithmId(privateKey.getAlgorithm());
  }
  
  private void setCertStore(CertPathFinder certStore)
  {
    this.certStore = certStore;
  }
  
  private void setValidationDate(Date validationDate)
  {
    // Passing null turns off the validity-date checks in verify.
    this.validationDate = validationDate;
  }
  
  private void setDetached(boolean detached)
  {
    this.detached = detached;
    // Attached mode allocates a fresh buffer, dropping any earlier copy; bytes fed before this
    // call are not embedded, so it must come first.
    if (!detached) {
      this.contentBuffer = new ByteArrayOutputStream();
    }
  }
  
  private void update(byte[] data)
    throws IOException, SignatureException
  {
    // Same routing as the single-byte overload, applied to the whole array.
    if (this.signature == null)
    {
      Iterator iterator = this.digestEngines.iterator();
      while (iterator.hasNext())
      {
        ((MessageDigest)iterator.next()).update(data);
      }
    }
    else
    {
      this.signature.update(data);
      if (!this.detached) {
        this.contentBuffer.write(data);
      }
    }
    this.dataUpdated = true;
  }
  
  private void update(byte[] data, int offset, int length)
    throws SignatureException
  {
    // Only the length bytes starting at offset are digested, signed and copied.
    if (this.signature == null)
    {
      Iterator iterator = this.digestEngines.iterator();
      while (iterator.hasNext())
      {
        ((MessageDigest)iterator.next()).update(data, offset, length);
      }
    }
    else
    {
      this.signature.update(data, offset, length);
      if (!this.detached) {
        this.contentBuffer.write(data, offset, length);
      }
    }
    this.dataUpdated = true;
  }
  
  // every attribute of the constraint name must match a subject attribute of the same type;
  // a leading or trailing '*' in the constraint value acts as a wildcard
  private static boolean matchesNameConstraint(Certificate2 certificate, String constraint)
    throws ParseException
  {
    // Parsing the constraint text as a distinguished name throws ParseException on malformed
    // input.
    CertRequestInfo constraintName = new CertRequestInfo(constraint);
    CertRequestInfo subject = certificate.getSubject();
    // Attributes of every RDN of the constraint are flattened into one list, so RDN grouping and
    // order do not matter.
    Collection required = new ArrayList();
    for (int i1 = 0; i1 < constraintName.size(); i1++)
    {
      RelativeDistinguishedName rdn = constraintName.get(i1);
      for (int i2 = 0; i2 < rdn.size(); i2++) {
        required.add(rdn.getAttribute(i2));
      }
    }
    // Subject values are grouped by the attribute's type key, so a type that appears in several
    // RDNs offers all its values.
    Map subjectValues = new HashMap();
    for (int i1 = 0; i1 < subject.size(); i1++)
    {
      RelativeDistinguishedName rdn = subject.get(i1);
      for (int i2 = 0; i2 < rdn.size(); i2++)
      {
        AttributeTypeAndValue attribute = rdn.getAttribute(i2);
        Set values = (Set)subjectValues.get(attribute.encodeToBytes());
        if (values == null)
        {
          values = new HashSet();
          subjectValues.put(attribute.encodeToBytes(), values);
        }
        values.add(attribute.getStringValue());
      }
    }
    // Each required attribute needs at least one subject value of its type that matches; a missing
    // type or no match returns false at once, and an empty constraint returns true.
    for (AttributeTypeAndValue attribute : (Collection<AttributeTypeAndValue>)required)
    {
      Set values = (Set)subjectValues.get(attribute.encodeToBytes());
      if (values == null) {
        return false;
      }
      Iterator iterator = values.iterator();
      String pattern = attribute.getStringValue();
      while (true)
      {
        if (!iterator.hasNext()) {
          return false;
        }
        String value = (String)iterator.next();
        int end = pattern.length();
        // start skips a leading star and end drops a trailing one, but never below start, so a
        // lone "*" keeps end at 1 and becomes an empty suffix that matches any value.
        int start = pattern.startsWith("*") ? 1 : 0;
        if (pattern.endsWith("*") && (end > start)) {
          end--;
        }
        // With no star at either end the match is exact and case-sensitive.
        if ((start == 0) && (end == pattern.length()))
        {
          if (value.equals(pattern)) {
            break;
          }
          continue;
        }
        String fragment = pattern.substring(start, end);
        // Example: "CN*" gives the prefix CN, "*corp" the suffix corp, and "*mid*" (start 1, end
        // 4) the substring mid.
        if (start == 0 ? value.startsWith(fragment) : end == pattern.length() ? value.endsWith(fragment) : value.indexOf(fragment) >= 0) {
          break;
        }
      }
    }
    return true;
  }
  
  /**
   * The only public constructor; it runs no setup, so every field keeps its Java default.
   */
  public Pkcs7Signature() {}
}
