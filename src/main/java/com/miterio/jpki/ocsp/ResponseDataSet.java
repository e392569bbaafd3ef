package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Tag;

import java.util.List;

/**
 * SEQUENCE OF Certificate
 */
public final class ResponseDataSet extends com.miterio.jpki.asn1.Asn1Sequence2 {
    private ResponseDataSet(Tag a, ASN1InputStream t) {
        super(a, t, TAG);
    }

    /**
     * A null element list yields an empty array, so iterating the result is always possible.
     */
    private Certificate2[] toArray() {
        if (elements == null)
            return new Certificate2[0];

        Certificate2[] a = new Certificate2[elements.size()];
        elements.toArray(a);
        return a;
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream t) {
        // Each element is decoded as a Certificate2; the cast in getCertificate depends on
        // it.
        return new Certificate2(t);
    }

    private ResponseDataSet(ASN1InputStream inputStream) {
        super(inputStream, TAG);
    }

    private Certificate2 getCertificate(int index) {
        // The index must lie within 0..size-1; otherwise the list throws.
        return (Certificate2) elements.get(index);
    }

    /**
     * Constructor
     *
     * @param pl input stream
     * @param a  tag
     */
    private ResponseDataSet(ASN1InputStream pl, Tag a) {
        super(pl, a);
    }

    /**
     * Constructor
     *
     * @param list the elements
     */
    private ResponseDataSet(List list) {
        // Elements in the list are not type-checked, so later casts can fail on mixed content.
        super(TAG, list);
    }

    /**
     * Constructor
     *
     * @param seqArrayElements the elements
     */
    private ResponseDataSet(Certificate2[] seqArrayElements) {
        super(TAG, seqArrayElements);
    }
}
