package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1BitString;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.x500.CertRequestInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;

/**
 * <pre>
 *  TBSCertificate ::= SEQUENCE {
 *    version          [0] EXPLICIT Version DEFAULT v1,
 *    serialNumber         CertificateSerialNumber,
 *    signature            AlgorithmIdentifier,
 *    issuer               Name,
 *    validity             Validity,
 *    subject              Name,
 *    subjectPublicKeyInfo SubjectPublicKeyInfo,
 *    issuerUniqueID   [1] IMPLICIT UniqueIdentifier OPTIONAL,
 *    subjectUniqueID  [2] IMPLICIT UniqueIdentifier OPTIONAL,
 *    extensions       [3] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public final class TbsCertificate extends Asn1ConstructedObject {
    private static final Tag VERSION_TAG = new Tag(128, true, 0);
    private static final Tag ISSUER_UID_TAG = new Tag(128, false, 1);
    private static final Tag SUBJECT_UID_TAG = new Tag(128, false, 2);
    private static final Tag EXTENSIONS_TAG = new Tag(128, true, 3);

    private ASN1Integer version;
    private ASN1Integer serialNumber;
    private CertStatusEntry signature;
    private CertRequestInfo issuer;
    private Validity validity;
    private CertRequestInfo subject;
    private SubjectPublicKeyInfo subjectPublicKeyInfo;
    private Asn1BitString issuerUniqueId;
    private Asn1BitString subjectUniqueId;
    private CertificateExtensions extensions;

    public TbsCertificate(ASN1InputStream in) {
        super(in, TAG);
    }

    /**
     * A version of 0 (v1) is left out of the encoding, as DER wants for the default value.
     */
    public TbsCertificate(ASN1Integer version, ASN1Integer serialNumber, CertStatusEntry signature,
            CertRequestInfo issuer, Validity validity, CertRequestInfo subject,
            SubjectPublicKeyInfo subjectPublicKeyInfo, CertificateExtensions extensions) {
        super(TAG);
        this.version = version;
        this.serialNumber = serialNumber;
        this.signature = signature;
        this.issuer = issuer;
        this.validity = validity;
        this.subject = subject;
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
        this.extensions = extensions;
    }

    @Override
    protected final void readContent(ASN1InputStream in) {
        if (in.peekTag().equals(VERSION_TAG)) {
            version = new ASN1Integer(VERSION_TAG, in);
        }
        serialNumber = new ASN1Integer(in);
        signature = new CertStatusEntry(in);
        issuer = new CertRequestInfo(in);
        validity = new Validity(in);
        subject = new CertRequestInfo(in);
        subjectPublicKeyInfo = new SubjectPublicKeyInfo(in);
        if (isComplete(in)) {
            return;
        }
        if (in.peekTag().equals(ISSUER_UID_TAG)) {
            issuerUniqueId = new Asn1BitString(in, ISSUER_UID_TAG);
            if (isComplete(in)) {
                return;
            }
        }
        if (in.peekTag().equals(SUBJECT_UID_TAG)) {
            subjectUniqueId = new Asn1BitString(in, SUBJECT_UID_TAG);
            if (isComplete(in)) {
                return;
            }
        }
        extensions = new CertificateExtensions(EXTENSIONS_TAG, in);
    }

    @Override
    protected final void encodeContent(Asn1Writer out) throws IOException {
        if (version != null && version.getValue().signum() != 0) {
            version.writeExplicit(out, VERSION_TAG);
        }
        serialNumber.encode(out);
        signature.encode(out);
        issuer.encode(out);
        validity.encode(out);
        subject.encode(out);
        subjectPublicKeyInfo.encode(out);
        if (issuerUniqueId != null) {
            issuerUniqueId.encodeTagged(out, ISSUER_UID_TAG);
        }
        if (subjectUniqueId != null) {
            subjectUniqueId.encodeTagged(out, SUBJECT_UID_TAG);
        }
        if (extensions != null) {
            extensions.writeExplicit(out, EXTENSIONS_TAG);
        }
    }

    /**
     * The version number as written in the certificate: 0 for v1 up to 2 for v3.
     */
    public final int getVersion() {
        return version == null ? 0 : version.getValue().intValue();
    }

    public final BigInteger getSerialNumber() {
        return serialNumber.getValue();
    }

    public final CertStatusEntry getSignature() {
        return signature;
    }

    public final CertRequestInfo getIssuer() {
        return issuer;
    }

    public final CertRequestInfo getSubject() {
        return subject;
    }

    public final Date getNotBefore() {
        return validity.getNotBefore();
    }

    public final Date getNotAfter() {
        return validity.getNotAfter();
    }

    public final SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public final CertificateExtensions getExtensions() {
        return extensions;
    }
}
