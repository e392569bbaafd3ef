/*
 * Decodes, re-encodes and verifies a signed response made of response data, a signature algorithm
 * entry and a signature bit string, read and written in that order. The date, issuer and extension
 * getters forward to the response data. Single responses are found by serial number, either by a
 * linear scan or, once indexSingleResponses has run, through a HashMap. verifySignature maps the
 * algorithm identifier to a name, checks the encoded response data with java.security.Signature,
 * and caches the result together with the key it used.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.PasswordException;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1BitString;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.extension.AuthorityKeyIdentifier;
import com.miterio.jpki.pkcs7.AlgorithmOids;
import com.miterio.jpki.x500.CertRequestInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Date;
import java.util.HashMap;

/**
 * <pre>
 *  BasicOCSPResponse ::= SEQUENCE {
 *    tbsResponseData          ResponseData,
 *    signatureAlgorithm       AlgorithmIdentifier,
 *    signature                BIT STRING }
 * </pre>
 */
public final class BasicOcspResponse extends Asn1ConstructedObject {
    /**
     * ResponseData
     */
    private TbsCertList tbsResponseData;

    /**
     * AlgorithmIdentifier
     */
    private CertStatusEntry signatureAlgorithm;

    /**
     * BIT STRING
     */
    private Asn1BitString signature;

    /**
     * cached result of the signature verification
     */
    private Boolean signatureValid = null;

    /**
     * public key the cached signature result was computed with
     */
    private PublicKey signatureKey = null;

    /**
     * single responses indexed by serial number
     */
    private HashMap singleResponseMap = null;

    /**
     * @param o the tag
     * @param t the source of data for this object
     */
    private BasicOcspResponse(Tag o, ASN1InputStream t) {
        super(o, t, TAG);
    }

    /**
     * @return the ResponseData
     */
    private TbsCertList getTbsResponseData() {
        return tbsResponseData;
    }

    /**
     * @return the signatureAlgorithm
     */
    private CertStatusEntry getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * @return SingleResponse of ResponseData
     */
    private SingleResponseSet getSingleResponses() {
        return tbsResponseData.getExtensions();
    }

    private byte[] getSignatureBytes() {
        return signature.getBytes();
    }

    private byte[] getExtensionBytes() throws PasswordException {
        // Looks up the extension stored under the AuthorityKeyIdentifier identifier among the
        // response data's extensions. The result is null when that extension is absent, and any
        // failure while parsing it is rethrown wrapped in a PasswordException.
        Extension ext = tbsResponseData
                .getSignature().getExtension(
                        AuthorityKeyIdentifier.encodeToBytes());
        byte[] authKeyIdentifier = null;
        if (ext != null) {
            try {
                authKeyIdentifier = new AuthorityKeyIdentifier(
                        ext).getKeyIdentifier();
            } catch (Exception e) {
                throw new PasswordException(e);
            }
        }
        return authKeyIdentifier;
    }

    public final RevokedCertificate getSingleResponse(BigInteger serial) {
        // Once indexSingleResponses has filled the map, lookup is a hash probe keyed by each
        // entry's encodeToBytes value; before that, every call scans the entries in order and
        // returns the first match.
        if (singleResponseMap != null) {
            return (RevokedCertificate) singleResponseMap.get(serial);
        } else {
            SingleResponseSet singleResponses = tbsResponseData
                    .getExtensions();
            // A missing response list counts as zero entries, so the method returns null.
            int responsesCount = singleResponses == null ? 0 : singleResponses.getElementCount();
            for (int i = 0; i < responsesCount; i++) {
                RevokedCertificate one = singleResponses.getRevokedCertificate(i);
                if (serial.equals(one.encodeToBytes()))
                    return one;
            }
        }
        return null;
    }

    @Override
    protected final void readContent(ASN1InputStream t) {
        this.tbsResponseData = new TbsCertList(t);
        this.signatureAlgorithm = new CertStatusEntry(t);
        this.signature = new Asn1BitString(t);
    }

    @Override
    public final void encodeContent(Asn1Writer t) throws IOException {
        this.tbsResponseData.encode(t);
        this.signatureAlgorithm.encode(t);
        this.signature.encode(t);
    }

    public final CertRequestInfo getIssuer() {
        return tbsResponseData.getIssuer();
    }

    public final Date getThisUpdate() {
        return tbsResponseData.getThisUpdate();
    }

    public final Date getNextUpdate() {
        return tbsResponseData.getNextUpdate();
    }

    public final CertificateExtensions getExtensions() {
        return tbsResponseData.getSignature();
    }

