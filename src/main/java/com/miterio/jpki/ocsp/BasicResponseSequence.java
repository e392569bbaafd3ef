/*
 * Holds BasicOcspResponse objects as an Asn1SetOf under Asn1SetOf.TAG2, and decodeElement decodes
 * each element from a stream as a full BasicOcspResponse. The public constructors take either a
 * stream with an explicit tag or a list of built elements. getResponse and toArray expect every
 * element to be a BasicOcspResponse.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1SetOf;
import com.miterio.jpki.asn1.Tag;

import java.util.List;

/**
 * SET OF BasicOcspResponse
 */
public final class BasicResponseSequence extends com.miterio.jpki.asn1.Asn1SetOf {
    private BasicResponseSequence(Tag a, ASN1InputStream t) {
        super(a, t, Asn1SetOf.TAG2);
    }

    private BasicOcspResponse[] toArray() {
        // No element list gives an empty array rather than null.
        if (elements == null)
            return new BasicOcspResponse[0];

        BasicOcspResponse[] a = new BasicOcspResponse[elements.size()];
        elements.toArray(a);
        return a;
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream t) {
        return new BasicOcspResponse(t);
    }

    private BasicResponseSequence(ASN1InputStream inputStream) {
        super(inputStream, Asn1SetOf.TAG2);
    }

    private BasicOcspResponse getResponse(int index) {
        return (BasicOcspResponse) elements.get(index);
    }

    /**
     * Constructor
     *
     * @param pl input stream
     * @param a  tag
     */
    public BasicResponseSequence(ASN1InputStream pl, Tag a) {
        // Passes the caller's tag to the base class in place of Asn1SetOf.TAG2.
        super(pl, a);
    }

    /**
     * Constructor
     *
     * @param list the elements
     */
    public BasicResponseSequence(List list) {
        super(Asn1SetOf.TAG2, list);
    }

    /**
     * Constructor
     *
     * @param seqArrayElements the elements
     */
    private BasicResponseSequence(BasicOcspResponse[] seqArrayElements) {
        super(Asn1SetOf.TAG2, seqArrayElements);
    }
}
