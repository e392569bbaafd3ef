/*
 * Holds a set of attribute type-and-value entries, decoded element by element through
 * decodeElement or parsed from text such as "CN=a+O=b". parseRdns splits the text on '+' signs
 * that are neither escaped nor inside quotes, hands each type name and raw value to the
 * AttributeTypeAndValue text constructor with the chosen format, and replaces the inherited
 * element list with the result. size and getAttribute read that list.
 */
package com.miterio.jpki.x500;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1SetOf;
import com.miterio.jpki.asn1.Tag;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RelativeDistinguishedName extends Asn1SetOf {
	private static int formatDefault;
	private static int formatRfcStyle = 1;

	private RelativeDistinguishedName(Tag tag, ASN1InputStream input) {
		super(tag, input, TAG2);
	}

	/**
	 * At each character that is not a space and not '+', the text up to the next '=' becomes the
	 * type, spaces after '=' are skipped, and the value is read. A quoted value runs to the first
	 * '"' not preceded by a backslash and keeps its quotes; a bare value runs to the next
	 * unescaped '+' or the end and is trimmed. E.g. CN=a\+b+O=c yields the values a\+b and c.
	 */
	private void parseRdns(String text, int format) throws ParseException {
		ArrayList attributes = new ArrayList();
		int length = text.length();

		for (int index = 0; index < length; ++index) {
			char ch = text.charAt(index);
			if (!isSpace(ch) && ch != '+') {
				int valueStart = text.indexOf('=', index);
				// indexOf starts at index, which is not space here, so this fires when the entry
				// opens with '=' and has no type name.
				if (valueStart == index) {
					throw new ParseException("RDN format incorrect (missing OID)", index);
				}

				if (valueStart < 0) {
					throw new ParseException("RDN format incorrect (missing '=')", index);
				}

				String typeName = text.substring(index, valueStart);

				while (++valueStart < length) {
					ch = text.charAt(valueStart);
					if (!isSpace(ch)) {
						break;
					}
				}

				String valueText;
				if (ch != '"') {
					index = valueStart + 1;
					while (true) {
						index = text.indexOf('+', index);
						if (index < 0) {
							index = text.length();
						} else if (text.charAt(index - 1) == '\\') {
							// an escaped '+' belongs to the value, search on after it
							++index;
							continue;
						}

						valueText = text.substring(valueStart, index).trim();
						break;
					}
				} else {
					if (valueStart == length - 1) {
						throw new ParseException("RDN format incorrect (single quote)", valueStart);
					}

					index = valueStart + 1;
					int quoteEnd;
					do {
						quoteEnd = text.indexOf('"', index);
						if (quoteEnd < 0) {
							throw new ParseException("Quoted string not ended properly", index);
						}

						index = quoteEnd + 1;
						// Steps back to the character before the quote just found so the loop test
						// can tell whether that quote was escaped; index already points past it.
						quoteEnd--;
					} while (text.charAt(quoteEnd) == '\\');

					valueText = text.substring(valueStart, index);
				}

				AttributeTypeAndValue attribute = new AttributeTypeAndValue(typeName.trim(), valueText, format);
				attributes.add(attribute);
			}
		}

		// Replaces the element list with the parsed one, so text made only of spaces and '+'
		// leaves an empty list.
		this.elements = attributes;
	}

	/**
	 * Returns an empty array when no elements are set, otherwise the list's entries copied into a
	 * new array.
	 */
	private AttributeTypeAndValue[] getAttributeArray() {
		if (this.elements == null) {
			return new AttributeTypeAndValue[0];
		} else {
			AttributeTypeAndValue[] attributes = new AttributeTypeAndValue[this.elements.size()];
			this.elements.toArray(attributes);
			return attributes;
		}
	}

	@Override
	protected final ASN1Object decodeElement(ASN1InputStream input) {
		return new AttributeTypeAndValue(input);
	}

	public final int size() {
		return this.elements.size();
	}

	private static boolean isSpace(char ch) {
		return ch == ' ' || ch == '\n';
	}

	public final AttributeTypeAndValue getAttribute(int index) {
		return (AttributeTypeAndValue)this.elements.get(index);
	}

	public RelativeDistinguishedName(ASN1InputStream input) {
		super(input, TAG2);
	}

	public RelativeDistinguishedName(ASN1InputStream input, Tag tag) {
		super(input, tag);
	}

	private RelativeDistinguishedName(String text) throws ParseException {
		super(TAG2);
		this.parseRdns(text, 0);
	}

	public RelativeDistinguishedName(String text, int format) throws ParseException {
		super(TAG2);
		this.parseRdns(text, format);
	}

	private RelativeDistinguishedName(List attributes) {
		super(TAG2);
		this.elements = attributes;
	}

	private RelativeDistinguishedName(AttributeTypeAndValue[] attributes) {
		super(TAG2);
		// Arrays.asList yields a fixed-size list backed by the given array.
		this.elements = Arrays.asList(attributes);
	}
}
