/*
 * Models a sequence of an INTEGER serial number followed by an OCTET STRING key hash. Both fields
 * are required: readContent reads them in that order without peeking, encodeContent writes them in
 * the same order, and the accessors dereference them without null checks.
 */
package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;

import java.io.IOException;
import java.math.BigInteger;

public final class SerialAndKeyHash extends Asn1ConstructedObject {

	private ASN1Integer serialNumber;

	private OctetString keyHash;

	private SerialAndKeyHash(Tag sequenceTag, ASN1InputStream decoder) {
		super(sequenceTag, decoder, TAG);
	}

	private BigInteger encodeToBytes() {
		return serialNumber.encodeToBytes();
	}

	private byte[] getKeyHashBytes() {
		return keyHash.encodeToBytes();
	}

	@Override
	protected final void readContent(ASN1InputStream decoder) {
		serialNumber = new ASN1Integer(decoder);
		keyHash = new OctetString(decoder);
	}

	@Override
	protected final void encodeContent(Asn1Writer encoder) throws IOException {
		serialNumber.encode(encoder);
		keyHash.encode(encoder);
	}

	public SerialAndKeyHash(ASN1InputStream decoder) {
		super(decoder, TAG);
	}

	private SerialAndKeyHash(ASN1InputStream decoder, Tag expectedTag) {
		super(decoder, expectedTag);
	}

	/**
	 * Wraps the BigInteger and the byte array in their ASN.1 types, so a built instance encodes
	 * like a decoded one.
	 */
	private SerialAndKeyHash(BigInteger serialNumber, byte[] keyHash) {
		this.serialNumber = new ASN1Integer(serialNumber);
		this.keyHash = new OctetString(keyHash);
	}
}
