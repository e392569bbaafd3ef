/*
 * Represents ASN.1 NULL, whose content is empty. getInstance returns one shared instance built
 * with null content. The stream constructors throw ASN1DecodeException when the decoded content is
 * not empty. Encoding writes only the tag and a zero length.
 */
package com.miterio.jpki.asn1;

import java.io.IOException;

public final class ASN1Null extends ASN1Object {

	public static final Tag TAG = new Tag(0, false, 5);

	/**
	 * Built with null content, which the base constructor turns into length 0.
	 */
	private static ASN1Null NULL = new ASN1Null((byte[])null);

	/**
	 * Accepts null or an empty array; any other content throws IllegalArgumentException.
	 */
	protected ASN1Null(byte[] content) {
		super(TAG, content);
		if( content != null ) {
			if( content.length != 0 ) {
				throw new IllegalArgumentException("content is not null");
			}
		}
	}

	private ASN1Null(Tag tag, ASN1InputStream asn1IS) {
		super(tag, asn1IS, TAG);
		if( this.getContent().length != 0 )
			throw new ASN1DecodeException("Invalid ASN1Null object encoding");
	}

	private ASN1Null(ASN1InputStream asn1IS) {
		super(asn1IS, TAG);
		if( this.getContent().length != 0 )
			throw new ASN1DecodeException("Invalid ASN1Null object encoding");
	}

	private ASN1Null(ASN1InputStream asn1IS, Tag asn1Tag) {
		super(asn1IS, asn1Tag);
		if( this.getContent().length != 0 )
			throw new ASN1DecodeException("Invalid ASN1Null object encoding");
	}

	public static ASN1Null getInstance() {
		return NULL;
	}

	@Override
	public final void encode(Asn1Writer out) throws IOException {
		out.writeTag(tag);
		out.writeLength(0);
	}

	@Override
	public final Tag getTag() {
		return TAG;
	}

	@Override
	public final String toString() {
		// Returns a null reference, not the text "null".
		return null;
	}

}
