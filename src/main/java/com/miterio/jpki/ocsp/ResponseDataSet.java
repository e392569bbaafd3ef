package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Tag;

import java.util.List;

/**
 * SEQUENCE OF Certificate
 */
public final class ResponseDataSet extends com.miterio.jpki.asn1.Asn1SequenceOf {
    private ResponseDataSet(Tag a, ASN1InputStream t) {
        super(a, t, TAG);
    }

    /**
     * A null element list yields an empty array, so iterating the result is always possible.
     */
    private ResponseCertificate[] toArray() {
        if (elements == null)
            return new ResponseCertificate[0];

        ResponseCertificate[] a = new ResponseCertificate[elements.size()];
        elements.toArray(a);
        return a;
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream t) {
        // Each element is decoded as a ResponseCertificate; the cast in getCertificate depends on
        // it.
        return new ResponseCertificate(t);
    }

    private ResponseDataSet(ASN1InputStream inputStream) {
        super(inputStream, TAG);
    }

    private ResponseCertificate getCertificate(int index) {
        // The index must lie within 0..size-1; otherwise the list throws.
        return (ResponseCertificate) elements.get(index);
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
    private ResponseDataSet(ResponseCertificate[] seqArrayElements) {
        super(TAG, seqArrayElements);
    }
}
