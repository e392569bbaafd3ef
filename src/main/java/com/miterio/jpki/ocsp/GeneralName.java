/*
 * Models the GeneralName choice used in X.509 names: a context tag numbered 0 to 8 selects the
 * kind, and the wrapped ASN.1 value holds the content. Parsing runs through parseInner, which
 * picks the value class from the identifier octet. Building runs through constructors that either
 * check the value type against a choice number or convert a string. The accessors, equals and
 * encode consult only the tag and the wrapped value. Because several choices share IA5String, the
 * accessors check the tag as well as the value class.
 */
package com.miterio.jpki.ocsp;

import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.asn1.Asn1String;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1Sequence;
import com.miterio.jpki.asn1.Asn1TaggedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.IA5String;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;
import com.miterio.jpki.x500.CertRequestInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;

public final class GeneralName extends Asn1TaggedObject {

    /**
     * Choice numbers for each alternative; each one becomes the tag number of the matching Tag
     * below.
     */
    private static int otherNameType = 0, rfc822Type = 1, dnsType = 2, x400AddressType = 3,
            directoryNameType = 4, ediPartyNameType = 5, uriType = 6, ipAddressType = 7,
            registeredIdType = 8;

    /**
     * The boolean is true exactly for the alternatives that parseInner reads from the constructed
     * identifiers 0xA0, 0xA3, 0xA4 and 0xA5, and false for the primitive ones.
     */
    private static final Tag otherNameTag = new Tag(128, true, otherNameType);

    private static final Tag rfc822Tag = new Tag(128, false, rfc822Type);

    private static final Tag dnsTag = new Tag(128, false, dnsType);

    private static final Tag x400AddressTag = new Tag(128, false, x400AddressType);

    /**
     * x400Address has two tags, one per encoding form, because its content can arrive primitive
     * (0x83) or constructed (0xA3).
     */
    private static final Tag x400AddressExplicitTag = new Tag(128, true, x400AddressType);

    private static final Tag directoryNameTag = new Tag(128, true, directoryNameType);

    private static final Tag ediPartyNameTag = new Tag(128, true, ediPartyNameType);

    private static final Tag uriTag = new Tag(128, false, uriType);

    private static final Tag ipAddressTag = new Tag(128, false, ipAddressType);

    private static final Tag registeredIdTag = new Tag(128, false, registeredIdType);

    /**
     * Masking keeps the low four bits, which is enough for tag numbers 0 to 8; for example, tag
     * number 8 yields 8.
     */
    private int getTagNo() {
        return this.tag.getTagNumber() & 0xF;
    }

    private OtherName getOtherName() {
        return (this.wrapped instanceof OtherName) ? (OtherName) this.wrapped : null;
    }

    private CertRequestInfo getOrAddress() {
        return (this.wrapped instanceof CertRequestInfo) ? (CertRequestInfo) this.wrapped : null;
    }

    private EdiPartyName getEdiPartyName() {
        return (this.wrapped instanceof EdiPartyName) ? (EdiPartyName) this.wrapped : null;
    }

    private AlgorithmId getRegisteredId() {
        return (this.wrapped instanceof ASN1ObjectIdentifier) ? ((ASN1ObjectIdentifier) this.wrapped).encodeToBytes() : null;
    }

    /**
     * The tag check is needed because rfc822Name, dNSName and uniformResourceIdentifier all wrap
     * an IA5String; without it a URI would come back as a DNS name.
     */
    private String getDnsName() {
        return (this.wrapped instanceof Asn1String && this.tag.equals(dnsTag)) ? ((Asn1String) this.wrapped).getString() : null;
    }

    private String getRfc822Name() {
        return (this.wrapped instanceof Asn1String && this.tag.equals(rfc822Tag)) ? ((Asn1String) this.wrapped).getString() : null;
    }

    private byte[] getIpAddress() {
        return (this.wrapped instanceof OctetString) ? ((OctetString) this.wrapped).encodeToBytes() : null;
    }

    private ASN1Object getX400Address() {
        return (this.tag.equals(x400AddressTag) || this.tag.equals(x400AddressExplicitTag)) ? this.wrapped : null;
    }

