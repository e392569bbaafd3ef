package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1BitString;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.ocsp.CertIdSet;

import java.io.IOException;

/**
 * <pre>
 *  DistributionPoint ::= SEQUENCE {
 *    distributionPoint  [0] DistributionPointName OPTIONAL,
 *    reasons            [1] ReasonFlags OPTIONAL,
 *    cRLIssuer          [2] GeneralNames OPTIONAL }
 * </pre>
 */
public final class DistributionPoint extends Asn1ConstructedObject {
	// [0] explicit, since DistributionPointName is a CHOICE
	private static final Tag distributionPointTag = new Tag(128, true, 0);

	// [1] implicit BIT STRING
	private static final Tag reasonsTag = new Tag(128, false, 1);

	// [2] implicit GeneralNames
	private static final Tag crlIssuerTag = new Tag(128, true, 2);

	private DistributionPointName distributionPoint;

	private Asn1BitString reasons;

	private CertIdSet crlIssuer;

	public DistributionPoint(ASN1InputStream decoder) {
		super(decoder, TAG);
	}

	@Override
	protected final void readContent(ASN1InputStream decoder) {
		if (decoder.peekTag().equals(distributionPointTag)) {
			distributionPoint = new DistributionPointName(distributionPointTag, decoder);
			if (isComplete(decoder)) {
				return;
			}
		}
		if (decoder.peekTag().equals(reasonsTag)) {
			reasons = new Asn1BitString(decoder, reasonsTag);
			if (isComplete(decoder)) {
				return;
			}
		}
		crlIssuer = new CertIdSet(decoder, crlIssuerTag);
	}

	@Override
	protected final void encodeContent(Asn1Writer encoder) throws IOException {
		if (distributionPoint != null) {
			distributionPoint.writeExplicit(encoder, distributionPointTag);
		}
		if (reasons != null) {
			reasons.encodeTagged(encoder, reasonsTag);
		}
		if (crlIssuer != null) {
			crlIssuer.encodeTagged(encoder, crlIssuerTag);
		}
	}

	/**
	 * Null when the optional [0] field is absent.
	 */
	public final DistributionPointName getDistributionPointName() {
		return distributionPoint;
	}
}
