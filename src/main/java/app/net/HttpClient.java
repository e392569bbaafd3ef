package app.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one {@link HttpRequest} on the calling thread and hands the answer to its callback. The
 * method is the request's label ("POST" or "GET"); without one, a request with a body is posted.
 * Result type 2 gives the text in {@link Reply#detail}, 3 the bytes in {@link Reply#payload}.
 */
public class HttpClient {

    public void send(HttpRequest request) {
        String method = ("POST".equalsIgnoreCase(request.label) || "GET".equalsIgnoreCase(request.label))
                ? request.label.toUpperCase() : (request.body != null ? "POST" : "GET");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(request.connectTimeout > 0 ? request.connectTimeout : 10000);
            connection.setReadTimeout(request.readTimeout > 0 ? request.readTimeout : 10000);
            connection.setRequestMethod(method);
            if (request.headers != null) {
                for (String[] header : request.headers) {
                    connection.setRequestProperty(header[0], header[1]);
                }
            }
            if (request.userAgent != null) {
                connection.setRequestProperty("User-Agent", request.userAgent);
            }
            if ("POST".equals(method) && request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(request.body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                request.callback.exception(status, connection.getResponseMessage());
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            in.close();
            Reply reply = new Reply();
            reply.status = status;
            reply.extra = request.userData;
            if (request.resultType == 3) {
                reply.payload = buffer.toByteArray();
            } else {
                reply.detail = PacketCodec2.decodeString(buffer.toByteArray());
            }
            request.callback.callback(reply);
        } catch (Exception e) {
            AppLog.log("HttpClient(" + request.url + ") failed: " + e.getMessage());
            request.callback.exception(-1, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
