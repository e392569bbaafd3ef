/*
 * Holds RevokedCertificate elements as an Asn1Sequence2 under its TAG, decoding each element read
 * from a stream as a RevokedCertificate. BasicOcspResponse reads it through getElementCount and
 * getRevokedCertificate when it searches or indexes single responses by serial number. The stream
 * constructor is the only public way to create one.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1Sequence2;
import com.miterio.jpki.asn1.Tag;

import java.util.List;

/**
 * SEQUENCE OF SingleResponse
 */
public final class SingleResponseSet extends Asn1Sequence2 {
    private SingleResponseSet(Tag a, ASN1InputStream t) {
        super(a, t, TAG);
    }

    private RevokedCertificate[] toArray() {
        // A missing element list yields an empty array rather than null.
        if (elements == null)
            return new RevokedCertificate[0];

        RevokedCertificate[] a = new RevokedCertificate[elements.size()];
        elements.toArray(a);
        return a;
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream t) {
        return new RevokedCertificate(t);
    }

    public SingleResponseSet(ASN1InputStream inputStream) {
        super(inputStream, TAG);
    }

    public final RevokedCertificate getRevokedCertificate(int index) {
        // Valid indexes run from 0 to getElementCount() - 1, the range BasicOcspResponse loops
        // over.
        return (RevokedCertificate) elements.get(index);
    }

    /**
     * Constructor
     *
     * @param pl input stream
     * @param a  tag
     */
    private SingleResponseSet(ASN1InputStream pl, Tag a) {
        super(pl, a);
    }

    /**
     * Constructor
     *
     * @param list the elements
     */
    private SingleResponseSet(List list) {
        super(TAG, list);
    }

    /**
     * Constructor
     *
     * @param seqArrayElements the elements
     */
    private SingleResponseSet(RevokedCertificate[] seqArrayElements) {
        super(TAG, seqArrayElements);
    }
}
