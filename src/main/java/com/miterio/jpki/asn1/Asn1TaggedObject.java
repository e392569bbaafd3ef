/*
 * Base for objects whose value is another ASN.1 object, wrapped, produced by the subclass's
 * parseInner. Constructors taking an outer tag parse an explicit wrapper: they read the outer tag
 * and length, parse the inner element, then check that input ends exactly at the outer length, or
 * at a two-zero end-of-contents pair when the length is indefinite. Constructors without an outer
 * tag parse the inner element directly. Length, content, tag, encoding and toString delegate to
 * wrapped.
 */
package com.miterio.jpki.asn1;

import java.io.IOException;

public abstract class Asn1TaggedObject extends ASN1Object {
  protected ASN1Object wrapped;
  
  protected Asn1TaggedObject() {}
  
  /**
   * The outer tag must equal paramTag and its length must be nonzero. The inner tag is only
   * peeked, so parseInner reads it again; a null result means the subclass accepted no element
   * with that tag.
   */
  protected Asn1TaggedObject(Tag paramTag, ASN1InputStream paramAsn1InputStream) {
    try {
      this.outerTag = paramAsn1InputStream.nextTag();
      if (!this.outerTag.equals(paramTag))
        throw new Asn1ParseException("Unexpected tag", paramAsn1InputStream.getPosition()); 
      this.outerLength = paramAsn1InputStream.readLength();
      if (this.outerLength == 0)
        throw new Asn1ParseException("Invalid explicit tagged object length", paramAsn1InputStream.getPosition()); 
      // Offset where explicit content must end, e.g. position 10 with length 5 gives 15, and the
      // inner element must finish exactly at 15.
      int i = paramAsn1InputStream.getPosition() + this.outerLength;
      this.tag = paramAsn1InputStream.peekTag();
      this.wrapped = parseInner(paramAsn1InputStream, this.tag);
      if (this.wrapped == null)
        throw new Asn1ParseException("Unexpected tag", paramAsn1InputStream.getPosition()); 
      // A negative length means indefinite, so two zero bytes must follow the inner element.
      if (this.outerLength < 0) {
        if (paramAsn1InputStream.readByte() != 0 || paramAsn1InputStream.readByte() != 0)
          throw new Asn1ParseException("EOC not found", paramAsn1InputStream.getPosition()); 
      } else {
        int j = paramAsn1InputStream.getPosition();
        if (j != i) {
          if (j < i)
            throw new Asn1ParseException("Tagged content too short", paramAsn1InputStream.getPosition()); 
          throw new Asn1ParseException("Tagged content too long", paramAsn1InputStream.getPosition());
        } 
      } 
    } catch (Throwable throwable) {
      // Checked parse exceptions escape through sneakyThrow, as this constructor declares none.
      throw sneakyThrow(throwable);
    } 
  }
  
  /**
   * Parses the inner element with no outer wrapper, accepting any tag that parseInner accepts.
   */
  protected Asn1TaggedObject(ASN1InputStream paramAsn1InputStream) {
    try {
      this.tag = paramAsn1InputStream.peekTag();
      this.wrapped = parseInner(paramAsn1InputStream, this.tag);
      if (this.wrapped == null)
        throw new Asn1ParseException("Unexpected tag", paramAsn1InputStream.getPosition()); 
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    } 
  }
  
  protected Asn1TaggedObject(Tag paramTag) {
    super(paramTag);
  }
  
  protected abstract ASN1Object parseInner(ASN1InputStream paramAsn1InputStream, Tag paramTag);
  
  /**
   * Explicit form that also requires the inner tag to equal paramTag2, and declares its checked
   * exception instead of using sneakyThrow.
   */
  private Asn1TaggedObject(Tag paramTag1, ASN1InputStream paramAsn1InputStream, Tag paramTag2) throws Asn1ParseException {
    this.outerTag = paramAsn1InputStream.nextTag();
    if (!this.outerTag.equals(paramTag1))
      throw new Asn1ParseException("Unexpected tag", paramAsn1InputStream.getPosition()); 
    this.outerLength = paramAsn1InputStream.readLength();
    if (this.outerLength == 0)
      throw new Asn1ParseException("Invalid explicit tagged object length", paramAsn1InputStream.getPosition()); 
    int i = paramAsn1InputStream.getPosition() + this.outerLength;
    this.tag = paramAsn1InputStream.peekTag();
    if (!this.tag.equals(paramTag2))
      throw new Asn1ParseException("Unexpected tag", paramAsn1InputStream.getPosition()); 
    this.wrapped = parseInner(paramAsn1InputStream, paramTag2);
    if (this.outerLength < 0) {
      if (paramAsn1InputStream.readByte() != 0 || paramAsn1InputStream.readByte() != 0)
        throw new Asn1ParseException("EOC not found", paramAsn1InputStream.getPosition()); 
    } else {
      int j = paramAsn1InputStream.getPosition();
      if (j != i) {
        if (j < i)
          throw new Asn1ParseException("Tagged content too short", paramAsn1InputStream.getPosition()); 
        throw new Asn1ParseException("Tagged content too long", paramAsn1InputStream.getPosition());
      } 
    } 
  }
  
  /**
   * Implicit form that requires the peeked inner tag to equal paramTag before parseInner runs.
   */
  private Asn1TaggedObject(ASN1InputStream paramAsn1InputStream, Tag paramTag) throws Asn1ParseException {
    this.tag = paramAsn1InputStream.peekTag();
    if (!this.tag.equals(paramTag))
      throw new Asn1ParseException("Unexpected tag", paramAsn1InputStream.getPosition()); 
    this.wrapped = parseInner(paramAsn1InputStream, paramTag);
    if (this.wrapped == null)
      throw new Asn1ParseException("Unexpected tag", paramAsn1InputStream.getPosition()); 
  }
  
  public final void encodeTagged(Asn1Writer paramAsn1Writer, Tag paramTag) throws IOException {
    this.wrapped.encodeTagged(paramAsn1Writer, paramTag);
  }
  
  public void encode(Asn1Writer paramAsn1Writer) throws IOException {
    // Writes the wrapped value's content under tag, the inner tag recorded while parsing.
    this.wrapped.encodeTagged(paramAsn1Writer, this.tag);
  }
  
  public final int getLength() {
    return this.wrapped.getLength();
  }
  
  public final byte[] getContent() {
    return this.wrapped.getContent();
  }
  
  public final Tag getTag() {
    return this.wrapped.getTag();
  }
  
  public final String toString() {
    return this.wrapped.toString();
  }
  
  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable) throws T {
    // T is erased, so the cast does nothing at run time and the throwable propagates unchanged;
    // the declared return type only lets callers write throw.
    throw (T)paramThrowable;
  }
}
