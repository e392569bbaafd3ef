/*
 * Models one X.500 attribute as an object-identifier type paired with an ASN.1 value, built either
 * by decoding a constructed encoding or from a type name and value string. Decoding reads the
 * identifier, then accepts the next element only if its universal primitive tag passes a bit mask,
 * and a bit string marks the value as binary. Parsing from text looks the type up in a static
 * table keyed by both identifier and keyword, unescapes or checks the value, and stores it as an
 * ASCII or BMP string. formatString goes the other way, printing the keyword or identifier, then
 * the value either quoted and escaped or as '#' plus hex.
 */
package com.miterio.jpki.x500;

import com.miterio.jpki.asn1.Asn1BitString;
import com.miterio.jpki.asn1.Asn1BmpString;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1String;
import com.miterio.jpki.asn1.AsciiString;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.asn1.Utf8String;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

public final class AttributeTypeAndValue extends Asn1ConstructedObject {
	private static int formatDefault;
	private static int formatRfcStyle = 1;
	private static int formatRfcStyleAlt = 2;
	private static final long serialId = -9223372036449236988L;
	/**
	 * Filled once by the static block; each type is stored under both its dotted identifier and
	 * its keyword, so a lookup by either form returns the same AlgorithmId.
	 */
	private static HashMap knownTypes = new HashMap();
	private ASN1ObjectIdentifier type;
	private ASN1Object value;
	/**
	 * Set only by readContent when the decoded value is a bit string; it picks between the
	 * bit-string and string casts in getValueBytes, getStringValue and formatString.
	 */
	private boolean binary = false;
	private static final String rfc2253Specials = ",=\n+<>#;";
	private static final String rfc1779Specials = ",+\"\\<>;";
	private static final String rfc1779Quoting = ",+\"\\<>;";
	private static final String escapableChars = ",=n+<>#;\\\"";
	private static final String specialChars = ",=\n+<>#;\\\"";

	static {
		AlgorithmId domainComponent = ObjectIdentifiers.lookup("0.9.2342.19200300.100.1.25");
		AlgorithmId userId = ObjectIdentifiers.lookup("0.9.2342.19200300.100.1.1");
		AlgorithmId emailAddress = ObjectIdentifiers.lookup("1.2.840.113549.1.9.1");
		AlgorithmId commonName = ObjectIdentifiers.lookup("2.5.4.3");
		AlgorithmId surname = ObjectIdentifiers.lookup("2.5.4.4");
		AlgorithmId serialNumber = ObjectIdentifiers.lookup("2.5.4.5");
		AlgorithmId country = ObjectIdentifiers.lookup("2.5.4.6");
		AlgorithmId locality = ObjectIdentifiers.lookup("2.5.4.7");
		AlgorithmId stateOrProvince = ObjectIdentifiers.lookup("2.5.4.8");
		AlgorithmId street = ObjectIdentifiers.lookup("2.5.4.9");
		AlgorithmId organization = ObjectIdentifiers.lookup("2.5.4.10");
		AlgorithmId organizationalUnit = ObjectIdentifiers.lookup("2.5.4.11");
		AlgorithmId title = ObjectIdentifiers.lookup("2.5.4.12");
		AlgorithmId givenName = ObjectIdentifiers.lookup("2.5.4.42");
		AlgorithmId initials = ObjectIdentifiers.lookup("2.5.4.43");
		AlgorithmId generationQualifier = ObjectIdentifiers.lookup("2.5.4.44");
		AlgorithmId dnQualifier = ObjectIdentifiers.lookup("2.5.4.46");
		AlgorithmId pseudonym = ObjectIdentifiers.lookup("2.5.4.65");
		// Registers eighteen types; the text constructor and formatString both consult this table
		// to map names to identifiers and back.
		registerOid(knownTypes, country);
		registerOid(knownTypes, organization);
		registerOid(knownTypes, organizationalUnit);
		registerOid(knownTypes, dnQualifier);
		registerOid(knownTypes, stateOrProvince);
		registerOid(knownTypes, street);
		registerOid(knownTypes, commonName);
		registerOid(knownTypes, serialNumber);
		registerOid(knownTypes, locality);
		registerOid(knownTypes, title);
		registerOid(knownTypes, surname);
		registerOid(knownTypes, givenName);
		registerOid(knownTypes, initials);
		registerOid(knownTypes, pseudonym);
		registerOid(knownTypes, generationQualifier);
		registerOid(knownTypes, domainComponent);
		registerOid(knownTypes, emailAddress);
		registerOid(knownTypes, userId);
	}

