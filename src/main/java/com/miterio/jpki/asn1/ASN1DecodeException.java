/*
 * Unchecked exception for malformed ASN.1 content, built from a message, a cause, or (privately)
 * both.
 */
package com.miterio.jpki.asn1;

public final class ASN1DecodeException extends Asn1RuntimeException {

	public ASN1DecodeException(Exception ex) {
		super(ex);
	}

	private ASN1DecodeException(Exception ex, String msg) {
		super(ex, msg);
	}

	public ASN1DecodeException(String msg) {
		super(msg);
	}

}
