/*
 * Generic ASN.1 node that parses any element and, for constructed tags, its nested children, then
 * re-encodes it. readContent fills content for primitive elements or builds elements from nested
 * Asn1Sequence nodes for constructed ones, for both definite and indefinite lengths. encode writes
 * tag, length and content, rebuilding constructed content from the children and keeping the result
 * in cachedEncoding for DER writers. toString picks a typed view by matching the tag against known
 * TAG constants.
 */
package com.miterio.jpki.asn1;

import com.miterio.jpki.asn1.ObjectIdentifiers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class Asn1Sequence extends ASN1Object {
  private Asn1Sequence(Tag paramTag, int paramInt, byte[] paramArrayOfByte) {
    super(paramTag, paramInt, paramArrayOfByte);
  }
  
  public Asn1Sequence(ASN1InputStream paramAsn1InputStream) {
    super(paramAsn1InputStream);
  }
  
  public Asn1Sequence(ASN1InputStream paramAsn1InputStream, Tag paramTag) {
    super(paramAsn1InputStream, paramTag);
  }
  
  public Asn1Sequence(Tag paramTag, ASN1InputStream paramAsn1InputStream) {
    super(paramTag, paramAsn1InputStream);
  }
  
  public Asn1Sequence(Tag paramTag, byte[] paramArrayOfbyte) {
    super(paramTag, paramArrayOfbyte);
  }
  
  /**
   * Content stays null; the given objects become the children that writeElements encodes.
   */
  private Asn1Sequence(Tag paramTag, ASN1Object[] paramArrayOfASN1Object) {
    super(paramTag, (byte[])null);
    this.elements = Arrays.asList(paramArrayOfASN1Object);
  }
  
  /**
   * Zero length gives empty content, plus an empty child list for constructed tags, and reads
   * nothing more from the stream.
   */
  protected final void readContent(ASN1InputStream paramAsn1InputStream) {
    if (this.length == 0) {
      this.content = new byte[0];
      if (this.tag.constructed)
        this.elements = new ArrayList(); 
      return;
    } 
    if (!this.tag.constructed) {
      this.content = paramAsn1InputStream.readBytes(this.length);
    } else {
      ArrayList arrayList = new ArrayList();
      if (this.length < 0) {
        // indefinite length: read children until the end-of-contents marker
        Asn1Sequence atom = new Asn1Sequence(paramAsn1InputStream);
        // Stops at the first child whose isNull holds, a zero-length element with identifier 0
        // (the end-of-contents pair); that marker is consumed but not kept.
        while (!atom.isNull()) {
          arrayList.add(atom);
          atom = new Asn1Sequence(paramAsn1InputStream);
        } 
      } else {
        // i is the stream offset where the content ends. The first child is always read; each
        // later read happens only while the position is before i, and the last child read is added
        // after the loop, e.g. length 6 holding two 3-byte children reads both and stops at i.
        int i = paramAsn1InputStream.getPosition() + this.length;
        Asn1Sequence atom;
        for (atom = new Asn1Sequence(paramAsn1InputStream); paramAsn1InputStream.getPosition() < i; atom = new Asn1Sequence(paramAsn1InputStream))
          arrayList.add(atom); 
        arrayList.add(atom);
      } 
      this.elements = arrayList;
      // Content is dropped so encode rebuilds the bytes from elements.
      this.content = null;
    } 
  }
  
  private byte[] cachedEncoding;
  
  /**
   * DER writers reuse cachedEncoding for constructed nodes; other writers use content, which is
   * null for parsed constructed nodes, so their children are re-encoded every time.
   */
  public final void encode(Asn1Writer paramAsn1Writer) throws IOException {
    paramAsn1Writer.writeTag(this.tag);
    byte[] arrayOfByte = this.content;
    if (this.tag.constructed && paramAsn1Writer instanceof DerWriter)
      arrayOfByte = this.cachedEncoding; 
    if (this.tag.constructed && arrayOfByte == null) {
      ExactByteArrayStream buffer = new ExactByteArrayStream();
      // Children go into a separate buffer first because their total length must be written before
      // them.
      writeElements(paramAsn1Writer.wrap(buffer));
      arrayOfByte = buffer.toByteArray();
      // the DER encoding of the children is cached for later DER output
      if (paramAsn1Writer instanceof DerWriter)
        this.cachedEncoding = arrayOfByte; 
    } 
    writeContent(paramAsn1Writer, arrayOfByte);
  }

  /**
   * A negative length is passed to writeLength as is, and the content is followed by two zero
   * end-of-contents bytes; otherwise the length is the content byte count.
   */
  private void writeContent(Asn1Writer paramAsn1Writer, byte[] arrayOfByte) throws IOException {
    if (this.length < 0) {
      paramAsn1Writer.writeLength(this.length);
      paramAsn1Writer.writeBytes(arrayOfByte);
      paramAsn1Writer.writeByte(0);
      paramAsn1Writer.writeByte(0);
    } else {
      paramAsn1Writer.writeLength(arrayOfByte.length);
      paramAsn1Writer.writeBytes(arrayOfByte);
    } 
  }
  
  /**
   * Constructed nodes with a child list encode each child recursively; without one, or for
   * primitive tags, the raw content is written.
   */
  private void writeElements(Asn1Writer paramAsn1Writer) throws IOException {
    if (this.tag.constructed) {
      if (this.elements != null) {
        for (int i = 0, j = this.elements.size(); i < j; i++)
          ((Asn1Sequence)this.elements.get(i)).encode(paramAsn1Writer); 
      } else {
        paramAsn1Writer.writeBytes(getContent());
      } 
    } else {
      paramAsn1Writer.writeBytes(getContent());
    } 
  }
  
  /**
   * Writes the given tag with the length of the encoded children or raw content, then that content.
   */
  public final void encodeTagged(Asn1Writer paramAsn1Writer, Tag paramTag) throws IOException {
    // Unlike encode, this path never reads or fills cachedEncoding.
    paramAsn1Writer.writeTag(paramTag);
    ExactByteArrayStream buffer = new ExactByteArrayStream();
    writeElements(paramAsn1Writer.wrap(buffer));
    writeContent(paramAsn1Writer, buffer.toByteArray());
  }
  
  /**
   * Matches the end-of-contents marker that ends indefinite-length content in readContent.
   */
  protected final boolean isNull() {
    return (this.length == 0 && this.tag.identifier == 0);
  }
  
  /**
   * Copies the children into a new array, or returns null when no child list exists.
   */
  private ASN1Object[] elementArray() {
    if (this.elements == null)
      return null; 
    ASN1Object[] arrayOfASN1Object = new ASN1Object[this.elements.size()];
    this.elements.toArray(arrayOfASN1Object);
    return arrayOfASN1Object;
  }
  
  private Asn1Boolean asBoolean() {
    return Asn1Boolean.decode(this.getContent());
  }
  
  private ASN1Integer asEnumerated() {
  	return ASN1Integer.fromBytes(this.getContent());
  }
  
  private Asn1BitString asBitString() {
    return new Asn1BitString(getUniversalTag(), this.getLength(), this.getContent());
  }
  
  private ASN1Null asNull() {
    return new ASN1Null(this.getContent());
  }
  
  private ASN1ObjectIdentifier asOid() {
    return ASN1ObjectIdentifier.getInstance(ObjectIdentifiers.decode(getContent()));
  }
  
  private Asn1Integer asInteger() {
    return Asn1Integer.decode(getContent());
  }
  
  private Utf8String asNumericString() {
    return Utf8String.parse(getContent());
  }
  
  private AsciiString asVisibleString() {
    return AsciiString.fromBytes(getContent());
  }
  
  private Utf8String2 asGeneralString() {
    return Utf8String2.fromBytes(getContent());
  }
  
  private IA5String asTeletexString() {
    return IA5String.fromBytes(getContent());
  }
  
  private UtcTime asPrintableString() {
    return UtcTime.parse(getContent());
  }
  
  private GeneralizedTime asIA5String() {
    return GeneralizedTime.fromBytes(getContent());
  }
  
  private VisibleString asUniversalString() {
    return VisibleString.parse(getContent());
  }
  
  private Asn1BmpString asBmpString() {
    return Asn1BmpString.fromBytes(getContent());
  }
  
  /**
   * Index into the child list built by readContent or the array constructor.
   */
  public final ASN1Object getChild(int paramInt) {
    return (ASN1Object)this.elements.get(paramInt);
  }
  
  /**
   * Zero when no child list exists, as for primitive nodes parsed by readContent.
   */
  public final int childCount() {
    if (this.elements == null)
      return 0; 
    return this.elements.size();
  }
  
  public final Tag getTag() {
    return getUniversalTag();
  }
  
  public final OctetString asSet() {
    return new OctetString(this.getContent());
  }
  
  /**
   * Tries each known type's TAG in order and formats the content through that type; the first
   * match wins, and unmatched tags fall back to ASN1Object.toString.
   */
  public final String toString() {
    if (this.tag.equals(Asn1Boolean.TAG))
      return "" + Asn1Boolean.decode(this.getContent()); 
    else if (this.tag.equals(ASN1Integer.TAG))
      return "" + ASN1Integer.fromBytes(this.getContent()); 
    else if (this.tag.equals(Asn1BitString.TAG))
      return "" + new Asn1BitString(getUniversalTag(), this.getLength(), this.getContent()).toString(); 
    else if (this.tag.equals(OctetString.TAG))
      return "" + this.asSet().toString(); 
    else if (this.tag.equals(ASN1Null.TAG))
      return "" + new ASN1Null(this.getContent()); 
    else if (this.tag.equals(ASN1ObjectIdentifier.TAG))
      return "" + ASN1ObjectIdentifier.getInstance(ObjectIdentifiers.decode(getContent())); 
    else if (this.tag.equals(Asn1Integer.TAG))
      return "" + Asn1Integer.decode(this.getContent()).toString();
    else if (this.tag.equals(Utf8String.TAG))
      return "" + Utf8String.parse(this.getContent()).toString();
    else if (this.tag.equals(AsciiString.TAG))
      return "" + AsciiString.fromBytes(this.getContent()).toString();
    else if (this.tag.equals(Utf8String2.TAG))
      return "" + Utf8String2.fromBytes(this.getContent()).toString();
    else if (this.tag.equals(IA5String.TAG))
      return "" + IA5String.fromBytes(this.getContent()).toString();
    else if (this.tag.equals(UtcTime.TAG))
      return "" + UtcTime.parse(this.getContent()).toString();
    else if (this.tag.equals(GeneralizedTime.TAG))
      return "" + GeneralizedTime.fromBytes(this.getContent()).toString();
    else if (this.tag.equals(VisibleString.TAG))
      return "" + VisibleString.parse(this.getContent()).toString();
    else if (this.tag.equals(Asn1BmpString.TAG))
      return "" + Asn1BmpString.fromBytes(this.getContent()).toString();
    else
      return "" + super.toString();
  }
}
