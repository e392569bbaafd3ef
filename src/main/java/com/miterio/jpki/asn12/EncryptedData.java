/*
 * Holds a two-part ASN.1 sequence: an object identifier followed by an optional value under a [0]
 * tag. The stream constructors hand parsing to the superclass, which fills the fields through
 * readContent. encodeContent writes the same fields back in the same order, so a parsed instance
 * re-encodes the identifier and any [0] value it read. SafeBag creates one for bags whose
 * identifier matches its secret bag constant.
 */
package com.miterio.jpki.asn12;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Sequence;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;

import java.io.IOException;

/**
 * 此類別用來讀取 SafeBag 中的 secret bag 序列。
 * <p>
 *  SEQUENCE {
 *      OBJECT IDENTIFIER,
 *      [0] EXPLICIT ANY OPTIONAL }
 * </p>
 */
public final class EncryptedData extends Asn1ConstructedObject {
    private static int defaultState = -1;
    private static int lengthHint = 0;
    /**
     * Tag for the optional value, used both when reading it and when wrapping it again on output.
     */
    private static final Tag contextTag0 = new Tag(128, true, 0);
    private ASN1ObjectIdentifier algorithm;
    private ASN1Object content2;
    private int contentIndicator;

    public EncryptedData(Tag tag, ASN1InputStream asn1) {
        super(tag, asn1, Asn1ConstructedObject.TAG);
    }

    private int getContentIndicator() {
        return this.contentIndicator;
    }

    private AlgorithmId getAlgorithm() {
        return this.algorithm.getIdentifier();
    }

    private ASN1Object getContent2() {
        return this.content2;
    }

    @Override
    protected final void readContent(ASN1InputStream asn1) {
        this.algorithm = new ASN1ObjectIdentifier(asn1);
        // If the sequence ends right after the identifier, no [0] value follows: content2 stays
        // null and the indicator is 0. Otherwise the value is read and the indicator becomes -1.
        if (this.isComplete(asn1)) {
            this.contentIndicator = 0;
        } else {
            this.content2 = new Asn1Sequence(contextTag0, asn1);
            this.contentIndicator = -1;
        }

    }

    @Override
    public final void encodeContent(Asn1Writer writer) throws IOException {
        this.algorithm.encode(writer);
        // content2 is null exactly when parsing found no [0] value, so the optional part is left
        // out and the output keeps the input's shape.
        if (this.content2 != null) {
            this.content2.writeExplicit(writer, contextTag0);
        }

    }

    private EncryptedData(ASN1InputStream asn1) {
        super(asn1, Asn1ConstructedObject.TAG);
    }

    private EncryptedData(ASN1InputStream asn1, Tag tag) {
        super(asn1, tag);
    }
}
