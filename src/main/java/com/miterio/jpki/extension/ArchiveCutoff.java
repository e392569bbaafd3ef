/*
 * Holds extension 1.3.101.1.4.1. readContent fills number before payload, and encodeContent writes
 * them in that order without null checks, so both must be set before encoding. Decoding sets both,
 * and so does the constructor that takes an int index and a TimeValue.
 */
package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

import java.io.IOException;

/*
 * Extension 1.3.101.1.4.1: a sequence of an INTEGER followed by a TimeValue.
 */
public final class ArchiveCutoff extends Asn1ConstructedObject implements Extension{
	private TimeValue payload;

	private ASN1Integer number;

	@Override
    protected final void readContent(ASN1InputStream decoder) {
	    this.number = new ASN1Integer(decoder);
        this.payload = new TimeValue(decoder);
    }

	@Override
    protected final void encodeContent(Asn1Writer encoder) throws IOException {
	    number.encode(encoder);
        payload.encode(encoder);
    }

	/**
	 * Wraps the int index as an ASN1Integer, so it encodes exactly like a decoded number field.
	 */
	private ArchiveCutoff(int keyInfoIndex, TimeValue payload) {
	    this.payload = payload;
		this.number = new ASN1Integer(keyInfoIndex);
	}

	/**
	 * Parsed once when the class loads and shared by getOid and encodeToBytes.
	 */
	private static final AlgorithmId oid = ObjectIdentifiers.fromString("1.3.101.1.4.1");

	private static AlgorithmId encodeToBytes() {
		return oid;
	}

	@Override
    public final AlgorithmId getOid() {
		return oid;
	}

	private ArchiveCutoff(Tag sequenceTag, ASN1InputStream decoder) {
		super(sequenceTag, decoder, TAG);
	}

	private ArchiveCutoff(ASN1InputStream decoder) {
		super(decoder, TAG);
	}

	private ArchiveCutoff(ASN1InputStream decoder, Tag expectedTag) {
		super(decoder, expectedTag);
	}

	/**
	 * Decodes the raw value bytes of a generic extension, expecting the universal TAG used by the
	 * single-stream constructor.
	 */
	private ArchiveCutoff(com.miterio.jpki.ocsp.Extension extension) {
		this(new ASN1InputStream(extension.getValue()));
	}

}
