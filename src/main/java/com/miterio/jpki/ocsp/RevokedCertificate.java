/*
 * Represents one entry of a revocation list as a constructed ASN.1 object: a serial number, a
 * revocation time and optional extensions. Decoding goes through readContent, which picks the time
 * type from the next tag. encodeContent writes the same fields back in the same order and omits
 * absent extensions. Entries built from a Date always use GeneralizedTime.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.asn1.AbstractTime;
import com.miterio.jpki.asn1.UtcTime;
import com.miterio.jpki.asn1.Asn1Sequence2;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.GeneralizedTime;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;

public final class RevokedCertificate extends Asn1ConstructedObject {

    private ASN1Integer serialNumber;

    private AbstractTime revocationDate;

    private CertificateExtensions extensions;

    private RevokedCertificate(Tag tag, ASN1InputStream in) {
        super(tag, in, Asn1ConstructedObject.TAG);
    }

    @Override
    protected final void readContent(ASN1InputStream ain) {
        this.serialNumber = new ASN1Integer(ain);
        // The time may use either universal type: tag 23 is UTCTime and tag 24 is GeneralizedTime.
        // The tag is only peeked, so the chosen time class reads it itself. Any other tag aborts
        // with a parse error that gives the stream position.
        switch (ain.peekTag().getIdentifier()) {
            case 23: // UTCTime
                this.revocationDate = new UtcTime(ain);
                break;
            case 24: // GeneralizedTime
                this.revocationDate = new GeneralizedTime(ain);
                break;
            default:
                throw sneakyThrow(new Asn1ParseException("Unexpected tag", ain.getPosition()));
        }
        // Extensions are optional; when the entry ends after the time, extensions stays null.
        if (isComplete(ain)) {
            return;
        }
        this.extensions = new CertificateExtensions(ain);
    }

    @Override
    public final void encodeContent(Asn1Writer out)
            throws IOException {
        this.serialNumber.encode(out);
        this.revocationDate.encode(out);

        // Skipping null extensions makes an entry without them encode as just the serial number
        // and the time.
        Asn1Sequence2 ext = this.extensions;
        if (ext != null) {
            ext.encode(out);
        }
    }
    
    public final BigInteger encodeToBytes() {
        return this.serialNumber.encodeToBytes();
    }

    /**
     * Returns a Date for either time type, so callers need not know which encoding was read.
     */
    public final Date getRevocationDate() {
        return this.revocationDate.getDate();
    }

    public final CertificateExtensions getExtensions() {
        return this.extensions;
    }

    public RevokedCertificate(ASN1InputStream in) {
        super(in, Asn1ConstructedObject.TAG);
    }

    private RevokedCertificate(ASN1InputStream in, Tag tag) {
        super(in, tag);
    }

    private RevokedCertificate(BigInteger serialNumber, AbstractTime revocationDate, CertificateExtensions exts) {
        super(Asn1ConstructedObject.TAG);
        this.serialNumber = new ASN1Integer(serialNumber);
        this.revocationDate = revocationDate;
        this.extensions = exts;
    }

    /**
     * This constructor leaves extensions null, so the entry encodes without them.
     */
    private RevokedCertificate(BigInteger serialNumber, Date revocationDate) {
        super(Asn1ConstructedObject.TAG);
        this.serialNumber = new ASN1Integer(serialNumber);
        this.revocationDate = new GeneralizedTime(revocationDate);
    }

    private RevokedCertificate(BigInteger serialNumber, Date revocationDate, CertificateExtensions exts) {
        super(Asn1ConstructedObject.TAG);
        this.serialNumber = new ASN1Integer(serialNumber);
        this.revocationDate = new GeneralizedTime(revocationDate);
        this.extensions = exts;
    }

    // Rethrows a checked parse error from readContent without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T) t;
    }
}
