// Stand-in quote/trade server, RDX mode: the frames of the app's RDX connection (server name
// "RDXQueryPush"; app.net.PacketCodec2 writes them, app.net.SocketClient.readRdxFrames and
// app.net.NetworkManager.handleRdxPacket read them) and the answers of its D2Q service. It is not
// the real service: a login is accepted, and each D2Q query is answered from its own request
// (the code and tab) in the JSON form the app's RDXParser reads. QuoteTradeServer.useRdx() turns
// this mode on for a server.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A client frame is a 4-byte little-endian length (of what follows), a 2-byte little-endian kind
 * and the body: kind 1 a login, kind 4 a D2Q query (4-byte request id, then "GET /path HTTP/1.1"),
 * kinds from 0x8000 up service connects and heartbeats. A server frame is a 4-byte length and
 * one or more such frames; kind 1 carries the login result, kind 4 a D2Q reply.
 */
public class RdxFrames {

    static final int LOGIN = 1;
    static final int D2Q = 4;

    /**
     * Reads frames until the client goes. Only a connection's first login is answered: the app
     * logs in again on every successful login status it hears, so answering each would never end.
     * Service connects and heartbeats get no answer.
     */
    static void serve(InputStream in, OutputStream out) throws IOException {
        boolean loggedIn = false;
        Map<String, String> alertTerms = new LinkedHashMap<>(); // this connection's alert conditions, by stock code
        byte[] head = new byte[6];
        while (readFully(in, head)) {
            int kind = (head[4] & 0xFF) | (head[5] & 0xFF) << 8;
            byte[] body = new byte[LegacyFrames.readIntLE(head, 0) - 2];
            if (!readFully(in, body)) {
                return;
            }
            if (kind == LOGIN && !loggedIn) {
                loggedIn = true;
                send(out, LOGIN, "{\"root\":{\"rc\":\"000\"}}");
            } else if (kind == D2Q) {
                int requestId = LegacyFrames.readIntLE(body, 0);
                String request = new String(body, 4, body.length - 4, StandardCharsets.UTF_8);
                String path = request.substring(request.indexOf('/') + 1, request.indexOf(" HTTP/"));
                send(out, D2Q, "Func:" + path.split("\\?")[0] + "\r\nSno:" + requestId + "\r\n\r\n"
                        + (path.startsWith("CA") ? alertAnswer(path, alertTerms) : answer(path)));
            }
        }
    }

    /**
     * "ADDiag?type=<tab><code>" (QueryBuilder.buildDiagQuery joins the one-digit tab 1..3 and the
     * code): one item whose keys serve the tabs' parsers (parseItemList reads a..m for the
     * analysis tab 1, see abilities; parseItemSummary t and b..n, parseStockRanking a..): a is
     * the code, t and b..e the figures.
     * Anything else gets rc 404.
     */
    static String answer(String path) {
        String prefix = "ADDiag?type=";
        if (!path.startsWith(prefix) || path.length() < prefix.length() + 2 || "123".indexOf(path.charAt(prefix.length())) < 0) {
            return "{\"root\":{\"rc\":\"404\",\"msg\":\"not served by the stand-in: " + path + "\"}}";
        }
        String code = path.substring(prefix.length() + 1);
        String[] f = figures(code);
        if (path.charAt(prefix.length()) == '1') {
            return "{\"root\":{\"rc\":\"000\",\"stk\":\"" + code + "\",\"item\":[{\"a\":\"" + code + "\"" + abilities(code) + "}]}}";
        }
        return "{\"root\":{\"rc\":\"000\",\"stk\":\"" + code + "\",\"item\":[{\"a\":\"" + code + "\",\"t\":\"" + f[0]
                + "\",\"b\":\"" + f[1] + "\",\"c\":\"" + f[2] + "\",\"d\":\"" + f[3] + "\",\"e\":\"" + f[4] + "\"}]}}";
    }

