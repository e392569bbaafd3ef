/*
 * Reads and builds one bag made of an identifier that selects the bag type, the bag value under an
 * explicit [0] tag, and optional attributes. readContent compares the identifier with six
 * constants, decodes the value into the matching typed field and records a type number from 0 to
 * 6. The building constructors do the same in reverse. The value is stored both in its typed field
 * and in bagValue, so encodeContent writes every kind the same way, while the typed getters return
 * null for other kinds. Pfx switches on getBagType and builds certificate and shrouded key bags
 * through the public constructors.
 */
package com.miterio.jpki.asn12;

import com.miterio.jpki.PasswordException;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Sequence;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.crypto.EncryptedKey;
import com.miterio.jpki.crypto.PrivateKeyInfo;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;
import com.miterio.jpki.name.RdnSequence;
import com.miterio.jpki.ocsp.BasicOcspResponse;
import com.miterio.jpki.ocsp.Certificate2;

import java.io.IOException;
import java.util.List;

/**
 * 此類別用來讀取 SafeBag 序列。
 * <p>
 *  SafeBag ::= SEQUENCE {
 *     bagId          BAG-TYPE.&amp;id ({PKCS12BagSet}),
 *     bagValue       [0] EXPLICIT BAG-TYPE.&amp;Type({PKCS12BagSet}{@bagId}),
 *     bagAttributes  SET OF PKCS12Attribute OPTIONAL
 * }
 * </p>
 */
public final class SafeBag extends Asn1ConstructedObject {
    /**
     * Values stored in bagType and switched on by Pfx.parseSafeBags; 0 marks an identifier that
     * matched none of the six constants.
     */
    private static int bagTypeDefault = 0;
    private static int keyBagType = 1;
    private static int shroudedKeyBagType = 2;
    private static int certBagType = 3;
    private static int crlBagType = 4;
    private static int secretBagType = 5;
    private static int safeContentsBagType = 6;
    /**
     * Tag wrapping bagValue, both when reading and when writing.
     */
    private static final Tag contextTag0 = new Tag(128, true, 0);
    private static final AlgorithmId keyBagOid = ObjectIdentifiers.fromString("1.2.840.113549.1.12.10.1.1");
    private static final AlgorithmId shroudedKeyBagOid = ObjectIdentifiers.fromString("1.2.840.113549.1.12.10.1.2");
    private static final AlgorithmId certBagOid = ObjectIdentifiers.fromString("1.2.840.113549.1.12.10.1.3");
    private static final AlgorithmId crlBagOid = ObjectIdentifiers.fromString("1.2.840.113549.1.12.10.1.4");
    private static final AlgorithmId secretBagOid = ObjectIdentifiers.fromString("1.2.840.113549.1.12.10.1.5");
    private static final AlgorithmId safeContentsBagOid = ObjectIdentifiers.fromString("1.2.840.113549.1.12.10.1.6");
    /**
     * First element of the bag; its value decides which typed field gets set.
     */
    private ASN1ObjectIdentifier algorithm;
    private ASN1Object bagValue;
    private RdnSequence bagAttributes;
    private int bagType;
    private PrivateKeyInfo keyBag;
    private EncryptedKey shroudedKey;
    private StringAttribute certBag;
    private Attribute crlBag;
    private EncryptedData secretBag;
    private SafeBags safeContentsBag;

    private SafeBag(Tag tag, ASN1InputStream asn1) {
        super(tag, asn1, Asn1ConstructedObject.TAG);
    }

    private AlgorithmId getAlgorithmOid() {
        return this.algorithm.getIdentifier();
    }

    private ASN1Object getBagValue() {
        return this.bagValue;
    }

    private RdnSequence getBagAttributes() {
        return this.bagAttributes;
    }

