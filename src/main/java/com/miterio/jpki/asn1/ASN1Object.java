/*
 * Base for ASN.1 values that holds a tag, a length and raw content bytes. Explicitly tagged values
 * also hold an outer tag and outer length. The stream constructors read a tag and check it against
 * an expected one where given, read the length, and reject indefinite length for primitive tags.
 * They then call readContent to read the content. Encoding writes tag, length and content through
 * an Asn1Writer. equals and hashCode work from content under the subclass tag, and fall back to
 * the DER encoding when content is null.
 */
package com.miterio.jpki.asn1;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public abstract class ASN1Object {

	/**
	 * Set only by the explicit-tag constructors; -1 in outerLength means the outer length was
	 * indefinite.
	 */
	protected Tag outerTag;
	protected int outerLength;
	protected Tag tag;
	protected int length;
	protected byte[] content;

	/**
	 * Zero means not yet computed; a hash that really sums to zero is recomputed on every call.
	 */
	protected int cachedHashCode = 0;

	protected List elements;

	protected ASN1Object() {
	}

	protected ASN1Object(Tag tag) {
		this.tag = tag;
	}

	/**
	 * Length follows the content: its array length, or 0 for null.
	 */
	protected ASN1Object(Tag tag, byte[] content) {
		this.tag = tag;
		this.content = content;
		if( content != null ) {
			length = content.length;
		} else {
			length = 0;
		}
	}

	/**
	 * A length of -1 skips the check; any other value has to equal content.length.
	 */
	protected ASN1Object(Tag tag, int length, byte[] content) {
		this.tag = tag;
		if(length != -1 && length != content.length) {
			throw new IllegalArgumentException("length incorrect");
		}
		this.length = length;
		this.content = content;
	}

	protected ASN1Object(ASN1InputStream inputStream) {
		try {
			tag = inputStream.nextTag();
			length = inputStream.readLength();
			// -1 gets past here only for constructed tags. The base readContent then hands it to
			// readBytes, which rejects negative lengths, so indefinite content is read only where
			// a subclass overrides readContent.
			if(length < 0 && !tag.constructed) {
				throw new Asn1ParseException("Primitive asn1 object should not be indefinite-length encoding", inputStream.getPosition());
			}
			readContent(inputStream);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	protected void readContent(ASN1InputStream inputStream) {
		int length = this.length;
		// Zero length yields an empty array without touching the stream.
		if(length == 0) {
			content = new byte[0];
		}else {
			content = inputStream.readBytes(length);
		}
	}

	/**
	 * Reads a value whose tag has to equal expectedTag; a mismatch throws Asn1ParseException
	 * carrying the stream position.
	 */
	protected ASN1Object(ASN1InputStream inputStream, Tag expectedTag) {
		try {
			tag = inputStream.nextTag();
			if(tag.equals(expectedTag)) {
				length = inputStream.readLength();
				if(length < 0 && !tag.constructed) {
					throw new Asn1ParseException("Primitive asn1 object should not be indefinite-length encoding", inputStream.getPosition());
				}
				readContent(inputStream);
			}else {
				throw new Asn1ParseException("Unexpected tag: " + tag.toString(), inputStream.getPosition());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Explicitly tagged object whose inner tag is not checked.
	protected ASN1Object(Tag explicitTag, ASN1InputStream inputStream) {
		try {
			outerTag = inputStream.nextTag();
			if(outerTag.equals(explicitTag)) {
				outerLength = inputStream.readLength();
				// An outer length of zero cannot hold an inner tag and length, so it is rejected.
				if(outerLength == 0) {
					throw new Asn1ParseException("Invalid explicit tagged object length", inputStream.getPosition());
				}
				int position = inputStream.getPosition();
				// max is where the outer content ends; for example, a start of 10 and an outer
				// length of 5 require the inner value to end at 15. It is unused when the outer
				// length is -1.
				int max = position + outerLength;

				this.tag = inputStream.nextTag();
				length = inputStream.readLength();
				if(length < 0 && !this.tag.constructed) {
					throw new Asn1ParseException("Primitive asn1 object should not be indefinite-length encoding", inputStream.getPosition());
				}
				readContent(inputStream);
				// With an indefinite outer length, two zero end-of-contents bytes have to follow
				// the inner value.
				if(outerLength < 0) {
					if( inputStream.readByte() != 0 || inputStream.readByte() != 0 ) {
						throw new Asn1ParseException("EOC not found", inputStream.getPosition());
					}
				} else {
					position = inputStream.getPosition();
					// Ending before max means bytes inside the outer value were left unread;
					// ending after it means the inner value ran past the outer one.
					if(position != max) {
						if(position < max) {
							throw new Asn1ParseException("Tagged content too short", inputStream.getPosition());
						} else {
							throw new Asn1ParseException("Tagged content too long", inputStream.getPosition());
						}
					}
				}
			}else {
				throw new Asn1ParseException("Unexpected tag: "+  outerTag.toString(), inputStream.getPosition());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Same as the constructor above, but the inner tag also has to equal the given tag.
	 */
	protected ASN1Object(Tag explicitTag, ASN1InputStream inputStream, Tag tag) {
		try {
			outerTag = inputStream.nextTag();
			if(outerTag.equals(explicitTag)) {
				outerLength = inputStream.readLength();
				if(outerLength == 0) {
					throw new Asn1ParseException("Invalid explicit tagged object length", inputStream.getPosition());
				}
				int position = inputStream.getPosition();
				int max = position + outerLength;

				this.tag = inputStream.nextTag();
				if(this.tag.equals(tag)) {

					length = inputStream.readLength();
					if(length < 0 && !this.tag.constructed) {
						throw new Asn1ParseException("Primitive asn1 object should not be indefinite-length encoding", inputStream.getPosition());
					}
					readContent(inputStream);
					if(outerLength < 0) {
						if( inputStream.readByte() != 0 || inputStream.readByte() != 0 ) {
							throw new Asn1ParseException("EOC not found", inputStream.getPosition());
						}
					} else {
						position = inputStream.getPosition();
						if(position != max) {
							if(position < max) {
								throw new Asn1ParseException("Tagged content too short", inputStream.getPosition());
							} else {
								throw new Asn1ParseException("Tagged content too long", inputStream.getPosition());
							}
						}
					}
				} else {
					throw new Asn1ParseException("Unexpected tag: " + this.tag.toString(), inputStream.getPosition());
				}
			}else {
				throw new Asn1ParseException("Unexpected explicit tag: "+  outerTag.toString(), inputStream.getPosition());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	protected boolean isNull() {
		return (length == 0 && tag.identifier == 0) ;
	}

	public void encode(Asn1Writer out)throws IOException {
		out.writeTag(tag);
		out.writeLength(length);
		out.writeBytes(content);
	}

	/**
	 * Writes the given tag in place of the object's own, keeping length and content, for implicit
	 * tagging.
	 */
	public void encodeTagged(Asn1Writer out, Tag tag)  throws IOException {
		out.writeTag(tag);
		out.writeLength(length);
		out.writeBytes(content);
	}

	/**
	 * Encodes the object into a buffer through a wrapped writer, then writes the outer tag, the
	 * buffer length and the buffer. If the object was parsed with an indefinite outer length, it
	 * writes that length and closes with two zero end-of-contents bytes.
	 */
	public final void writeExplicit(Asn1Writer out, Tag tag) throws IOException  {
		out.writeTag(tag);
		ExactByteArrayStream bo = new ExactByteArrayStream();
		encode(out.wrap(bo));
		byte[] content = bo.toByteArray();
		if( outerLength < 0 ) {
			out.writeLength(outerLength);
			out.writeBytes(content);
			out.writeByte(0);
			out.writeByte(0);
		} else {
			out.writeLength(content.length);
			out.writeBytes(content);
		}
	}

	public byte[] getContent() {
		return content;
	}

	public int getLength() {
		return length;
	}

	@Override
	public boolean equals(Object obj) {
		if( obj == this ) {
			return true;
		} else if( obj == null ) {
			return false;
		} else if(!(obj instanceof ASN1Object)) {
			return false;
		}
		ASN1Object other = (ASN1Object)obj;

		// Two objects that both have null content are compared by DER encoding. Otherwise the
		// subclass tags have to match and the content bytes are compared.
		if( content == null && other.content == null) {
			return Arrays.equals(encodeToBytes(), other.encodeToBytes());
		} else if(!getTag().equals(other.getTag())) {
			return false;
		}
		return Arrays.equals(content, other.content);
	}

	/**
	 * Encodes through a DerWriter; an IOException is wrapped in Asn1Exception.
	 */
	private byte[] encodeToBytes(){
		ExactByteArrayStream os = new ExactByteArrayStream();
		Asn1Writer out = new DerWriter(os);
		try {
			encode(out);
		} catch (IOException e) {
			throw new Asn1Exception(e);
		}
		return os.toByteArray();
	}

	public abstract Tag getTag();

	public final byte[] getEncoded() {
		return encodeToBytes();
	}

	/**
	 * Returns the tag that was parsed or given, which can differ from getTag, the subclass
	 * constant.
	 */
	public final Tag getUniversalTag() {
		return tag;
	}

	/**
	 * Sums the signed content bytes and adds the subclass tag number; null content sums the DER
	 * encoding bytes with no tag number. For example, tag 2 with content {0x01, 0xFF} gives 2 + 1
	 * - 1 = 2.
	 */
	@Override
	public int hashCode() {
		int hashCode = cachedHashCode;
		if( hashCode == 0 ) {
			hashCode = 0;
			byte[] c;
			if( content == null ) {
				c = encodeToBytes();
			} else {
				hashCode = getTag().getTagNumber();
				c = content;
			}
			for( int i = 0; i < c.length; i++ ) {
				hashCode += c[i];
			}
			cachedHashCode = hashCode;
		}
		return hashCode;
	}

	/**
	 * Gives the tag text, then ";", then two uppercase hex digits per content byte; for example
	 * {0x0A, 0xFF} gives "0AFF".
	 */
	@Override
	public String toString() {
		String result = tag.toString();
		result += ";";

		byte[] c = content;
		if(c!=null) {
			for( int i = 0; i < c.length; i++ ) {
				int b = c[i] & 0xff;
				if(b < 0x10) {
					result += "0";
				}
				result += Integer.toString(b, 16).toUpperCase();
			}
		}
		return result;
	}

	// Rethrows any exception, checked ones included, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
