package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.x500.CertRequestInfo;
import com.miterio.jpki.ocsp.CertIdSet;
import com.miterio.jpki.ocsp.Certificate2;
import com.miterio.jpki.ocsp.CertificateExtensions;
import com.miterio.jpki.ocsp.GeneralName;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

import java.io.IOException;
import java.math.BigInteger;

public final class AuthorityKeyIdentifier extends Asn1ConstructedObject implements Extension{
	private static final AlgorithmId oid = ObjectIdentifiers.fromString("2.5.29.35");

	// context-specific [0], primitive
	private static final Tag keyIdentifierTag = new Tag(128, false, 0);

	// context-specific [1], constructed
	private static final Tag certIssuerTag = new Tag(128, true, 1);

	// context-specific [2], primitive
	private static final Tag serialNumberTag = new Tag(128, false, 2);

	/**
	 * Null when the [0] field is absent, and getKeyIdentifier then returns null.
	 */
	private OctetString keyIdentifier;

	private ASN1Integer serialNumber;

	private CertIdSet authorityCertIssuer;

	private AuthorityKeyIdentifier(Tag sequenceTag, ASN1InputStream decoder) {
		super(sequenceTag, decoder, TAG);
	}

	public static AlgorithmId encodeToBytes() {
		return oid;
	}

	private CertIdSet defaultOid() {
		return authorityCertIssuer;
	}

	private BigInteger getSerialNumberValue() {
		if (serialNumber == null) {
			return null;
		}
		return serialNumber.encodeToBytes();
	}

	@Override
	protected final void readContent(ASN1InputStream decoder) {
		// 0x80: [0] keyIdentifier
		if (decoder.peekTag().getIdentifier() == 128) {
			// Passing keyIdentifierTag matches the implicit [0] tag that encodeContent writes with
			// encodeTagged.
			keyIdentifier = new OctetString(decoder, keyIdentifierTag);
			if (isComplete(decoder)) {
				return;
			}
		}

		// 0xA1: [1] authorityCertIssuer
		if (decoder.peekTag().getIdentifier() == 161) {
			// 161 is the constructed [1] tag, so a body that starts with [1] leaves keyIdentifier
			// null.
			authorityCertIssuer = new CertIdSet(decoder, certIssuerTag);
			if (isComplete(decoder)) {
				return;
			}
		}

		// Reached only when elements remain after the optional fields. The next element is read as
		// the [2] serial number without peeking at its tag.
		serialNumber = new ASN1Integer(decoder, serialNumberTag);
	}

	/**
	 * Writes fields in the order [0], [1], [2], matching readContent, and omits any null field.
	 * With all three null it writes no content.
	 */
	@Override
	protected final void encodeContent(Asn1Writer encoder) throws IOException {
		if (keyIdentifier != null) {
			keyIdentifier.encodeTagged(encoder, keyIdentifierTag);
		}
		
		if (authorityCertIssuer != null) {
			authorityCertIssuer.encodeTagged(encoder, certIssuerTag);
		}
		
		if (serialNumber != null) {
			serialNumber.encodeTagged(encoder, serialNumberTag);
		}
	}

	public final byte[] getKeyIdentifier() {
		if (keyIdentifier == null) {
			return null;
		}
		return keyIdentifier.encodeToBytes();
	}

	@Override
    public final AlgorithmId getOid() {
		return oid;
	}

	private AuthorityKeyIdentifier(ASN1InputStream decoder) {
		super(decoder, TAG);
	}

	private AuthorityKeyIdentifier(ASN1InputStream decoder, Tag explicitTag) {
		super(decoder, explicitTag);
	}

	/**
	 * The issuer becomes a one-element GeneralName array. A certificate with no extensions, or
	 * without the SKI extension, still gives an issuer and serial but a null key identifier.
	 */
	private AuthorityKeyIdentifier(Certificate2 cert) throws IOException, Asn1ParseException {
		CertRequestInfo issuer = cert.getIssuer();
		BigInteger serial = cert.getSerialNumber();

		GeneralName[] names = new GeneralName[1];
		names[0] = new GeneralName(issuer);
		CertificateExtensions extensions = cert.getExtensions();
		if (extensions != null) {
			com.miterio.jpki.ocsp.Extension skiExtension = extensions.getExtension(SubjectKeyIdentifier.defaultOid());
			if(skiExtension != null) {
				// SubjectKeyIdentifier extends OctetString, so the parsed extension is stored
				// directly as the key identifier.
				this.keyIdentifier = new SubjectKeyIdentifier(skiExtension);
			}			
		}

		this.serialNumber = new ASN1Integer(serial);
		this.authorityCertIssuer = new CertIdSet(names);
	}

	public AuthorityKeyIdentifier(com.miterio.jpki.ocsp.Extension extension) throws IOException, Asn1ParseException {
		this(new ASN1InputStream(extension.getValue()));
	}

	/**
	 * A null key identifier or serial leaves that field null, so it is omitted on encoding. The
	 * issuer set is stored as given.
	 */
	private AuthorityKeyIdentifier(byte[] keyIdentifier, CertIdSet authorityCertIssuer, BigInteger serialNumber) {
		if (keyIdentifier != null) {
			this.keyIdentifier = new OctetString(keyIdentifier);
		}
		
		this.authorityCertIssuer = authorityCertIssuer;
		
		if (serialNumber != null) {
			this.serialNumber = new ASN1Integer(serialNumber);
		}
	}
}
