/*
 * A SET OF entries tagged TAG2 whose elements are ObjectChoice values, each either a plain
 * Certificate2 or a SignedObject that carries one. Decoding builds every element through
 * decodeElement as an ObjectChoice. The list and array constructors wrap raw certificates and
 * signed objects in the same way. getElements5 flattens the set back into a list of Certificate2.
 */
package com.miterio.jpki.asn13;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1SetOf;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.ocsp.Certificate2;

import java.util.ArrayList;
import java.util.List;

public final class ObjectList extends Asn1SetOf {

	private ObjectList(Tag paramTag, ASN1InputStream paramASN1InputStream) {
		super(paramTag, paramASN1InputStream, TAG2);
	}

	private ObjectList(Certificate2[] paramArrayOfTBSCertificate) {
		super(TAG2, toList(paramArrayOfTBSCertificate));
	}

	public ObjectList(ASN1InputStream paramASN1InputStream, Tag paramTag) {
		super(paramASN1InputStream, paramTag);
	}

	/**
	 * Once the base constructor has stored the list, raw Certificate2 and SignedObject items are
	 * replaced in place by ObjectChoice wrappers. Any other item, such as an existing
	 * ObjectChoice, is kept unchanged. Items are read from paramList at each index of the stored
	 * elements.
	 */
	public ObjectList(List paramList) {
		super(TAG2, paramList);
		int i = this.elements.size();
		for (int j = 0; j < i; j++) {
			ASN1Object localASN1Object = (ASN1Object) paramList.get(j);
			if ((localASN1Object instanceof Certificate2))
				this.elements.set(j, new ObjectChoice((Certificate2) localASN1Object));
			else if (!(localASN1Object instanceof ObjectChoice) && (localASN1Object instanceof SignedObject))
				this.elements.set(j, new ObjectChoice((SignedObject) localASN1Object));
		}
	}

	private ObjectList(ObjectChoice[] paramArrayOfEncapsulatedContentInfo) {
		super(TAG2, paramArrayOfEncapsulatedContentInfo);
	}

	private ObjectList(ASN1InputStream paramASN1InputStream) {
		super(paramASN1InputStream, TAG2);
	}

	/**
	 * Wraps each certificate in an ObjectChoice, keeping array order. An empty array gives an
	 * empty set.
	 */
	private static List toList(Certificate2[] paramArrayOfTBSCertificate) {
		ArrayList localArrayList = new ArrayList();
		for (int i = 0; i < paramArrayOfTBSCertificate.length; i++)
			localArrayList.add(new ObjectChoice(paramArrayOfTBSCertificate[i]));
		return localArrayList;
	}

	private ObjectChoice elementAt(int paramInt) {
		return (ObjectChoice) this.elements.get(paramInt);
	}

	/**
	 * Returns a new list with one Certificate2 per element, in set order. For example, a set
	 * holding one plain certificate and one signed object yields two certificates.
	 */
	public final List getElements5() {
		ArrayList localArrayList = new ArrayList();
		int i = getElementCount();
		for (int j = 0; j < i; j++) {
			ObjectChoice localObjectChoice = (ObjectChoice) this.elements.get(j);
			// a signed entry contributes the certificate carried in its header
			if (localObjectChoice.isSignedObject())
				localArrayList.add(localObjectChoice.getSignedObject().encodeToBytes().encodeToBytes());
			else
				localArrayList.add(localObjectChoice.encodeToBytes());
		}
		return localArrayList;
	}

	private ObjectChoice[] toArray() {
		ObjectChoice[] arrayOfEncapsulatedContentInfo = new ObjectChoice[this.elements.size()];
		this.elements.toArray(arrayOfEncapsulatedContentInfo);
		return arrayOfEncapsulatedContentInfo;
	}

	/**
	 * Each element is decoded as an ObjectChoice, which uses the element's tag to choose between a
	 * certificate and a signed object.
	 */
	@Override
	protected final ASN1Object decodeElement(ASN1InputStream paramASN1InputStream) {
		return new ObjectChoice(paramASN1InputStream);
	}
}
