package com.miterio.jpki.certificate;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.ocsp.CertStatusEntry;
import com.miterio.jpki.oid.AlgorithmId;

import java.io.IOException;

/**
 * <pre>
 *  DigestInfo ::= SEQUENCE {
 *    digestAlgorithm  AlgorithmIdentifier,
 *    digest           OCTET STRING }
 * </pre>
 */
public final class DigestInfo extends Asn1ConstructedObject {
    private CertStatusEntry digestAlgorithm;
    private OctetString digest;

    public DigestInfo(ASN1InputStream input) {
        super(input, TAG);
    }

    /**
     * Decodes the DER encoding of a DigestInfo, such as an RSA signature block once decrypted.
     */
    public DigestInfo(byte[] encoded) throws IOException, Asn1ParseException {
        super(new ASN1InputStream(encoded), TAG);
    }

    public DigestInfo(AlgorithmId digestAlgorithm, byte[] digest) {
        super(TAG);
        this.digestAlgorithm = new CertStatusEntry(digestAlgorithm);
        this.digest = new OctetString(digest);
    }

    @Override
    protected final void readContent(ASN1InputStream input) {
        digestAlgorithm = new CertStatusEntry(input);
        digest = new OctetString(input);
    }

    @Override
    protected final void encodeContent(Asn1Writer writer) throws IOException {
        digestAlgorithm.encode(writer);
        digest.encode(writer);
    }

    public final CertStatusEntry getAlgorithmInfo() {
        return digestAlgorithm;
    }

    public final byte[] getDigest() {
        return digest.encodeToBytes();
    }
}
