/*
 * Holds a pair of times, notBefore then notAfter, read and written in that order inside the
 * inherited TAG. Each time is parsed as UtcTime or GeneralizedTime according to its peeked tag.
 * The getters convert the stored time objects to Date, and the private Date constructor always
 * stores GeneralizedTime.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.AbstractTime;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.GeneralizedTime;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.asn1.UtcTime;

import java.io.IOException;
import java.util.Date;

public final class Validity extends Asn1ConstructedObject { 
  private AbstractTime notBefore;
  private AbstractTime notAfter;
  
  
  
  private Validity(Tag t, ASN1InputStream in) {
    super(t, in, TAG);
  }

  @Override
  protected final void readContent(ASN1InputStream in) {
    // Only UtcTime is tested for; every other tag is handed to the GeneralizedTime parser.
    Tag time1Tag = in.peekTag();
    notBefore = time1Tag.equals(UtcTime.TAG) ? new UtcTime(in)
        : new GeneralizedTime(in);
    Tag time2Tag = in.peekTag();
    notAfter = time2Tag.equals(UtcTime.TAG) ? new UtcTime(in)
        : new GeneralizedTime(in);
  }

  @Override
  public final void encodeContent(Asn1Writer writer) throws IOException {
    notBefore.encode(writer);
    notAfter.encode(writer);
  }
  
  /**
   * Get the notBefore field.
   *
   * @return the notBefore field
   */
  public final Date getNotBefore() {
    return notBefore.getDate();
  }
  
  /**
   * Get the notAfter field.
   *
   * @return the notAfter field
   */
  public final Date getNotAfter() {
    return notAfter.getDate();
  }
  
  /**
   * Takes the time objects as given, so their encoding type is kept on output.
   */
  public Validity(AbstractTime notBefore, AbstractTime notAfter) {
    super(TAG);
    this.notBefore = notBefore;
    this.notAfter = notAfter;
  }
  
  public Validity(ASN1InputStream in) {
    super(in, TAG);
  }
  
  private Validity(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }
  
  private Validity(Date notBefore, Date notAfter) {
    super(TAG);
    this.notBefore = new GeneralizedTime(notBefore);
    this.notAfter = new GeneralizedTime(notAfter);
  }
  
  
}