    @Override
    protected final void readContent(ASN1InputStream asn1) {
        this.algorithm = new ASN1ObjectIdentifier(asn1);
        AlgorithmId oid = this.algorithm.getIdentifier();
        // Chained assignment points bagValue and the typed field at one object. Example: the
        // certificate identifier sets certBag, makes bagValue the same object and sets bagType to
        // 3.
        if (oid.equals(keyBagOid)) {
            this.bagValue = this.keyBag = new PrivateKeyInfo(contextTag0, asn1);
            this.bagType = keyBagType;
        } else if (oid.equals(shroudedKeyBagOid)) {
            this.bagValue = this.shroudedKey = new EncryptedKey(contextTag0, asn1);
            this.bagType = shroudedKeyBagType;
        } else if (oid.equals(certBagOid)) {
            this.bagValue = this.certBag = new StringAttribute(contextTag0, asn1);
            this.bagType = certBagType;
        } else if (oid.equals(crlBagOid)) {
            this.bagValue = this.crlBag = new Attribute(contextTag0, asn1);
            this.bagType = crlBagType;
        } else if (oid.equals(secretBagOid)) {
            this.bagValue = this.secretBag = new EncryptedData(contextTag0, asn1);
            this.bagType = secretBagType;
        } else if (oid.equals(safeContentsBagOid)) {
            this.bagValue = this.safeContentsBag = new SafeBags(contextTag0, asn1);
            this.bagType = safeContentsBagType;
        } else {
            // An unrecognized identifier is still read as a generic sequence so the stream stays
            // aligned, and type 0 makes Pfx.parseSafeBags skip it.
            this.bagValue = new Asn1Sequence(contextTag0, asn1);
            this.bagType = bagTypeDefault;
        }

        // Attributes are read only when bytes remain in this sequence; otherwise bagAttributes
        // stays null.
        if (!this.isComplete(asn1)) {
            this.bagAttributes = new RdnSequence(asn1);
        }

    }

    @Override
    public final void encodeContent(Asn1Writer writer) throws IOException {
        this.algorithm.encode(writer);
        // Works for every kind because bagValue always holds the same object as the typed field.
        this.bagValue.writeExplicit(writer, contextTag0);
        // Null only for a parsed bag without attributes. The building constructors always create
        // an RdnSequence, so bags built there always write it.
        if (this.bagAttributes != null) {
            this.bagAttributes.encode(writer);
        }

    }

    public final int getBagType() {
        return this.bagType;
    }

    public final PrivateKeyInfo getKeyBag() {
        return this.keyBag;
    }

    public final EncryptedKey getShroudedKey() {
        return this.shroudedKey;
    }

    /**
     * Null unless this is a certificate bag; otherwise the result of certBag's encodeToBytes.
     */
    public final Certificate2 getCertificate() throws PasswordException {
        return this.certBag == null ? null : this.certBag.encodeToBytes();
    }

    /**
     * Null unless bagType is 4; otherwise the result of crlBag's encodeToBytes.
     */
    public final BasicOcspResponse getCrlBag() throws PasswordException {
        return this.crlBag == null ? null : this.crlBag.encodeToBytes();
    }

    public final EncryptedData getSecretBag() {
        return this.secretBag;
    }

    public final SafeBags getSafeContents() {
        return this.safeContentsBag;
    }

    public SafeBag(ASN1InputStream asn1) {
        super(asn1, Asn1ConstructedObject.TAG);
    }

    private SafeBag(ASN1InputStream asn1, Tag tag) {
        super(asn1, tag);
    }

    /**
     * Mirrors readContent: it picks the identifier for its type, sets the typed field and bagValue
     * to the argument and wraps the attribute list, so the bag can be encoded straight away.
     */
    private SafeBag(Attribute crlBag, List attributes) {
        this.algorithm = ASN1ObjectIdentifier.getInstance(crlBagOid);
        this.bagValue = this.crlBag = crlBag;
        this.bagAttributes = new RdnSequence(attributes);
        this.bagType = crlBagType;
    }

    public SafeBag(StringAttribute certBag, List attributes) {
        this.algorithm = ASN1ObjectIdentifier.getInstance(certBagOid);
        this.bagValue = this.certBag = certBag;
        this.bagAttributes = new RdnSequence(attributes);
        this.bagType = certBagType;
    }

    private SafeBag(SafeBags safeContents, List attributes) {
        this.algorithm = ASN1ObjectIdentifier.getInstance(safeContentsBagOid);
        this.bagValue = this.safeContentsBag = safeContents;
        this.bagAttributes = new RdnSequence(attributes);
        this.bagType = safeContentsBagType;
    }

    /**
     * Pfx uses this for the encrypted private key, passing either the local key id attribute list
     * or null.
     */
    public SafeBag(EncryptedKey shroudedKey, List attributes) {
        this.algorithm = ASN1ObjectIdentifier.getInstance(shroudedKeyBagOid);
        this.bagValue = this.shroudedKey = shroudedKey;
        this.bagAttributes = new RdnSequence(attributes);
        this.bagType = shroudedKeyBagType;
    }

    private SafeBag(PrivateKeyInfo keyBag, List attributes) {
        this.algorithm = ASN1ObjectIdentifier.getInstance(keyBagOid);
        this.bagValue = this.keyBag = keyBag;
        this.bagAttributes = new RdnSequence(attributes);
        this.bagType = keyBagType;
    }
}
