package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1Sequence2;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.name.AttributeTypeValue;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

import java.util.List;

public final class SubjectDirectoryAttributes extends Asn1Sequence2 implements Extension{
	private static final AlgorithmId oid = ObjectIdentifiers.fromString("2.5.29.9");


	private static AlgorithmId defaultOid() {
		return oid;
	}

	@Override
    protected final ASN1Object decodeElement(ASN1InputStream decoder) {
		return new AttributeTypeValue(decoder);
	}

	@Override
    public final AlgorithmId getOid() {
		return oid;
	}

	private SubjectDirectoryAttributes(Tag sequenceTag, ASN1InputStream decoder) {
		super(sequenceTag, decoder, TAG);
	}

	private SubjectDirectoryAttributes(ASN1InputStream decoder) {
		super(decoder,TAG);
	}
	/**
	 * An index outside the list throws IndexOutOfBoundsException.
	 */
	private AttributeTypeValue getAttributeAt(int index) {
		return (AttributeTypeValue)elements.get(index);
	}

	private SubjectDirectoryAttributes(ASN1InputStream decoder, Tag expectedTag) {
		super(decoder, expectedTag);
	}

	private SubjectDirectoryAttributes(com.miterio.jpki.ocsp.Extension extension) {
		this(new ASN1InputStream(extension.getValue()));
	}

	private SubjectDirectoryAttributes(AttributeTypeValue[] attributes) {
		super(TAG, attributes);
	}

	/**
	 * A null list gives an empty array instead of null.
	 */
	private AttributeTypeValue[] getAttributeArray() {
    	List elements = this.elements;
    	if (elements == null) {
    		return new AttributeTypeValue[0];
    	}

		AttributeTypeValue[] A = new AttributeTypeValue[elements.size()];
        this.elements.toArray(A);
        return A;
    }

	private SubjectDirectoryAttributes(List elements) {
		super(TAG, elements);
	}

	/**
	 * Parses raw encoded bytes directly, without going through a generic extension.
	 */
	private SubjectDirectoryAttributes(byte[] encoded) {
		super(new ASN1InputStream(encoded), TAG);
	}

	/**
	 * Wraps the requested AlgorithmId with ASN1ObjectIdentifier.getInstance so it can be compared
	 * by equals against each entry's identifier. With duplicates, the first match wins. Returns
	 * null when elements is null or nothing matches.
	 */
	private AttributeTypeValue findByOid(AlgorithmId oid_) {
		if (elements == null) {
			return null;
		}

		for (int i=0 ; i<elements.size() ; i++) {
			AttributeTypeValue attr = (AttributeTypeValue)elements.get(i);
			if (attr.encodeToBytes().equals(com.miterio.jpki.asn1.ASN1ObjectIdentifier.getInstance(oid_))) {
				return attr;
			}
		}

		return null;
	}

}
