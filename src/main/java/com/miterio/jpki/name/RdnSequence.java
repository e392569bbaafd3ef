/*
 * Holds AttributeTypeValue entries as an Asn1SetOf under Asn1SetOf.TAG2, and decodeElement decodes
 * every element read from a stream as an AttributeTypeValue. The list and array constructors wrap
 * entries that are already built. The private getAttribute cast relies on every element being an
 * AttributeTypeValue.
 */
package com.miterio.jpki.name;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1SetOf;
import com.miterio.jpki.asn1.Tag;

import java.util.List;

/**
 * Represents a set of <tt>AttributeTypeAndValue</tt>.
 *
 * @see AttributeTypeValue
 */
public final class RdnSequence extends Asn1SetOf {
    private RdnSequence(Tag a, ASN1InputStream t) {
        super(a, t, Asn1SetOf.TAG2);
    }

    private AttributeTypeValue[] toArray() {
        // A null element list yields an empty array rather than null.
        if (elements == null)
            return new AttributeTypeValue[0];

        AttributeTypeValue[] a = new AttributeTypeValue[elements.size()];
        elements.toArray(a);
        return a;
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream t) {
        return new AttributeTypeValue(t);
    }

    /**
     * @param t InputStream
     */
    public RdnSequence(ASN1InputStream t) {
        super(t, Asn1SetOf.TAG2);
    }

    private AttributeTypeValue getAttribute(int index) {
        // The cast throws ClassCastException if a non-AttributeTypeValue object was supplied
        // through the List constructor.
        return (AttributeTypeValue) elements.get(index);
    }

    /**
     * Constructor
     *
     * @param pl input stream
     * @param a  tag
     */
    public RdnSequence(ASN1InputStream pl, Tag a) {
        super(pl, a);
    }

    /**
     * Constructor
     *
     * @param list the elements
     */
    public RdnSequence(List list) {
        super(Asn1SetOf.TAG2, list);
    }

    /**
     * Constructor
     *
     * @param seqArrayElements the elements
     */
    public RdnSequence(AttributeTypeValue[] seqArrayElements) {
        super(Asn1SetOf.TAG2, seqArrayElements);
    }
}