    @Override
    protected final ASN1Object parseInner(ASN1InputStream in, Tag tag) {
        // The identifier octet packs class, form and number: 0x80 marks context-specific, 0x20
        // marks constructed, and the low bits hold the choice number. So 0xA4 is 0x80 + 0x20 + 4,
        // the constructed directoryName. Any identifier not listed returns null.
        switch (tag.getIdentifier()) {
            case 160: // 0xA0
                return new OtherName(in, this.otherNameTag);
            case 129: // 0x81
                return new IA5String(in, this.rfc822Tag);
            case 130: // 0x82
                return new IA5String(in, this.dnsTag);
            // Both forms of x400Address are read as a generic sequence under the tag actually
            // found, so the form is kept for re-encoding and for the byte comparison in equals.
            case 131: // 0x83
            case 163: // 0xA3
                return new Asn1Sequence(in, tag);
            case 164: // 0xA4
                return new CertRequestInfo(this.directoryNameTag, in);
            case 165: // 0xA5
                return new EdiPartyName(in, this.ediPartyNameTag);
            case 134: // 0x86
                return new IA5String(in, this.uriTag);
            case 135: // 0x87
                return new com.miterio.jpki.asn1.OctetString(in, this.ipAddressTag);
            case 136: // 0x88
                return new ASN1ObjectIdentifier(in, this.registeredIdTag);
            default:
                break;
        }
        return null;
    }

