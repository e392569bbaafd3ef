package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1Sequence2;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.ocsp.CertIdSet;
import com.miterio.jpki.ocsp.GeneralName;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

public final class SubjectAltName extends CertIdSet implements Extension{

	private static final AlgorithmId oid = ObjectIdentifiers.fromString("2.5.29.17");

	private static AlgorithmId defaultOid() {
		return oid;
	}

	@Override
    public final AlgorithmId getOid() {
		return oid;
	}

	private SubjectAltName(Tag sequenceTag, ASN1InputStream decoder) {
		super(sequenceTag, decoder);
	}

	/**
	 * Passes the universal SEQUENCE tag from Asn1Sequence2 as the expected outer tag.
	 */
	private SubjectAltName(ASN1InputStream decoder) {
		super(decoder, Asn1Sequence2.TAG);
	}

	private SubjectAltName(ASN1InputStream decoder, Tag explicitTag) {
		super(decoder, explicitTag);
	}

	private SubjectAltName(com.miterio.jpki.ocsp.Extension extension) {
		this(new ASN1InputStream(extension.getValue()));
	}

	private SubjectAltName(GeneralName[] names) {
		super(names);
	}
}
