/*
 * Decodes BER/DER-encoded ASN.1 from a byte array or stream by reading an identifier, then a
 * length, then that many content bytes, while counting the bytes consumed in position for error
 * reports. peekTag parses a tag ahead and holds it in currentTag. While a tag is held, every raw
 * read throws IllegalStateException, because the underlying stream has already moved past the tag
 * bytes. nextTag hands the held tag over and moves position to the point after it. readObject
 * chains nextTag, readLength and readBytes to build one universal primitive object by tag number.
 * Checked I/O errors are rethrown unchecked through sneakyThrow.
 */
package com.miterio.jpki.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ASN1InputStream {

	protected InputStream stream;
	/**
	 * Bytes consumed so far, counted from the start of this reader rather than from any array
	 * offset.
	 */
	int position;

	/**
	 * Tag parsed by peekTag and not yet taken by nextTag; non-null blocks all raw reads.
	 */
	Tag currentTag;
	/**
	 * Position just after the held tag, applied by nextTag when it hands the tag over.
	 */
	private int mark;

	/**
	 * Leaves stream null, so it has to be assigned before the first read.
	 */
	public ASN1InputStream() {
		currentTag = null;
	}

	private ASN1InputStream(byte[] data, int offset, int length) {
		this.stream = new ByteArrayInputStream(data, offset, length);
		this.position = 0;
		this.currentTag = null;
	}

	public ASN1InputStream(byte[] data) {
		this.stream = new ByteArrayInputStream(data);
		this.position = 0;
		this.currentTag = null;
	}

	public ASN1InputStream(InputStream stream) {
		this.stream = stream;
		this.position = 0;
		this.currentTag = null;
	}

	/**
	 * Reads through a buffer of at most 8192 bytes, so a large declared length grows the output
	 * only as bytes arrive. For example, length 10000 gives an 8192-byte buffer and as many reads
	 * as the stream needs to reach 10000. Negative lengths, including the -1 that marks indefinite
	 * length, throw IOException. A stream that ends early throws EOFException.
	 */
	public byte[] readBytes(int length) {
		if(length < 0) {
			throw sneakyThrow(new IOException("Invalid length: " + length));
		}
		int chunk = Math.min(length, 8192);
		byte[] buf = new byte[chunk];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		while(length > 0) {
			// A read may return fewer bytes than asked, so the loop repeats until the remaining
			// count reaches zero.
			int i = read(buf, 0, Math.min(buf.length, length));
			if( i < 0 ) {
				throw sneakyThrow(new EOFException());
			}
			out.write(buf, 0, i);
			length -= i;
		}
		return out.toByteArray();
	}

	/**
	 * Delegates to the stream and adds the count to position; a held tag makes this throw, because
	 * those bytes are already consumed.
	 */
	public int read(byte[] buf, int offset, int length) {
		if(currentTag != null)
			throw new IllegalStateException();
		int r;
		try {
			r = stream.read(buf, offset, length);
		}  catch (IOException e) {
			throw sneakyThrow(e);
		}
		position += r;
		return r;
	}

	/**
	 * Returns 0 to 255, or -1 at end of stream; position still advances by one in that case, and
	 * parseTag undoes it.
	 */
	public int readByte() {
		if( currentTag != null ) {
			throw new IllegalStateException();
		}
		int r;
		try {
			r = stream.read();
		}  catch (IOException e) {
			throw sneakyThrow(e);
		}
		position += 1;
		return r;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * A first byte below 0x80 is the length itself. 0x80 returns -1 for indefinite length. 0x81 to
	 * 0x84 are followed by that many big-endian length bytes; for example 0x82 0x01 0x00 gives
	 * 256. More than four length bytes throws. At end of stream the byte is -1, which masks to
	 * 0x7f and hits the more-than-four branch.
	 */
	public int readLength() {
		try {
			int c = readByte();
			if(( c & 0x80 ) != 0 ) {
				c &= 0x7f;
				if( c == 0 ) {
					return -1;
				} else if (c > 4) {
					throw new IOException("LENGTH exceeded max size.");
				} else {
					int r = 0;
					while(c > 0) {
						r <<= 8;
						r |= readByte() & 0xff;
						c--;
					}
					// Four length bytes with the top bit set, such as 0x84 0x80 0x00 0x00 0x00,
					// wrap to a negative int and are rejected here.
					if (r < 0) {
						throw new IOException("LENGTH exceeded max size.");
					}
					return r;
				}
			} else {
				return c;
			}
		}  catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public Tag nextTag() {
		if(currentTag == null) {
			return parseTag(true);
		} else {
			Tag tag = currentTag;
			currentTag = null;
			// Moves position to the point after the tag, matching what the stream has already
			// consumed.
			position = mark;
			return tag;
		}
	}

	/**
	 * Parses at most once: repeated calls return the same held tag, and position is put back so
	 * the peek does not count as consumed. Returns null at end of stream.
	 */
	public Tag peekTag() {
		if( currentTag == null ) {
			int position = this.position;
			currentTag = parseTag(false);
			mark = this.position;
			this.position = position;
		}
		return currentTag;
	}

	/**
	 * The low five bits of the first byte are the tag number. The value 0x1f switches to the long
	 * form, where each following byte adds 7 bits and a set top bit means more bytes follow. For
	 * example, 0x1f 0x81 0x01 gives (1 << 7) | 1 = 129.
	 */
	private Tag parseTag(boolean required) {
		int i = readByte();
		if(i < 0) {
			// Cancels the increment readByte made for the end-of-stream result.
			position--;
			if(required) {
				throw sneakyThrow(new EOFException());
			} else {
				return null;
			}
		}
		int tagNo = i & 0x1f;
		if( tagNo == 0x1f ) {
			tagNo = 0;
			int next;
			do {
				next = readByte();
				if (next < 0) {
					throw sneakyThrow(new EOFException());
				}
				tagNo <<= 7;
				tagNo |= ((next & 0x7f) & 0xff);
			} while ((next & 0x80) != 0);
		}
		return new Tag(i, tagNo);
	}


	/**
	 * Accepts only universal-class, primitive, definite-length objects and picks a decoder by tag
	 * number. Tag 10 is decoded as an ASN1Integer. Any tag number not listed returns null, and its
	 * content bytes remain unread in the stream.
	 */
	public ASN1Object readObject() throws Asn1ParseException {
		ASN1Object asn1obj = null;
		byte[] data = null;
		Tag asn1Tag = nextTag();

		if (asn1Tag.tagClass !=0)
		{
			throw new Asn1ParseException("now only support universal asn1 object, ", this.getPosition());
		}

		if (asn1Tag.constructed)
		{
			String prompt = "now not support for non-primitive asn1 object, ";
			throw new Asn1ParseException(prompt, this.getPosition());
		}

		int length = readLength();
		// Constructed tags were already rejected above, so this only rejects the -1 returned for
		// the 0x80 length form.
		if (length < 0 && !asn1Tag.constructed)
		{
			String prompt = "Primitive asn1 object should not be indefinite-length encoding";
			throw new Asn1ParseException(prompt, this.getPosition());
		}

		int asn1TagNo = asn1Tag.getTagNumber();
		switch (asn1TagNo)
		{
		case 1:
			data = this.readBytes(length);
			asn1obj = Asn1Boolean.decode(data); break;

		case 2:
			data = this.readBytes(length);
			asn1obj = ASN1Integer.fromBytes(data); break;

		case 3:
			data = this.readBytes(length);
			asn1obj = Asn1BitString.fromBytes(data); break;

		case 4:
			data = this.readBytes(length);
			asn1obj = OctetString.fromBytes(data); break;

		case 5:
			// NULL carries no content, so nothing is read and the shared instance is returned.
			if (length != 0)
			{
				throw new Asn1ParseException("NULL asn1 object should have zero length, ", this.getPosition());
			}
			asn1obj = ASN1Null.getInstance();  break;

		case 6:
			data = this.readBytes(length);
			asn1obj = ASN1ObjectIdentifier.fromBytes(data); break;

		case 12:
			data = this.readBytes(length);
			asn1obj = Utf8String.parse(data); break;

		case 19:
			data = this.readBytes(length);
			asn1obj = AsciiString.fromBytes(data); break;

		case 20:
			data = this.readBytes(length);
			asn1obj = Utf8String2.fromBytes(data); break;

		case 26:
			data = this.readBytes(length);
			asn1obj = VisibleString.parse(data); break;

		case 10:
			data = this.readBytes(length);
			asn1obj = ASN1Integer.fromBytes(data); break;

		case 22:
			data = this.readBytes(length);
			asn1obj = IA5String.fromBytes(data); break;

		case 23:
			data = this.readBytes(length);
			asn1obj = UtcTime.parse(data); break;

		case 24:
			data = this.readBytes(length);
			asn1obj = GeneralizedTime.fromBytes(data); break;

		case 30:
			data = this.readBytes(length);
			asn1obj = Asn1BmpString.fromBytes(data); break;

		default:
			break;
		}

		return asn1obj;
	}

	// Rethrows any exception, checked ones included, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
