package com.miterio.jpki.x500;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1Sequence2;
import com.miterio.jpki.asn1.Tag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * An X.500 name: SEQUENCE OF RelativeDistinguishedName, the issuer and subject of certificates,
 * CRLs and requests. Equal names are equal map keys (element-wise comparison).
 */
public final class CertRequestInfo extends Asn1Sequence2 {

	public CertRequestInfo(ASN1InputStream input) {
		super(input, TAG);
	}

	public CertRequestInfo(ASN1InputStream input, Tag tag) {
		super(input, tag);
	}

	/**
	 * Explicitly tagged name, as the directoryName choice of a GeneralName.
	 */
	public CertRequestInfo(Tag explicitTag, ASN1InputStream input) {
		super(explicitTag, input, TAG);
	}

	public CertRequestInfo(List rdns) {
		super(TAG, rdns);
	}

	/**
	 * Parses a text name whose RDNs are separated by ',' or ';' (each RDN may join entries with
	 * '+'), in the order they are written.
	 */
	public CertRequestInfo(String text) throws ParseException {
		super(TAG);
		ArrayList rdns = new ArrayList();
		int start = 0;
		boolean quoted = false;
		for (int i = 0; i <= text.length(); i++) {
			char ch = i < text.length() ? text.charAt(i) : ',';
			if (ch == '"') {
				quoted = !quoted;
			} else if (ch == '\\' && i + 1 < text.length()) {
				i++;
			} else if (!quoted && (ch == ',' || ch == ';')) {
				String part = text.substring(start, i).trim();
				if (part.length() > 0) {
					rdns.add(new RelativeDistinguishedName(part, 0));
				}
				start = i + 1;
			}
		}
		this.elements = rdns;
	}

	@Override
	protected final ASN1Object decodeElement(ASN1InputStream input) {
		return new RelativeDistinguishedName(input);
	}

	public final int size() {
		return getElementCount();
	}

	public final RelativeDistinguishedName get(int index) {
		return (RelativeDistinguishedName) this.elements.get(index);
	}
}
