/*
 * Models an ASN.1 constructed value made of a version integer, an IssuerAndSerial, two
 * CertStatusEntry values, an octet string and two optional RdnSequence fields tagged with firstTag
 * and secondTag. Instances are built either from field values, for encoding, or from an
 * ASN1InputStream, where the superclass constructor leads to readContent filling the fields.
 * readContent and encodeContent walk the fields in the same order, so a parsed value re-encodes in
 * the layout it was read in.
 */
package com.miterio.jpki.certificate;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.name.RdnSequence;
import com.miterio.jpki.ocsp.CertStatusEntry;

import java.io.IOException;

public final class CertificateRequest extends Asn1ConstructedObject {

    private static final Tag firstTag = new Tag(128, false, 0);

    private static final Tag secondTag = new Tag(128, false, 1);

    private ASN1Integer version;

    private IssuerAndSerial header;

    private RdnSequence optionalPart;

    private CertStatusEntry body;

    private CertStatusEntry footer;

    private OctetString content4;

    private RdnSequence tail;

    /**
     * optionalPart and tail may be null; when null, the [0] or [1] field is not encoded.
     */
    public CertificateRequest(int version, IssuerAndSerial header, RdnSequence optionalPart, CertStatusEntry body, CertStatusEntry footer, byte[] contentBytes, RdnSequence tail) {
        this.version = new ASN1Integer(version);
        this.header = header;
        this.optionalPart = optionalPart;
        this.body = body;
        this.footer = footer;
        this.content4 = new OctetString(contentBytes);
        this.tail = tail;
    }

    private int getVersion() {
        // The stored ASN1Integer is turned back into an int through encodeToBytes and then
        // intValue.
        return version.encodeToBytes().intValue();
    }

    private RdnSequence getOptionalPart() {
        return optionalPart;
    }

    private RdnSequence getTail() {
        return tail;
    }

    @Override
    protected final void readContent(ASN1InputStream input) {
        version = new ASN1Integer(input);
        header = new IssuerAndSerial(input);
        body = new CertStatusEntry(input);
        // Only the identifier of the next tag is compared, so optionalPart is read exactly when
        // the upcoming element carries firstTag's identifier; otherwise it stays null and footer
        // is read next.
        if (input.peekTag().getIdentifier() == firstTag.getIdentifier()) {
            optionalPart = new RdnSequence(input, firstTag);
        }
        footer = new CertStatusEntry(input);
        content4 = new OctetString(input);
        // tail is the last field; if this value has no more content, tail stays null, which
        // matches encodeContent skipping it.
        if (isComplete(input)) {
            return;
        }
        tail = new RdnSequence(input, secondTag);
    }

    @Override
    public final void encodeContent(Asn1Writer writer)
            throws IOException {
        version.encode(writer);
        header.encode(writer);
        body.encode(writer);
        // Each optional field is written only when non-null, under its own tag, at the same
        // position readContent looks for it.
        if (optionalPart != null) {
            optionalPart.encodeTagged(writer, firstTag);
        }
        footer.encode(writer);
        content4.encode(writer);
        if (tail != null) {
            tail.encodeTagged(writer, secondTag);
        }
    }

    public final IssuerAndSerial encodeToBytes() {
        return header;
    }

    public final CertStatusEntry getBody() {
        return body;
    }

    public final byte[] getContentBytes() {
        // Gives the octet string's raw bytes, either the contentBytes passed to the constructor or
        // the bytes read from input.
        return content4.encodeToBytes();
    }

    private CertificateRequest(int version, IssuerAndSerial header, CertStatusEntry body, CertStatusEntry footer, byte[] contentBytes) {
        // Passes null for both optional fields, so neither tagged field is encoded.
        this(version, header, null, body, footer, contentBytes, null);
    }

    private CertificateRequest(Tag tag, ASN1InputStream input) {
        super(tag, input, Asn1ConstructedObject.TAG);
    }

    public CertificateRequest(ASN1InputStream input) {
        super(input, TAG);
    }

    private CertificateRequest(ASN1InputStream input, Tag tag) {
        super(input, tag);
    }
}
