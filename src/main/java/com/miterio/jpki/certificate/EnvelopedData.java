package com.miterio.jpki.certificate;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;

import java.io.IOException;

/**
 * <pre>
 *  EnvelopedData ::= SEQUENCE {
 *    version               Version,
 *    recipientInfos        RecipientInfos,
 *    encryptedContentInfo  EncryptedContentInfo }
 * </pre>
 */
public final class EnvelopedData extends Asn1ConstructedObject {
    private ASN1Integer version;
    private RecipientInfos recipientInfos;
    private EncryptedContentInfo encryptedContentInfo;

    public EnvelopedData(ASN1InputStream input) {
        super(input, TAG);
    }

    /**
     * Explicitly tagged, as the [0] content of a ContentInfo.
     */
    public EnvelopedData(Tag explicitTag, ASN1InputStream input) {
        super(explicitTag, input, TAG);
    }

    public EnvelopedData(int version, RecipientInfos recipientInfos, EncryptedContentInfo encryptedContentInfo) {
        super(TAG);
        this.version = new ASN1Integer(version);
        this.recipientInfos = recipientInfos;
        this.encryptedContentInfo = encryptedContentInfo;
    }

    @Override
    protected final void readContent(ASN1InputStream input) {
        version = new ASN1Integer(input);
        recipientInfos = new RecipientInfos(input);
        encryptedContentInfo = new EncryptedContentInfo(input);
    }

    @Override
    protected final void encodeContent(Asn1Writer writer) throws IOException {
        version.encode(writer);
        recipientInfos.encode(writer);
        encryptedContentInfo.encode(writer);
    }

    public final RecipientInfos getRecipientInfos() {
        return recipientInfos;
    }

    public final EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }
}
