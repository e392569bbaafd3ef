/*
 * Holds an ASN.1 INTEGER as its big-endian two's-complement content bytes. getValue turns them
 * into a BigInteger on the first call and caches it, and equals and toString work from that value.
 * Instances come from raw bytes, from a stream, or from a BigInteger or int whose toByteArray
 * output becomes the content.
 */
package com.miterio.jpki.asn1;

import java.math.BigInteger;

/**
 * A Java representation of an ASN.1 integer.
 */
public class ASN1Integer extends ASN1Object {

	public static final Tag TAG = new Tag(0, false, 2);

	private BigInteger value;

	public ASN1Integer(Tag tag, ASN1InputStream asn1IS){
		super(tag, asn1IS, TAG);
	}

	public static ASN1Integer fromBytes(byte[] data) {
		return new ASN1Integer(data);
	}

	@Override
	public final Tag getTag() {
		return TAG;
	}

	/**
	 * BigInteger(byte[]) reads two's complement, so {0x00, 0xFF} gives 255 and {0xFF} gives -1;
	 * empty content makes it throw NumberFormatException.
	 */
	public final BigInteger getValue() {
		if (value == null)
			value = new BigInteger(this.getContent());
		return value;
	}

	/**
	 * The value, as the value getters of the other ASN.1 types are named.
	 */
	public final BigInteger encodeToBytes() {
		return getValue();
	}

	/**
	 * Requires obj to be an instance of this object's runtime class, then compares numeric values
	 * rather than content bytes.
	 */
	@Override
	public final boolean equals(Object obj) {
		if( obj == this ) {
			return true;
		} else if( obj == null ) {
			return false;
		} else if(!this.getClass().isInstance(obj)) {
			return false;
		}
		ASN1Integer objInt = (ASN1Integer)obj;
		return getValue().equals(objInt.getValue());
	}

	@Override
	public final String toString() {
		return getValue().toString();
	}

	public ASN1Integer(ASN1InputStream asn1IS){
		super(asn1IS, TAG);
	}

	public ASN1Integer(ASN1InputStream asn1IS, Tag asn1Tag){
		super(asn1IS, asn1Tag);
	}

	/**
	 * toByteArray gives the shortest two's-complement form, so 128 becomes {0x00, 0x80}; the value
	 * is cached at once, avoiding a later decode.
	 */
	public ASN1Integer(BigInteger value) {
		super(TAG, value.toByteArray());
		this.value = value;
	}

	private ASN1Integer(byte[] content) {
		super(TAG, content);
	}

	public ASN1Integer(int value){
		this(BigInteger.valueOf(value));
	}
}
