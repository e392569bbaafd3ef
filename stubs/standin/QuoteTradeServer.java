// Stand-in quote/trade server, part 3 of 3: a plain TCP server on this machine (127.0.0.1, a free
// port) that stands in for the quote (S), push (P) and trade (p) servers, which can't be had. It
// is not the real server: it reads the frames the app writes and answers each from its request
// (see Answers). A test starts it and gives its address() as the server list entry of S, P or p:
// NetworkManager.putServerIps("S", [address]) before connectServer("S"), or, through the login
// flow, a server list reply "<ServerIP>S$address@#$P$address@#$p$address@#$</ServerIP>".
// After useRdx() it speaks the RDX frames instead (see RdxFrames), as the server "RDXQueryPush".
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuoteTradeServer {

    private final Answers answers = new Answers();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /** The codes each connection subscribes to (STKEX), each with the sequence of the frame that asked for it. */
    private final java.util.Map<OutputStream, java.util.Map<String, Integer>> subscribed = new java.util.concurrent.ConcurrentHashMap<>();
    private ServerSocket serverSocket;
    private volatile boolean running;
    private String cipherPrefix;
    private String cipherKey;
    private boolean rdx;

    /** Binds 127.0.0.1 on a free port and starts accepting; returns the port. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        answers.address = address();
        running = true;
        Thread acceptor = new Thread(this::acceptLoop, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    /** What the stand-in answers and keeps (the certificates it issued, the codes it sent). */
    public Answers answers() {
        return answers;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** "127.0.0.1:port", the form of a server list entry. */
    public String address() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + getPort();
    }

    /**
     * The session cipher the app was given (NetworkManager.setLoginInfo(userName, key, prefix)):
     * trade requests then come as "%ETH" + prefix + userName + hex of the XOR-coded text.
     */
    public void setSessionCipher(String ethPrefix, String userName, String key) {
        cipherPrefix = "%ETH" + ethPrefix + userName;
        cipherKey = key;
    }

    /** Serve the RDX connection (RdxFrames) instead of the legacy frames; call before start(). */
    public void useRdx() {
        rdx = true;
    }

    /**
     * A trust store of the stand-in's own TLS certificate (CertificateAuthority.trustStore), its file's path: a test
     * run's JVM that is to reach the stand-in over HTTPS sets it as javax.net.ssl.trustStore (type PKCS12, password
     * "standin").
     */
    public String trustStore() {
        return answers.ca.trustStore(serverSocket.getInetAddress().getHostAddress());
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        clients.clear();
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket client = serverSocket.accept();
                clients.add(client);
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "standin-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // the server socket was closed by stop()
            }
        }
    }

    /** Reads frames until the client goes, and answers each. */
    private void serve(Socket client) {
        try {
            InputStream in = new java.io.BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            byte[] head = new byte[4];
            in.mark(4);
            int got = in.readNBytes(head, 0, 4);
            in.reset();
            if (got == 4 && new String(head, java.nio.charset.StandardCharsets.US_ASCII).equals("GET ")) {
                ServerListHttp.serve(in, out, address(), client.getInetAddress().getHostAddress());
                return;
            }
            if (got == 4 && new String(head, java.nio.charset.StandardCharsets.US_ASCII).equals("POST")) { // the e-voting service (Answers.tdcc)
                ServerListHttp.serve(in, out, address(), client.getInetAddress().getHostAddress());
                return;
            }
            if (got == 4 && head[0] == 0x16) { // a TLS ClientHello: the braum server over TLS (TlsSyncSocket)
                final InputStream peeked = in; // the connection as read so far: its buffer still holds the hello
                Socket plain = new Socket() {
                    @Override public InputStream getInputStream() { return peeked; }
                    @Override public OutputStream getOutputStream() throws IOException { return client.getOutputStream(); }
                    @Override public boolean isConnected() { return client.isConnected(); }
                    @Override public boolean isClosed() { return client.isClosed(); }
                    @Override public InetAddress getInetAddress() { return client.getInetAddress(); }
                    @Override public int getPort() { return client.getPort(); }
                    @Override public synchronized int getSoTimeout() throws SocketException { return client.getSoTimeout(); }
                    @Override public synchronized void setSoTimeout(int timeout) throws SocketException { client.setSoTimeout(timeout); }
                    @Override public synchronized void close() throws IOException { client.close(); }
                };
                javax.net.ssl.SSLSocket tls = (javax.net.ssl.SSLSocket) answers.ca.serverContext(serverSocket.getInetAddress().getHostAddress()).getSocketFactory()
                        .createSocket(plain, client.getInetAddress().getHostAddress(), client.getPort(), true);
                tls.setUseClientMode(false);
                in = new java.io.BufferedInputStream(tls.getInputStream());
                out = tls.getOutputStream();
                in.mark(4);
                got = in.readNBytes(head, 0, 4);
                in.reset();
            }
            if (got == 4 && new String(head, java.nio.charset.StandardCharsets.US_ASCII).equals("GET ")) {
                // an HTTPS request (a plain one was answered above): the server list the login flow asks at the saved
                // server list host, https://<appVersion_GETSERVER_IP>/M/s2.asp (ServerListLoader), pointed at this machine
                ServerListHttp.serve(in, out, address(), client.getInetAddress().getHostAddress());
                return;
            }
            if (got == 4 && BraumFrames.isBraum(head)) { // the "braum" server (BraumFrames)
                BraumFrames.serve(in, out, answers);
                return;
            }
            if (rdx) {
                RdxFrames.serve(in, out);
                return;
            }
            answers.clientAddress.set(client.getInetAddress().getHostAddress());
            LegacyFrames.Frame frame;
            while (running && (frame = LegacyFrames.read(in)) != null) {
                handle(frame, out);
            }
        } catch (SocketException e) {
            // the client disconnected
        } catch (IOException e) {
            // unreadable frame: drop the connection, as the client does on its side
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    /**
     * A heartbeat (type 1999) gets the session frame; a query or trade request its reply, under
     * the request's sequence; a quote subscription one push per code, and one more each time an order deals on
     * the stock; other text packets (notice subscriptions) no answer.
     */
    void handle(LegacyFrames.Frame frame, OutputStream out) throws IOException {
        if (frame.type == LegacyFrames.SESSION) {
            String label = serverSocket.getInetAddress().getHostAddress() + ":" + getPort();
            send(out, LegacyFrames.frame(frame.sequence, LegacyFrames.SESSION,
                    LegacyFrames.session(Answers.serverTime(), label)));
            return;
        }
        LegacyFrames.Request request = LegacyFrames.decodeRequest(frame.payload);
        if (request != null) {
            String text = decipher(request.text);
            dropIfAsked(text);
            byte[] payload;
            String[] report = null;
            String[] deal = null;
            String moved = null;
            if (text == null) {
                payload = LegacyFrames.rejected(1, "request not readable: no session cipher for " + request.text.substring(0, 4));
            } else {
                Answers.Answer answer = answers.answer(text);
                String empty = emptyOn;
                payload = answer.content != null
                        ? LegacyFrames.reply(answer.func, empty != null && text.contains(empty) ? new byte[0] : answer.content)
                        : LegacyFrames.failure(answer.func, answer.code, answer.message);
                report = answer.report;
                deal = answer.deal;
                moved = answer.moved;
            }
            send(out, LegacyFrames.frame(frame.sequence, frame.type, payload));
            if (report != null) {
                // a real server reports an order once it is placed, a moment after its reply, not in the same instant: the app
                // posts a report to the front of its main queue (CertActiveHandler.postMessage), so one that comes with the reply
                // overtakes it; the overseas order page shows its reply in the report's pop-up (BaseTrade.postAccountResult,
                // WelmeTraMsgPopup), which then keeps the report on and the reply unseen
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                send(out, LegacyFrames.frame(frame.sequence, LegacyFrames.PUSH, LegacyFrames.report(report[0], report[1], report[2])));
            }
            if (deal != null) {
                send(out, LegacyFrames.frame(frame.sequence, LegacyFrames.PUSH, LegacyFrames.report(deal[0], deal[1], deal[2])));
            }
            if (moved != null) {
                pushQuote(moved);
            }
            return;
        }
        LegacyFrames.Request text = LegacyFrames.decodeText(frame.payload);
        if (text.user.equals("STKEX")) {
            String stamp = Answers.serverTime();
            java.util.Map<String, Integer> codes = subscribed.computeIfAbsent(out, o -> new java.util.concurrent.ConcurrentHashMap<>());
            if (text.text.startsWith("$CLEAR$")) {
                codes.clear(); // the list replaces the connection's subscriptions
            }
            for (String line : text.text.split("\r\n")) {
                if (!line.isEmpty() && !line.startsWith("$") && Answers.held(line)) {
                    codes.put(line, frame.sequence);
                    send(out, LegacyFrames.frame(frame.sequence, LegacyFrames.PUSH,
                            LegacyFrames.push(line, answers.quoteRecord(line, stamp))));
                }
            }
        }
    }

    /** A deal moved the code's price: its quote, pushed to each connection that subscribes to it. */
    private void pushQuote(String code) {
        String stamp = Answers.serverTime();
        for (java.util.Map.Entry<OutputStream, java.util.Map<String, Integer>> entry : subscribed.entrySet()) {
            Integer sequence = entry.getValue().get(code);
            if (sequence != null) {
                try {
                    send(entry.getKey(), LegacyFrames.frame(sequence, LegacyFrames.PUSH, LegacyFrames.push(code, answers.quoteRecord(code, stamp))));
                } catch (IOException gone) {
                    subscribed.remove(entry.getKey()); // the connection closed
                }
            }
        }
    }

    /** The plain request text; null for a ciphered one when no cipher was set. */
    private String decipher(String text) {
        if (!text.startsWith("%ETH")) {
            return text;
        }
        if (cipherPrefix == null || !text.startsWith(cipherPrefix)) {
            return null;
        }
        String hex = text.substring(cipherPrefix.length());
        byte[] key = LegacyFrames.utf8(cipherKey);
        byte[] plain = new byte[hex.length() / 2];
        for (int i = 0; i < plain.length; i++) {
            int b = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            plain[i] = (byte) (b ^ key[i % key.length] ^ 0x80);
        }
        return new String(plain, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static void send(OutputStream out, byte[] bytes) throws IOException {
        synchronized (out) {
            out.write(bytes);
            out.flush();
        }
    }

    /** Set by a test: while set, each request whose text holds it is answered with an empty body, as a server with no data yet does. */
    public volatile String emptyOn;

    /** Set by a test: the next request whose text holds it (then cleared) loses its connection unanswered, as a dropped connection does. */
    public volatile String dropOn;

    private void dropIfAsked(String text) throws SocketException {
        String drop = dropOn;
        if (text != null && drop != null && text.contains(drop)) {
            dropOn = null;
            throw new SocketException("dropped before the answer: " + drop);
        }
    }
}
