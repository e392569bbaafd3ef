package com.miterio.jpki.pbe;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;

import java.io.IOException;

/**
 * <pre>
 *  PBEParameter ::= SEQUENCE {
 *    salt            OCTET STRING,
 *    iterationCount  INTEGER }
 * </pre>
 * The parameters of PKCS#5 v1.5 and PKCS#12 password-based ciphers.
 */
public final class PbeParameters extends Asn1ConstructedObject {
	private OctetString salt;
	private ASN1Integer iterations;

	public PbeParameters(ASN1InputStream input) {
		super(input, TAG);
	}

	public PbeParameters(byte[] salt, int iterations) {
		super(TAG);
		this.salt = new OctetString(salt);
		this.iterations = new ASN1Integer(iterations);
	}

	@Override
	protected final void readContent(ASN1InputStream input) {
		salt = new OctetString(input);
		iterations = new ASN1Integer(input);
	}

	@Override
	protected final void encodeContent(Asn1Writer writer) throws IOException {
		salt.encode(writer);
		iterations.encode(writer);
	}

	public final byte[] getSalt() {
		return salt.encodeToBytes();
	}

	public final int getIterations() {
		return iterations.getValue().intValue();
	}
}
