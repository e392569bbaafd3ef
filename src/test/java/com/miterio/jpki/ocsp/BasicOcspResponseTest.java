package com.miterio.jpki.ocsp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Date;

import org.junit.Test;

public class BasicOcspResponseTest {

    /** A CRL with only thisUpdate 2024-01-01 00:00:00 UTC: no nextUpdate, no revoked certificates. */
    private static final String CRL_WITHOUT_NEXT_UPDATE = "3041"
            + "302D"
            + "300D06092A864886F70D01010B0500"
            + "300D310B3009060355040313024341"
            + "170D3234303130313030303030305A"
            + "300D06092A864886F70D01010B0500"
            + "030100";

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void validityWithoutNextUpdateIsBoundedByThisUpdateOnly() {
        BasicOcspResponse crl = new BasicOcspResponse(hex(CRL_WITHOUT_NEXT_UPDATE));
        Date thisUpdate = crl.getThisUpdate();
        assertTrue(crl.isValidAt(thisUpdate));
        assertTrue(crl.isCurrentlyValid());
        assertFalse(crl.isValidAt(new Date(thisUpdate.getTime() - 1000)));
    }

    @Test
    public void crlWithoutRevokedCertificatesFindsNoSerial() {
        BasicOcspResponse crl = new BasicOcspResponse(hex(CRL_WITHOUT_NEXT_UPDATE));
        assertNull(crl.getSingleResponse(BigInteger.ONE));
        crl.indexSingleResponses();
        assertNull(crl.getSingleResponse(BigInteger.ONE));
    }
}
