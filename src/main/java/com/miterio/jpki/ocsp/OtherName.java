/*
 * Holds the otherName alternative of GeneralName: a type identifier followed by an optional value
 * wrapped in context tag [0]. readContent and encodeContent mirror each other, handling the
 * identifier first and the value second under the same otherNameTag. equals compares those two
 * fields.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.AsciiString;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1Sequence;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.oid.AlgorithmId;

import java.io.IOException;

public final class OtherName extends Asn1ConstructedObject {

    private static final Tag otherNameTag = new Tag(128, true, 0);

    private ASN1ObjectIdentifier typeId;

    private ASN1Object value;

    private OtherName(Tag tag, ASN1InputStream in) {
        super(tag, in, Asn1ConstructedObject.TAG);
    }

    private AlgorithmId encodeToBytes() {
        return this.typeId.encodeToBytes();
    }

    private ASN1Object getValue() {
        return this.value;
    }

    @Override
    public final void readContent(ASN1InputStream ain) {
        this.typeId = new ASN1ObjectIdentifier(ain);
        // The value is optional when decoding: if the sequence ends after the identifier, value
        // stays null.
        if (isComplete(ain)) {
            return;
        }
        // The value is read as a generic sequence under tag [0], so any content type is kept
        // without being interpreted.
        this.value = new Asn1Sequence(this.otherNameTag, ain);
    }

    @Override
    public final void encodeContent(Asn1Writer out) throws IOException {
        this.typeId.encode(out);
        // Explicit tagging writes the value's own encoding inside the [0] wrapper, matching how
        // readContent reads it back.
        this.value.writeExplicit(out, this.otherNameTag);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof OtherName)) {
            return false;
        }
        OtherName other = (OtherName) o;
        if (!this.typeId.equals(other.typeId)) {
            return false;
        }
        return this.value.equals(other.value);
    }

    private OtherName(ASN1InputStream in) {
        super(in, Asn1ConstructedObject.TAG);
    }

    public OtherName(ASN1InputStream in, Tag tag) {
        super(in, tag);
    }

    private OtherName(AlgorithmId type, ASN1Object value) {
        super(Asn1ConstructedObject.TAG);
        this.typeId = ASN1ObjectIdentifier.getInstance(type);
        this.value = value;
    }

    /**
     * A string value is stored as an AsciiString as given, without parsing.
     */
    private OtherName(AlgorithmId type, String value) {
        super(Asn1ConstructedObject.TAG);
        this.typeId = ASN1ObjectIdentifier.getInstance(type);
        this.value = new AsciiString(value);
    }

    private OtherName(byte[] data) {
        super(new ASN1InputStream(data), Asn1ConstructedObject.TAG);
    }
}
