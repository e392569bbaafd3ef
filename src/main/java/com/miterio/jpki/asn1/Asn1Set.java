/*
 * Constructed type fixed to TAG3, which getTag returns. Subclasses can only use the no-argument
 * constructor, since all the others are private.
 */
package com.miterio.jpki.asn1;

public abstract class Asn1Set extends Asn1ConstructedObject {
    private static Tag TAG3 = new Tag(0, true, 17);

    protected Asn1Set() {
        super(TAG3);
    }

    private Asn1Set(ASN1InputStream in) {
        super(in, TAG3);
    }

    private Asn1Set(Tag tag, ASN1InputStream in, Tag tagged) {
        super(tag, in, tagged);
    }

    private Asn1Set(ASN1InputStream in, Tag tagged) {
        super(in, tagged);
    }

    private Asn1Set(Tag tag) {
        super(tag);
    }

    @Override
    public final Tag getTag() {
        return TAG3;
    }
}
