/*
 * Shared base for the news requests. A subclass fills callback, command and params, then calls
 * send, which on a new thread stamps a time in seconds and signs params with it into request
 * headers. The server list is static and parsed once from a JSON string built around the news ip
 * held in ACCInfo. The static serverIndex picks the entry, and send does nothing when the list is
 * null or empty.
 */
package news;

import android.content.Context;

import app.net.HttpRequest;
import app.net.Listener;
import app.net.NetworkManager;
import app.net.PacketCodec2;
import com.drateto.securities.object.ACCInfo;
import app.prefs2.DebugLog;
import app.prefs2.FileStorage;
import org.apache.commons.codec.binary.Hex;
import server.ServerInfo;
import server.ServerListResponse;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class BaseNewsRequest {

    /**
     * Shared by every request instance and subclass; set by the first constructor and never reset
     * here.
     */
    private static ServerInfo[] servers;
    private static int serverIndex;

    protected String command;
    protected String version = "2";
    protected String platform = "ANDROID";
    protected String device = "PHONE";
    protected String params;
    protected Listener callback;

    private int retryCount = 0;
    private final int maxRetries = 3;

    // Builds the "tac" header: hex SHA-256 over the key, the params and the request time.
    private String sign(String time) {
        // Mixes in the characters at indexes 0, 2, 4, 6 and 8 of time, so time needs at least nine
        // characters or substring throws; for "9876543210" they are "97531".
        String secret = time + "<NEWS_SIGNING_KEY>" + time.substring(0,1) + time.substring(2,3) + time.substring(4,5) + time.substring(6,7) + time.substring(8,9);
        String data = "key=" + secret + "&" + params + "&time=" + time;
        byte[] bytes = FileStorage.getUtf8Bytes(data);
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes);
            byte[] h = digest.digest();
            Hex encoder = new Hex();
            // Hex turns the 32-byte SHA-256 digest into 64 lowercase hex characters.
            byte[] r = encoder.encode(h);
            return new String(r);
        } catch (NoSuchAlgorithmException e) {
            // The caller gets null, which then becomes the tac header value.
            return null;
        }
    }

    protected void send() {
        DebugLog.log("Send=RetryCount:" + retryCount + "=ServerIndex:" + serverIndex);
        if (servers == null || servers.length == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long now;
                // Uses the timestamp parsed from the session key once a session exists, else the
                // device clock; both are divided by 1000 below, so both are treated as
                // milliseconds.
                if (NetworkManager.getInstance().getSessionKey() == null) {
                    now = System.currentTimeMillis();
                } else {
                    now = PacketCodec2.parseTimestamp(NetworkManager.getInstance().getSessionKey());
                }
                String time = String.valueOf(now / 1000);
                HttpRequest req = new HttpRequest();
                req.label = "GET";
                req.flags = 0;
                req.resultType = 3;

                String finalTime = time;
                // The same seconds string goes into request-time and into the signature.
                req.headers = new String[][] {
                        { "request-time", finalTime },
                        { "tac", sign(finalTime) }
                };

                ServerInfo info = servers[serverIndex];
                throw null;
            }
        }).start();
    }

    private void loadServers(Context ctx) {
        if (servers != null) {
            return;
        }
        // The list holds one entry whose ip is the news server ip kept in ACCInfo, which must
        // already be set before any request is constructed.
        String json = "{\"news\":[{\"ip\":\"" + ACCInfo.getInstance().getNewsIp() + "\",\"sl\":\"1\"}],\"code\":\"00000\"}";
        if (json != null) {
            Gson gson = new Gson();
            ServerListResponse resp = gson.fromJson(json, ServerListResponse.class);
            servers = resp.servers;
        }
    }

    public BaseNewsRequest(Context ctx) {
        loadServers(ctx);
    }
}
