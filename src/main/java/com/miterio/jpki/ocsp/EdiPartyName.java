package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Sequence;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;

import java.io.IOException;

/**
 * <pre>
 *  EDIPartyName ::= SEQUENCE {
 *    nameAssigner  [0] DirectoryString OPTIONAL,
 *    partyName     [1] DirectoryString }
 * </pre>
 * Both DirectoryStrings are explicitly tagged (a CHOICE) and kept as they were read.
 */
public final class EdiPartyName extends Asn1ConstructedObject {
    private static final Tag nameAssignerTag = new Tag(128, true, 0);

    private static final Tag partyNameTag = new Tag(128, true, 1);

    private Asn1Sequence nameAssigner;

    private Asn1Sequence partyName;

    public EdiPartyName(ASN1InputStream in, Tag tag) {
        super(in, tag);
    }

    @Override
    protected final void readContent(ASN1InputStream in) {
        if (in.peekTag().equals(nameAssignerTag)) {
            nameAssigner = new Asn1Sequence(nameAssignerTag, in);
        }
        partyName = new Asn1Sequence(partyNameTag, in);
    }

    @Override
    protected final void encodeContent(Asn1Writer out) throws IOException {
        if (nameAssigner != null) {
            nameAssigner.writeExplicit(out, nameAssignerTag);
        }
        partyName.writeExplicit(out, partyNameTag);
    }
}
