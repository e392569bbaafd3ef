/*
 * Holds one of two alternatives, a Certificate2 or a SignedObject, and tells them apart by tag.
 * The certificate form uses the base constructed TAG and the signed form uses CONTEXT_TAG. When
 * parsing, parseInner picks the alternative from the identifier octet. Callers test isSignedObject
 * and then use the matching getter; the other getter returns null.
 */
package com.miterio.jpki.asn13;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1TaggedObject;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.ocsp.Certificate2;

public final class ObjectChoice extends Asn1TaggedObject {
	private static final Tag CONTEXT_TAG = new Tag(128, true, 0);

	public ObjectChoice(ASN1InputStream paramASN1InputStream) {
		super(paramASN1InputStream);
	}

	private ObjectChoice(Tag paramTag, ASN1InputStream paramASN1InputStream) {
		super(paramTag, paramASN1InputStream);
	}

	public ObjectChoice(Certificate2 paramCertificate) {
		super(Asn1ConstructedObject.TAG);
		this.wrapped = paramCertificate;
	}

	/**
	 * The signed form is marked with CONTEXT_TAG, the same tag parseInner passes on when it reads
	 * this alternative back.
	 */
	public ObjectChoice(SignedObject paramSignedObject) {
		super(CONTEXT_TAG);
		this.wrapped = paramSignedObject;
	}

	public final Certificate2 encodeToBytes() {
		if ((this.wrapped instanceof Certificate2)) {
			return(Certificate2)this.wrapped;
		}
		return null;
	}

	public final SignedObject getSignedObject() {
		if ((this.wrapped instanceof SignedObject)) {
			return (SignedObject) this.wrapped;
		}
		return null;
	}

	public final boolean isSignedObject() {
		return this.wrapped instanceof SignedObject;
	}

	@Override
	protected final ASN1Object parseInner(ASN1InputStream paramASN1InputStream, Tag paramTag) {
		// 48 (0x30) is the universal constructed SEQUENCE octet and 160 (0xA0) is context-specific
		// constructed tag 0, which matches CONTEXT_TAG. Any other identifier yields null.
		switch (paramTag.getIdentifier()) {
		case 48:
			return new Certificate2(paramASN1InputStream);
		case 160:
			return new SignedObject(paramASN1InputStream, CONTEXT_TAG);
		}
		return null;
	}
}
