package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

import java.math.BigInteger;

public final class CRLNumber extends ASN1Integer implements Extension{
	private static final AlgorithmId oid = ObjectIdentifiers.fromString("2.5.29.20");

	private CRLNumber(Tag tag, ASN1InputStream decoder) {
		super(tag, decoder);
	}

	private static AlgorithmId defaultOid() {
		return oid;
	}

	@Override
	public final AlgorithmId getOid() {
		return oid;
	}

	private BigInteger getNumber() {
		return super.encodeToBytes();
	}

	private CRLNumber(ASN1InputStream decoder) {
		super(decoder,TAG);
	}

	private CRLNumber(ASN1InputStream decoder, Tag explicitTag) {
		super(decoder, explicitTag);
	}

	/**
	 * Decodes the extension's value bytes as an INTEGER with the universal TAG.
	 */
	private CRLNumber(com.miterio.jpki.ocsp.Extension extension) {
		this(new ASN1InputStream(extension.getValue()));
	}

	private CRLNumber(BigInteger number) {
		super(number);
	}
}
