/*
 * Holds CertStatusEntry elements as an Asn1SetOf under Asn1SetOf.TAG2, and decodeElement decodes
 * each element from a stream as a CertStatusEntry, which reads an identifier and an optional
 * second element. Instances come from a stream or a list through the public constructors, and
 * getEntry returns one element by index.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1SetOf;
import com.miterio.jpki.asn1.Tag;

import java.util.List;

/**
 * SetOf CertStatus
 */
public final class ExtensionSequence extends com.miterio.jpki.asn1.Asn1SetOf {
    private ExtensionSequence(Tag a, ASN1InputStream t) {
        super(a, t, Asn1SetOf.TAG2);
    }

    private CertStatusEntry[] toArray() {
        // A null element list gives an empty array, not null.
        if (elements == null)
            return new CertStatusEntry[0];

        CertStatusEntry[] a = new CertStatusEntry[elements.size()];
        elements.toArray(a);
        return a;
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream t) {
        return new CertStatusEntry(t);
    }

    public ExtensionSequence(ASN1InputStream inputStream) {
        super(inputStream, Asn1SetOf.TAG2);
    }

    public final CertStatusEntry getEntry(int index) {
        // Casts without checking, so a list holding other types fails here with
        // ClassCastException.
        return (CertStatusEntry) elements.get(index);
    }

    /**
     * Constructor
     *
     * @param pl input stream
     * @param a  tag
     */
    private ExtensionSequence(ASN1InputStream pl, Tag a) {
        super(pl, a);
    }

    /**
     * Constructor
     *
     * @param list the elements
     */
    public ExtensionSequence(List list) {
        super(Asn1SetOf.TAG2, list);
    }

    /**
     * Constructor
     *
     * @param seqArrayElements the elements
     */
    private ExtensionSequence(CertStatusEntry[] seqArrayElements) {
        super(Asn1SetOf.TAG2, seqArrayElements);
    }
}
