// Stand-in for the signing library's PKCS12Utils: opens a PKCS#12 (.pfx) certificate file with
// java.security's PKCS12 key store and gives its private key (PKCS#8) and X.509 certificate, and
// reads the serial number and expiry of an X.509 certificate.
package com.fs.util;

import org.bc.asn1.ASN1Encodable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

public class PKCS12Utils {
    private final byte[] privateKey;
    private final byte[] certificate;

    /**
     * Reads the first key entry of the file. mode is the library's key-bag mode; the key store
     * reads every mode the same way.
     */
    public PKCS12Utils(InputStream in, char[] password, byte mode) throws IOException {
        Key key = null;
        Certificate cert = null;
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            Enumeration<String> aliases = store.aliases();
            while (key == null && aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Key entry = store.getKey(alias, password);
                if (entry instanceof PrivateKey) {
                    key = entry;
                    cert = store.getCertificate(alias);
                }
            }
            if (key == null) {
                throw new IOException("no private key in the PKCS#12 data");
            }
            this.privateKey = key.getEncoded();
            this.certificate = cert == null ? null : cert.getEncoded();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The private key, DER-encoded (PKCS#8). */
    public ASN1Encodable getPrivateKey() {
        return new ASN1Encodable() {
            @Override
            public byte[] getEncoded() {
                return PKCS12Utils.this.privateKey.clone();
            }
        };
    }

    /** The X.509 certificate that goes with the key, DER-encoded. */
    public byte[] getCertificate() {
        return this.certificate;
    }

    /** The certificate's serial number, as its two's-complement bytes. */
    public static byte[] getX509Cert_Serial(byte[] cert) throws IOException {
        return toX509(cert).getSerialNumber().toByteArray();
    }

    /** The certificate's expiry as GMT yyyyMMddHHmmss followed by "Z". */
    public static String getX509Cert_NotAfter(byte[] cert) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(toX509(cert).getNotAfter());
    }

    private static X509Certificate toX509(byte[] cert) throws IOException {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