    /**
     * Yields a string only for the uniformResourceIdentifier choice; rfc822 and DNS names, which
     * also wrap IA5String, give null.
     */
    public final String encodeToBytes() {
        return (this.wrapped instanceof Asn1String && this.tag.equals(uriTag)) ? ((Asn1String) this.wrapped).getString() : null;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GeneralName)) {
            return false;
        }
        GeneralName gn = (GeneralName) o;
        // For x400Address the encodings are compared byte for byte, because the wrapped value is a
        // generic sequence; every other choice compares wrapped values once the tags match.
        if (!this.tag.equals(gn.tag)) {
            return false;
        }
        if (this.tag.getTagNumber() == 3) {
            return Arrays.equals(getEncoded(), gn.getEncoded());
        }
        return wrapped.equals(gn.wrapped);
    }

    private GeneralName(int i, String name) {
        switch (i) {
            case 1:
                this.tag = this.rfc822Tag;
                this.wrapped = new IA5String(name);
                return;
            case 2:
                this.tag = this.dnsTag;
                this.wrapped = new IA5String(name);
                return;
            case 6:
                this.tag = this.uriTag;
                this.wrapped = new IA5String(name);
                return;
            case 7:
                this.tag = this.ipAddressTag;
                // parseIpAddress returns null for a wrong part count or a part outside 0..255, and
                // that null becomes an IllegalArgumentException here. A non-numeric part throws
                // from parseIpAddress itself.
                byte[] enc = GeneralName.parseIpAddress(name);
                if (enc == null) {
                    throw new IllegalArgumentException("invalid ip address: " + name);
                }
                this.wrapped = new OctetString(enc);
                return;
            case 8:
                this.tag = this.registeredIdTag;
                AlgorithmId algId = ObjectIdentifiers.fromString(name);
                this.wrapped = (algId != null)
                        ? ASN1ObjectIdentifier.getInstance(algId)
                        : ASN1ObjectIdentifier.getInstance(ObjectIdentifiers.fromString(name));
                return;
        }
        throw new IllegalArgumentException("invalid type for string value: " + i);
    }

    /**
     * Directory names are written with writeExplicit, which keeps the value's own encoding inside
     * the choice tag; every other value goes through encodeTagged with the choice tag.
     */
    @Override
    public final void encode(Asn1Writer out)
            throws IOException {
        if (this.wrapped instanceof CertRequestInfo) {
            this.wrapped.writeExplicit(out, this.tag);
        } else {
            this.wrapped.encodeTagged(out, this.tag);
        }
    }

    private GeneralName(Tag tag, ASN1InputStream in) {
        super(tag, in);
    }

    /**
     * Checks that the value's class fits choice i before storing it. wrapped is assigned only
     * after the switch, so a rejected value leaves it unset; x400Address accepts any object.
     */
    private GeneralName(int i, ASN1Object name) {
        switch (i) {
            case 0:
                this.tag = this.otherNameTag;
                if (!(name instanceof OtherName)) {
                    throw new IllegalArgumentException("Other name should be declared as X509OtherName");
                }
                break;
            case 1:
                this.tag = this.rfc822Tag;
                if (!(name instanceof IA5String)) {
                    throw new IllegalArgumentException("RFC822 name should be IA5 String");
                }
                break;
            case 2:
                this.tag = this.dnsTag;
                if (!(name instanceof IA5String)) {
                    throw new IllegalArgumentException("DNS name should be IA5 String");
                }
                break;
            case 3:
                // The value's own constructed or primitive form decides which x400Address tag is
                // used, so the written identifier matches the content.
                this.tag = name.getUniversalTag().isConstructed()
                        ? this.x400AddressExplicitTag : this.x400AddressTag;
                break;
            case 4:
                this.tag = this.directoryNameTag;
                // This branch needs a CertRequestInfo, as does the directoryName read from input.
                if (!(name instanceof CertRequestInfo)) {
                    throw new IllegalArgumentException("Dir name should be declared as CertRequestInfo");
                }
                break;
            case 5:
                this.tag = this.ediPartyNameTag;
                if (!(name instanceof EdiPartyName)) {
                    throw new IllegalArgumentException("EDIParty name should be declared as X509EDIPartyName");
                }
                break;
            case 6:
                this.tag = this.uriTag;
                if (!(name instanceof IA5String)) {
                    throw new IllegalArgumentException("URL should be IA5 String");
                }
                break;
            case 7:
                this.tag = this.ipAddressTag;
                if (!(name instanceof com.miterio.jpki.asn1.OctetString)) {
                    throw new IllegalArgumentException("IP address should be Octet String");
                }
                break;
            case 8:
                this.tag = this.registeredIdTag;
                if (!(name instanceof ASN1ObjectIdentifier)) {
                    throw new IllegalArgumentException("Registered ID should be Object ID");
                }
                break;
            default:
                throw new IllegalArgumentException("invalid type for string value: " + i);
        }
        this.wrapped = name;
    }

    public GeneralName(ASN1InputStream in) {
        super(in);
    }

    /**
     * Each of these constructors fixes the tag from the argument's type, so no choice number is
     * needed.
     */
    private GeneralName(ASN1ObjectIdentifier encoding) {
        super(registeredIdTag);
        this.wrapped = encoding;
    }

    private GeneralName(AlgorithmId encoding) {
        this(ASN1ObjectIdentifier.getInstance(encoding));
    }

    public GeneralName(CertRequestInfo o) {
        super(directoryNameTag);
        this.wrapped = o;
    }

    private GeneralName(EdiPartyName ediPartyName) {
        super(ediPartyNameTag);
        this.wrapped = ediPartyName;
    }

    private GeneralName(OtherName otherName) {
        super(otherNameTag);
        this.wrapped = otherName;
    }

    private static byte[] parseIpAddress(String ipAddress) {
        // Only four dotted parts are accepted; any other part count returns null.
        StringTokenizer st = new StringTokenizer(ipAddress, ".");
        try {
            int size = st.countTokens();
            if (size != 4) {
                return null;
            }
            byte[] enc = new byte[size];
            for (int i = 0; i < size; i++) {
                // parseInt accepts a leading sign, so "-0" passes and "-1" fails the range check.
                // A token such as "a" raises NumberFormatException, which is reported as an
                // IllegalArgumentException carrying the whole input.
                int inp = Integer.parseInt(st.nextToken());
                if (inp > 255 || inp < 0) {
                    return null;
                }
                // The cast keeps the low eight bits, so 200 is stored as the byte -56 and encodes
                // as 0xC8.
                enc[i] = (byte) inp;
            }
            return enc;
        } catch (Exception e) {
            throw new IllegalArgumentException(ipAddress);
        }
    }
}
