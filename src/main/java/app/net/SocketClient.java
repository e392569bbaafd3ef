package app.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One plain TCP connection to a quote or trade server, kept by {@link NetworkManager}.
 * <p>
 * Frames read by server type and handed to the {@link SessionListener} as {@link Packet}s:
 * <ul>
 * <li>QUERY_SERVER, PUSH_SERVER, TP_SERVER: "%9(@", then three little-endian ints (sequence,
 * payload length, frame type) and the payload; the same form the requests are written in
 * ({@link PacketCodec2#encodeHeader}).</li>
 * <li>RD2_SMART_SERVER: the 25-byte header of {@link PacketCodec#buildHeader} and the data; the
 * function id goes to meta.priority, the version field (the request sequence) to meta.offset.</li>
 * <li>RDX services: a little-endian int length, a little-endian short type and the rest of the
 * length as payload; the type goes to packet.length.</li>
 * </ul>
 * {@link TlsSyncSocket} reads and writes the same over TLS, plus the MTF and BRAUM frames.
 */
public class SocketClient {
    private static final AtomicInteger socketCounter = new AtomicInteger();

    protected Context context;
    protected SessionListener listener;
    protected boolean debug;
    private final int socketId;

    public String serverName = "";
    public String serverType = "";
    public String currentAddress;
    public String label;
    public boolean useProxy;
    public byte[] cryptKey;

    public int connectTimeout = 10000;
    public int readTimeout = 30000;
    public int heartbeatInterval = 10000;
    public int pingTimeout = 30000;
    public int retryCount;

    public volatile boolean loginSuccess;
    public volatile boolean ready;
    public volatile boolean socket2Ready;
    public volatile boolean stopped;
    public volatile boolean paused;
    public volatile boolean reconnecting;
    public volatile boolean flushed;

    public Hashtable<String, Message2> pendingRequests = new Hashtable<>();
    protected ConcurrentLinkedQueue<byte[]> outQueue = new ConcurrentLinkedQueue<>();

    private String[] ips;
    private String[] proxyIps;
    private int ipIndex;
    private int proxyIndex;

    private ConnectionThread connection;

    public SocketClient(Context context, SessionListener listener) {
        this.context = context;
        this.listener = listener;
        this.debug = AppLog.level > 0;
        this.socketId = socketCounter.incrementAndGet();
    }

    public int getSocketId() {
        return socketId;
    }

    public void setIps(String[] ips) {
        this.ips = ips;
        ipIndex = 0;
    }

    public String[] getIps() {
        return ips;
    }

    public void setProxyIps(String[] proxyIps) {
        this.proxyIps = proxyIps;
        proxyIndex = 0;
    }

    public String[] getProxyIps() {
        return proxyIps;
    }

    /**
     * Each connect takes the next address of the list, so a retry goes to the next server.
     */
    protected synchronized String nextIp() {
        String ip = ips[ipIndex % ips.length];
        ipIndex = (ipIndex + 1) % ips.length;
        return ip;
    }

    protected synchronized String nextProxyIp() {
        String ip = proxyIps[proxyIndex % proxyIps.length];
        proxyIndex = (proxyIndex + 1) % proxyIps.length;
        return ip;
    }

    /**
     * SOCKS4 CONNECT request for the given target.
     */
    protected byte[] buildSocksRequest(InetSocketAddress target) throws IOException {
        InetAddress address = target.getAddress();
        if (address == null) {
            address = InetAddress.getByName(target.getHostString());
        }
        if (!(address instanceof Inet4Address)) {
            throw new IOException("SOCKS4 needs an IPv4 address: " + target);
        }
        byte[] ip = address.getAddress();
        int port = target.getPort();
        return new byte[]{0x04, 0x01, (byte) ((port >> 8) & 0xFF), (byte) (port & 0xFF),
                ip[0], ip[1], ip[2], ip[3], 0x00};
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * A socket whose listener was cleared (removed by the manager) is not used again.
     */
    public boolean isClosed() {
        return listener == null;
    }

    public void connect2() {
        connection = new ConnectionThread();
        new Thread(connection).start();
    }

    public void disconnect2() {
        AppLog.log("[" + getSocketId() + "][" + serverName + "]SocketClient: disconnect()");
        if (connection != null) {
            connection.onDisconnect();
        }
        connection = null;
    }

    public boolean send(byte[] data) {
        if (data == null || !isConnected() || !isRunning()) {
            return false;
        }
        return outQueue.offer(data);
    }

    public long getActiveTime() {
        return (connection != null) ? connection.activeTime : 0;
    }

    public void setActiveTime(long activeTime) {
        if (connection != null) {
            connection.activeTime = activeTime;
        }
    }

    public boolean isHandshakeDone() {
        return (connection != null) && connection.tfbHandshake;
    }

    public void setHandshakeDone(boolean handshakeDone) {
        if (connection != null) {
            connection.tfbHandshake = handshakeDone;
        }
    }

    public boolean isReleased() {
        return (connection != null) ? connection.braumHandshake : true;
    }

    public void setReleased(boolean released) {
        if (connection != null) {
            connection.braumHandshake = released;
        }
    }

    public boolean isConnected() {
        return (connection != null) && connection.connectedFlag;
    }

    public boolean isRunning() {
        return (connection != null) && connection.running;
    }

    public boolean isActive() {
        return (connection != null) && isRunning();
    }

    private void notifyState() {
        SessionListener l = listener;
        if (l != null) {
            l.onServiceState(this);
        }
    }

    private void deliver(Packet packet) {
        SessionListener l = listener;
        if (l != null) {
            l.onLogin(packet);
        }
    }

    /**
     * Connects, then reads frames until the connection ends; a second thread writes the queued
     * requests.
     */
    protected class ConnectionThread implements Runnable {
        public volatile long activeTime;
        public volatile boolean tfbHandshake;
        public volatile boolean braumHandshake;
        public volatile boolean connectedFlag;
        public volatile boolean running;

        private Socket socket;
        private InputStream input;
        private OutputStream output;

        protected ConnectionThread() {
            running = true;
        }

        protected byte[] readFully(InputStream stream, int length) throws IOException {
            byte[] buffer = new byte[length];
            int read;
            for (int offset = 0; offset != length; offset += read) {
                read = stream.read(buffer, offset, length - offset);
                if (read == -1) {
                    throw new IOException("[" + serverName + "]==InputStream is close!");
                }
            }
            return buffer;
        }

        public void release() {
            connectedFlag = running = false;
            ready = socket2Ready = stopped = paused = reconnecting = loginSuccess = false;
            outQueue.clear();
            pendingRequests.clear();
            Socket s = socket;
            socket = null;
            input = null;
            output = null;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    if (debug) AppLog.log("[" + serverName + "] close: " + e.getMessage());
                }
            }
        }

        public synchronized void onDisconnect() {
            boolean wasOpen = connectedFlag || running;
            release();
            if (wasOpen) {
                notifyState();
            }
        }

        @Override
        public void run() {
            String address = nextIp();
            String[] host = address.split(":");
            InetSocketAddress target = new InetSocketAddress(host[0], Integer.parseInt(host[1]));
            try {
                socket = new Socket();
                if (useProxy && proxyIps != null && proxyIps.length > 0) {
                    String proxyAddress = nextProxyIp();
                    String[] proxyHost = proxyAddress.split(":");
                    socket.connect(new InetSocketAddress(proxyHost[0], Integer.parseInt(proxyHost[1])), connectTimeout);
                    output = socket.getOutputStream();
                    input = socket.getInputStream();
                    output.write(buildSocksRequest(target));
                    output.flush();
                    byte[] proxyResp = readFully(input, 8);
                    if (proxyResp[1] != 0x5A) {
                        throw new IOException("Bad SOCKS Package");
                    }
                } else {
                    socket.connect(target, connectTimeout);
                    output = socket.getOutputStream();
                    input = socket.getInputStream();
                }
                currentAddress = address;
                activeTime = System.currentTimeMillis();
                connectedFlag = true;
                new Thread(new Writer()).start();
                notifyState();

                while (running && input != null) {
                    readPacket(input);
                }
            } catch (Exception e) {
                AppLog.log("[" + serverName + "(isConnected=" + connectedFlag + ")] EXCEPTION == " + e.getMessage());
                boolean wasConnected = connectedFlag;
                running = false;
                if (wasConnected) {
                    onDisconnect();
                } else {
                    release();
                    notifyState();
                }
            }
        }

        private void readPacket(InputStream in) throws IOException {
            Packet packet = new Packet();
            packet.serverName = serverName;
            packet.sessionName = serverType;
            if (serverType.equals("QUERY_SERVER") || serverType.equals("PUSH_SERVER") || serverType.equals("TP_SERVER")) {
                byte[] marker = readFully(in, 4);
                if (marker[0] != 0x25 || marker[1] != 0x39 || marker[2] != 0x28 || marker[3] != 0x40) {
                    throw new IOException("[" + serverName + "] bad frame marker");
                }
                ByteBuffer buf = ByteBuffer.wrap(readFully(in, 12)).order(ByteOrder.LITTLE_ENDIAN);
                packet.codes = new int[]{buf.getInt(), buf.getInt(), buf.getInt()};
                packet.payload = readFully(in, checkedLength(packet.codes[1]));
            } else if (serverType.equals("RD2_SMART_SERVER")) {
                ByteBuffer buf = ByteBuffer.wrap(readFully(in, 25));
                if (buf.get() != (byte) 0x86 || buf.get() != 0x13 || buf.get() != 0x69 || buf.get() != (byte) 0x82) {
                    throw new IOException("[" + serverName + "] bad frame marker");
                }
                Packet.Meta meta = new Packet.Meta();
                buf.getShort();
                buf.getShort();
                int dataLength = buf.getShort() & 0xFFFF;
                buf.getShort();
                meta.priority = buf.getInt();
                meta.mode = buf.get();
                meta.offset = buf.getShort();
                meta.compression = buf.get();
                meta.encryption = buf.get();
                packet.meta = meta;
                packet.payload = readFully(in, dataLength);
            } else if (serverType.startsWith("RDX_")) {
                ByteBuffer buf = ByteBuffer.wrap(readFully(in, 6)).order(ByteOrder.LITTLE_ENDIAN);
                int length = buf.getInt();
                packet.length = buf.getShort() & 0xFFFF;
                packet.payload = readFully(in, checkedLength(length - 2));
            } else {
                throw new IOException("[" + serverName + "] " + serverType + " needs a TLS connection");
            }
            activeTime = System.currentTimeMillis();
            deliver(packet);
        }

        private int checkedLength(int length) throws IOException {
            if (length < 0 || 9999999 <= length) {
                throw new IOException("[" + serverName + "]==invalid packet length: " + length);
            }
            return length;
        }

        private class Writer implements Runnable {
            @Override
            public void run() {
                while (running) {
                    try {
                        byte[] data = outQueue.poll();
                        if (data == null) {
                            TimeUnit.MILLISECONDS.sleep(10);
                            continue;
                        }
                        OutputStream out = output;
                        if (out != null) {
                            out.write(data);
                            out.flush();
                        }
                    } catch (Exception e) {
                        AppLog.log("[" + serverName + "] write failed: " + e.getMessage());
                        onDisconnect();
                    }
                }
            }
        }
    }
}
