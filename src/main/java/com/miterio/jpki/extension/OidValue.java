package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Sequence;
import com.miterio.jpki.asn1.Asn1Writer;

import java.io.IOException;

/**
 * SEQUENCE of an object identifier followed by an optional value of any type, which is kept as it
 * was read.
 */
public final class OidValue extends Asn1ConstructedObject {
	private ASN1ObjectIdentifier oid;

	private ASN1Object value;

	public OidValue(ASN1InputStream decoder) {
		super(decoder, TAG);
	}

	@Override
	protected final void readContent(ASN1InputStream decoder) {
		oid = new ASN1ObjectIdentifier(decoder);
		if (isComplete(decoder)) {
			return;
		}
		value = new Asn1Sequence(decoder);
	}

	@Override
	protected final void encodeContent(Asn1Writer encoder) throws IOException {
		oid.encode(encoder);
		if (value != null) {
			value.encode(encoder);
		}
	}
}
