// Stand-in for the signing library's DigestSig: a raw SHA1withRSA signature with a PKCS#1 key
// (java.security) and a PKCS#7 SignedData around it, DER-encoded by hand.
package com.fs.util;

import org.bc.asn1.pkcs.RSAPrivateKeyStructure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPrivateCrtKeySpec;

public class DigestSig {
    private static final byte[] OID_SIGNED_DATA = {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x02};
    private static final byte[] OID_DATA = {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x07, 0x01};
    private static final byte[] OID_SHA1 = {0x2B, 0x0E, 0x03, 0x02, 0x1A};
    private static final byte[] OID_RSA = {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01};

    /** Signs data with SHA1withRSA under the given PKCS#1 private key. */
    public static byte[] enginePureSign_RSAwithSHA1(byte[] data, RSAPrivateKeyStructure key) throws Exception {
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(
                key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(), key.getPrime1(),
                key.getPrime2(), key.getExponent1(), key.getExponent2(), key.getCoefficient()));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    /** PKCS#7 SignedData (DER) of data signed by signature under the X.509 certificate cert; detached leaves the data out. */
    public static byte[] composePKCS7(byte[] data, byte[] cert, byte[] signature, boolean detached) throws Exception {
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert));
        byte[] sha1 = seq(tlv(0x06, OID_SHA1), tlv(0x05, new byte[0]));
        byte[] rsa = seq(tlv(0x06, OID_RSA), tlv(0x05, new byte[0]));
        byte[] content = detached ? seq(tlv(0x06, OID_DATA))
                : seq(tlv(0x06, OID_DATA), tlv(0xA0, tlv(0x04, data)));
        byte[] signerInfo = seq(tlv(0x02, new byte[] {1}),
                seq(x509.getIssuerX500Principal().getEncoded(), tlv(0x02, x509.getSerialNumber().toByteArray())),
                sha1, rsa, tlv(0x04, signature));
        byte[] signedData = seq(tlv(0x02, new byte[] {1}), tlv(0x31, sha1), content,
                tlv(0xA0, x509.getEncoded()), tlv(0x31, signerInfo));
        return seq(tlv(0x06, OID_SIGNED_DATA), tlv(0xA0, signedData));
    }

    private static byte[] seq(byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part, 0, part.length);
        }
        return tlv(0x30, body.toByteArray());
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int len = value.length;
        if (len < 0x80) {
            out.write(len);
        } else {
            int bytes = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                out.write((len >> (8 * i)) & 0xFF);
            }
        }
        out.write(value, 0, len);
        return out.toByteArray();
    }
}
