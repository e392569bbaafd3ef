package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1BitString;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.pkcs7.AlgorithmOids;
import com.miterio.jpki.x500.CertRequestInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Date;

/**
 * <pre>
 *  Certificate ::= SEQUENCE {
 *    tbsCertificate       TBSCertificate,
 *    signatureAlgorithm   AlgorithmIdentifier,
 *    signatureValue       BIT STRING }
 * </pre>
 * An X.509 certificate.
 */
public final class Certificate2 extends Asn1ConstructedObject {
    private TbsCertificate tbsCertificate;
    private CertStatusEntry signatureAlgorithm;
    private Asn1BitString signatureValue;

    public Certificate2(ASN1InputStream in) {
        super(in, TAG);
    }

    public Certificate2(ASN1InputStream in, Tag tag) {
        super(in, tag);
    }

    /**
     * Decodes the DER encoding of a certificate.
     */
    public Certificate2(byte[] encoded) {
        this(new ASN1InputStream(encoded));
    }

    public Certificate2(TbsCertificate tbsCertificate, CertStatusEntry signatureAlgorithm, byte[] signature) {
        super(TAG);
        this.tbsCertificate = tbsCertificate;
        this.signatureAlgorithm = signatureAlgorithm;
        this.signatureValue = new Asn1BitString(signature, 0);
    }

    @Override
    protected final void readContent(ASN1InputStream in) {
        tbsCertificate = new TbsCertificate(in);
        signatureAlgorithm = new CertStatusEntry(in);
        signatureValue = new Asn1BitString(in);
    }

    @Override
    protected final void encodeContent(Asn1Writer out) throws IOException {
        tbsCertificate.encode(out);
        signatureAlgorithm.encode(out);
        signatureValue.encode(out);
    }

    public final TbsCertificate getTbsCertificate() {
        return tbsCertificate;
    }

    public final CertStatusEntry getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public final byte[] getSignature() {
        return signatureValue.getBytes();
    }

    public final BigInteger getSerialNumber() {
        return tbsCertificate.getSerialNumber();
    }

    public final CertRequestInfo getIssuer() {
        return tbsCertificate.getIssuer();
    }

    public final CertRequestInfo getSubject() {
        return tbsCertificate.getSubject();
    }

    public final String getSubjectName() {
        return String.valueOf(tbsCertificate.getSubject());
    }

    public final Date getNotBefore() {
        return tbsCertificate.getNotBefore();
    }

    public final Date getNotAfter() {
        return tbsCertificate.getNotAfter();
    }

    public final CertificateExtensions getExtensions() {
        return tbsCertificate.getExtensions();
    }

    public final PublicKey getPublicKey() {
        return tbsCertificate.getSubjectPublicKeyInfo().encodeToBytes();
    }

    /**
     * True when the time lies within notBefore..notAfter, both bounds included.
     */
    public final boolean isValidAt(Date time) {
        return getNotBefore().compareTo(time) <= 0 && getNotAfter().compareTo(time) >= 0;
    }

    /**
     * Checks the signature over the encoded TBSCertificate with the issuer's public key.
     */
    public final boolean verify(PublicKey issuerKey)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        String name = AlgorithmOids.getName(signatureAlgorithm.encodeToBytes());
        if (name == null) {
            throw new NoSuchAlgorithmException(signatureAlgorithm.encodeToBytes().getOid());
        }
        Signature verifier = Signature.getInstance(name);
        verifier.initVerify(issuerKey);
        verifier.update(tbsCertificate.getEncoded());
        return verifier.verify(signatureValue.getBytes());
    }
}
