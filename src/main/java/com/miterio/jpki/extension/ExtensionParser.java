package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1Sequence;

import java.io.IOException;

/**
 * Decodes the value of a raw certificate or CRL extension: the extensions this package knows
 * become their own classes, any other value (a CRL reason code, for example) a generic ASN.1 node.
 */
public final class ExtensionParser {
	private final com.miterio.jpki.ocsp.Extension extension;

	public ExtensionParser(Extension extension) {
		// A decoded extension is re-read from its own encoding as the extension value.
		this.extension = extension instanceof com.miterio.jpki.ocsp.Extension
				? (com.miterio.jpki.ocsp.Extension) extension
				: new com.miterio.jpki.ocsp.Extension(extension, false);
	}

	public final ASN1Object parse() throws IOException, Asn1ParseException {
		String oid = extension.getOid().getOid();
		if (oid.equals(AuthorityKeyIdentifier.encodeToBytes().getOid())) {
			return new AuthorityKeyIdentifier(extension);
		}
		if (oid.equals(SubjectKeyIdentifier.defaultOid().getOid())) {
			return new SubjectKeyIdentifier(extension);
		}
		if (oid.equals(CRLDistributionPoints.defaultOid().getOid())) {
			return new CRLDistributionPoints(extension);
		}
		if (oid.equals("2.5.29.19")) {
			return new BasicConstraints(extension);
		}
		return new Asn1Sequence(new ASN1InputStream(extension.getValue()));
	}
}
