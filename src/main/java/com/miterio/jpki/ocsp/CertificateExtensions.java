package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1Sequence2;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;

import java.util.List;

/**
 * Extensions ::= SEQUENCE SIZE (1..MAX) OF Extension, as carried (explicitly tagged) by
 * certificates, CRLs and CRL entries.
 */
public final class CertificateExtensions extends Asn1Sequence2 {

    public CertificateExtensions(ASN1InputStream in) {
        super(in, TAG);
    }

    /**
     * Explicitly tagged form, e.g. [3] of a TBSCertificate or [0] of a TBSCertList.
     */
    public CertificateExtensions(Tag explicitTag, ASN1InputStream in) {
        super(explicitTag, in, TAG);
    }

    public CertificateExtensions(List extensions) {
        super(TAG, extensions);
    }

    public CertificateExtensions(Extension[] extensions) {
        super(TAG, extensions);
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream in) {
        return new Extension(in);
    }

    /**
     * The extension with the given identifier, or null when there is none.
     */
    public final Extension getExtension(AlgorithmId oid) {
        if (elements == null) {
            return null;
        }
        for (int i = 0; i < elements.size(); i++) {
            Extension extension = (Extension) elements.get(i);
            if (extension.getOid().equals(oid)) {
                return extension;
            }
        }
        return null;
    }
}
