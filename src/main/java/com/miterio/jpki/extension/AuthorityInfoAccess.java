/*
 * Holds extension 1.3.6.1.5.5.7.1.1 as a collection of AccessDescription elements under TAG2 from
 * the Asn1SetOf base. decodeElement builds each element from the stream, and the index and array
 * accessors cast the inherited elements list back to AccessDescription.
 */
package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1SetOf;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

import java.util.Arrays;
import java.util.List;

public final class AuthorityInfoAccess extends Asn1SetOf implements Extension{

	private static final AlgorithmId oid = ObjectIdentifiers.fromString("1.3.6.1.5.5.7.1.1");

	private AuthorityInfoAccess(Tag sequenceTag, ASN1InputStream decoder) {
		super(sequenceTag, decoder, TAG2);
	}

	private static AlgorithmId defaultOid() {
		return oid;
	}

	/**
	 * Every decoded element becomes an AccessDescription, which the casts in the accessors rely
	 * on.
	 */
	@Override
	protected final com.miterio.jpki.asn1.ASN1Object decodeElement(com.miterio.jpki.asn1.ASN1InputStream decoder) {
		return new AccessDescription(decoder);
	}

	@Override
	public final AlgorithmId getOid() {
		return oid;
	}

	private AuthorityInfoAccess(com.miterio.jpki.asn1.ASN1InputStream decoder) {
		super(decoder,TAG2);
	}
	private AccessDescription getAccessDescriptionAt(int index) {
		return (AccessDescription)elements.get(index);
	}

	private AuthorityInfoAccess(com.miterio.jpki.asn1.ASN1InputStream decoder, Tag expectedTag) {
		super(decoder, expectedTag);
	}

	/**
	 * A null element list yields an empty array rather than null. Otherwise toArray fills a
	 * presized array, so three elements give a length-3 array.
	 */
	private AccessDescription[] getAccessDescriptions() {
    	List elements = this.elements;
    	if (elements == null) {
    		return new AccessDescription[0];
    	}

		AccessDescription[] A = new AccessDescription[elements.size()];
        this.elements.toArray(A);
        return A;
    }

	/**
	 * Stores the given list itself rather than a copy, so later changes to it show through.
	 */
	private AuthorityInfoAccess(List elements) {
		super(TAG2);
		this.elements = elements;
	}

	private AuthorityInfoAccess(AccessDescription[] ads) {
		super(TAG2);
		// Arrays.asList returns a fixed-size view backed by ads, so writes to the array appear in
		// the elements.
		this.elements = Arrays.asList(ads);
	}

	private AuthorityInfoAccess(com.miterio.jpki.ocsp.Extension extension) {
		this(new ASN1InputStream(extension.getValue()));
	}
}
