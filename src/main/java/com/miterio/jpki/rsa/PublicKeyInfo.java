package com.miterio.jpki.rsa;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1Writer;

import java.io.IOException;
import java.math.BigInteger;

/**
 * <pre>
 *  RSAPublicKey ::= SEQUENCE {
 *    modulus           INTEGER,  -- n
 *    publicExponent    INTEGER } -- e
 * </pre>
 * (PKCS#1), the content of the subjectPublicKey bit string of an RSA key.
 */
public final class PublicKeyInfo extends Asn1ConstructedObject {
    private ASN1Integer modulus;
    private ASN1Integer publicExponent;

    public PublicKeyInfo(ASN1InputStream in) {
        super(in, TAG);
    }

    public PublicKeyInfo(byte[] encoded) throws IOException, Asn1ParseException {
        super(new ASN1InputStream(encoded), TAG);
    }

    public PublicKeyInfo(BigInteger modulus, BigInteger publicExponent) {
        super(TAG);
        this.modulus = new ASN1Integer(modulus);
        this.publicExponent = new ASN1Integer(publicExponent);
    }

    @Override
    protected final void readContent(ASN1InputStream in) {
        modulus = new ASN1Integer(in);
        publicExponent = new ASN1Integer(in);
    }

    @Override
    protected final void encodeContent(Asn1Writer out) throws IOException {
        modulus.encode(out);
        publicExponent.encode(out);
    }

    public final BigInteger getModulus() {
        return modulus.getValue();
    }

    public final BigInteger getPublicExponent() {
        return publicExponent.getValue();
    }
}
