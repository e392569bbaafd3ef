/*
 * Represents ASN.1 IA5String, whose content bytes are decoded with the "ASCII" charset on the
 * first getString call and cached. The String constructor encodes with the same charset and throws
 * NullPointerException on null. Java's charset handling turns bytes from 0x80 up into U+FFFD on
 * decode and characters outside ASCII into '?' on encode.
 */
package com.miterio.jpki.asn1;

import java.io.UnsupportedEncodingException;

public final class IA5String extends Asn1String {

	public static final Tag TAG = new Tag(0, false, 22);

	private String text;

	public IA5String(Tag tag, ASN1InputStream asn1IS){
		super(tag, asn1IS, TAG);
	}

	public static IA5String fromBytes(byte[] data) {
		return new IA5String(data);
	}

	@Override
	public final Tag getTag() {
		return TAG;
	}

	@Override
	public final String getString() {
		if (text == null)
			try {
				text = new String(this.getContent(), "ASCII");
			} catch (UnsupportedEncodingException e) {
				throw new EncodingException2(e);
			}
		return text;
	}

	public IA5String(ASN1InputStream asn1IS){
		super(asn1IS, TAG);
	}

	/**
	 * Null input throws NullPointerException; an UnsupportedEncodingException is wrapped in
	 * EncodingException2.
	 */
	private static byte[] encodeString(String str)
	{
		if (str != null) {
			try {
				return str.getBytes("ASCII");
			} catch (UnsupportedEncodingException e) {
				throw new EncodingException2(e);
			}
		}
		throw new NullPointerException();
	}

	public IA5String(ASN1InputStream asn1IS, Tag asn1Tag){
		super(asn1IS, asn1Tag);
	}

	public IA5String(String str) {
		super(TAG, encodeString(str));
	}

	private IA5String(byte[] content) {
		super(TAG, content);
	}

}
