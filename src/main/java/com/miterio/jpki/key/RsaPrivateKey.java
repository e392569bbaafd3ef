package com.miterio.jpki.key;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * <pre>
 *  RSAPrivateKey ::= SEQUENCE {
 *    version Version, modulus INTEGER, publicExponent INTEGER, privateExponent INTEGER,
 *    prime1 INTEGER, prime2 INTEGER, exponent1 INTEGER, exponent2 INTEGER, coefficient INTEGER }
 * </pre>
 * (PKCS#1), the key octets of an RSA PrivateKeyInfo.
 */
public final class RsaPrivateKey extends Asn1ConstructedObject {
    private ASN1Integer[] fields;

    public RsaPrivateKey(ASN1InputStream in) {
        super(in, TAG);
    }

    public RsaPrivateKey(RSAPrivateCrtKey key) {
        super(TAG);
        BigInteger[] values = { BigInteger.ZERO, key.getModulus(), key.getPublicExponent(),
                key.getPrivateExponent(), key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(),
                key.getPrimeExponentQ(), key.getCrtCoefficient() };
        fields = new ASN1Integer[values.length];
        for (int i = 0; i < values.length; i++) {
            fields[i] = new ASN1Integer(values[i]);
        }
    }

    @Override
    protected final void readContent(ASN1InputStream in) {
        fields = new ASN1Integer[9];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new ASN1Integer(in);
        }
    }

    @Override
    protected final void encodeContent(Asn1Writer out) throws IOException {
        for (int i = 0; i < fields.length; i++) {
            fields[i].encode(out);
        }
    }
}
