/*
 * Pairs an object identifier with a value and moves the pair between ASN.1 input, encoded output
 * and a readable name=value string. readContent reads the identifier and then a sequence, and
 * encodeContent writes them back in that same order. The public AlgorithmId constructor builds a
 * pair directly from an identifier and any ASN.1 object.
 */
package com.miterio.jpki.name;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Sequence;
import com.miterio.jpki.asn1.Asn1SetOf;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;

import java.io.IOException;

/**
 * AttributeTypeAndValue ::= SEQUENCE {
 * type OBJECT IDENTIFIER,
 * value Sequence
 * }
 */
public final class AttributeTypeValue extends Asn1ConstructedObject {
    /**
     * OBJECT IDENTIFIER
     */
    private ASN1ObjectIdentifier type;
    private ASN1Object value;

    /**
     * @param o the tag
     * @param t the source of data for this object
     */
    private AttributeTypeValue(Tag o, ASN1InputStream t) {
        super(o, t, Asn1ConstructedObject.TAG);
    }

    /**
     * @return the value
     */
    private ASN1Object getValue() {
        return value;
    }

    @Override
    protected final void readContent(ASN1InputStream t) {
        type = new ASN1ObjectIdentifier(t);
        // A decoded value is always read as an Asn1Sequence, so only objects built with the
        // AlgorithmId constructor can hold another type.
        value = new Asn1Sequence(t);
    }

    @Override
    public final void encodeContent(Asn1Writer t) throws IOException {
        type.encode(t);
        value.encode(t);
    }

    /**
     * @return the type object identifier
     */
    public final ASN1ObjectIdentifier encodeToBytes() {
        return type;
    }

    @Override
    public final String toString() {
        // Uses the identifier's name when it has one, and falls back to its OID string when the
        // name is null or empty.
        String t = type.encodeToBytes().getName();
        if (t == null || t.equals("")) {
            t = type.encodeToBytes().getOid();
        }
        t += "=";

        if (value instanceof Asn1Sequence) {
            Asn1Sequence s = (Asn1Sequence) value;
            // A sequence is joined as "a, b, c" only when it carries the Asn1SetOf.TAG2 universal
            // tag and has at least one child.
            if (s.getUniversalTag().equals(Asn1SetOf.TAG2) && s.childCount() > 0) {
                t += s.getChild(0).toString();
                for (int i = 1; i < s.childCount(); i++)
                    t += ", " + s.getChild(i).toString();
                return t;
            }
        } else if (value instanceof Asn1SetOf) {
            Asn1SetOf s = (Asn1SetOf) value;
            if (s.getElementCount() > 0) {
                t += s.getElement(0).toString();
                for (int i = 1; i < s.getElementCount(); i++)
                    t += ", " + s.getElement(i).toString();
                return t;
            }
        }
        /*unrecognized format or value is just a ASN1OBject*/
        t += this.value.toString();
        return t;
    }

    public AttributeTypeValue(ASN1InputStream inputStream) {
        super(inputStream, Asn1ConstructedObject.TAG);
    }

    private AttributeTypeValue(ASN1InputStream inputStream, Tag tag) {
        super(inputStream, tag);
    }

    /**
     * Constructor
     *
     * @param oid      the attribute type
     * @param asn1Type ASN1 value
     */
    public AttributeTypeValue(AlgorithmId oid, ASN1Object asn1Type) {
        type = ASN1ObjectIdentifier.getInstance(oid);
        value = asn1Type;
    }
}
