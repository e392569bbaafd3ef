/*
 * Holds AttributeTypeValue entries as an Asn1Sequence2 under Asn1Sequence2.TAG, decoding each
 * element from a stream as an AttributeTypeValue. Every constructor is private, so instances come
 * only from inside this class. The array helper and the indexed getter both expect every element
 * to be an AttributeTypeValue.
 */
package com.miterio.jpki.name;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1Sequence2;
import com.miterio.jpki.asn1.Tag;

import java.util.List;

/**
 * Represents a list of <tt>AttributeTypeAndValue</tt>.
 *
 * @see AttributeTypeValue
 */
public final class RdnSet extends Asn1Sequence2 {
    private RdnSet(Tag o, ASN1InputStream t) {
        super(o, t, Asn1Sequence2.TAG);
    }

    private AttributeTypeValue[] toArray() {
        // Returns an empty array, not null, when no element list exists.
        if (elements == null)
            return new AttributeTypeValue[0];

        AttributeTypeValue[] a = new AttributeTypeValue[elements.size()];
        elements.toArray(a);
        return a;
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream t) {
        // Each element is decoded as an AttributeTypeValue, and the casts in toArray and
        // getAttribute depend on that.
        return new AttributeTypeValue(t);
    }

    private RdnSet(ASN1InputStream inputStream) {
        super(inputStream, Asn1Sequence2.TAG);
    }

    private AttributeTypeValue getAttribute(int index) {
        return (AttributeTypeValue) elements.get(index);
    }

    /**
     * Constructor
     *
     * @param pl input stream
     * @param a  tag
     */
    private RdnSet(ASN1InputStream pl, Tag a) {
        super(pl, a);
    }

    /**
     * Constructor
     *
     * @param list the elements
     */
    private RdnSet(List list) {
        super(Asn1Sequence2.TAG, list);
    }

    /**
     * Constructor
     *
     * @param seqArrayElements the elements
     */
    private RdnSet(AttributeTypeValue[] seqArrayElements) {
        super(Asn1Sequence2.TAG, seqArrayElements);
    }
}
