/*
 * Represents a private key container of version, algorithm entry, key octet string and optional
 * attributes tagged with tag2, and turns it into a JCA PrivateKey. It is parsed from bytes or a
 * stream through readContent, or built from an RsaPrivateKey with the RSA identifier.
 * getPrivateKey picks an RSA or DSA KeyFactory by comparing the algorithm identifier with the two
 * identifiers set in the static block, and hands it this object's whole encoding as a
 * PKCS8EncodedKeySpec.
 */
package com.miterio.jpki.crypto;

import com.miterio.jpki.CryptoRuntimeException;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.key.RsaPrivateKey;
import com.miterio.jpki.name.RdnSequence;
import com.miterio.jpki.ocsp.CertStatusEntry;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public final class PrivateKeyInfo extends Asn1ConstructedObject {

    private static final Tag tag2 = new Tag(128, true, 0);

    private static final AlgorithmId rsaOid;

    private static final AlgorithmId dsaOid;

    private ASN1Integer version;

    private CertStatusEntry algorithm;

    private OctetString keyData;

    private RdnSequence attributes;

    /**
     * Cache of this object's whole encoding, filled on the first getPrivateKey call and reused
     * after.
     */
    private byte[] encoded;

    private PrivateKeyInfo(int versionNumber, CertStatusEntry algorithm, byte[] keyBytes, RdnSequence attributes) {
        version = new ASN1Integer(0);
        this.algorithm = algorithm;
        keyData = new OctetString(keyBytes);
        this.attributes = attributes;
    }

    private int getVersion() {
        return version.encodeToBytes().intValue();
    }

    private CertStatusEntry getAlgorithm() {
        return algorithm;
    }

    private java.util.List getAttributeList() {
        if (attributes == null) {
            return null;
        }
        return attributes.getElements();
    }

    @Override
    protected final void readContent(ASN1InputStream input) {
        version = new ASN1Integer(input);
        algorithm = new CertStatusEntry(input);
        keyData = new OctetString(input);
        // Attributes are last and optional; stopping when the value is exhausted leaves attributes
        // null, so encodeContent omits them.
        if (isComplete(input)) {
            return;
        }
        attributes = new RdnSequence(input, tag2);
    }

    @Override
    public final void encodeContent(Asn1Writer writer)
            throws IOException {
        version.encode(writer);
        algorithm.encode(writer);
        keyData.encode(writer);
        if (attributes != null) {
            attributes.encodeTagged(writer, tag2);
        }
    }

    /**
     * Returns only the raw key octets inside keyData, not the encoding of the whole structure that
     * getPrivateKey needs.
     */
    public final byte[] encodeToBytes() {
        return keyData.encodeToBytes();
    }

    public final PrivateKey getPrivateKey() throws NoSuchAlgorithmException {
        AlgorithmId algorithmId = algorithm.encodeToBytes();
        if (encoded == null) {
            encoded = getEncoded();
        }
        KeyFactory factory;
        PKCS8EncodedKeySpec spec;
        // Chosen by AlgorithmId equality: an entry holding rsaOid goes to the "RSA" factory,
        // dsaOid to "DSA", and any other identifier to the exception below.
        if (algorithmId.equals(rsaOid)) {
            factory = KeyFactory.getInstance("RSA");
            spec = new PKCS8EncodedKeySpec(encoded);
        } else if (algorithmId.equals(dsaOid)) {
            factory = KeyFactory.getInstance("DSA");
            spec = new PKCS8EncodedKeySpec(encoded);
        } else {
            throw new NoSuchAlgorithmException(algorithmId.getName());
        }
        try {
            return factory.generatePrivate(spec);
        } catch (InvalidKeySpecException e) {
            // An encoding the factory rejects becomes an unchecked CryptoRuntimeException carrying
            // the original exception's text.
            throw new CryptoRuntimeException(e.toString());
        }
    }

    public PrivateKeyInfo(Tag tag, ASN1InputStream input) {
        super(tag, input, Asn1ConstructedObject.TAG);
    }

    private PrivateKeyInfo(ASN1InputStream input) {
        super(input, TAG);
    }

    private PrivateKeyInfo(ASN1InputStream input, Tag tag) {
        super(input, tag);
    }

    private PrivateKeyInfo(RsaPrivateKey rsaKey) {
        this(rsaKey, null);
    }

    private PrivateKeyInfo(RsaPrivateKey rsaKey, java.util.List attributeList) {
        this(0, new CertStatusEntry(rsaOid), rsaKey.getEncoded(), new RdnSequence((java.util.List) null));
    }

    public PrivateKeyInfo(byte[] encodedBytes) {
        // Parses the bytes as one whole structure through the stream constructor; this is how
        // EncryptedKey.decrypt rebuilds the key.
        this(new ASN1InputStream(encodedBytes));
    }

    static {
        // The rsaEncryption and DSA object identifiers, used by getPrivateKey and by the
        // RsaPrivateKey constructors.
        rsaOid = ObjectIdentifiers.getAlgorithmId("1.2.840.113549.1.1.1");
        dsaOid = ObjectIdentifiers.getAlgorithmId("1.2.840.10040.4.1");
    }
}
