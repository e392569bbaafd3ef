package com.miterio.jpki.certificate;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;

import java.io.IOException;

/**
 * <pre>
 *  EncryptedData ::= SEQUENCE {
 *    version               Version,
 *    encryptedContentInfo  EncryptedContentInfo }
 * </pre>
 * The content of a PKCS#7 encryptedData ContentInfo (password-encrypted PKCS#12 safes).
 */
public final class EncryptedData extends Asn1ConstructedObject {
    private ASN1Integer version;
    private EncryptedContentInfo encryptedContentInfo;

    public EncryptedData(ASN1InputStream input) {
        super(input, TAG);
    }

    /**
     * Explicitly tagged, as the [0] content of a ContentInfo.
     */
    public EncryptedData(Tag explicitTag, ASN1InputStream input) {
        super(explicitTag, input, TAG);
    }

    @Override
    protected final void readContent(ASN1InputStream input) {
        version = new ASN1Integer(input);
        encryptedContentInfo = new EncryptedContentInfo(input);
    }

    @Override
    protected final void encodeContent(Asn1Writer writer) throws IOException {
        version.encode(writer);
        encryptedContentInfo.encode(writer);
    }

    public final EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }
}
