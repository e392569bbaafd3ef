// Stand-in for the certificate authority behind the trade server's certificate functions, which
// can't be had: it makes its own RSA key pair when the stand-in starts and issues X.509
// certificates with it for the PKCS#10 requests the app sends (FSCAAPPLY), records their
// registration (FSCAREG), keeps an uploaded certificate for its download (FSUPLOAD, GETCAEX) and checks the signature a trade login (W7003) carries against the
// certificate it issued. It is not the real authority: its certificates are signed by its own key
// and name it as issuer. Plain JDK (java.security); the DER it reads and writes is the little that
// PKCS#10 and X.509 need.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

public class CertificateAuthority {

    /** The authority's name, the issuer of every certificate it gives. */
    static final X500Principal NAME = new X500Principal("CN=Stand-in CA, O=standin");

    private final KeyPair key;
    /** The certificates issued, by ID (the latest for each). */
    private final Map<String, X509Certificate> issued = new LinkedHashMap<>();
    /** The serial of each ID's registered certificate (FSCAREG accepted). */
    private final Map<String, String> registered = new LinkedHashMap<>();
    /** The certificates uploaded (FSUPLOAD), by ID: serial and the Base64 PKCS#12 file. */
    private final Map<String, String[]> kept = new LinkedHashMap<>();
    /** Each trade login (W7003) checked: ID, certificate serial it named, whether its SIGN verified. */
    private final List<String[]> logins = new ArrayList<>();
    /** Each signed order checked: ID, certificate serial it named (CASN), whether its SIGN verified. */
    private final List<String[]> orders = new ArrayList<>();

    public CertificateAuthority() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The authority's own TLS certificate (serverContext), made once. */
    private X509Certificate own;