	private AttributeTypeAndValue(Tag tag, ASN1InputStream input) {
		super(tag, input, TAG);
	}

	public AttributeTypeAndValue(ASN1InputStream input) {
		super(input, TAG);
	}

	private static boolean isSpaceOrLf(char ch) {
		return ch == ' ' || ch == '\n';
	}

	/**
	 * Returns 0 to 15 for ASCII hex digits in either case and -1 otherwise, e.g. 'b' gives 98 - 97
	 * + 10 = 11; callers turn -1 into a ParseException.
	 */
	private static int hexDigitValue(char ch) {
		int digit;
		if (ch >= '0' && ch <= '9') {
			digit = ch - 48;
		} else if (ch >= 'A' && ch <= 'F') {
			digit = ch - 65 + 10;
		} else {
			if (ch < 'a' || ch > 'f') {
				return -1;
			}

			digit = ch - 97 + 10;
		}

		return digit;
	}

	/**
	 * Expects the first and last characters to be the surrounding quotes, so the loop covers
	 * indexes 1 to length - 2. A backslash followed by a character from the escapable set emits
	 * that character ('n' becoming a newline); otherwise the two characters after it are read as
	 * hex, e.g. \4A gives 4 << 4 | 10 = 74, the letter 'J'. A bare quote inside the value is
	 * rejected.
	 */
	private String unescapeValue(String quoted) throws ParseException {
		StringBuffer result = new StringBuffer();
		int end = quoted.length() - 1;

		for (int index = 1; index < end; ++index) {
			char ch = quoted.charAt(index);
			if (ch == '\\') {
				int next = index + 1;
				// The escaped character must come before the closing quote, whose index is end.
				if (next >= end) {
					throw new ParseException("Unexpected end of escaped string", next);
				}

				ch = quoted.charAt(next);
				if (",=n+<>#;\\\"".indexOf(ch) >= 0) {
					if (ch == 'n') {
						ch = '\n';
					}

					result.append(ch);
					index = next;
					continue;
				}

				int high = hexDigitValue(ch);
				if (high < 0) {
					throw new ParseException("Unexpected end of escaped hex string", next);
				}

				// Moves from the backslash to the second hex digit, so the loop's ++index resumes
				// just after the pair.
				index += 2;
				if (index >= end) {
					throw new ParseException("Unexpected end of escaped hex string", index);
				}

				int low = hexDigitValue(quoted.charAt(index));
				if (low < 0) {
					throw new ParseException("Escaped hex string should be 2 digit long", index);
				}

				ch = (char) (high << 4 | low);
			} else if (ch == '"') {
				throw new ParseException("Quote not escaped", index);
			}

			result.append(ch);
		}

		return result.toString();
	}

	/**
	 * Handles an unquoted value: escapes are decoded the same way as in unescapeValue but over the
	 * whole string, and unescaped special characters are rejected, as are spaces or newlines at
	 * the start, at the end or repeated, e.g. "a  b" fails at index 2.
	 */
	private String escapeValue(String text) throws ParseException {
		StringBuffer result = new StringBuffer();
		int length = text.length();

		for (int index = 0; index < length; ++index) {
			char ch = text.charAt(index);
			if (ch == '\\') {
				int next = index + 1;
				if (next >= length) {
					throw new ParseException("Unexpected end of escaped string", next);
				}

				ch = text.charAt(next);
				if (",=n+<>#;\\\"".indexOf(ch) >= 0) {
					if (ch == 'n') {
						ch = '\n';
					}

					result.append(ch);
					index = next;
					continue;
				}

				int high = hexDigitValue(ch);
				if (high < 0) {
					throw new ParseException("Unexpected end of escaped hex string", next);
				}

				index += 2;
				if (index >= length) {
					throw new ParseException("Unexpected end of escaped hex string", index);
				}

				int low = hexDigitValue(text.charAt(index));
				if (low < 0) {
					throw new ParseException("Escaped hex string should be 2 digit long", index);
				}

				ch = (char) (high << 4 | low);
			} else if (",=\n+<>#;\\\"".indexOf(ch) >= 0) {
				throw new ParseException("Escaped character not escaped: " + ch, index);
			} else if (isSpaceOrLf(ch)) {
				if (index == 0) {
					throw new ParseException("Leading space value should be quoted/escaped", index);
				}

				if (index == length - 1) {
					throw new ParseException("Trailing space value should be quoted/escaped", index);
				}

				int next = index + 1;
				if (isSpaceOrLf(text.charAt(next))) {
					throw new ParseException("Consecutive space value should be quoted", next);
				}
			}

			result.append(ch);
		}

		return result.toString();
	}

