/*
 * Converts between a Java PublicKey and its certificate encoding: an algorithm identifier followed
 * by the key bytes in a bit string. The PublicKey constructor looks up the identifier from the
 * key's algorithm name and encodes the RSA modulus and exponent through PublicKeyInfo.
 * encodeToBytes reverses that path, mapping the identifier back to a name and rebuilding the key
 * with a KeyFactory. Only RSA keys pass in either direction; DSA and other algorithms raise
 * IllegalArgumentException.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.ChainedRuntimeException;
import com.miterio.jpki.pkcs7.AlgorithmOids;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1BitString;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;
import com.miterio.jpki.rsa.PublicKeyInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

/**
 * A Public Key stored in a X.509 certificate with encoding format:
 *
 * <pre>
 *        SubjectPublicKeyInfo  ::=  SEQUENCE  {
 *             algorithm            CertStatusEntry,
 *             subjectPublicKey     Asn1BitString  }
 * </pre>
 *
 */
public final class SubjectPublicKeyInfo extends Asn1ConstructedObject {

    private PublicKey publicKey;

    private CertStatusEntry algorithm;

    private Asn1BitString subjectPublicKey;

    private SubjectPublicKeyInfo(Tag tag, ASN1InputStream in) {
        super(tag, in, Asn1ConstructedObject.TAG);
    }

    /**
     * Throws on an algorithm name that has no known identifier, so callers never receive null.
     */
    private static AlgorithmId getAlgorithmOid(PublicKey key) {
        AlgorithmId oid = AlgorithmOids.findAlgorithmId(key.getAlgorithm());
        if (oid == null) {
            throw new IllegalArgumentException(key.getAlgorithm() + " not support");
        }
        return oid;
    }

    private CertStatusEntry getAlgorithm() {
        return this.algorithm;
    }

    @Override
    public final void encodeContent(Asn1Writer wr)
            throws IOException {
        this.algorithm.encode(wr);
        this.subjectPublicKey.encode(wr);
    }

    /**
     * Checked failures from decoding are wrapped in ChainedRuntimeException, so this accessor
     * throws only unchecked exceptions.
     */
    public final PublicKey encodeToBytes() {
        try {
            return decodePublicKey(this.algorithm, this.subjectPublicKey.getBytes());
        } catch (NoSuchAlgorithmException ex) {
            throw new ChainedRuntimeException(ex);
        } catch (InvalidKeySpecException ex) {
            throw new ChainedRuntimeException(ex);
        } catch (NoSuchProviderException ex) {
            throw new ChainedRuntimeException(ex);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SubjectPublicKeyInfo)) {
            return false;
        }
        return false;
    }

    /**
     * Returns the bytes held in the bit string, without the algorithm identifier in front of them.
     */
    public final byte[] getEncodedKey() {
        return this.subjectPublicKey.getBytes();
    }

    public SubjectPublicKeyInfo(ASN1InputStream in) {
        super(in, Asn1ConstructedObject.TAG);
    }

    private static PublicKey decodePublicKey(CertStatusEntry algId, byte[] data)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        // An unknown identifier is reported as NoSuchAlgorithmException carrying the dotted OID
        // text.
        String keyAlg = AlgorithmOids.getName(algId.encodeToBytes());
        if (keyAlg == null) {
            throw new NoSuchAlgorithmException(algId.encodeToBytes().getOid() + " not support");
        }
        // The RSA check ignores case but the DSA check below is exact, so "dsa" reaches the
        // generic branch; both branches throw IllegalArgumentException.
        if (keyAlg.equalsIgnoreCase("RSA")) {
            RSAPublicKeySpec spec;
            try {
                PublicKeyInfo pubInfo = new PublicKeyInfo(data);
                spec = new RSAPublicKeySpec(pubInfo.getModulus(), pubInfo.getPublicExponent());
            } catch (IOException ex) {
                throw new InvalidKeySpecException(ex.toString());
            } catch (Asn1ParseException ex) {
                throw new InvalidKeySpecException(ex.toString());
            }

            PublicKey key;
            // If the default provider rejects the spec, the provider named "BC" is tried. That
            // call throws NoSuchProviderException when no such provider is registered, and a
            // second InvalidKeySpecException propagates.
            try {
                key = KeyFactory.getInstance("RSA").generatePublic(spec);
            } catch (InvalidKeySpecException e2) {
                key = KeyFactory.getInstance("RSA", "BC").generatePublic(spec);
            }
            return key;
        } else if (keyAlg.equals("DSA")) {
            throw new IllegalArgumentException("DSA not support yet");
        } else {
            throw new IllegalArgumentException(keyAlg + " not support");
        }
    }

    /**
     * Same RSA encoding as the PublicKey constructor, returned as raw bytes.
     */
    private static byte[] encodeRsaPublicKey(PublicKey key) {
        if (key instanceof RSAPublicKey) {
            RSAPublicKey rsaKey = (RSAPublicKey) key;
            PublicKeyInfo p = new PublicKeyInfo(rsaKey.getModulus(), rsaKey.getPublicExponent());
            return p.getEncoded();
        } else if (key.getAlgorithm().equalsIgnoreCase("DSA")) {
            throw new IllegalArgumentException("DSA not support yet");
        } else {
            throw new IllegalArgumentException(key.getAlgorithm() + " not support");
        }
    }

    private SubjectPublicKeyInfo(ASN1InputStream in, Tag tag) {
        super(in, tag);
    }

    @Override
    protected final void readContent(ASN1InputStream in) {
        // Fields are read in encoding order, identifier first and bit string second, the same
        // order encodeContent writes them.
        this.algorithm = new CertStatusEntry(in);
        this.subjectPublicKey = new Asn1BitString(in);
    }

    private SubjectPublicKeyInfo(PublicKeyInfo pubKeyInfo) {
        super(TAG);
        this.algorithm = new CertStatusEntry(ObjectIdentifiers.fromString("1.2.840.113549.1.1.1"));
        this.subjectPublicKey = new Asn1BitString(pubKeyInfo.getEncoded(), 0);
    }

    public SubjectPublicKeyInfo(PublicKey key) {
        super(TAG);
        // The identifier is looked up before the key type is checked, so a key whose algorithm
        // name has no identifier fails with "not support" whatever its class.
        AlgorithmId oid = AlgorithmOids.findAlgorithmId(key.getAlgorithm());
        if (oid == null) {
            throw new IllegalArgumentException(key.getAlgorithm() + " not support");
        }
        this.algorithm = new CertStatusEntry(oid);
        Tag subjectPublicKeyTag = Asn1BitString.TAG;

        if (key instanceof RSAPublicKey) {
            RSAPublicKey rsaKey = (RSAPublicKey) key;
            BigInteger modulus = rsaKey.getModulus();
            BigInteger publicExponent = rsaKey.getPublicExponent();

            PublicKeyInfo p = new PublicKeyInfo(modulus, publicExponent);
            // Only the PublicKeyInfo encoding of the modulus and public exponent goes into the bit
            // string; the algorithm travels in the separate identifier.
            this.subjectPublicKey = new Asn1BitString(p.getEncoded(), 0);
            return;
        } else if (key.getAlgorithm().equalsIgnoreCase("DSA")) {
            throw new IllegalArgumentException("DSA not support yet");
        }
        throw new IllegalArgumentException(key.getAlgorithm() + " not support");
    }

    /**
     * Parses a complete encoded SubjectPublicKeyInfo from the given bytes.
     */
    private SubjectPublicKeyInfo(byte[] data) {
        super(new ASN1InputStream(data), TAG);
    }
}
