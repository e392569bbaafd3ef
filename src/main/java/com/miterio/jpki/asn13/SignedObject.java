/*
 * Holds a signed structure of three parts: an ObjectHeader, a CertStatusEntry whose encodeToBytes
 * yields the algorithm identifier, and a bit string with the signature bytes. readContent and
 * encodeContent handle the parts in that order. The verify methods check the signature over the
 * encoded header with java.security.Signature. Both store their outcome in the shared verified
 * field.
 */
package com.miterio.jpki.asn13;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1BitString;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.ocsp.CertStatusEntry;
import com.miterio.jpki.pkcs7.AlgorithmOids;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public final class SignedObject extends Asn1ConstructedObject {
	private ObjectHeader header;
	/**
	 * Stays null until a verify method completes. After that it holds the first result, and every
	 * later call to verify or verifyWith returns that result without checking again, whatever key
	 * is passed.
	 */
	private Boolean verified = null;
	private CertStatusEntry signerInfo;
	private Asn1BitString content3;

	public SignedObject(ASN1InputStream paramASN1InputStream, Tag paramTag) {
		super(paramASN1InputStream, paramTag);
	}

	private SignedObject(Tag paramTag, ASN1InputStream paramASN1InputStream) {
		super(paramTag, paramASN1InputStream, TAG);
	}

	private CertStatusEntry getSignerInfo() {
		return this.signerInfo;
	}

	public final ObjectHeader encodeToBytes() {
		return this.header;
	}

	@Override
	protected final void readContent(ASN1InputStream paramASN1InputStream) {
		this.header = new ObjectHeader(paramASN1InputStream);
		this.signerInfo = new CertStatusEntry(paramASN1InputStream);
		this.content3 = new Asn1BitString(paramASN1InputStream);
	}

	@Override
	public final void encodeContent(Asn1Writer paramASN1Output) throws IOException {
		this.header.encode(paramASN1Output);
		this.signerInfo.encode(paramASN1Output);
		this.content3.encode(paramASN1Output);
	}

	/**
	 * The algorithm name is looked up from the identifier in signerInfo. An unknown identifier
	 * raises NoSuchAlgorithmException carrying its OID, and nothing is cached in that case.
	 */
	private boolean verify(PublicKey paramPublicKey) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		if (this.verified != null) {
			return this.verified.booleanValue();
		}
		String str = AlgorithmOids.getName(this.signerInfo.encodeToBytes());
		if (str == null) {
			throw new NoSuchAlgorithmException(this.signerInfo.encodeToBytes().getOid());
		}
		if (this.verified != null) {
			return this.verified.booleanValue();
		}
		Signature localSignature = Signature.getInstance(str);
		localSignature.initVerify(paramPublicKey);
		// The signature covers the encoded header alone, and the bytes in content3 are the
		// signature value checked against it.
		localSignature.update(this.header.getEncoded());
		this.verified = new Boolean(localSignature.verify(this.content3.getBytes()));
		return this.verified.booleanValue();
	}

	private SignedObject(byte[] paramArrayOfByte) {
		this(new ASN1InputStream(paramArrayOfByte), TAG);
	}

	private SignedObject(ASN1InputStream paramASN1InputStream) {
		super(paramASN1InputStream, TAG);
	}

	/**
	 * Builds a signed object from its parts. The raw signature bytes become the bit string that
	 * encodeContent writes last.
	 */
	private SignedObject(ObjectHeader paramObjectHeader, CertStatusEntry paramAlgorithmIdentifier, byte[] paramArrayOfByte) {
		this.header = paramObjectHeader;
		this.signerInfo = paramAlgorithmIdentifier;
		this.content3 = new Asn1BitString(paramArrayOfByte, 0);
	}

	/**
	 * Works like verify, except that the caller names the Signature algorithm instead of it being
	 * taken from signerInfo. It reads and fills the same cached result.
	 */
	private boolean verifyWith(PublicKey paramPublicKey, String paramString) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		if (this.verified != null) {
			return this.verified.booleanValue();
		}
		Signature localSignature = Signature.getInstance(paramString);
		localSignature.initVerify(paramPublicKey);
		localSignature.update(this.header.getEncoded());
		this.verified = new Boolean(localSignature.verify(this.content3.getBytes()));
		return this.verified.booleanValue();
	}

}
