/*
 * Wraps the platform TLS socket factory so every socket it creates is limited to TLSv1.2 and
 * checked by a custom trust manager. The trust manager first requires a non-empty chain and an RSA
 * auth type. If setTrustedKeys has stored any keys, it then accepts only a leaf certificate whose
 * public key matches one of them; otherwise it defers to the platform's default trust manager. The
 * key list is static, so setting it affects every instance and every later handshake.
 */
package app.net;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Base64;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.util.ByteUtil;

public class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    /**
     * Both SDK branches assign the same single-entry list, so TLSv1.2 is the only protocol enabled
     * on any created socket.
     */
    private static String[] protocols;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            protocols = new String[] {"TLSv1.2"};
        } else {
            protocols = new String[] {"TLSv1.2"};
        }
    }

    /**
     * Holds single-line Base64 strings; while it is empty there is no pinning and platform
     * validation applies.
     */
    private static ArrayList<String> trustedKeys = new ArrayList<>();

    private static final X509TrustManager trustManager = new X509TrustManager() {
        @SuppressLint("TrustAllX509TrustManager")
        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException
        {
            // Applies the same sequence of checks as checkServerTrusted below.
            AppLog.log("checkClientTrusted");
            if ((x509Certificates == null)) {
                throw new IllegalArgumentException("checkClientTrusted:x509Certificate array isnull");
            }

            if (x509Certificates.length <= 0) {
                throw new IllegalArgumentException("checkClientTrusted: X509Certificate is empty");
            }

            if (authType == null || !authType.contains("RSA")) {
                throw new CertificateException("checkClientTrusted: AuthType is not RSA");
            }

            if (trustedKeys.isEmpty()) {
                platformTrustManager().checkClientTrusted(x509Certificates, authType);
                return;
            }

            RSAPublicKey publickey = (RSAPublicKey) x509Certificates[0].getPublicKey();
            if (!TlsSocketFactory.isKeyTrusted(publickey)) {
                throw new CertificateException("checkClientTrusted: RSAPublicKey is invalid");
            }
        }
        @SuppressLint("TrustAllX509TrustManager")
        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException
        {
            AppLog.log("checkServerTrusted");
            // Null or empty chains raise IllegalArgumentException rather than
            // CertificateException.
            if ((x509Certificates == null)) {
                throw new IllegalArgumentException("checkServerTrusted:x509Certificate array isnull");
            }

            if (x509Certificates.length <= 0) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }

            // Any auth type containing RSA passes, for example ECDHE_RSA; ECDHE_ECDSA is rejected
            // before any key check.
            if (authType == null || !authType.contains("RSA")) {
                throw new CertificateException("checkServerTrusted: AuthType is not RSA");
            }

            if (trustedKeys.isEmpty()) {
                platformTrustManager().checkServerTrusted(x509Certificates, authType);
                return;
            }

            // Only the leaf certificate is compared, and a leaf key that is not RSA makes this
            // cast throw ClassCastException.
            RSAPublicKey publickey = (RSAPublicKey) x509Certificates[0].getPublicKey();
            if (!TlsSocketFactory.isKeyTrusted(publickey)) {
                throw new CertificateException("checkServerTrusted: RSAPublicKey is invalid");
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * Builds a fresh factory on each call. Init with a null KeyStore loads the system's default
     * trust anchors, and the first X509TrustManager found is returned. Algorithm errors become
     * CertificateException, so callers see one exception type.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    public TlsSocketFactory() {
        try {
            // Null key managers mean no client certificate is offered. Only the custom trust
            // manager is installed, and any setup failure surfaces as AssertionError.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] {trustManager}, new SecureRandom());

            delegate = sslContext.getSocketFactory();

        } catch (GeneralSecurityException e) {
            throw new AssertionError();
        }
    }

    // With no pinned keys configured every key is accepted
    public static boolean isKeyTrusted(RSAPublicKey key) {
        if(trustedKeys.size() > 0) {
            // getEncoded gives the key's DER bytes. Android's Base64.DEFAULT inserts line breaks,
            // which are stripped so the result matches a single-line stored key, and the
            // comparison ignores case.
            String encd = ByteUtil.encode(Base64.encode(key.getEncoded(), Base64.DEFAULT));
            encd = encd.replace("\n", "");
            for(String k : trustedKeys) {
                if (k.equalsIgnoreCase(encd)) {
                    return true;
                }
            }
            return false;
        }else {
            return true;
        }
    }

    public static void setTrustedKeys(String base64Key) {
        // Keys are separated by CRLF. The previous list is replaced, not merged, and a string
        // without CRLF becomes one key.
        String[] keys = base64Key.split("\r\n");
        trustedKeys.clear();
        for (String k: keys) {
            trustedKeys.add(k);
        }
    }


    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suite lists come straight from the delegate; only the protocols are narrowed.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Every createSocket overload follows this pattern: the delegate creates the socket, then
        // enableTls restricts its protocols before it is returned.
        Socket ssl = delegate.createSocket(s, host, port, autoClose);
        enableTls(ssl);
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket ssl = delegate.createSocket(host, port);
        enableTls(ssl);
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket ssl = delegate.createSocket(host, port, localHost, localPort);
        enableTls(ssl);
        return ssl;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket ssl = delegate.createSocket(host, port);
        enableTls(ssl);
        return ssl;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket ssl = delegate.createSocket(address, port, localAddress, localPort);
        enableTls(ssl);
        return ssl;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Even an unconnected socket gets the protocol restriction, so a later connect still uses
        // only TLSv1.2.
        Socket ssl = delegate.createSocket();
        enableTls(ssl);
        return ssl;
    }

    private static void enableTls(Socket socket){
        // Sockets that are not SSLSocket are returned unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }
    }

}
