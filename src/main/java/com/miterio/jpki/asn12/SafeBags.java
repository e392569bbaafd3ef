/*
 * Reads and builds a sequence whose elements are each decoded as a SafeBag. When parsing, the
 * superclass walks the elements and calls decodeElement for each one, and getBag returns them by
 * position. The list and array constructors wrap bags that are already built, for encoding. The
 * byte array constructor parses encoded bytes.
 */
package com.miterio.jpki.asn12;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1Sequence2;
import com.miterio.jpki.asn1.Tag;

import java.util.List;

/**
 * 此類別用來讀取 SafeBags 序列。
 * <p>
 *  SafeBags ::= SEQUENCE OF SafeBag
 * </p>
 */
public final class SafeBags extends Asn1Sequence2 {
    public SafeBags(Tag tag, ASN1InputStream asn1) {
        super(tag, asn1, Asn1Sequence2.TAG);
    }

    /**
     * Returns an empty array instead of null when no elements are held.
     */
    private SafeBag[] getBagArray() {
        if (this.elements == null) {
            return new SafeBag[0];
        } else {
            SafeBag[] output = new SafeBag[this.elements.size()];
            this.elements.toArray(output);
            return output;
        }
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream asn1) {
        return new SafeBag(asn1);
    }

    private SafeBags(ASN1InputStream asn1) {
        super(asn1, Asn1Sequence2.TAG);
    }

    /**
     * Valid indexes run from 0 to getElementCount() minus one, the range Pfx.parseSafeBags loops
     * over.
     */
    public final SafeBag getBag(int index) {
        return (SafeBag)this.elements.get(index);
    }

    private SafeBags(ASN1InputStream asn1, Tag tag) {
        super(asn1, tag);
    }

    public SafeBags(List bags) {
        super(Asn1Sequence2.TAG, bags);
    }

    public SafeBags(byte[] bytes) {
        this(new ASN1InputStream(bytes));
    }

    private SafeBags(SafeBag[] bags) {
        super(Asn1Sequence2.TAG, bags);
    }
}
