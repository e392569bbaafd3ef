package com.miterio.jpki.certificate;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.x500.CertRequestInfo;

import java.io.IOException;
import java.math.BigInteger;

/**
 * <pre>
 *  IssuerAndSerialNumber ::= SEQUENCE {
 *    issuer        Name,
 *    serialNumber  CertificateSerialNumber }
 * </pre>
 * Names one certificate; equal values (by encoding) are equal map keys.
 */
public final class IssuerAndSerial extends Asn1ConstructedObject {
    private CertRequestInfo issuer;
    private ASN1Integer serialNumber;

    public IssuerAndSerial(ASN1InputStream input) {
        super(input, TAG);
    }

    public IssuerAndSerial(CertRequestInfo issuer, BigInteger serialNumber) {
        super(TAG);
        this.issuer = issuer;
        this.serialNumber = new ASN1Integer(serialNumber);
    }

    @Override
    protected final void readContent(ASN1InputStream input) {
        issuer = new CertRequestInfo(input);
        serialNumber = new ASN1Integer(input);
    }

    @Override
    protected final void encodeContent(Asn1Writer writer) throws IOException {
        issuer.encode(writer);
        serialNumber.encode(writer);
    }

    public final CertRequestInfo getIssuer() {
        return issuer;
    }

    public final BigInteger getSerialNumber() {
        return serialNumber.getValue();
    }
}
