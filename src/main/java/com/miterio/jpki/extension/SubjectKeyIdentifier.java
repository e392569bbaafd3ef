package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.Asn1ParseException;
import java.io.IOException;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

public final class SubjectKeyIdentifier extends OctetString implements Extension {
	private static final AlgorithmId oid = ObjectIdentifiers.fromString("2.5.29.14");

	private SubjectKeyIdentifier(Tag tag, ASN1InputStream decoder) {
		super(tag, decoder);
	}

	public static AlgorithmId defaultOid() {
		return oid;
	}

	@Override
	public final AlgorithmId getOid() {
		return oid;
	}

	private SubjectKeyIdentifier(ASN1InputStream decoder) {
		super(decoder, TAG);
	}

	private SubjectKeyIdentifier(ASN1InputStream decoder, Tag explicitTag) {
		super(decoder, explicitTag);
	}

	/**
	 * Decodes the extension's value bytes as an OCTET STRING with the universal TAG.
	 */
	public SubjectKeyIdentifier(com.miterio.jpki.ocsp.Extension extension) throws IOException, Asn1ParseException {
		this(new ASN1InputStream(extension.getValue()));
	}

	private SubjectKeyIdentifier(byte[] keyIdentifier) {
		super(keyIdentifier);
	}

	public final byte[] getKeyIdentifier() {
		return super.encodeToBytes();
	}
}
