/*
 * Decodes a sequence with an optional leading SEQUENCE, read as an OidValue, followed by a string
 * of one of four ASN.1 string types. readContent picks the string class by peeking at the next
 * tag. encodeContent writes only the non-null fields, so an instance that holds just a name
 * encodes just that name.
 */
package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.Asn1BmpString;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1String;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.IA5String;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.asn1.Utf8String;
import com.miterio.jpki.asn1.VisibleString;

import java.io.IOException;

public final class AttributeValue extends Asn1ConstructedObject{
	private OidValue name;

	private Asn1String value;

	private AttributeValue(Tag sequenceTag, ASN1InputStream decoder) {
		super(sequenceTag, decoder, TAG);
	}

	private OidValue encodeToBytes() {
		return name;
	}

	private String getValueString() {
		if (value == null) {
			return null;
		}
		return value.getString();
	}

	@Override
	protected final void readContent(ASN1InputStream decoder) {
		// 48: SEQUENCE
		if (decoder.peekTag().getIdentifier() == 48) {
			name = new OidValue(decoder);
			
			// A sequence that ends right after the name leaves value null, and getValueString then
			// returns null.
			if (isComplete(decoder)) {
				return;
			}
		}
		
		// Peeks again because the first element may already have been consumed as the name. For
		// example, a tag of 12 here selects Utf8String.
		int tagId = decoder.peekTag().getIdentifier();
		
		switch (tagId) {
			case 12: // UTF8String
				value = new Utf8String(decoder);
			break;
			
			case 22: // IA5String
				value = new IA5String(decoder);
			break;
			
			case 30: // BMPString
				value = new Asn1BmpString(decoder);
			break;
			
			case 26: // VisibleString
				value = new VisibleString(decoder);
			break;
			
			// Any other tag, including a second SEQUENCE, stops decoding with a parse error that
			// carries the current stream position.
			default: {
				throw sneakyThrow(new Asn1ParseException("Unexpected tag", decoder.getPosition()));
			}
		}
	}

	@Override
	protected final void encodeContent(Asn1Writer encoder) throws IOException {
		if (name != null) {
			name.encode(encoder);
		}
		
		if (value != null) {
			value.encode(encoder);
		}
	}

	public AttributeValue(ASN1InputStream decoder) {
		super(decoder, TAG);
	}

	private AttributeValue(ASN1InputStream decoder, Tag expectedTag) {
		super(decoder, expectedTag);
	}

	/**
	 * Either argument may be null, because encodeContent skips null fields.
	 */
	private AttributeValue(OidValue name, Asn1String value) {
		this.name = name;
		this.value = value;
	}

	// Rethrows a checked parse error from readContent without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	  throw (T) t;
	}
}
