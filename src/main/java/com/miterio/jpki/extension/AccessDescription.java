/*
 * Models a two-field ASN.1 structure that pairs an object identifier with a GeneralName. Decoding
 * reads the identifier and then the name from one stream, and encoding writes them back in that
 * same order, so readContent and encodeContent must stay in step.
 */
package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.ocsp.GeneralName;
import com.miterio.jpki.oid.AlgorithmId;

import java.io.IOException;

public final class AccessDescription extends Asn1ConstructedObject {

	private ASN1ObjectIdentifier method;

	private GeneralName location;

	private AccessDescription(Tag sequenceTag, ASN1InputStream decoder) {
		super(sequenceTag, decoder, TAG);
	}

	private AlgorithmId encodeToBytes() {
		return method.encodeToBytes();
	}

	private GeneralName getAccessLocation() {
		return location;
	}

	/**
	 * No tag is peeked here. The identifier is taken as the first element and the name as the
	 * second.
	 */
	@Override
	protected final void readContent(ASN1InputStream decoder) {
	    method = new ASN1ObjectIdentifier(decoder);
        location = new GeneralName(decoder);
    }

	@Override
	protected final void encodeContent(Asn1Writer encoder) throws IOException {
	    method.encode(encoder);
        location.encode(encoder);
    }

	public AccessDescription(ASN1InputStream decoder) {
		super(decoder, TAG);
	}

	private AccessDescription(ASN1InputStream decoder, Tag explicitTag) {
		super(decoder, explicitTag);
	}

	/**
	 * Passes the AlgorithmId through ASN1ObjectIdentifier.getInstance, so a built instance stores
	 * the same field type as a decoded one.
	 */
	private AccessDescription(AlgorithmId method, GeneralName location) {
		this.method = ASN1ObjectIdentifier.getInstance(method);
		this.location = location;
	}
}
