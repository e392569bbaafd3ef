// Stand-in for the (repackaged Bouncy Castle) ASN.1 library's ASN1Encodable: an ASN.1 object that
// can give its DER encoding.
package org.bc.asn1;

import java.io.IOException;

public abstract class ASN1Encodable {
    /** The DER encoding of this object. */
    public abstract byte[] getEncoded() throws IOException;
}