    /**
     * The analysis tab's keys (RDXParser.parseItemList: b..e the four abilities' figures, f..i the
     * stock's scores and j..m the industry's, each -5..5), from the code: the net margin, the
     * revenue growth, the debt ratio and the asset turnover; the scores from the code's digits.
     */
    public static String abilities(String code) {
        int n = seed(code);
        String[] f = figures(code);
        StringBuilder keys = new StringBuilder();
        String[] values = {f[3], (n % 30 - 10) + "%", (30 + n % 50) + "%", String.format(java.util.Locale.US, "%.2f", 0.5 + n % 200 / 100.0)};
        for (int i = 0; i < 12; i++) {
            String value = i < 4 ? values[i] : String.valueOf((n / (i + 1)) % 11 - 5);
            keys.append(",\"").append((char) ('b' + i)).append("\":\"").append(value).append('"');
        }
        return keys.toString();
    }

    private static int seed(String code) {
        int n = 0;
        for (char c : code.toCharArray()) {
            n = n * 31 + c;
        }
        return Math.abs(n % 100000);
    }

    /** Revenue, gross, operating and net margin and EPS, computed from the code's characters. */
    public static String[] figures(String code) {
        int n = seed(code);
        int gross = 20 + n % 40;
        int operating = gross - 5 - n % 10;
        int net = operating - 2 - n % 5;
        return new String[] {String.valueOf(1000 + n), gross + "%", operating + "%", net + "%",
                String.format(java.util.Locale.US, "%.2f", net / 4.0)};
    }

    private static void send(OutputStream out, int kind, String text) throws IOException {
        byte[] payload = LegacyFrames.utf8(text);
        byte[] frame = new byte[10 + payload.length];
        writeIntLE(frame, 0, 6 + payload.length);
        writeIntLE(frame, 4, 2 + payload.length);
        frame[8] = (byte) kind;
        frame[9] = (byte) (kind >> 8);
        System.arraycopy(payload, 0, frame, 10, payload.length);
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    private static void writeIntLE(byte[] data, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) (value >> (8 * i));
        }
    }

    /** Fills the buffer; false at the end of the stream. */
    private static boolean readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }

    /**
     * The alert conditions service (QueryBuilder.buildCaSet / buildCaGet / buildCaDelete):
     * "CAset?sid=PUSHALERT&stk=<code>&uid=<user>&terms=<type>_<value>__<count>,..." keeps the
     * code's conditions, "CAdel?...&stks=<code>,..." drops them, "CAget?..." lists them in the
     * form RDXParser.parseConditionTerms reads (rc 005 when there are none).
     */
    static String alertAnswer(String path, Map<String, String> alertTerms) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : path.substring(path.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (path.startsWith("CAset?")) {
            alertTerms.put(query.get("stk"), query.get("terms"));
        } else if (path.startsWith("CAdel?")) {
            for (String code : String.valueOf(query.get("stks")).split(",")) {
                alertTerms.remove(code);
            }
        } else if (!path.startsWith("CAget?")) {
            return "{\"root\":{\"rc\":\"404\",\"msg\":\"not served by the stand-in: " + path + "\"}}";
        } else if (alertTerms.isEmpty()) {
            return "{\"root\":{\"rc\":\"005\"}}";
        } else {
            StringBuilder terms = new StringBuilder();
            for (Map.Entry<String, String> stock : alertTerms.entrySet()) {
                StringBuilder func = new StringBuilder();
                for (String term : stock.getValue().split(",")) {
                    String[] parts = term.split("_", -1); // type, value, "", count
                    func.append(func.length() > 0 ? "," : "").append("{\"id\":\"").append(parts[0])
                            .append("\",\"val\":\"").append(parts.length > 1 ? parts[1] : "")
                            .append("\",\"xcnts\":\"").append(parts.length > 3 ? parts[3] : "")
                            .append("\",\"expire\":\"\"}");
                }
                terms.append(terms.length() > 0 ? "," : "").append("{\"stk\":\"").append(stock.getKey())
                        .append("\",\"n\":\"").append(stock.getKey()).append("\",\"func\":[").append(func).append("]}");
            }
            return "{\"root\":{\"rc\":\"000\",\"terms\":[" + terms + "]}}";
        }
        return "{\"root\":{\"rc\":\"000\"}}";
    }
}
