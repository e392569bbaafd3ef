package com.miterio.jpki.certificate;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.ocsp.CertStatusEntry;

import java.io.IOException;

/**
 * <pre>
 *  RecipientInfo ::= SEQUENCE {
 *    version                 Version,
 *    issuerAndSerialNumber   IssuerAndSerialNumber,
 *    keyEncryptionAlgorithm  KeyEncryptionAlgorithmIdentifier,
 *    encryptedKey            EncryptedKey }
 * </pre>
 */
public final class RecipientInfo extends Asn1ConstructedObject {
    private ASN1Integer version;
    private IssuerAndSerial issuerAndSerial;
    private CertStatusEntry keyEncryptionAlgorithm;
    private OctetString encryptedKey;

    public RecipientInfo(ASN1InputStream input) {
        super(input, TAG);
    }

    public RecipientInfo(int version, IssuerAndSerial issuerAndSerial, CertStatusEntry keyEncryptionAlgorithm, byte[] encryptedKey) {
        super(TAG);
        this.version = new ASN1Integer(version);
        this.issuerAndSerial = issuerAndSerial;
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        this.encryptedKey = new OctetString(encryptedKey);
    }

    @Override
    protected final void readContent(ASN1InputStream input) {
        version = new ASN1Integer(input);
        issuerAndSerial = new IssuerAndSerial(input);
        keyEncryptionAlgorithm = new CertStatusEntry(input);
        encryptedKey = new OctetString(input);
    }

    @Override
    protected final void encodeContent(Asn1Writer writer) throws IOException {
        version.encode(writer);
        issuerAndSerial.encode(writer);
        keyEncryptionAlgorithm.encode(writer);
        encryptedKey.encode(writer);
    }

    public final byte[] getEncryptedKey() {
        return encryptedKey.encodeToBytes();
    }
}
