// Stand-in for android.net.http.AndroidHttpClient, which left the Android framework: an HTTP
// client with the given user agent that hands each request on to Apache HttpClient 4.5.
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

public final class AndroidHttpClient {
    private static final int SOCKET_TIMEOUT_MS = 60 * 1000;
    private final CloseableHttpClient delegate;

    private AndroidHttpClient(String userAgent) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(SOCKET_TIMEOUT_MS)
                .setSocketTimeout(SOCKET_TIMEOUT_MS)
                .setRedirectsEnabled(false)
                .build();
        delegate = HttpClients.custom()
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(config)
                // plain HTTP only: the TLS socket factory does not load beside the framework's own older
                // org.apache.http classes here (NoSuchFieldError: AllowAllHostnameVerifier.INSTANCE)
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        return delegate.execute(request);
    }

    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException {
        return delegate.execute(target, request);
    }

    public void close() {
        try {
            delegate.close();
        } catch (IOException ignored) {
            // nothing is left to release
        }
    }
}
