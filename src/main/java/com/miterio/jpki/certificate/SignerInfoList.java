package com.miterio.jpki.certificate;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1SetOf;

import java.util.List;

/**
 * SignerInfos ::= SET OF SignerInfo, each read as a CertificateRequest (the SignerInfo
 * structure).
 */
public final class SignerInfoList extends Asn1SetOf {

    public SignerInfoList(ASN1InputStream input) {
        super(input, TAG2);
    }

    public SignerInfoList(List signerInfos) {
        super(TAG2, signerInfos);
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream input) {
        return new CertificateRequest(input);
    }

    public final int size() {
        return getElementCount();
    }

    public final CertificateRequest get(int index) {
        return (CertificateRequest) elements.get(index);
    }
}
