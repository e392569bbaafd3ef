package com.miterio.jpki.asn1;

import java.util.HashMap;

import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

/**
 * A Java representation of an ASN.1 object identifier.
 */
public final class ASN1ObjectIdentifier extends ASN1Object {

	public static final Tag TAG = new Tag(0, false, 6);

	private AlgorithmId identifier;

	/**
	 * Each identifier is interned so that repeated decodes share one instance. Lookups and stores
	 * are synchronized, so threads decoding at once share one entry per identifier.
	 */
	private static final HashMap CACHE = new HashMap();

	private ASN1ObjectIdentifier(Tag tag, ASN1InputStream asn1IS){
		super(tag, asn1IS, TAG);
	}

	/**
	 * Goes through the cache, so the result may be an instance created earlier for the same
	 * identifier.
	 */
	public static ASN1ObjectIdentifier fromBytes(byte[] data) {
		return getInstance(ObjectIdentifiers.decode(data));
	}

	private static ASN1ObjectIdentifier fromString(String id) {
		return getInstance(ObjectIdentifiers.parse(id));
	}

	public static synchronized ASN1ObjectIdentifier getInstance(AlgorithmId id) {
		ASN1ObjectIdentifier objectIdentifier = (ASN1ObjectIdentifier)CACHE.get(id);
		if(objectIdentifier == null) {
			objectIdentifier = new ASN1ObjectIdentifier(id);
			synchronized(CACHE) {
				CACHE.put(id, objectIdentifier);
			}
		}
		return objectIdentifier;
	}

	@Override
	public final Tag getTag() {
		return TAG;
	}

	public final AlgorithmId getIdentifier() {
		if (identifier == null) {
			identifier = ObjectIdentifiers.decode(this.getContent());
		}
		return identifier;
	}

	/**
	 * The identifier, as the value getters of the other ASN.1 types are named.
	 */
	public final AlgorithmId encodeToBytes() {
		return getIdentifier();
	}

	@Override
	public final boolean equals(Object obj) {
		if( obj == this ) {
			return true;
		} else if( obj == null ) {
			return false;
		} else if(!(obj instanceof ASN1ObjectIdentifier)) {
			return false;
		}
		ASN1ObjectIdentifier objectIdentifier = (ASN1ObjectIdentifier)obj;
		return getIdentifier().equals(objectIdentifier.getIdentifier());
	}

	/**
	 * Matches equals by hashing the decoded identifier, not the raw content bytes. The decode is
	 * cached the same way getIdentifier caches it.
	 */
	@Override
	public final int hashCode() {
		if (identifier == null)
			identifier = ObjectIdentifiers.decode(this.getContent());

		return identifier.hashCode();
	}

	@Override
	public final String toString() {
		return getIdentifier().toString();
	}

	public ASN1ObjectIdentifier(ASN1InputStream asn1IS){
		super(asn1IS, TAG);
	}

	public ASN1ObjectIdentifier(ASN1InputStream asn1IS, Tag asn1Tag){
		super(asn1IS, asn1Tag);
	}

	private ASN1ObjectIdentifier(AlgorithmId identifier) {
		super(TAG, identifier.toByteArray());

		this.identifier = identifier;
	}

}
