// Stand-in for the (repackaged Bouncy Castle) ASN.1 library's RSAPrivateKeyStructure: the PKCS#1
// RSAPrivateKey sequence (version, modulus, public and private exponent, primes, prime exponents,
// coefficient), read from and written as DER.
package org.bc.asn1.pkcs;

import org.bc.asn1.ASN1Encodable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class RSAPrivateKeyStructure extends ASN1Encodable {
    private final BigInteger version;
    private final BigInteger modulus;
    private final BigInteger publicExponent;
    private final BigInteger privateExponent;
    private final BigInteger prime1;
    private final BigInteger prime2;
    private final BigInteger exponent1;
    private final BigInteger exponent2;
    private final BigInteger coefficient;

    public RSAPrivateKeyStructure(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
            BigInteger prime1, BigInteger prime2, BigInteger exponent1, BigInteger exponent2, BigInteger coefficient) {
        this.version = BigInteger.ZERO;
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        this.privateExponent = privateExponent;
        this.prime1 = prime1;
        this.prime2 = prime2;
        this.exponent1 = exponent1;
        this.exponent2 = exponent2;
        this.coefficient = coefficient;
    }

    private RSAPrivateKeyStructure(BigInteger[] v) {
        version = v[0];
        modulus = v[1];
        publicExponent = v[2];
        privateExponent = v[3];
        prime1 = v[4];
        prime2 = v[5];
        exponent1 = v[6];
        exponent2 = v[7];
        coefficient = v[8];
    }

    /** Reads a DER RSAPrivateKey sequence; throws IllegalArgumentException when the bytes are not one. */
    public static RSAPrivateKeyStructure getInstance(byte[] der) {
        if (der == null) {
            throw new IllegalArgumentException("no key bytes");
        }
        int[] pos = {0};
        if (der.length < 2 || (der[0] & 0xFF) != 0x30) {
            throw new IllegalArgumentException("not an RSAPrivateKey sequence");
        }
        pos[0] = 1;
        int seqLen = readLength(der, pos);
        int end = pos[0] + seqLen;
        if (end > der.length) {
            throw new IllegalArgumentException("truncated RSAPrivateKey sequence");
        }
        BigInteger[] values = new BigInteger[9];
        for (int i = 0; i < values.length; i++) {
            if (pos[0] >= end || (der[pos[0]] & 0xFF) != 0x02) {
                throw new IllegalArgumentException("RSAPrivateKey field " + i + " is not an integer");
            }
            pos[0]++;
            int len = readLength(der, pos);
            if (pos[0] + len > end) {
                throw new IllegalArgumentException("truncated RSAPrivateKey field " + i);
            }
            byte[] bytes = new byte[len];
            System.arraycopy(der, pos[0], bytes, 0, len);
            values[i] = new BigInteger(bytes);
            pos[0] += len;
        }
        return new RSAPrivateKeyStructure(values);
    }

    private static int readLength(byte[] der, int[] pos) {
        if (pos[0] >= der.length) {
            throw new IllegalArgumentException("truncated length");
        }
        int first = der[pos[0]++] & 0xFF;
        if (first < 0x80) {
            return first;
        }
        int count = first & 0x7F;
        if (count == 0 || count > 4 || pos[0] + count > der.length) {
            throw new IllegalArgumentException("bad length");
        }
        int len = 0;
        for (int i = 0; i < count; i++) {
            len = (len << 8) | (der[pos[0]++] & 0xFF);
        }
        if (len < 0) {
            throw new IllegalArgumentException("bad length");
        }
        return len;
    }

    public BigInteger getVersion() {
        return version;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    public BigInteger getPrime1() {
        return prime1;
    }

    public BigInteger getPrime2() {
        return prime2;
    }

    public BigInteger getExponent1() {
        return exponent1;
    }

    public BigInteger getExponent2() {
        return exponent2;
    }

    public BigInteger getCoefficient() {
        return coefficient;
    }

    @Override
    public byte[] getEncoded() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (BigInteger v : new BigInteger[] {version, modulus, publicExponent, privateExponent, prime1, prime2,
                exponent1, exponent2, coefficient}) {
            byte[] bytes = v.toByteArray();
            body.write(0x02);
            writeLength(body, bytes.length);
            body.write(bytes);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        writeLength(out, body.size());
        body.writeTo(out);
        return out.toByteArray();
    }

    private static void writeLength(ByteArrayOutputStream out, int len) {
        if (len < 0x80) {
            out.write(len);
            return;
        }
        int bytes = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
        out.write(0x80 | bytes);
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((len >> (8 * i)) & 0xFF);
        }
    }
}
