/*
 * Base for constructed values: a subclass reads the body in readContent and writes it in
 * encodeContent. The stream constructors check the tag (and, in the explicit form, an outer tag),
 * read the length and let readContent consume the body. They then require the read to stop exactly
 * at the computed end or, for a negative length, at two zero bytes. Encoding writes a tag, a
 * length and the body, and DER bodies are cached in cachedEncoding, which encode and getContent
 * share.
 */
package com.miterio.jpki.asn1;

import java.io.IOException;

public abstract class Asn1ConstructedObject extends ASN1Object {
  public static final Tag TAG = new Tag(0, true, 16);
  /**
   * DER body shared by getContent and encode with a DerWriter; once set it is never rebuilt here,
   * so later changes to subclass state do not show in DER output.
   */
  private byte[] cachedEncoding;
  /**
   * Absolute position one past the content, meaningful only for a definite length; isComplete
   * compares against it.
   */
  private int contentEnd;

  protected Asn1ConstructedObject() {
    super(TAG);
  }

  protected Asn1ConstructedObject(Tag tag) {
    super(tag);
  }

  private Asn1ConstructedObject(ASN1InputStream in) {
    this(in, TAG);
  }

  public Asn1ConstructedObject(ASN1InputStream in, Tag tag) {
    try {
      this.tag = in.nextTag();
      if (!this.tag.equals(tag)) {
        throw new Asn1ParseException("Unexpected tag", in.getPosition());
      } else {
        this.length = in.readLength();
        if (length == 0) {
          content = new byte[0];
          return;
        } else {
          // Example: length 5 read at position 10 gives contentEnd 15, so readContent must stop
          // exactly at 15.
          contentEnd = in.getPosition() + length;
          readContent(in);
          // A negative length is the indefinite form, which must be closed by two zero bytes right
          // after the content.
          if (length < 0) {
            int firstByte = in.readByte();
            if (firstByte == 0 && in.readByte() == 0) {
              // end-of-contents octets present
            } else {
              throw new Asn1ParseException("EOC not found", in.getPosition());
            }
          } else if (in.getPosition() != contentEnd) {
            if (in.getPosition() < contentEnd) {
              throw new Asn1ParseException("Content too short", in.getPosition());
            } else {
              throw new Asn1ParseException("Content too long", in.getPosition());
            }
          } else {
            return;
          }
        }
      }
    } catch (Throwable ex) {
      // Lets Asn1ParseException and anything readContent throws leave the constructor unwrapped,
      // although no throws clause is declared.
      throw sneakyThrow(ex);
    }
  }

  @Override
  protected abstract void readContent(ASN1InputStream in);

