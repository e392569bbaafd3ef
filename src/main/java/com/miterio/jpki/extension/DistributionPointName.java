package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1TaggedObject;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.ocsp.CertIdSet;
import com.miterio.jpki.x500.RelativeDistinguishedName;

/**
 * <pre>
 *  DistributionPointName ::= CHOICE {
 *    fullName                 [0] GeneralNames,
 *    nameRelativeToCRLIssuer  [1] RelativeDistinguishedName }
 * </pre>
 * Read inside the explicit [0] of a DistributionPoint.
 */
public final class DistributionPointName extends Asn1TaggedObject {
	private static final Tag fullNameTag = new Tag(128, true, 0);

	private static final Tag relativeNameTag = new Tag(128, true, 1);

	public DistributionPointName(Tag explicitTag, ASN1InputStream decoder) {
		super(explicitTag, decoder);
	}

	@Override
	protected final ASN1Object parseInner(ASN1InputStream decoder, Tag tag) {
		if (tag.equals(fullNameTag)) {
			return new CertIdSet(decoder, fullNameTag);
		}
		if (tag.equals(relativeNameTag)) {
			return new RelativeDistinguishedName(decoder, relativeNameTag);
		}
		return null;
	}

	/**
	 * The general names of the fullName choice, or null for a name relative to the CRL issuer.
	 */
	public final CertIdSet getFullName() {
		return (this.wrapped instanceof CertIdSet) ? (CertIdSet) this.wrapped : null;
	}
}
