package com.miterio.jpki.certificate;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.ocsp.CertStatusEntry;
import com.miterio.jpki.oid.AlgorithmId;

import java.io.IOException;

/**
 * <pre>
 *  EncryptedContentInfo ::= SEQUENCE {
 *    contentType                 ContentType,
 *    contentEncryptionAlgorithm  ContentEncryptionAlgorithmIdentifier,
 *    encryptedContent        [0] IMPLICIT EncryptedContent OPTIONAL }
 * </pre>
 */
public final class EncryptedContentInfo extends Asn1ConstructedObject {
    private static final Tag encryptedContentTag = new Tag(128, false, 0);

    private ASN1ObjectIdentifier contentType;
    private CertStatusEntry algorithm;
    private OctetString encryptedContent;

    public EncryptedContentInfo(ASN1InputStream input) {
        super(input, TAG);
    }

    public EncryptedContentInfo(AlgorithmId contentType, CertStatusEntry algorithm, byte[] encryptedContent) {
        super(TAG);
        this.contentType = ASN1ObjectIdentifier.getInstance(contentType);
        this.algorithm = algorithm;
        if (encryptedContent != null) {
            this.encryptedContent = new OctetString(encryptedContent);
        }
    }

    @Override
    protected final void readContent(ASN1InputStream input) {
        contentType = new ASN1ObjectIdentifier(input);
        algorithm = new CertStatusEntry(input);
        if (isComplete(input)) {
            return;
        }
        encryptedContent = new OctetString(input, encryptedContentTag);
    }

    @Override
    protected final void encodeContent(Asn1Writer writer) throws IOException {
        contentType.encode(writer);
        algorithm.encode(writer);
        if (encryptedContent != null) {
            encryptedContent.encodeTagged(writer, encryptedContentTag);
        }
    }

    public final AlgorithmId getContentType() {
        return contentType.getIdentifier();
    }

    public final CertStatusEntry getAlgorithmInfo() {
        return algorithm;
    }

    /**
     * The encrypted octets, or null when the content is not carried here.
     */
    public final byte[] getEncryptedContent() {
        return encryptedContent == null ? null : encryptedContent.encodeToBytes();
    }
}