	/**
	 * Returns the raw bytes through whichever cast matches the binary flag.
	 */
	private byte[] getValueBytes() {
		return this.binary ? ((Asn1BitString)this.value).getBytes() : ((Asn1String)this.value).getContent();
	}

	private boolean isString() {
		return !this.binary;
	}

	/**
	 * Returns the AlgorithmId obtained from the type identifier; formatString uses the same call
	 * to reach the keyword and identifier text.
	 */
	public final AlgorithmId encodeToBytes() {
		return this.type.encodeToBytes();
	}

	/**
	 * Equality needs matching type identifiers, the same universal tag on both values, and equal
	 * values, so values of different universal tags are unequal even when their text matches.
	 */
	@Override
	public final boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (other == null) {
			return false;
		} else if (!(other instanceof AttributeTypeAndValue)) {
			return false;
		} else {
			AttributeTypeAndValue that = (AttributeTypeAndValue) other;
			if (!this.type.equals(that.type)) {
				return false;
			} else if (!this.value.getUniversalTag().equals(that.value.getUniversalTag())) {
				return false;
			} else {
				return this.value.equals(that.value);
			}
		}
	}

	public final String getStringValue() {
		return this.binary ? null : ((Asn1String)this.value).getString();
	}

	@Override
	public final int hashCode() {
		// Caches the sum of the type and value hashes in the inherited cachedHashCode; a sum of 0
		// looks the same as not yet computed, so it is recomputed on every call.
		if (this.cachedHashCode != 0) {
			return this.cachedHashCode;
		} else {
			int hash = this.type.hashCode();
			if (this.value != null) {
				hash += this.value.hashCode();
			}

			this.cachedHashCode = hash;
			return this.cachedHashCode;
		}
	}

	@Override
	public final void encodeContent(Asn1Writer writer) throws IOException {
		this.type.encode(writer);
		this.value.encode(writer);
	}

	private AttributeTypeAndValue(ASN1InputStream input, Tag tag) {
		super(input, tag);
	}

	@Override
	public final void readContent(ASN1InputStream input) {
		try {
			this.type = new ASN1ObjectIdentifier(input);
			Tag tag = input.peekTag();
			int tagNumber = tag.getTagNumber();
			// Only class-0 primitive tags whose number lies inside BIT_VALUES get past this test,
			// which also keeps the table index in range.
			if (tag.getTagClass() == 0 && !tag.isConstructed() && tagNumber < Tag.BIT_VALUES.length) {
				// only the universal primitive tags selected by this mask are accepted as values
				if ((Tag.BIT_VALUES[tagNumber] & 0x80000000182C0804L) == 0L) {
					throw new Asn1ParseException("Unexpected tag meet", input.getPosition());
				} else {
					this.value = input.readObject();
					if (this.value instanceof Asn1BitString) {
						this.binary = true;
					}

				}
			} else {
				throw new Asn1ParseException("Unexpected tag meet", input.getPosition());
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private AttributeTypeAndValue(AlgorithmId oid, String text) {
		super(TAG);
		this.type = ASN1ObjectIdentifier.getInstance(oid);
		this.value = new Utf8String(text);
	}

	private static void registerOid(HashMap map, AlgorithmId oid) {
		map.put(oid.getOid(), oid);
		map.put(oid.getKeyword(), oid);
	}

	/**
	 * Accepts format 0, 1 or 2. A type name missing from knownTypes is allowed in format 0 only
	 * with an "OID." prefix longer than the prefix itself, which is stripped, e.g. "OID.1.2.3"
	 * becomes "1.2.3"; formats 1 and 2 pass the name straight to ObjectIdentifiers.lookup.
	 * valueText must be non-empty: a leading quote selects unescapeValue, a leading '#' is
	 * rejected, anything else goes through escapeValue.
	 */
	AttributeTypeAndValue(String typeName, String valueText, int format) throws ParseException {
		if (format != 0 && format != 1 && format != 2) {
			throw new ParseException("Invalid format: " + format, 0);
		} else {
			AlgorithmId oid = (AlgorithmId)knownTypes.get(typeName);
			if (oid == null) {
				if (format == 0) {
					if (typeName.length() > 4 && typeName.substring(0, 4).equalsIgnoreCase("OID.")) {
						typeName = typeName.substring(4);
					} else {
						throw new ParseException("Unacceptable attribute type: " + typeName, 0);
					}
				} else if (format != 1 && format != 2) {
					throw new ParseException("Invalid format: " + format, 0);
				}

				oid = ObjectIdentifiers.lookup(typeName);
			}

			this.type = ASN1ObjectIdentifier.getInstance(oid);

			Asn1String stringValue;
			if (valueText.charAt(0) == '#') {
				throw new ParseException("Hex value not implemented yet.", 0);
			} else if (valueText.charAt(0) == '"') {
				if (valueText.charAt(valueText.length() - 1) != '"') {
					throw new ParseException("Quoted string not ended properly", valueText.length() - 1);
				} else {
					String text = this.unescapeValue(valueText);
					// Text passing isPrintable becomes an AsciiString, and anything else a BMP
					// string.
					if (isPrintable(text)) {
						stringValue = new AsciiString(text);
					} else {
						stringValue = new Asn1BmpString(text);
					}

					this.value = stringValue;
				}
			} else {
				String text = this.escapeValue(valueText);
				if (isPrintable(text)) {
					stringValue = new AsciiString(text);
				} else {
					stringValue = new Asn1BmpString(text);
				}

				this.value = stringValue;
			}
		}
	}

	/**
	 * Matches only strings made entirely of ASCII characters, since \p{ASCII} already covers the
	 * other classes; e.g. "é" fails and leads to a BMP string.
	 */
	private static boolean isPrintable(String text) {
		return text.matches("[a-zA-Z\\s\\p{Punct}\\p{ASCII}]*");
	}

	@Override
	public final String toString() {
		return this.formatString(0);
	}

	/**
	 * Format 0 uses the first set of special characters and prefixes unregistered types with
	 * "OID."; formats 1 and 2 use the second set and print oid.toString() alone; any other format
	 * throws IllegalArgumentException.
	 */
	public final String formatString(int format) {
		HashMap typeMap;
		String specials;
		if (format == 0) {
			typeMap = knownTypes;
			specials = ",=\n+<>#;";
		} else {
			if (format != 1 && format != 2) {
				throw new IllegalArgumentException("invalid format type, " + format);
			}

			typeMap = knownTypes;
			specials = ",+\"\\<>;";
		}

		AlgorithmId oid = this.type.encodeToBytes();
		StringBuffer result = new StringBuffer();
		if (typeMap.get(oid.getOid()) != null) {
			result.append(oid.getKeyword());
		} else {
			if (format == 0) {
				result.append("OID.");
			}

			result.append(oid.toString());
		}

		result.append("=");
		StringBuffer escaped = new StringBuffer();
		String valueText;
		if (!this.binary) {
			int index = 0;
			valueText = this.getStringValue();
			char first = valueText.charAt(0);
			char last = valueText.charAt(valueText.length() - 1);
			boolean needsQuotes;
			// A value starting or ending with a space or newline is quoted from the outset.
			if (!isSpaceOrLf(first) && !isSpaceOrLf(last)) {
				needsQuotes = false;
			} else {
				needsQuotes = true;
			}

			// Copies each character, putting a backslash before '"' and '\'; a special character
			// or two spaces or newlines in a row switches quoting on, e.g. a,b in format 0 is
			// printed inside double quotes.
			while (true) {
				if (index >= valueText.length()) {
					if (needsQuotes) {
						valueText = '"' + escaped.toString() + '"';
					} else {
						valueText = escaped.toString();
					}
					break;
				}

				char ch = valueText.charAt(index);
				if (ch != '"' && ch != '\\') {
					if (!needsQuotes && (specials.indexOf(ch) >= 0 || isSpaceOrLf(ch) && isSpaceOrLf(valueText.charAt(index + 1)))) {
						needsQuotes = true;
					}
				} else {
					escaped.append('\\');
				}

				escaped.append(ch);
				++index;
			}
		} else {
			// Binary values print as '#' followed by two lowercase hex digits per byte, e.g. bytes
			// 0x0A and 0xFF give "#0aff" because values under 16 get a leading '0'.
			byte[] bytes = this.binary ? ((Asn1BitString)this.value).getBytes() : ((Asn1String)this.value).getContent();
			escaped.append("#");

			for(int byteIndex = 0; byteIndex < bytes.length; ++byteIndex) {
				int octet = bytes[byteIndex] & 255;
				if (octet < 16) {
					escaped.append("0");
				}

				escaped.append(Integer.toString(octet, 16));
			}

			valueText = escaped.toString();
		}

		result.append(valueText);
		return result.toString();
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable is thrown as it is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
