/*
 * Base for list-backed constructed values whose items a subclass decodes one at a time in
 * decodeElement. Parsing checks the tag and length, then readContent collects elements until
 * contentEnd or, for a negative length, until a tag number 0. Encoding writes each element in
 * order into a buffer and frames it with the tag and length. getContent caches the DER body in
 * content, encode caches it in cachedEncoding, and hashCode caches its sum in cachedHashCode.
 */
package com.miterio.jpki.asn1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Asn1Sequence2 extends ASN1Object {
  public static final Tag TAG = new Tag(0, true, 16);
  private int contentEnd;
  private byte[] cachedEncoding;

  protected Asn1Sequence2() {
    super(TAG);
  }

  protected Asn1Sequence2(Tag tag) {
    super(tag);
  }

  /**
   * The list is copied, so later changes to the caller's list are not seen; a null list leaves
   * elements null, which getElementCount, getElements and encoding treat as empty.
   */
  protected Asn1Sequence2(Tag tag, List list) {
    super(tag);
    if (list != null) {
      this.elements = new ArrayList(list);
    }
  }

  /**
   * Arrays.asList gives a fixed-size view backed by the array, so writes to the caller's array
   * show up in elements.
   */
  protected Asn1Sequence2(Tag tag, ASN1Object[] array) {
    super(tag);
    if (array != null) {
      List wrapped = Arrays.asList(array);
      this.elements = wrapped;
    }
  }

  private Asn1Sequence2(ASN1InputStream in) {
    this(in, TAG);
  }

  protected Asn1Sequence2(ASN1InputStream in, Tag tag) {
    try {
      checkTag:
      {
        this.tag = in.nextTag();
        if (this.tag.equals(tag)) {
          break checkTag;
        }
        throw new Asn1ParseException("Unexpected tag", in.getPosition());
      }
      checkLength:
      {
        this.length = in.readLength();
        if (length != 0) {
          break checkLength;
        }
        // A zero-length sequence gets an empty content array and keeps elements null.
        this.content = new byte[0];
        return;
      }
      this.readContent(in);
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  protected Asn1Sequence2(Tag tag, ASN1InputStream in, Tag tag2) {
    try {
      if (!(outerTag = in.nextTag()).equals(tag)) {
        throw new Asn1ParseException("Unexpected tag", in.getPosition());
      }
      // An outer wrapper of length 0 has no room for the inner element, so it is rejected.
      if ((outerLength = in.readLength()) == 0) {
        throw new Asn1ParseException("Invalid explicit tagged object length", in.getPosition());
      }
      int outerEnd = in.getPosition() + outerLength;
      if (!(this.tag = in.nextTag()).equals(tag2)) {
        throw new Asn1ParseException("Unexpected tag", in.getPosition());
      }
      if ((length = in.readLength()) == 0) {
        content = new byte[0];
      } else {
        readContent(in);
      }
      // Example: outerLength 8 at position 3 gives outerEnd 11, and an inner element ending at 10
      // fails with "Tagged content too short".
      if (outerLength < 0) {
        if (in.readByte() != 0 || in.readByte() != 0) {
          throw new Asn1ParseException("EOC not found", in.getPosition());
        }
      } else {
        int position = in.getPosition();
        if (position != outerEnd) {
          if (position < outerEnd) {
            throw new Asn1ParseException("Tagged content too short", in.getPosition());
          }
          throw new Asn1ParseException("Tagged content too long", in.getPosition());
        }
      }
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  @Override
  protected final void readContent(ASN1InputStream in) {
    try {
      ArrayList list = new ArrayList();
      if (length < 0) {
        // indefinite length: read elements up to the end-of-contents marker
        while (in.peekTag().getTagNumber() != 0) {
          list.add(decodeElement(in));
        }
        // The end marker is consumed by parsing it as an Asn1Sequence, and that object is
        // discarded.
        new Asn1Sequence(in);
      } else {
        this.contentEnd = in.getPosition() + length;
        int position;
        int end;
        // The do-while reads at least one element, which fits because both constructors call
        // readContent only after reading a non-zero length.
        do {
          list.add(decodeElement(in));
          position = in.getPosition();
          end = this.contentEnd;
        } while (position < end);
        // Example: length 6 read at position 4 gives contentEnd 10; elements of 3 and 4 bytes end
        // at 11, giving "Tagged content too long".
        if (position != end) {
          if (position < end) {
            throw new Asn1ParseException("Tagged content too short", in.getPosition());
          }
          throw new Asn1ParseException("Tagged content too long", in.getPosition());
        }
      }
      // elements is replaced only after the whole body parses, so a failed parse leaves the old
      // value in place.
      this.elements = list;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public ASN1Object getElement(int index) {
    return (ASN1Object) elements.get(index);
  }

  @Override
  public final byte[] getContent() {
    // Caches the DER body in content; after this call, encode with a non-DER writer also reuses
    // these bytes.
    if (this.content == null) {
      ExactByteArrayStream out = new ExactByteArrayStream();
      DerWriter derWriter = new DerWriter(out);
      try {
        this.encodeElements(derWriter);
        this.content = out.toByteArray();
      } catch (IOException ex) {
        throw new Asn1Exception(ex);
      }
    }
    return this.content;
  }

  @Override
  public Tag getTag() {
    return TAG;
  }

  @Override
  public final void encode(Asn1Writer writer) throws IOException {
    writer.writeTag(this.tag);
    boolean isDer = writer instanceof DerWriter;
    byte[] taggedBytes = this.content;
    if (isDer) {
      taggedBytes = this.cachedEncoding;
    }
    if (taggedBytes == null) {
      ExactByteArrayStream out = new ExactByteArrayStream();
      Asn1Writer wrapped = writer.wrap(out);
      this.encodeElements(wrapped);
      taggedBytes = out.toByteArray();
      if (isDer) {
        this.cachedEncoding = taggedBytes;
      }
    }
    if (length < 0) {
      writer.writeLength(length);
      writer.writeBytes(taggedBytes);
      writer.writeByte(0x000000);
      writer.writeByte(0x000000);
    } else {
      writer.writeLength(taggedBytes.length);
      writer.writeBytes(taggedBytes);
    }
  }

  /**
   * Calls each element's encode in list order; a null or empty list writes nothing.
   */
  private void encodeElements(Asn1Writer writer) throws IOException {
    if (elements == null) {
      return;
    }
    int size = elements.size();
    int index = 0;
    if (size <= 0) {
      return;
    }
    do {
      ASN1Object element = (ASN1Object) elements.get(index);
      element.encode(writer);
      index ++;
      if (index != size) {
        continue;
      } else {
        return;
      }
    } while (true);
  }

  @Override
  public final void encodeTagged(Asn1Writer writer, Tag tag) throws IOException {
    writer.writeTag(tag);
    byte[] encoded = content;
    if (encoded == null) {
      ExactByteArrayStream out = new ExactByteArrayStream();
      Asn1Writer wrapped = writer.wrap(out);
      encodeElements(wrapped);
      encoded = out.toByteArray();
      content = encoded;
    }
    int currentLength = length;
    int encodedLength = encoded.length;
    if (currentLength < 0) {
      writer.writeLength(currentLength);
      writer.writeBytes(encoded);
      writer.writeByte(0);
      writer.writeByte(0);
    } else {
      length = encodedLength;
      writer.writeLength(encodedLength);
      writer.writeBytes(encoded);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (obj == null) return false;
    Class<?> thisClass = getClass();
    Class<?> otherClass = obj.getClass();
    boolean sameClass = thisClass.equals(otherClass);
    if (!sameClass) return false;
    Asn1Sequence2 other = (Asn1Sequence2) obj;
    int count = getElementCount();
    int otherCount = other.getElementCount();
    if (count != otherCount) return false;
    // With zero counts a null list equals an empty one; otherwise List.equals compares the
    // elements pairwise in order.
    if (count == 0) return true;
    List thisElements = elements;
    List otherElements = other.elements;
    boolean equal = thisElements.equals(otherElements);
    return equal;
  }

  /**
   * Returns a new ArrayList on each call, so callers may change it without affecting this object.
   */
  public final List getElements() {
    if (elements == null) {
      ArrayList empty = new ArrayList();
      return empty;
    }
    ArrayList copy = new ArrayList(elements);
    return copy;
  }

  @Override
  public final int hashCode() {
    // 0 doubles as "not yet computed", so a sum that really is 0 is recomputed on every call.
    if (cachedHashCode != 0) {
      return cachedHashCode;
    }

    // A null elements list, as for an empty parsed sequence, counts as empty.
    int size = elements == null ? 0 : elements.size();
    // The hash is a plain sum and so ignores order: element hashes 3 and 5 give 8 either way,
    // which keeps it consistent with the order-free equals of Asn1SetOf.
    int sum = 0;
    int index = 0;
    if (index >= size) {
      cachedHashCode = sum;
      return sum;
    }

    do {
      Object element = elements.get(index);
      int elementHash = element.hashCode();
      sum += elementHash;
      index++;
      if (index != size) {
        continue;
      }

      cachedHashCode = sum;
      break;
    } while (true);

    return sum;
  }

  public final int getElementCount() {
    if (elements == null) {
      return 0;
    }
    return elements.size();
  }

  protected abstract ASN1Object decodeElement(ASN1InputStream in);

  @Override
  public String toString() {
    String result;
    int index;
    boolean done;
    // An empty or null list yields null, not an empty string.
    if (elements == null || elements.size() == 0) {
      return null;
    }
    result = (elements.get(0)).toString();
    index = 1;
    if (index >=    elements.size()) {
      return result;
    }

    // Both branches append the element's toString; for example, elements printing "a", "b" and "c"
    // give "a, b, c".
    do {
      String joined = result + ", ";
      boolean isAsn1Object = elements.get(index) instanceof ASN1Object;
      if (isAsn1Object) {
        StringBuilder sb = new StringBuilder(joined);
        ASN1Object asn1Object = (ASN1Object) elements.get(index);
        joined = sb.append(asn1Object.toString()).toString();

      } else {
        StringBuilder sb = new StringBuilder(joined);
        joined = sb.append(elements.get(index).toString()).toString();
      }

      index ++;
      result = joined;
      done = index >=    elements.size();
    } while (!done);

    return result;
  }

  // Rethrows any throwable, checked or not, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
