package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;

import java.io.IOException;

/**
 * Pairs an object identifier with an optional value; it also serves as the signature algorithm in
 * BasicOcspResponse.
 */
public final class CertStatusEntry extends Asn1ConstructedObject {
    private ASN1ObjectIdentifier certId;

    private ASN1Object status;

    private CertStatusEntry(Tag o, ASN1InputStream t) {
        super(o, t, TAG);
    }

    @Override
    protected final void readContent(ASN1InputStream t) {
        // The identifier is always present; only the value after it may be absent.
        certId = new com.miterio.jpki.asn1.ASN1ObjectIdentifier(t);
        // the second element is optional
        if (isComplete(t))
            return;
        // When present, the second element is always read as an Asn1Sequence, whatever value type
        // built it.
        status = new com.miterio.jpki.asn1.Asn1Sequence(t);
    }

    @Override
    public final void encodeContent(Asn1Writer t) throws IOException {
        certId.encode(t);
        // An absent value is left out of the encoding entirely, so decoding gives the same shape
        // back.
        if (this.status != null)
            this.status.encode(t);
    }

    public final AlgorithmId encodeToBytes() {
        return certId.encodeToBytes();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof CertStatusEntry))
            return false;
        CertStatusEntry o = (CertStatusEntry) obj;
        // Equality needs equal identifiers and both values absent or both equal; a null certId
        // throws here.
        if (!certId.equals(o.certId))
            return false;
        if (status == null)
            return o.status == null;
        return status.equals(o.status);
    }

    public final ASN1Object getStatus() {
        return this.status;
    }

    public CertStatusEntry(ASN1InputStream inputStream) {
        super(inputStream, TAG);
    }

    /**
     * Constructor of the complete structure
     *
     * @param pl input stream
     * @param a  tag
     */
    private CertStatusEntry(ASN1InputStream pl, Tag a) {
        super(pl, a);
    }

    /**
     * Constructor of the complete structure
     *
     * @param certId the object identifier
     */
    public CertStatusEntry(AlgorithmId certId) {
        super(TAG);
        this.certId = com.miterio.jpki.asn1.ASN1ObjectIdentifier
                .getInstance(certId);
        // With no value given, an explicit ASN.1 NULL is used, so this form always encodes a
        // second element.
        status = com.miterio.jpki.asn1.ASN1Null.getInstance();
    }

    /**
     * Constructor of the complete structure
     *
     * @param o the object identifier
     * @param s the value
     */
    public CertStatusEntry(AlgorithmId o, ASN1Object s) {
        super(TAG);
        this.certId = com.miterio.jpki.asn1.ASN1ObjectIdentifier
                .getInstance(o);
        this.status = s;
    }

    /**
     * Constructor of the complete structure
     *
     * @param o     the object identifier
     * @param value the value as octet string content
     */
    public CertStatusEntry(AlgorithmId o, byte[] value) {
        super(TAG);
        this.certId = com.miterio.jpki.asn1.ASN1ObjectIdentifier
                .getInstance(o);
        // The bytes become the content of an OCTET STRING value.
        this.status = new com.miterio.jpki.asn1.OctetString(value);
    }
}
