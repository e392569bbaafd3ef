package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.Asn1ParseException;
import java.io.IOException;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1Sequence2;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

import java.util.Arrays;
import java.util.List;

public final class CRLDistributionPoints extends Asn1Sequence2 implements Extension{

	private static final AlgorithmId oid = ObjectIdentifiers.fromString("2.5.29.31");

	private CRLDistributionPoints(Tag sequenceTag, ASN1InputStream decoder) {
		super(sequenceTag, decoder, TAG);
	}

	public static AlgorithmId defaultOid() {
		return oid;
	}

	@Override
    protected final ASN1Object decodeElement(ASN1InputStream decoder) {
		return new DistributionPoint(decoder);
	}

	@Override
    public final AlgorithmId getOid() {
		return oid;
	}

	private CRLDistributionPoints(ASN1InputStream decoder) {
		super(decoder,TAG);
	}
	private CRLDistributionPoints(ASN1InputStream decoder, Tag expectedTag) {
		super(decoder, expectedTag);
	}

	/**
	 * Goes straight to List.get. An out-of-range index throws IndexOutOfBoundsException, and a
	 * null list throws NullPointerException, unlike getDistributionPointArray, which returns an
	 * empty array.
	 */
	public final DistributionPoint getDistributionPointAt(int index) {
		return (DistributionPoint)elements.get(index);
	}

	/**
	 * Parses the extension's value bytes as a sequence with the universal TAG.
	 */
	public CRLDistributionPoints(com.miterio.jpki.ocsp.Extension extension) throws IOException, Asn1ParseException {
		this(new ASN1InputStream(extension.getValue()));
	}

	/**
	 * A null list gives an empty array. Otherwise the array is sized to the list and filled by
	 * toArray.
	 */
	private DistributionPoint[] getDistributionPointArray() {
    	List elements = this.elements;
    	if (elements == null) {
    		return new DistributionPoint[0];
    	}

		DistributionPoint[] A = new DistributionPoint[elements.size()];
        this.elements.toArray(A);
        return A;
    }

	private CRLDistributionPoints(List elements) {
		super(TAG);
		this.elements = elements;
	}

	/**
	 * Arrays.asList wraps dps without copying, so the list is fixed-size and mirrors any changes
	 * to the array.
	 */
	private CRLDistributionPoints(DistributionPoint[] dps) {
		super(TAG);
		this.elements = Arrays.asList(dps);
	}
}
