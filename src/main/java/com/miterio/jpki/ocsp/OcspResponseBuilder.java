/*
 * Assembles and signs a BasicOcspResponse from an issuer name, a thisUpdate date, an optional
 * nextUpdate date, a SingleResponseSet and extensions. The setters and the time format must be set
 * before a sign method runs, because signing reads these fields at that moment. Each sign method
 * maps the Signature's algorithm name to an identifier and encodes the dates in the chosen format.
 * It then builds the response data, signs its encoding with the private key, and wraps the data,
 * algorithm and signature bytes into the result.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.AbstractTime;
import com.miterio.jpki.asn1.GeneralizedTime;
import com.miterio.jpki.asn1.UtcTime;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.pkcs7.AlgorithmOids;
import com.miterio.jpki.x500.CertRequestInfo;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Date;

public class OcspResponseBuilder {
    public static final int RESPONSE_VERSION = 0;
    /**
     * version.
     */
    private int version;
    /**
     * Name of the issuer
     */
    private CertRequestInfo issuerName;
    /**
     * thisUpdate value, date of this response.
     */
    private Date thisUpdate;
    /**
     * nextUpdate in CRL
     */
    private Date nextUpdate;
    /**
     * SingleResponses.
     */
    private SingleResponseSet singleResponses;

    private CertificateExtensions extensions;

    /**
     * ASN1 time format. 0 for Generalized; 1 for UTC; others is illegal.
     */
    private int timeFormat = 0;

    /**
     * Starts at version 1 with Generalized time; nextUpdate and extensions stay null until their
     * setters run.
     */
    private OcspResponseBuilder(CertRequestInfo issuerName,
                                Date thisUpdate, SingleResponseSet singleResponses) {
        this.version = 1;
        this.issuerName = issuerName;
        this.thisUpdate = thisUpdate;
        this.singleResponses = singleResponses;
    }

    private void setExtensions(CertificateExtensions extensions) {
        this.extensions = extensions;
    }

    private void setNextUpdate(Date nextUpdate) {
        this.nextUpdate = nextUpdate;
    }

    /**
     * Matching ignores case, so "utc" selects code 1 and "GENERALIZED" selects code 0. Any other
     * string throws IllegalArgumentException and a null one throws NullPointerException, both
     * leaving the current format unchanged.
     */
    private void setTimeFormat(String format) {

        int timeFormatCode;
        if (format.equalsIgnoreCase("UTC"))
            timeFormatCode = 1;
        else if (format.equalsIgnoreCase("Generalized"))
            timeFormatCode = 0;
        else
            throw new IllegalArgumentException("only UTC/Generalized supported");

        this.timeFormat = timeFormatCode;
    }

    // signs with SHA1withRSA
    private BasicOcspResponse signWithSha1(PrivateKey signerKey)
            throws NoSuchAlgorithmException, SignatureException,
            InvalidKeyException {
        String algX9_19 = "SHA1withRSA";
        // The algorithm name is fixed, so this path always produces SHA1withRSA, which needs an
        // RSA private key at initSign.
        Signature sig = Signature.getInstance(algX9_19);
        String algName = sig.getAlgorithm();
        // findAlgorithmId turns the name into the identifier written into the response; a name it
        // does not know throws NoSuchAlgorithmException before any signing.
        AlgorithmId algOid = AlgorithmOids
                .findAlgorithmId(algName);
        if (algOid == null)
            throw new NoSuchAlgorithmException(algName);

        // The one-argument CertStatusEntry constructor sets the second element to an ASN1Null.
        CertStatusEntry signatureAlgorithm = new CertStatusEntry(algOid);

        AbstractTime utcThisUpdate;
        AbstractTime utcNextUpdate = null;

        // Code 0 selects GeneralizedTime and any other value selects UtcTime; a null nextUpdate
        // leaves no time object for it.
        if (timeFormat == 0) {
            utcThisUpdate = new GeneralizedTime(thisUpdate);
            if (this.nextUpdate != null)
                utcNextUpdate = new GeneralizedTime(nextUpdate);
        } else {
            utcThisUpdate = new UtcTime(thisUpdate);
            if (this.nextUpdate != null)
                utcNextUpdate = new UtcTime(nextUpdate);
        }

        TbsCertList tbsResponseData = new TbsCertList(
                new ASN1Integer(version), signatureAlgorithm, issuerName,
                utcThisUpdate, utcNextUpdate, singleResponses, extensions);

        // Signing procedure
        sig.initSign(signerKey);
        // Signs the encoding of the same response data that is embedded in the result, so
        // BasicOcspResponse.verifySignature checks these exact bytes.
        sig.update(tbsResponseData.getEncoded());
        byte[] signedBytes = sig.sign();

        // assemble the final object
        return new BasicOcspResponse(tbsResponseData, signatureAlgorithm,
                signedBytes);
    }

    private BasicOcspResponse signWith(PrivateKey signerKey, String algName)
            throws NoSuchAlgorithmException, SignatureException,
            InvalidKeyException {
        // Accepts any algorithm the default providers know, such as SHA256withRSA; the steps below
        // mirror signWithSha1 with the chosen name.
        Signature sig = Signature.getInstance(algName);
        String algJcName = sig.getAlgorithm();
        AlgorithmId algOid = AlgorithmOids
                .findAlgorithmId(algJcName);
        if (algOid == null)
            throw new NoSuchAlgorithmException(algJcName);

        CertStatusEntry signatureAlgorithm = new CertStatusEntry(algOid);

        AbstractTime utcThisUpdate;
        AbstractTime utcNextUpdate = null;

        if (timeFormat == 0) {
            utcThisUpdate = new GeneralizedTime(thisUpdate);
            if (this.nextUpdate != null)
                utcNextUpdate = new GeneralizedTime(nextUpdate);
        } else {
            utcThisUpdate = new UtcTime(thisUpdate);
            if (this.nextUpdate != null)
                utcNextUpdate = new UtcTime(nextUpdate);
        }

        TbsCertList tbs = new TbsCertList(new ASN1Integer(version),
                signatureAlgorithm, issuerName, utcThisUpdate, utcNextUpdate,
                singleResponses, extensions);

        // Signing procedure
        sig.initSign(signerKey);
        sig.update(tbs.getEncoded());
        byte[] signedBytes = sig.sign();

        // assemble the final object
        return new BasicOcspResponse(tbs, signatureAlgorithm,
                signedBytes);
    }

    /**
     * Leaves every field at its Java default: version 0, Generalized time, and no issuer, dates or
     * responses.
     */
    public OcspResponseBuilder() {}
}
