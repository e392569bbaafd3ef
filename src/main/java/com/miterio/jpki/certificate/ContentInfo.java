package com.miterio.jpki.certificate;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Sequence;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.ObjectIdentifiers;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;

import java.io.IOException;
import java.util.List;

/**
 * <pre>
 *  ContentInfo ::= SEQUENCE {
 *    contentType  ContentType,
 *    content  [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 * </pre>
 * PKCS#7 content types 1.2.840.113549.1.7.n are numbered by n: 1 data, 2 signedData (a
 * CertificateSet), 3 envelopedData, 4 signedAndEnvelopedData, 5 digestedData, 6 encryptedData.
 */
public final class ContentInfo extends Asn1ConstructedObject {
    private static final String PKCS7_PREFIX = "1.2.840.113549.1.7.";

    private static final Tag contentTag = new Tag(128, true, 0);

    private ASN1ObjectIdentifier contentType;

    private ASN1Object content;

    public ContentInfo(ASN1InputStream input) {
        super(input, TAG);
    }

    /**
     * Decodes the DER encoding of a ContentInfo.
     */
    public ContentInfo(byte[] encoded) {
        this(new ASN1InputStream(encoded));
    }

    /**
     * Data content; a null value gives a data ContentInfo without content (detached).
     */
    public ContentInfo(OctetString data) {
        this(1, data);
    }

    public ContentInfo(CertificateSet signedData) {
        this(2, signedData);
    }

    public ContentInfo(EnvelopedData envelopedData) {
        this(3, envelopedData);
    }

    private ContentInfo(int type, ASN1Object content) {
        super(TAG);
        this.contentType = ASN1ObjectIdentifier.getInstance(ObjectIdentifiers.fromString(PKCS7_PREFIX + type));
        this.content = content;
    }

    @Override
    protected final void readContent(ASN1InputStream input) {
        contentType = new ASN1ObjectIdentifier(input);
        if (isComplete(input)) {
            return;
        }
        switch (getContentType()) {
            case 1:
                content = new OctetString(contentTag, input);
                break;
            case 2:
                content = new CertificateSet(contentTag, input);
                break;
            case 3:
                content = new EnvelopedData(contentTag, input);
                break;
            case 6:
                content = new EncryptedData(contentTag, input);
                break;
            default:
                content = new Asn1Sequence(contentTag, input);
                break;
        }
    }

    @Override
    protected final void encodeContent(Asn1Writer writer) throws IOException {
        contentType.encode(writer);
        if (content != null) {
            content.writeExplicit(writer, contentTag);
        }
    }

    /**
     * The PKCS#7 type number n of 1.2.840.113549.1.7.n, or 0 for any other content type.
     */
    public final int getContentType() {
        String oid = contentType.getIdentifier().getOid();
        if (oid.startsWith(PKCS7_PREFIX)) {
            try {
                return Integer.parseInt(oid.substring(PKCS7_PREFIX.length()));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public final AlgorithmId getContentTypeOid() {
        return contentType.getIdentifier();
    }

    /**
     * The octets of data content, or null when there are none (detached, or another type).
     */
    public final byte[] getData() {
        if (content instanceof OctetString) {
            return ((OctetString) content).encodeToBytes();
        }
        return null;
    }

    public final CertificateSet getSignedContent() {
        return (content instanceof CertificateSet) ? (CertificateSet) content : null;
    }

    public final EnvelopedData getEnvelopedData() {
        return (content instanceof EnvelopedData) ? (EnvelopedData) content : null;
    }

    public final EncryptedData getEncryptedContent() {
        return (content instanceof EncryptedData) ? (EncryptedData) content : null;
    }

    /**
     * The certificates carried by signed data, or null.
     */
    public final List getCertificates() {
        CertificateSet signedData = getSignedContent();
        if (signedData == null || signedData.getExtensions() == null) {
            return null;
        }
        return signedData.getExtensions().getElements5();
    }

    /**
     * The CRLs carried by signed data, or null.
     */
    public final List getCrls() {
        CertificateSet signedData = getSignedContent();
        if (signedData == null || signedData.getAttributes() == null) {
            return null;
        }
        return signedData.getAttributes().getElements();
    }
}
