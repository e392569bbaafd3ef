package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1Boolean;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;

import java.io.IOException;

/**
 * <pre>
 *  Extension ::= SEQUENCE {
 *    extnID      OBJECT IDENTIFIER,
 *    critical    BOOLEAN DEFAULT FALSE,
 *    extnValue   OCTET STRING }
 * </pre>
 * The raw form of one certificate or CRL extension; the classes of com.miterio.jpki.extension
 * decode its value.
 */
public final class Extension extends Asn1ConstructedObject implements com.miterio.jpki.extension.Extension {
    private ASN1ObjectIdentifier extnId;
    private Asn1Boolean critical;
    private OctetString extnValue;

    public Extension(ASN1InputStream in) {
        super(in, TAG);
    }

    public Extension(AlgorithmId oid, boolean critical, byte[] value) {
        this.extnId = ASN1ObjectIdentifier.getInstance(oid);
        if (critical) {
            this.critical = Asn1Boolean.valueOf(true);
        }
        this.extnValue = new OctetString(value);
    }

    /**
     * Wraps a decoded extension: its identifier and its DER encoding as the value.
     */
    public Extension(com.miterio.jpki.extension.Extension extension, boolean critical) {
        this(extension.getOid(), critical, extension.getEncoded());
    }

    @Override
    protected final void readContent(ASN1InputStream in) {
        extnId = new ASN1ObjectIdentifier(in);
        if (in.peekTag().equals(Asn1Boolean.TAG)) {
            critical = new Asn1Boolean(in);
        }
        extnValue = new OctetString(in);
    }

    @Override
    protected final void encodeContent(Asn1Writer out) throws IOException {
        extnId.encode(out);
        // DER leaves out a critical flag that has its default value.
        if (critical != null && critical.booleanValue()) {
            critical.encode(out);
        }
        extnValue.encode(out);
    }

    @Override
    public final AlgorithmId getOid() {
        return extnId.getIdentifier();
    }

    public final boolean isCritical() {
        return critical != null && critical.booleanValue();
    }

    /**
     * The content octets of extnValue: the DER encoding of the extension's own value.
     */
    public final byte[] getValue() {
        return extnValue.encodeToBytes();
    }
}