    public final void indexSingleResponses() {
        // Builds the map at most once; later calls keep the existing map, so the entries are read
        // only on the first call.
        if (this.singleResponseMap != null)
            return;
        HashMap serialMap = new HashMap();
        SingleResponseSet singleResponses = tbsResponseData
                .getExtensions();
        int responsesCount = singleResponses == null ? 0 : singleResponses.getElementCount();
        for (int i = 0; i < responsesCount; i++) {
            RevokedCertificate one = singleResponses.getRevokedCertificate(i);
            // When two entries share a key, the later one replaces the earlier, while the
            // unindexed scan in getSingleResponse returns the first.
            serialMap.put(one.encodeToBytes(), one);
        }
        this.singleResponseMap = serialMap;
    }

    /**
     * Both bounds are inclusive: a time equal to thisUpdate or nextUpdate counts as valid. A
     * missing nextUpdate sets no upper bound.
     */
    public final boolean isValidAt(Date time) {
        // Example: with thisUpdate at 10:00, a time of 09:59 compares positive and returns false,
        // while a time of 10:00 compares zero and passes.
        if (tbsResponseData.getThisUpdate().compareTo(time) > 0)
            return false;
        Date nextUpdate = tbsResponseData.getNextUpdate();
        if (nextUpdate != null && nextUpdate.compareTo(time) < 0)
            return false;
        return true;
    }

    public final boolean isCurrentlyValid() {
        return isValidAt(new Date());
    }

    public final boolean verifySignature(PublicKey publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException {
        // The verification result is cached and reused only for the same key.
        if (signatureValid != null && signatureKey != null && signatureKey.equals(publicKey))
            return this.signatureValid.booleanValue();

        // Resolves the algorithm identifier to a JCA algorithm name; an identifier with no known
        // name throws NoSuchAlgorithmException carrying its OID string.
        String algName = AlgorithmOids
                .getName(signatureAlgorithm.encodeToBytes());
        if (algName == null)
            throw new NoSuchAlgorithmException(signatureAlgorithm
                    .encodeToBytes().getOid());

        return verifySignatureWith(publicKey, algName);
    }

    public BasicOcspResponse(ASN1InputStream inputStream) {
        super(inputStream, TAG);
    }

    /**
     * Constructor
     *
     * @param pl input stream
     * @param a  tag
     */
    private BasicOcspResponse(ASN1InputStream pl, Tag a) {
        super(pl, a);
    }

    /**
     * Constructor
     *
     * @param responseData
     * @param signatureAlgorithm
     * @param signature
     */
    protected BasicOcspResponse(TbsCertList responseData,
                                CertStatusEntry signatureAlgorithm, byte[] signature) {
        // Called by OcspResponseBuilder with the response data it encoded and the bytes it signed
        // over that encoding.
        this.tbsResponseData = responseData;
        this.signatureAlgorithm = signatureAlgorithm;
        this.signature = new Asn1BitString(signature, 0);
    }

    private boolean verifySignatureWith(PublicKey publicKey, String name)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException {
        // Repeats the cache check, so a call with an equal key returns the stored result without
        // building a Signature.
        if (signatureValid != null && signatureKey != null && signatureKey.equals(publicKey))
            return this.signatureValid.booleanValue();

        Signature verifier;

        try {
            // use default provider
            verifier = Signature.getInstance(name);
            verifier.initVerify(publicKey);
            // Feeds in the encoded response data, the same bytes OcspResponseBuilder signs, so
            // verification covers exactly what was signed.
            verifier.update(tbsResponseData.getEncoded());
            this.signatureValid = new Boolean(verifier.verify(signature
                    .getBytes()));
        } catch (InvalidKeyException e) {
            // retry with the "BC" provider
            verifier = Signature.getInstance(name, "BC");
            // Only an InvalidKeyException from the default provider leads to this retry; the
            // getInstance call above throws NoSuchProviderException when no BC provider is
            // registered.
            verifier.initVerify(publicKey);
            verifier.update(tbsResponseData.getEncoded());
            this.signatureValid = new Boolean(verifier.verify(signature
                    .getBytes()));
        }

        // The key is recorded only after a result exists, so an exception from either attempt
        // leaves the earlier cached pair untouched.
        this.signatureKey = publicKey;
        // Stores the result, so a failed check stays failed for this key for the life of this object.
        return this.signatureValid.booleanValue();
    }

    public BasicOcspResponse(byte[] x) {
        // Wraps the bytes in an ASN1InputStream and decodes them through the same path as the
        // stream constructor.
        super(new ASN1InputStream(x), TAG);
    }
}
