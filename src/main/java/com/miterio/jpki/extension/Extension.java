package com.miterio.jpki.extension;

import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.oid.AlgorithmId;

import java.io.IOException;

/**
 * An extension that can be encoded into an extension list.
 */
public interface Extension {
	
    /**
     * Get the OID for the extension
     */
    public AlgorithmId getOid();

    /**
     * Encode this extension with the given writer
     */
    public void encode(Asn1Writer encoder) throws IOException;
    
    /**
     * Returns this extension's encoding as a byte array.
     */
    public byte[] getEncoded();
}
