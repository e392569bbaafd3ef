/*
 * Models a three-part SEQUENCE made of a version integer, a Certificate2 body and an RdnSequence.
 * readContent reads the parts and encodeContent writes them, both in the same fixed order. The
 * private value constructor fills the fields directly. encodeToBytes exposes the body, which
 * ObjectList reaches through SignedObject.
 */
package com.miterio.jpki.asn13;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.name.RdnSequence;
import com.miterio.jpki.ocsp.Certificate2;

import java.io.IOException;

public final class ObjectHeader extends Asn1ConstructedObject {
	private ASN1Integer version;
	private Certificate2 body;
	private RdnSequence extension;

	private ObjectHeader(Tag paramTag, ASN1InputStream paramASN1InputStream) {
		super(paramTag, paramASN1InputStream, TAG);
	}

	public ObjectHeader(ASN1InputStream paramASN1InputStream) {
		super(paramASN1InputStream, TAG);
	}

	private ObjectHeader(ASN1InputStream paramASN1InputStream, Tag paramTag) {
		super(paramASN1InputStream, paramTag);
	}

	private int getVersion() {
		return this.version.encodeToBytes().intValue();
	}

	private RdnSequence getExtension() {
		return this.extension;
	}

	public final Certificate2 encodeToBytes() {
		return this.body;
	}

	@Override
	protected final void readContent(ASN1InputStream paramASN1InputStream) {
		// These three reads must stay in the order used by encodeContent, because each reader
		// takes the next element from the stream.
		this.version = new ASN1Integer(paramASN1InputStream);
		this.body = new Certificate2(paramASN1InputStream);
		this.extension = new RdnSequence(paramASN1InputStream);
	}

	@Override
	public final void encodeContent(Asn1Writer paramASN1Output) throws IOException {
		this.version.encode(paramASN1Output);
		this.body.encode(paramASN1Output);
		this.extension.encode(paramASN1Output);
	}

	private ObjectHeader(int paramInt, Certificate2 paramTBSCertificate, RdnSequence paramExtension) {
		// The version int is wrapped as an ASN1Integer so that encodeContent can write it the same
		// way as a parsed one.
		this.version = new ASN1Integer(paramInt);
		this.body = paramTBSCertificate;
		this.extension = paramExtension;
	}

}
