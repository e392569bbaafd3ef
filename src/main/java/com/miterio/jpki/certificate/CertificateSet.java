/*
 * Models an ASN.1 constructed value with a version, an ExtensionSequence, a ContentInfo, two
 * optional tagged fields and a SignerInfoList last. The value constructors set every field; the
 * list-based one wraps each list in its ASN.1 type and fixes the version at 1. When built from a
 * stream, the superclass drives readContent, and encodeContent writes the fields back in the same
 * order, emitting each optional one only when present.
 */
package com.miterio.jpki.certificate;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.asn13.ObjectList;
import com.miterio.jpki.ocsp.BasicResponseSequence;
import com.miterio.jpki.ocsp.ExtensionSequence;

import java.io.IOException;

public final class CertificateSet extends Asn1ConstructedObject {

    private static final Tag firstTag = new Tag(128, true, 0);

    private static final Tag secondTag = new Tag(128, true, 1);

    private ASN1Integer version;

    private ExtensionSequence header;

    private ContentInfo signerInfo;

    private ObjectList extensions;

    private BasicResponseSequence attributes;

    private SignerInfoList trailer;

    /**
     * versionNumber is encoded as the version; readContent keeps whatever version the input carries.
     */
    public CertificateSet(int versionNumber, ExtensionSequence header, ContentInfo signerInfo, ObjectList extensions, BasicResponseSequence attributes, SignerInfoList trailer) {
        // the version is the number passed in
        version = new ASN1Integer(versionNumber);
        this.header = header;
        this.signerInfo = signerInfo;
        this.extensions = extensions;
        this.attributes = attributes;
        this.trailer = trailer;
    }

    private int getVersion() {
        return version.encodeToBytes().intValue();
    }

    @Override
    protected final void readContent(ASN1InputStream input) {
        version = new ASN1Integer(input);
        header = new ExtensionSequence(input);
        signerInfo = new ContentInfo(input);
        // The two optional fields are probed one after another by tag identifier, first then
        // second; either, both or neither may be present, and an absent one stays null.
        if (input.peekTag().getIdentifier() == firstTag.getIdentifier()) {
            extensions = new ObjectList(input, firstTag);
        }
        if (input.peekTag().getIdentifier() == secondTag.getIdentifier()) {
            attributes = new BasicResponseSequence(input, secondTag);
        }
        // trailer has no presence check, so it must follow whatever optional fields were read.
        trailer = new SignerInfoList(input);
    }

    @Override
    public final void encodeContent(Asn1Writer writer)
            throws IOException {
        version.encode(writer);
        header.encode(writer);
        signerInfo.encode(writer);
        // The null checks mirror readContent, so a value parsed without an optional field is
        // re-encoded without it.
        if (extensions != null) {
            extensions.encodeTagged(writer, firstTag);
        }
        if (attributes != null) {
            attributes.encodeTagged(writer, secondTag);
        }
        trailer.encode(writer);
    }

    /**
     * Returns the header field as stored; no bytes are produced.
     */
    public final ExtensionSequence encodeToBytes() {
        return header;
    }

    public final ContentInfo getSignerInfo() {
        return signerInfo;
    }

    public final ObjectList getExtensions() {
        return extensions;
    }

    public final BasicResponseSequence getAttributes() {
        return attributes;
    }

    public final SignerInfoList getTrailer() {
        return trailer;
    }

    public CertificateSet(Tag tag, ASN1InputStream input) {
        super(tag, input, Asn1ConstructedObject.TAG);
    }

    private CertificateSet(ASN1InputStream input) {
        super(input, TAG);
    }

    private CertificateSet(ASN1InputStream input, Tag tag) {
        super(input, tag);
    }

    public CertificateSet(java.util.List headerList, ContentInfo signerInfo, java.util.List extensionList, java.util.List attributeList, java.util.List trailerList) {
        // Every list is wrapped, so extensions and attributes are non-null here and encodeContent
        // calls encodeTagged for both, whatever the list sizes.
        this(1, new ExtensionSequence(headerList), signerInfo, new ObjectList(extensionList), new BasicResponseSequence(attributeList), new SignerInfoList(trailerList));
    }
}
