package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1Boolean;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

import java.io.IOException;

public final class BasicConstraints extends Asn1ConstructedObject implements Extension {
	private static final AlgorithmId oid = ObjectIdentifiers.fromString("2.5.29.19");

	private Asn1Boolean caFlag;

	private ASN1Integer pathLength;

	private BasicConstraints(Tag sequenceTag, ASN1InputStream decoder) {
		super(sequenceTag, decoder, TAG);
	}

	public static AlgorithmId encodeToBytes() {
		return oid;
	}

	/**
	 * A missing flag counts as false, as for an encoded sequence with no BOOLEAN.
	 */
	private boolean isCa() {
		if (caFlag == null) {
			return false;
		}
		return caFlag.booleanValue();
	}
	
	/**
	 * Returns -1 when no length is present. intValue keeps only the low 32 bits of the BigInteger.
	 */
	private int getPathLength() {
		if (pathLength == null) {
			return -1;
		}
		return pathLength.encodeToBytes().intValue();
	}

	@Override
	protected final void readContent(ASN1InputStream decoder) {
		// An empty sequence leaves both fields null, which reads as not a CA with no path length.
		if (isComplete(decoder)) {
			return;
		}
		// 1: BOOLEAN
		if (decoder.peekTag().getIdentifier() == 1) {
			caFlag = new Asn1Boolean(decoder);
			if (isComplete(decoder)) {
				return;
			}
		}
		
		// Any first element that is not a BOOLEAN is read as the path length. For example, a body
		// holding only INTEGER 2 gives isCa false and getPathLength 2.
		pathLength = new ASN1Integer(decoder);
	}
	
	@Override
	protected final void encodeContent(Asn1Writer encoder) throws IOException {
		if(caFlag != null) {
			caFlag.encode(encoder);
		}

		if(pathLength != null) {
			pathLength.encode(encoder);
		}
	}

	@Override
	  public final AlgorithmId getOid() {
		      return oid;
    }

	/**
	 * Leaves both fields null, so encoding writes no content.
	 */
	public BasicConstraints() {	  
	}

	private BasicConstraints(ASN1InputStream decoder) {
		super(decoder, TAG);
	}

	private BasicConstraints(ASN1InputStream decoder, Tag expectedTag) {
		super(decoder, expectedTag);
	}


	public BasicConstraints(com.miterio.jpki.ocsp.Extension extension) {
		this(new ASN1InputStream(extension.getValue()));
	}

	private BasicConstraints(boolean ca) {
		this.caFlag = Asn1Boolean.valueOf(ca);
	}
	
	private BasicConstraints(boolean ca, int pathLen) {
		this.caFlag = Asn1Boolean.valueOf(ca);
		this.pathLength = new ASN1Integer(pathLen);
	}

	/**
	 * Sets only the length. The flag stays null and is omitted from the encoding.
	 */
	private BasicConstraints(int pathLen) {
		this.pathLength = new ASN1Integer(pathLen);
	}

}