  /**
   * Parses an outer tag and length wrapping an element tagged tag2; the inner boundary is checked
   * first, then the outer, and each level may be definite or negative-length.
   */
  public Asn1ConstructedObject(Tag tag, ASN1InputStream in, Tag tag2)  {
    try {
      Tag actualOuterTag = outerTag = in.nextTag();
      if (!actualOuterTag.equals(tag)) {
        throw new Asn1ParseException("Unexpected tag", in.getPosition());
      } else {
        outerLength = in.readLength();
        if (outerLength == 0) {
          throw new Asn1ParseException("Invalid explicit tagged object length", in.getPosition());
        } else {
          int outerStart = in.getPosition();
          // Used only when outerLength is positive. Example: outerLength 7 at position 2 gives
          // outerEnd 9, so a 2-byte inner header plus 5 content bytes fits exactly.
          int outerEnd = outerStart + outerLength;
          Tag actualTag = this.tag = in.nextTag();
          if (!actualTag.equals(tag2)) {
            throw new Asn1ParseException("Unexpected tag", in.getPosition());
          } else {
            length = in.readLength();
            if (length == 0) {
              content = new byte[0];
              if (outerLength < 0) {
                if (in.readByte() != 0 || in.readByte() != 0) {
                  throw new Asn1ParseException("EOC not found", in.getPosition());
                }
              } else if (in.getPosition() != outerEnd) {
                throw new Asn1ParseException(in.getPosition() > outerEnd
                    ? "Tagged content too long" : "Tagged content too short", in.getPosition());
              }
              return;
            } else {
              int contentStart = in.getPosition();

              contentEnd = contentStart + length;
              readContent(in);
              if (length < 0) {
                // The inner end marker is consumed by parsing an Asn1Sequence, which must report
                // isNull().
                if (!(new Asn1Sequence(in)).isNull()) {
                  throw new Asn1ParseException("EOC not found", in.getPosition());
                }
              } else {
                int position = in.getPosition();
                if (position != contentEnd) {
                  if (position < contentEnd) {
                    throw new Asn1ParseException("Content too short", in.getPosition());
                  }

                  throw new Asn1ParseException("Content too long", in.getPosition());
                }
              }

              // The outer check comes last because the outer boundary encloses the inner content
              // and its end marker.
              if (outerLength < 0) {
                int firstByte = in.readByte();
                if (firstByte != 0 || in.readByte() != 0) {
                  throw new Asn1ParseException("EOC not found", in.getPosition());
                }
              } else {
                if (in.getPosition() == outerEnd) {
                  return;
                }

                if (in.getPosition() >= outerEnd) {
                  throw new Asn1ParseException("Tagged content too long", in.getPosition());
                }

                throw new Asn1ParseException("Tagged content too short", in.getPosition());
              }

            }
          }
        }
      }
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  @Override
  public final void encode(Asn1Writer writer) throws IOException {
    writer.writeTag(this.tag);
    byte[] content = this.content;
    // Only DER output reads or fills cachedEncoding; other writers use content, and a body freshly
    // built for them is not stored.
    boolean isDer = writer instanceof DerWriter;

    if (isDer) {
      content = this.cachedEncoding;
    }

    if (content == null) {
      ExactByteArrayStream out = new ExactByteArrayStream();
      // The body is built in a buffer through a wrapped writer because its size must be known
      // before the length is written.
      this.encodeContent(writer.wrap(out));
      content = out.toByteArray();
      if (isDer) {
        cachedEncoding = content;
      }
    }

    if (length < 0) {
      writer.writeLength(length);
      writer.writeBytes(content);
      writer.writeByte(0);
      writer.writeByte(0);
    } else {
      writer.writeLength(content.length);
      writer.writeBytes(content);
    }
  }

  @Override
  public final void encodeTagged(Asn1Writer writer, Tag tag) throws IOException {
    writer.writeTag(tag);
    if (content == null) {
      ExactByteArrayStream baos = new ExactByteArrayStream();
      encodeContent(writer.wrap(baos));
      content = baos.toByteArray();
    }

    if (length < 0) {
      writer.writeLength(length);
      writer.writeBytes(content);
      writer.writeByte(0);
      writer.writeByte(0);
    } else {
      length = content.length;
      writer.writeLength(length);
      writer.writeBytes(content);
    }
  }

  protected abstract void encodeContent(Asn1Writer writer) throws IOException;

  @Override
  public final byte[] getContent() {
    if (cachedEncoding == null) {
      ExactByteArrayStream out = new ExactByteArrayStream();
      DerWriter derWriter = new DerWriter(out);

      try {
        encodeContent(derWriter);
      } catch (IOException ex) {
        throw new Asn1Exception(ex);
      }

      cachedEncoding = out.toByteArray();
    }

    return this.cachedEncoding;
  }

  @Override
  public Tag getTag() {
    return TAG;
  }

  /**
   * Lets a readContent loop know when to stop. For a negative length it peeks for a tag whose
   * identifier is 0; otherwise it checks whether the position has reached contentEnd.
   */
  protected final boolean isComplete(ASN1InputStream in) {
    if (length < 0) {
      int identifier = in.peekTag().getIdentifier();
      if (identifier == 0) {
        return true;
      }
    } else if (contentEnd <= in.getPosition()) {
      return true;
    }

    return false;
  }

  // Rethrows any throwable, checked or not, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