    /**
     * A TLS server context of the authority's key and a self-signed certificate of it (NAME, valid
     * a year from now), for the stand-in's TLS connections (QuoteTradeServer, the braum server).
     * The certificate names the address the stand-in answers at (host, its subjectAltName iPAddress),
     * as an HTTPS client checks the host it asked (the server list over HTTPS, OkHttp's host check).
     */
    public synchronized javax.net.ssl.SSLContext serverContext(String host) {
        try {
            X509Certificate certificate = certificate(host);
            java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("standin", key.getPrivate(), "standin".toCharArray(), new java.security.cert.Certificate[] {certificate});
            javax.net.ssl.KeyManagerFactory keys = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
            keys.init(store, "standin".toCharArray());
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The authority's own certificate (serverContext's), made on first use for host, this machine's address. */
    synchronized X509Certificate certificate(String host) throws Exception {
        if (own == null) {
            long now = System.currentTimeMillis();
            byte[] sha256WithRsa = Der.seq(Der.tlv(0x06, new byte[] {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B}),
                    new byte[] {0x05, 0x00});
            // extensions [3]: subjectAltName (2.5.29.17), one iPAddress [7], the address's bytes
            byte[] altName = Der.tlv(0xA3, Der.seq(Der.seq(Der.tlv(0x06, new byte[] {0x55, 0x1D, 0x11}),
                    Der.tlv(0x04, Der.seq(Der.tlv(0x87, java.net.InetAddress.getByName(host).getAddress()))))));
            byte[] tbs = Der.seq(Der.tlv(0xA0, Der.tlv(0x02, new byte[] {2})), Der.tlv(0x02, BigInteger.valueOf(now).toByteArray()),
                    sha256WithRsa, NAME.getEncoded(), Der.seq(utcTime(now - 60000L), utcTime(now + 365L * 86400000L)),
                    NAME.getEncoded(), key.getPublic().getEncoded(), altName);
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(key.getPrivate());
            signer.update(tbs);
            byte[] sig = signer.sign();
            byte[] bits = new byte[sig.length + 1];
            System.arraycopy(sig, 0, bits, 1, sig.length);
            own = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Der.seq(tbs, sha256WithRsa, Der.tlv(0x03, bits))));
        }
        return own;
    }

    /**
     * A trust store holding only the authority's own certificate (for host), written as a PKCS#12 file
     * (password "standin") in the temporary folder; its path. For a test run's JVM, which trusts it
     * through javax.net.ssl.trustStore: the app's own trust is unchanged.
     */
    public synchronized String trustStore(String host) {
        try {
            java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("standin", certificate(host));
            java.io.File file = java.io.File.createTempFile("standin-trust", ".p12");
            file.deleteOnExit();
            try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                store.store(out, "standin".toCharArray());
            }
            return file.getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The certificate application (FSCAAPPLY: ID, CSR the Base64 of a PKCS#10 request, URL-encoded):
     * a certificate for the request's subject and public key, once the request's own signature
     * verifies, with a serial from ID, request and time, valid a year from now, signed by the
     * authority's key; answered as the Base64 of its DER, the whole reply (FsPrefixParser keeps it
     * as FS_PFX, which the app puts with its key into a PKCS#12 file). null when the request is
     * missing or its signature fails.
     */
    synchronized String apply(String id, String csrParam) {
        try {
            byte[] csr = Base64.getMimeDecoder().decode(URLDecoder.decode(csrParam, "UTF-8"));
            Der request = Der.read(csr, 0);
            Der info = Der.read(request.value, 0);
            Der algorithm = Der.read(request.value, info.end);
            Der signature = Der.read(request.value, algorithm.end);
            Der version = Der.read(info.value, 0);
            Der subject = Der.read(info.value, version.end);
            Der publicKeyInfo = Der.read(info.value, subject.end);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyInfo.whole()));
            Signature check = Signature.getInstance(signatureName(Der.read(algorithm.value, 0).value));
            check.initVerify(publicKey);
            check.update(info.whole());
            if (!check.verify(java.util.Arrays.copyOfRange(signature.value, 1, signature.value.length))) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((id + "/" + System.nanoTime() + "/" + csrParam).getBytes(StandardCharsets.UTF_8));
            BigInteger serial = new BigInteger(1, java.util.Arrays.copyOf(digest, 8));
            long now = System.currentTimeMillis();
            byte[] sha256WithRsa = Der.seq(Der.tlv(0x06, new byte[] {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B}),
                    new byte[] {0x05, 0x00});
            byte[] tbs = Der.seq(Der.tlv(0xA0, Der.tlv(0x02, new byte[] {2})), Der.tlv(0x02, serial.toByteArray()), sha256WithRsa,
                    NAME.getEncoded(), Der.seq(utcTime(now - 60000L), utcTime(now + 365L * 86400000L)), subject.whole(),
                    publicKeyInfo.whole());
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(key.getPrivate());
            signer.update(tbs);
            byte[] sig = signer.sign();
            byte[] bits = new byte[sig.length + 1];
            System.arraycopy(sig, 0, bits, 1, sig.length);
            byte[] der = Der.seq(tbs, sha256WithRsa, Der.tlv(0x03, bits));
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
            issued.put(id, certificate);
            return Base64.getEncoder().encodeToString(der);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The registration of an issued certificate (FSCAREG: ID; CASN its serial, when the app names
     * it; DATE and SIGNLOG, the date signed as PKCS#7 SignedData, Base64, URL-encoded): accepted
     * when the ID was issued a certificate (of that serial, if named) and SIGNLOG carries DATE with
     * a signature that the certificate's key verifies; the reply is FsMessageCaParser's form ("|>0"
     * a message, empty on success, "|>1" the certificate message). null when refused.
     */
    synchronized String register(String id, String serial, String date, String signLog) {
        X509Certificate certificate = issued.get(id);
        if (certificate == null || !serial.isEmpty() && !certificate.getSerialNumber().toString(16).equalsIgnoreCase(serial)
                || !signedDate(certificate, date, signLog)) {
            return null;
        }
        registered.put(id, certificate.getSerialNumber().toString(16).toUpperCase());
        return "|>0|>1憑證註冊成功";
    }

    /**
     * The upload of the ID's certificate for safekeeping (FSUPLOAD: ID, CASN its serial, PFX the
     * Base64 of the PKCS#12 file the app made of it, URL-encoded, DATE and SIGNLOG as FSCAREG's):
     * kept when CASN is the ID's registered certificate and that certificate signed DATE. Whether it
     * was kept.
     */
    synchronized boolean upload(String id, String serial, String pfx, String date, String signLog) {
        X509Certificate certificate = issued.get(id);
        if (certificate == null || !serial.equalsIgnoreCase(registered.get(id)) || pfx.isEmpty()
                || !signedDate(certificate, date, signLog)) {
            return false;
        }
        try {
            kept.put(id, new String[] {serial.toUpperCase(), URLDecoder.decode(pfx, "UTF-8")});
        } catch (java.io.UnsupportedEncodingException e) {
            return false;
        }
        return true;
    }

    /** The certificate the ID uploaded (its serial and the Base64 PKCS#12 file), for its download (GETCAEX); null if none. */
    public synchronized String[] uploaded(String id) {
        return kept.get(id);
    }

    /** Whether signLog (PKCS#7 SignedData, Base64, URL-encoded) carries date signed by the certificate's key. */
    private static boolean signedDate(X509Certificate certificate, String date, String signLog) {
        try {
            byte[] p7 = Base64.getMimeDecoder().decode(URLDecoder.decode(signLog, "UTF-8"));
            Der contentInfo = Der.read(p7, 0);
            Der signedData = Der.read(Der.read(contentInfo.value, Der.read(contentInfo.value, 0).end).value, 0);
            Der version = Der.read(signedData.value, 0);
            Der digests = Der.read(signedData.value, version.end);
            Der content = Der.read(signedData.value, digests.end);
            Der signerInfos = Der.read(signedData.value, content.end);
            if (signerInfos.tag() == 0xA0) {
                signerInfos = Der.read(signedData.value, signerInfos.end);
            }
            Der signer = Der.read(signerInfos.value, 0);
            Der field = Der.read(signer.value, 0);
            while (field.end < signer.value.length) {
                field = Der.read(signer.value, field.end);
            }
            byte[] data = Der.read(Der.read(content.value, Der.read(content.value, 0).end).value, 0).value;
            return new String(data, StandardCharsets.UTF_8).equals(date) && verifies(certificate, data, field.value);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The signature of a trade login (W7003: ID, CN the certificate serial, RAWDATA the signed text,
     * SIGN its Base64 signature): true when the ID's registered certificate has that serial and its
     * key verifies SIGN over RAWDATA (a PKCS#1 signature, SHA-1 or SHA-2). Recorded either way.
     */
    synchronized boolean verifyLogin(String id, String serial, String rawData, String sign) {
        boolean verified = signedBy(id, serial, rawData, sign);
        logins.add(new String[] {id, serial, String.valueOf(verified)});
        return verified;
    }

    /**
     * The signature of an order (W1001, W1101, W1601, W1701: ID, CASN the certificate serial,
     * RawData the signed text, SIGN its Base64 signature), checked as a login's. Recorded either way.
     */
    synchronized boolean verifyOrder(String id, String serial, String rawData, String sign) {
        boolean verified = signedBy(id, serial, rawData, sign);
        orders.add(new String[] {id, serial, String.valueOf(verified)});
        return verified;
    }

    /** Whether the ID's registered certificate has that serial and its key verifies SIGN over rawData. */
    private boolean signedBy(String id, String serial, String rawData, String sign) {
        X509Certificate certificate = issued.get(id);
        if (certificate == null || !serial.equalsIgnoreCase(registered.get(id)) || sign.isEmpty()) {
            return false;
        }
        try {
            return verifies(certificate, rawData.getBytes(StandardCharsets.UTF_8), Base64.getMimeDecoder().decode(sign));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The orders checked so far (ID, serial, verified), oldest first. */
    public synchronized List<String[]> orders() {
        return new ArrayList<>(orders);
    }

    /** Whether the certificate's key verifies the RSA signature over data, with SHA-1 or a SHA-2 hash. */
    private static boolean verifies(X509Certificate certificate, byte[] data, byte[] signature) {
        for (String name : new String[] {"SHA1withRSA", "SHA256withRSA", "SHA384withRSA", "SHA512withRSA"}) {
            try {
                Signature check = Signature.getInstance(name);
                check.initVerify(certificate.getPublicKey());
                check.update(data);
                if (check.verify(signature)) {
                    return true;
                }
            } catch (Exception e) {
                // not this hash
            }
        }
        return false;
    }

    /** The certificate last issued to the ID, or null. */
    public synchronized X509Certificate issuedTo(String id) {
        return issued.get(id);
    }

    /** The trade logins checked so far: ID, serial, "true"/"false" (SIGN verified). */
    public synchronized List<String[]> logins() {
        return new ArrayList<>(logins);
    }

    public PublicKey publicKey() {
        return key.getPublic();
    }

    private static String signatureName(byte[] oid) {
        switch (oid[oid.length - 1]) {
            case 4:
                return "MD5withRSA";
            case 5:
                return "SHA1withRSA";
            case 12:
                return "SHA384withRSA";
            case 13:
                return "SHA512withRSA";
            default:
                return "SHA256withRSA";
        }
    }

    private static byte[] utcTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Der.tlv(0x17, format.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII));
    }

    /** One DER element read from a buffer: its tag, value and where it starts and ends. */
    static final class Der {
        byte[] buffer;
        int start;
        int end;
        byte[] value;

        static Der read(byte[] buffer, int at) {
            Der der = new Der();
            der.buffer = buffer;
            der.start = at;
            int length = buffer[at + 1] & 0xFF;
            int offset = at + 2;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (buffer[offset++] & 0xFF);
                }
            }
            der.value = java.util.Arrays.copyOfRange(buffer, offset, offset + length);
            der.end = offset + length;
            return der;
        }

        int tag() {
            return buffer[start] & 0xFF;
        }

        byte[] whole() {
            return java.util.Arrays.copyOfRange(buffer, start, end);
        }

        static byte[] tlv(int tag, byte[] value) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(tag);
            if (value.length < 0x80) {
                out.write(value.length);
            } else {
                byte[] length = BigInteger.valueOf(value.length).toByteArray();
                int skip = length[0] == 0 ? 1 : 0;
                out.write(0x80 | (length.length - skip));
                out.write(length, skip, length.length - skip);
            }
            out.write(value, 0, value.length);
            return out.toByteArray();
        }

        static byte[] seq(byte[]... parts) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] part : parts) {
                out.write(part, 0, part.length);
            }
            return tlv(0x30, out.toByteArray());
        }
    }
}
