/*
 * Holds GeneralName elements as an Asn1Sequence2 under its TAG, decoding each one read from a
 * stream as a GeneralName. The class is not final, and getGeneralName is public, returning the
 * element at an index cast to GeneralName.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Tag;

import java.util.List;

/**
 * SEQUENCE OF GeneralName
 */
public class CertIdSet extends com.miterio.jpki.asn1.Asn1Sequence2 {
    public CertIdSet(Tag a, ASN1InputStream t) {
        super(a, t, TAG);
    }

    /**
     * Copies the elements into a GeneralName array, or returns an empty array when no element list
     * exists.
     */
    private GeneralName[] getOid() {
        if (elements == null)
            return new GeneralName[0];

        GeneralName[] a = new GeneralName[elements.size()];
        elements.toArray(a);
        return a;
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream t) {
        return new GeneralName(t);
    }

    private CertIdSet(ASN1InputStream inputStream) {
        super(inputStream, TAG);
    }

    public final GeneralName getGeneralName(int index) {
        // Fails with ClassCastException if the element at index is not a GeneralName.
        return (GeneralName) elements.get(index);
    }

    /**
     * Constructor
     *
     * @param pl input stream
     * @param a  tag
     */
    public CertIdSet(ASN1InputStream pl, Tag a) {
        super(pl, a);
    }

    /**
     * Constructor
     *
     * @param list the elements
     */
    private CertIdSet(List list) {
        super(TAG, list);
    }

    /**
     * Constructor
     *
     * @param seqArrayElements the elements
     */
    public CertIdSet(GeneralName[] seqArrayElements) {
        super(TAG, seqArrayElements);
    }
}
