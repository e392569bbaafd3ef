package com.miterio.jpki.certificate;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1SetOf;

/**
 * RecipientInfos ::= SET OF RecipientInfo
 */
public final class RecipientInfos extends Asn1SetOf {

    public RecipientInfos(ASN1InputStream input) {
        super(input, TAG2);
    }

    public RecipientInfos(RecipientInfo[] recipientInfos) {
        super(TAG2, recipientInfos);
    }

    @Override
    protected final ASN1Object decodeElement(ASN1InputStream input) {
        return new RecipientInfo(input);
    }

    public final RecipientInfo get(int index) {
        return (RecipientInfo) elements.get(index);
    }
}
