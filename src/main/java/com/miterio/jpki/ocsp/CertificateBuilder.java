/*
 * Builds and signs an X.509 certificate from a serial number, issuer and subject names, a validity
 * window and a public key. The constructor fixes these inputs, and the setters adjust the version,
 * the extensions and the time encoding. Either sign overload then reads that state to build a
 * Validity and a TbsCertificate, and signs the TbsCertificate's encoding. The setters must run
 * before sign, because sign reads the fields at the moment it is called.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.pkcs7.AlgorithmOids;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.GeneralizedTime;
import com.miterio.jpki.asn1.UtcTime;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.x500.CertRequestInfo;
import com.daltafen.R;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Date;

public class CertificateBuilder {

    public static final int VERSION = R.array.assume_strong_biometrics_models;

    /**
     * Version number written into the to-be-signed part; it starts at 0 and setExtensions raises
     * it.
     */
    private int version;

    private BigInteger serialNumber;

    private CertRequestInfo issuer;

    private Date notBefore;

    private Date notAfter;

    private CertRequestInfo subject;

    private SubjectPublicKeyInfo publicKeyInfo;

    /**
     * 0 selects UTCTime and 1 selects GeneralizedTime for both validity dates; setTimeEncoding
     * assigns no other value.
     */
    private int timeEncoding;

    private CertificateExtensions extensions;

    private CertificateBuilder(BigInteger serialNumber, CertRequestInfo issuer,
            Date notBefore, Date notAfter, CertRequestInfo subject,
            PublicKey publicKey) {

        this.version = 0;
        this.timeEncoding = 0;
        this.serialNumber = serialNumber;
        this.issuer = issuer;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.subject = subject;
        // Converting the key here makes an unsupported key type fail at construction, before any
        // signing; SubjectPublicKeyInfo accepts only RSA keys.
        this.publicKeyInfo = new SubjectPublicKeyInfo(publicKey);
    }

    private void setVersion(int version) {
        this.version = version;
    }

    /**
     * Extensions need version value 2 (v3 in X.509 numbering), so a lower version is raised; for
     * example, 0 becomes 2 and 2 stays 2. A later setVersion can lower it again, so call
     * setVersion first.
     */
    private void setExtensions(CertificateExtensions exts) {
        if (this.version < 2) {
            this.version = 2;
        }
        this.extensions = exts;
    }

    /**
     * Matching ignores case, so "utc" and "GENERALIZED" are accepted. Any other string throws and
     * leaves the previous encoding in place, and a null string throws NullPointerException.
     */
    private void setTimeEncoding(String str) {
        if (str.equalsIgnoreCase("UTC")) {
            this.timeEncoding = 0;
        } else if (str.equalsIgnoreCase("Generalized")) {
            this.timeEncoding = 1;
        } else {
            throw new IllegalArgumentException("only UTC/Generalized supported");
        }
    }

    private Certificate2 sign(PrivateKey key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            SignatureException {

        Signature sig = Signature.getInstance("SHA1withRSA");
        String algorithm = sig.getAlgorithm();
        // The name reported by the Signature object is mapped back to an algorithm identifier. A
        // name with no known identifier is reported as NoSuchAlgorithmException instead of
        // producing a certificate without one.
        AlgorithmId oid = AlgorithmOids.findAlgorithmId(algorithm);
        if (oid == null) {
            throw new NoSuchAlgorithmException(algorithm);
        }
        CertStatusEntry sigAlgId = new CertStatusEntry(oid);
        // UTCTime carries only a two-digit year, so dates outside its range need the Generalized
        // encoding.
        Validity validity = (this.timeEncoding == 0)
                ? new Validity(new UtcTime(this.notBefore), new UtcTime(this.notAfter))
                : new Validity(new GeneralizedTime(this.notBefore), new GeneralizedTime(this.notAfter));
        // The same sigAlgId object goes into the to-be-signed part and into the outer certificate,
        // so both carry identical algorithm identifiers.
        TbsCertificate tbsCert = new TbsCertificate(new ASN1Integer(this.version),
                new ASN1Integer(this.serialNumber),
                sigAlgId, this.issuer, validity, this.subject,
                this.publicKeyInfo, this.extensions);
        sig.initSign(key);
        // Only the encoded TbsCertificate is signed; Certificate2 adds the outer algorithm
        // identifier and the signature bytes around it.
        sig.update(tbsCert.getEncoded());
        byte[] signature = sig.sign();
        return new Certificate2(tbsCert, sigAlgId, signature);
    }

    /**
     * Follows the same steps as the single-argument sign, but the caller picks the JCA name, for
     * example "SHA256withRSA". The name must exist in a provider and must map to an identifier in
     * AlgorithmOids, and the key must suit it or initSign throws InvalidKeyException.
     */
    private Certificate2 sign(PrivateKey key, String algorithm)
            throws InvalidKeyException, NoSuchAlgorithmException,
            SignatureException {

        Signature sig = Signature.getInstance(algorithm);
        String alg = sig.getAlgorithm();
        AlgorithmId oid = AlgorithmOids.findAlgorithmId(alg);
        if (oid == null) {
            throw new NoSuchAlgorithmException(alg);
        }
        CertStatusEntry sigAlgId = new CertStatusEntry(oid);
        Validity validity = (this.timeEncoding == 0)
                ? new Validity(new UtcTime(this.notBefore), new UtcTime(this.notAfter))
                : new Validity(new GeneralizedTime(this.notBefore), new GeneralizedTime(this.notAfter));

        TbsCertificate tbsCert = new TbsCertificate(new ASN1Integer(this.version),
                new ASN1Integer(this.serialNumber),
                sigAlgId, this.issuer, validity, this.subject,
                this.publicKeyInfo, this.extensions);
        sig.initSign(key);
        sig.update(tbsCert.getEncoded());
        byte[] signature = sig.sign();

        return new Certificate2(tbsCert, sigAlgId, signature);
    }

    public CertificateBuilder() {}
}
