/*
 * Decodes and encodes a DER SEQUENCE shaped like a CRL's to-be-signed part, made of:
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.AbstractTime;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.GeneralizedTime;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.asn1.UtcTime;
import com.miterio.jpki.x500.CertRequestInfo;


import java.io.IOException;
import java.util.Date;

public final class TbsCertList extends Asn1ConstructedObject {
  private static final Tag EXTENSIONS_TAG = new Tag(128, true, 0);
  private ASN1Integer version;
  private CertStatusEntry tbsCert;
  private CertRequestInfo subjectName;
  private AbstractTime thisUpdate;
  private AbstractTime nextUpdate;
  private SingleResponseSet extensions;
  // [0] -- CertificateExtensions / Extensions
  private CertificateExtensions signature;
  
  
  
  private TbsCertList(Tag t, ASN1InputStream in) {
    super(t, in, TAG);
  }

  private CertStatusEntry getTbsCert() {
    return tbsCert;
  }

  @Override
  protected final void readContent(ASN1InputStream in) {
    // Only the tag identifier is compared, so the version is read whenever the next element
    // carries the INTEGER identifier; otherwise version stays null and parsing goes straight to
    // the entry.
    if (in.peekTag().getIdentifier() == ASN1Integer.TAG.getIdentifier()) {
      version = new ASN1Integer(in);
    }
    
    tbsCert = new CertStatusEntry(in);
    subjectName = new CertRequestInfo(in);
    
    // thisUpdate is required: a UtcTime or GeneralizedTime tag selects the matching parser, and
    // any other tag ends parsing with Asn1ParseException at the current position.
    Tag time1Tag = in.peekTag();
    if (time1Tag.equals(UtcTime.TAG)) {
      thisUpdate = new UtcTime(in);
    } else {
      if (time1Tag.equals(GeneralizedTime.TAG)) {
        thisUpdate = new GeneralizedTime(in);
      } else {
        // sneakyThrow is declared to return RuntimeException so it can follow throw, letting the
        // checked exception pass out unwrapped.
        throw sneakyThrow(new Asn1ParseException("Unexpected tag", in.getPosition()));
      }
    }
    // nextUpdate is optional: if the next tag is neither time type, nothing is consumed and the
    // field stays null, so getNextUpdate returns null.
    Tag time2Tag = in.peekTag();
    if (time2Tag.equals(UtcTime.TAG)) {
      nextUpdate = new UtcTime(in);
    } else if (time2Tag.equals(GeneralizedTime.TAG)) {
      nextUpdate = new GeneralizedTime(in);
    }

    // Parsing stops here when isComplete reports no more content, leaving the remaining optional
    // fields null.
    if (isComplete(in)) { return; }
    if (in.peekTag().equals(Asn1ConstructedObject.TAG)) {
      extensions = new SingleResponseSet(in);
    }
    if (isComplete(in)) { return; }
    // Any element still left is read as the extensions under EXTENSIONS_TAG, without first
    // checking its tag.
    signature = new CertificateExtensions(EXTENSIONS_TAG, in);
  }
  
  @Override
  public final void encodeContent(Asn1Writer writer) throws IOException {
    if (version != null) {
      version.encode(writer);
    }
    tbsCert.encode(writer);
    subjectName.encode(writer);
    thisUpdate.encode(writer);
    if (nextUpdate != null) {
      nextUpdate.encode(writer);
    }
    if (extensions != null) {
      extensions.encode(writer);
    }
    if (signature != null) {
      // Written with EXTENSIONS_TAG to match the tag readContent passes when parsing this field.
      signature.writeExplicit(writer, EXTENSIONS_TAG);
    }
  }
  
  /**
   * Get the issuer name.
   *
   * @return the issuer name
   */
  public final CertRequestInfo getIssuer() {
    return subjectName;
  }
  
  /**
   * Get the thisUpdate field.
   *
   * @return the date specifying the timepoint at which this CRL was created
   */
  public final Date getThisUpdate() {
    return thisUpdate.getDate();
  }
  
  /**
   * Get the nextUpdate field.
   *
   * @return the date specifying the timepoint at which this CRL will be
   *   updated the next time, which may be null
   */
  public final Date getNextUpdate() {
    return nextUpdate == null ? null : nextUpdate.getDate();
  }
  
  public final SingleResponseSet getExtensions() {
    return extensions;
  }
  
  public final CertificateExtensions getSignature() {
    return signature;
  }

  public TbsCertList(ASN1InputStream in) {
    super(in, TAG);
  }
  
  private TbsCertList(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }
  
  public TbsCertList(ASN1Integer version, 
      CertStatusEntry tbsCert, CertRequestInfo tbs, 
      AbstractTime thisUpdate, AbstractTime nextUpdate, 
      SingleResponseSet extensions, 
      CertificateExtensions extensionObj) {
    // Forces version 1 when extensions are present but version is missing or not positive, so null
    // or 0 with extensions becomes 1 while 2 is kept. Without extensions the given value is kept,
    // and a null version is left out of the encoding.
    if (extensionObj != null && 
        (version == null || version.getValue().intValue() <= 0)) {
      this.version = new ASN1Integer(1);
    } else {
      this.version = version;
    }
    this.tbsCert = tbsCert;
    this.subjectName = tbs;
    this.thisUpdate = thisUpdate;
    this.nextUpdate = nextUpdate;
    this.extensions = extensions;
    this.signature = extensionObj;
  }
  
  private TbsCertList(
      AlgorithmId tbsSignatureAlgo, 
      CertRequestInfo subjectName, 
      Date thisUpdate, Date nextUpdate, 
      SingleResponseSet extensions, 
      CertificateExtensions extensionObj) {
    // Wraps both dates as GeneralizedTime; a null nextUpdate stays null. Version is passed as null
    // so the rule above decides it.
    this(null, 
        new CertStatusEntry(tbsSignatureAlgo), 
        subjectName, 
        new GeneralizedTime(thisUpdate), 
        nextUpdate == null ? null : new GeneralizedTime(nextUpdate), 
        extensions,
        extensionObj);
  }

  // Rethrows a checked parse error from readContent without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
