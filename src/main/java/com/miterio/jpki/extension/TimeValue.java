package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1TaggedObject;
import com.miterio.jpki.asn1.GeneralizedTime;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.asn1.UtcTime;

/**
 * Time ::= CHOICE { utcTime UTCTime, generalTime GeneralizedTime }: the time is kept under the
 * tag it was read with.
 */
public final class TimeValue extends Asn1TaggedObject {

	public TimeValue(ASN1InputStream decoder) {
		super(decoder);
	}

	@Override
	protected final ASN1Object parseInner(ASN1InputStream decoder, Tag tag) {
		if (tag.equals(UtcTime.TAG)) {
			return new UtcTime(decoder);
		}
		if (tag.equals(GeneralizedTime.TAG)) {
			return new GeneralizedTime(decoder);
		}
		return null;
	}
}
