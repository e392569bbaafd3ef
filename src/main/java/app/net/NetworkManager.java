/*
 * Keeps a set of socket connections to several server types, sends requests on them and dispatches
 * the packets they return. getInstance builds a single manager whose initServices starts a
 * background packet loop and registers four periodic tasks on a NetworkMonitor. Those tasks are an
 * echo watchdog, heartbeats, an idle disconnect and request timeouts. Sockets are created lazily
 * by connectSocket from address lists in serverIpMap and kept in a volatile array that is
 * replaced, never edited, when sockets are added or removed. sendRequest stores each request in
 * its socket's pendingRequests under its sequence number, and the per-type handlers match replies
 * by that key and call the request's listener. Connection changes are folded into connectedMask
 * through LookupTable and broadcast to networkListeners, and saveState/restoreState carry the maps
 * and address lists through a Bundle.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.cert.XorHex;

import com.drateto.network.jni.DratetoJni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jni.JniResult;

import org.json.JSONObject;

/**
 * One process-wide instance holds all connection state; destroy stops its packet loop and timer
 * and clears the static reference, so the next getInstance call builds a fresh manager with a new
 * loop and timer.
 */
public class NetworkManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully initialised manager;
     * destroy resets it to null.
     */
    private static volatile NetworkManager instance; 

    public static final String[] GATEWAY_URLS = {"https://gateway.example:8516"};
    public static final String[] AUTH_URLS = {"https://auth.example/AndroidAuthcs3.asp"};
    public static final String[] SERVICE_URLS = {"https://portal.example/istyle/svc1/s10.asp"};
    public static final String[] PORTAL_URLS = {"https://portal.example/APB/s2.asp"};
    public static final String[] UAT_SERVERS = {"uat.example:8531"};
    public static final String[] PRODUCTION_SERVERS = {"gateway.example:8531", "gateway4.example:8531",
            "gateway3.example:8531", "gateway2.example:8531", "gateway1.example:8531"};
    public static final String[] UAT_TEST_SERVERS = {"uat.example:8531"};
    public static final String[] DEV_SERVERS = {"10.99.0.65:8531"};
    /**
     * Aliases the PRODUCTION_SERVERS array itself; connectSocket copies it into a new list as the
     * fallback address list for the "braum" socket when serverIpMap has no "braum" entry.
     */
    public static final String[] DEFAULT_SERVERS = PRODUCTION_SERVERS;
    /**
     * Evaluated once at class load: true only when the first DEFAULT_SERVERS entry equals the
     * single DEV_SERVERS address, which does not hold while DEFAULT_SERVERS points at
     * PRODUCTION_SERVERS. shouldUseSsl reads it to decide TLS for the BRAUM and MTF types.
     */
    private static final boolean isDevServer = DEFAULT_SERVERS[0].equals("10.99.0.65:8531");

    /**
     * Read by sendRequest: when set, a TP request whose function code is WTMSG gets its user field
     * replaced by "TMSG".
     */
    public static boolean tmsgEnabled = false;

    public boolean enabled = true;

    /**
     * Mirrors AppLog.level > 0; getInstance and restoreState refresh it, and it gates the verbose
     * per-packet logging.
     */
    public boolean debugLog;

    /**
     * Turns on TLS for the TP socket named "p" in shouldUseSsl, which makes connectSocket take
     * that socket's addresses from the "TLS" list; setServerIps sets it when a "TLS" key exists
     * and restoreState reloads it.
     */
    public boolean usingSslSocket;
    /**
     * Static and shared by all sockets, so the handshake that arrives last wins: the 'T' field in
     * handleServerPacket or the first 16 characters of the key in handleRdxPacket.
     */
    public static String sessionKey;

    /**
     * Login name, key and prefix come from setLoginInfo; sendRequest wraps a TP request's host
     * only when all three are non-null.
     */
    private String loginName;
    private String cipherKey;
    private String ethPrefix;
    /**
     * Set by removeTpServer; while true, notifyNetworkStatus2 ignores disconnect records (count 1)
     * whose flag has bit 4, so the removed trade link does not set its bit in connectedMask.
     */
    public boolean tpRemoved;
    /**
     * Set by disconnectAll2 and cleared at the start of each connectSocket call.
     */
    public boolean disconnectedAll;
    /**
     * Routing pairs: element [0] is a function code, optionally followed by "[label]", and element
     * [1] the socket name sendRequest sends the matching TP request to, overriding both token and
     * redirect.
     */
    private String[][] serverRoutes;
    /**
     * Holds 0 to 5, as setForceConnectMode maps anything else to 0; connectSocket reads it to
     * choose socket.useProxy before connecting.
     */
    private int forceConnectMode;
    /**
     * When true, applyTestIps and connectSocket replace the address lists of the names S, P, IPB,
     * E, e and p with the comma-separated string resources for those servers.
     */
    private boolean alwaysConnectTestIp;

    /**
     * Copy-on-write: connectSocket, removeServer and removeTpServer build a new array and assign
     * it, so a loop that reads the field once keeps walking a stable array while sockets are added
     * or removed.
     */
    private volatile SocketClient[] sockets;

    private NetworkMonitor scheduler;

    /**
     * Status subscribers by key; notifyNetworkStatus2 calls the entry under "MainNetworkListener"
     * first and then the others, and adding under an existing key replaces that subscriber.
     */
    private Hashtable<String, MessageListener> networkListeners;
    /**
     * Receive push payloads and notices from handleServerPacket and handleRdxPacket; a Vector's
     * elements() enumeration does not raise ConcurrentModificationException when listeners are
     * added or removed while the packet thread walks it.
     */
    private Vector<ResponseHandler> pushListeners;
    private Vector<SubBrokerListener> subBrokerListeners;

    /**
     * Address lists keyed by socket name (such as "S", "p", "IPB", "TLSIPB") plus the shared "TLS"
     * list and the "Proxy" list; connectSocket and createSocket read from it, and saveState and
     * restoreState carry it across restarts.
     */
    private Hashtable<String, ArrayList<String>> serverIpMap;
    /**
     * Function code to product name; sendRequest puts the matching name, with keys compared
     * ignoring case, into request.user.
     */
    private HashMap<String, String> symbolMap = new HashMap<>();
    /**
     * Product name to a comma-separated list of function codes; sendRequest checks it after
     * symbolMap, so a match here wins.
     */
    private HashMap<String, String> reverseSymbolMap = new HashMap<>();
    /**
     * Function code to socket name for TP requests; getRedirectServer honours an entry only while
     * a socket with that name exists.
     */
    private HashMap<String, String> redirectCommands;
    private HeaderListener tpListener;
    /**
     * Echo watchdog start time in ms, or -1 when disarmed; checkConnectionState(false) arms it,
     * and the first timer task disconnects everything and pauses once more than 15000 ms have
     * passed.
     */
    private long echoCheckTime = -1;
    /**
     * Server clock minus local clock in ms, taken from a handshake timestamp; passed to AppLog and
     * to subscribers in the count-7 record.
     */
    public long serverTimeDiff;
    /**
     * Byte counter fed by every outgoing buffer built here and also by incoming payload lengths in
     * handleServerPacket.
     */
    public long totalSentBytes;
    /**
     * Source of the wrapping request sequence read through nextSequence; its decimal string keys
     * pendingRequests.
     */
    private AtomicInteger sequence;

    public Context context;

    /**
     * One bit per server name from LookupTable: a count-1 (disconnect) record sets the bit, a
     * count-0 record clears it and other counts leave it; removeServer also clears the bit of a
     * removed socket.
     */
    public volatile long connectedMask;
    /**
     * Created in getInstance before initServices, because initServices starts the packet thread
     * and timer that can call notifyNetworkStatus2.
     */
    private Object statusLock;
    /**
     * When non-null, handleRdxPacket hands binary replies to this request instead of looking one
     * up by sequence.
     */
    public Message2 currentRequest;
    /**
     * Filled by SocketEventListener.onLogin, including the packets sendRequest feeds back for MTF
     * and BRAUM; drained by PacketLoop and cleared by destroy.
     */
    private ConcurrentLinkedQueue<Packet> packetQueue;
    /**
     * Keeps PacketLoop alive; destroy clears it and the loop exits after its current poll or
     * sleep.
     */
    private volatile boolean running;

    /**
     * Set true by the echo watchdog after it disconnects everything; read through isPaused.
     */
    private boolean paused = false;

    private NetworkManager() {}

    /**
     * Single consumer of packetQueue, started from initServices: each packet goes to one handler
     * chosen by its sessionName, and packets of any other session type are dropped. An exception
     * from a handler is printed and the loop goes on with the next packet, so one bad packet does
     * not stop dispatch.
     */
    private class PacketLoop implements Runnable {

        @Override
        public void run() {
            // Background priority keeps packet dispatch below UI work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Packet packet;
            while (running) {
                try {
                    packet = packetQueue.poll();
                    if (packet == null) {
                        // An empty queue is polled again every 10 ms rather than blocking; an
                        // interrupt here lands in the catch below and the loop continues while
                        // running is true.
                        TimeUnit.MILLISECONDS.sleep(10);
                        continue;
                    }

                    if (packet.sessionName.equals("QUERY_SERVER") || packet.sessionName.equals("PUSH_SERVER")
                        || packet.sessionName.equals("TP_SERVER")) {
                        handleServerPacket(packet);

                    } else if (packet.sessionName.equals("RDX_AUTH_SERVICE") || packet.sessionName.equals("RDX_D2Q_SERVICE")
                        || packet.sessionName.equals("RDX_PUSH_MERGE_SERVICE") || packet.sessionName.equals("RDX_PUSH_BATCH_SERVICE")) {
                        handleRdxPacket(packet);

                    } else if (packet.sessionName.equals("RD2_SMART_SERVER")) {
                        handleRd2Packet(packet);

                    } else if (packet.sessionName.equals("MTF_SERVER")) {
                        handleMtfPacket(packet);

                    } else if (packet.sessionName.equals("BRAUM_SERVER")) {
                        handleBraumPacket(packet);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One instance is created per socket in createSocket. onLogin hands packets to the packet
     * thread; onServiceState marks the handshake and sends a first heartbeat when the socket comes
     * up, or drops pending requests when it goes down, then reports count 2 or count 1 through
     * notifyNetworkStatus2.
     */
    private class SocketEventListener implements SessionListener {

        @Override
        public void onLogin(Packet packet) {
            packetQueue.offer(packet);
        }

        @Override
        public void onServiceState(SocketClient socket) {
            if (debugLog) AppLog.log("[" + socket.getSocketId() + "]NetworkManager::DratetoSocketListener:onNetworkStatusChanged(" + socket.serverName + ") == isConnected=" + socket.isConnected() + ", isThread active=" + socket.isActive());

            String type = socket.serverType;
            // Only a socket that is both connected and has an active thread counts as up; any
            // other state takes the down branch.
            if (socket.isConnected() && socket.isActive()) {
                if (type.equals("QUERY_SERVER") || type.equals("PUSH_SERVER") || type.equals("TP_SERVER")) {
                    socket.setHandshakeDone(true);
                    sendHeartbeat(socket);

                } else if (type.equals("RDX_AUTH_SERVICE") || type.equals("RDX_D2Q_SERVICE")
                    || type.equals("RDX_PUSH_MERGE_SERVICE") || type.equals("RDX_PUSH_BATCH_SERVICE")) {
                    socket.setHandshakeDone(true);
                    sendHeartbeat(socket);

                } else if (type.equals("BRAUM_SERVER")) {
                    // BRAUM counts as handshaken only after its login succeeded; MTF and RD2
                    // sockets coming up get no handshake flag or heartbeat here but still report
                    // count 2.
                    if (socket.loginSuccess) {
                        socket.setHandshakeDone(true);
                        sendHeartbeat(socket);
                    }
                }

                Record record = new Record();
                record.name = socket.serverName;
                record.count = 2;
                notifyNetworkStatus2(record);

            } else {
                if (socket.pendingRequests != null) {
                    // Requests still waiting on this socket are discarded without calling their
                    // listeners, so the timeout task never reports them.
                    socket.pendingRequests.clear();
                }
                socket.setHandshakeDone(false);

                Record record = new Record();
                record.name = socket.serverName;
                record.count = 1;
                notifyNetworkStatus2(record);
            }
        }
    }

    /**
     * A null table yields an empty Bundle; each server name becomes a string-array-list entry, the
     * form unpackServerIps reads back.
     */
    private Bundle packServerIps(Hashtable<String, ArrayList<String>> table) {
        Hashtable<String, ArrayList<String>> clone = (table == null ? new Hashtable<>() : table);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ArrayList<String>> entry : clone.entrySet()) {
            bundle.putStringArrayList(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * A null map yields an empty Bundle; unpackMap reads the result back.
     */
    private Bundle packMap(Map<String, String> map) {
        Map<String, String> clone = (map == null ? new HashMap<>() : map);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : clone.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /**
     * Reads the comma-separated test address resource for one server. A non-empty string such as
     * "a:1,b:2" becomes ["a:1", "b:2"], with pieces not trimmed, and replaces that server's entry
     * in serverIpMap; an empty resource keeps and returns the existing entry, which may be null.
     */
    private ArrayList<String> loadTestIpList(String serverName, int ipsResId) {
        String ipsString = context.getResources().getString(ipsResId);
        AppLog.log("[" + serverName + "]getForceConnectTestIpList() == " + ipsString);
        ArrayList<String> ipsArray;
        if (!TextUtils.isEmpty(ipsString)) {
            ipsArray = new ArrayList<>();
            if (ipsString.contains(",")) {
                for (String ip : ipsString.split(",")) {
                    ipsArray.add(ip);
                }
            } else {
                ipsArray.add(ipsString);
            }
            serverIpMap.put(serverName, ipsArray);
        } else {
            ipsArray = serverIpMap.get(serverName);
        }
        return ipsArray;
    }

    /**
     * Inverse of packServerIps for the nested "tmpServerIP" bundle; a missing or empty nested
     * bundle gives an empty table.
     */
    public static Hashtable<String, ArrayList<String>> unpackServerIps(Bundle bundle) {
        Hashtable<String, ArrayList<String>> map = new Hashtable<>();
        Bundle inner = bundle.getBundle("tmpServerIP");
        if (inner == null || inner.isEmpty()) {
            return map;
        }
        for (String key : inner.keySet()) {
            ArrayList<String> list = inner.getStringArrayList(key);
            AppLog.log("===> tmpServerIP : " + key + "->" + list);
            map.put(key, list);
        }
        return map;
    }

    /**
     * Get instance of {@link NetworkManager}.
     * @return NetworkManager instance
     */
    public static NetworkManager getInstance() {
        // Reads the volatile field once into a local so the common path costs one volatile read.
        NetworkManager result = instance;
        if (result == null) {
            synchronized (NetworkManager.class) {
                result = instance;
                if (result == null) {
                    result = new NetworkManager();
                    // All fields are set before instance is assigned at the end, so a thread
                    // passing the outer check never sees a half-built manager.
                    result.statusLock = new Object();
                    result.debugLog = AppLog.level > 0;
                    result.initServices();
                    instance = result;
                }
            }
        }
        // Refreshed on every call, so a later change of AppLog.level reaches an existing instance.
        result.debugLog = AppLog.level > 0;
        return result;
    }

    /**
     * Copies a nested Bundle into a LinkedHashMap in the Bundle's key order, casting each value to
     * clz, so a value of another type throws ClassCastException. restoreState's casts to HashMap
     * hold because LinkedHashMap extends HashMap. A missing or empty nested bundle gives an empty
     * map.
     */
    public static <V> Map<String, V> unpackMap(Bundle bundle, String key, Class<V> clz) {
        Bundle inner = bundle.getBundle(key);
        Map<String, V> map = new LinkedHashMap<>();
        if (inner != null && inner.size() > 0) {
            for (String s2 : inner.keySet()) {
                map.put(s2, clz.cast(inner.get(s2)));
            }
        }
        return map;
    }

    /**
     * Cuts a string at its first zero char, so "AB", a zero char, then "CD" gives "AB"; null or
     * empty gives "". Used on the fixed-width fields of TP header frames.
     */
    private String stripNulls(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        char[] chars = data.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (char ch : chars) {
            if (ch == 0) {
                break;
            }
            buffer.append(ch);
        }
        return buffer.toString();
    }

    /**
     * Maps a socket name to its server type. String.matches needs the whole name to match, so
     * "^IP[A-Za-z0-9]" accepts exactly three characters: "IPB" is a TP name but "IPBX" is not.
     * Unknown names give null.
     */
    private String toServerName(String command) {
        if (command.equals("S") || command.equals("E") || command.equals("HKQ")
            || command.equals("DHKQ") || command.equals("SSQ") || command.equals("DSSQ")
            || command.equals("USQ") || command.equals("DUSQ")) {
            return "QUERY_SERVER";

        } else if (command.equals("P") || command.equals("e") || command.equals("HKP")
            || command.equals("DHKP") || command.equals("SSP") || command.equals("DSSP")
            || command.equals("USP") || command.equals("DUSP")) {
            return "PUSH_SERVER";

        } else if (command.equals("p") || command.matches("^IP[A-Za-z0-9]")
            || command.matches("^TLSIP[A-Za-z0-9]")) {
            return "TP_SERVER";

        } else if (command.equals("ws")) {
            return "RD2_SMART_SERVER";

        } else if (command.equals("tfb")) {
            return "MTF_SERVER";

        } else if (command.equals("braum")) {
            return "BRAUM_SERVER";
        }
        return null;
    }

    /**
     * Reapplies the test address lists only for names already present in serverIpMap.
     * loadTestIpList puts over an existing key, which replaces the value without changing the
     * table's structure, so the entry-set walk continues undisturbed.
     */
    private void applyTestIps() {
        if (!alwaysConnectTestIp) {
            return;
        }
        for (Map.Entry<String, ArrayList<String>> entry : serverIpMap.entrySet()) {
            String serverName = entry.getKey();
            if (serverName.equals("S")) {
                loadTestIpList(serverName, ResourceIds.test_tw_query_ip);

            } else if (serverName.equals("P")) {
                loadTestIpList(serverName, ResourceIds.test_tw_push_ip);

            } else if (serverName.equals("IPB")) {
                loadTestIpList(serverName, ResourceIds.test_ipb_ip);

            } else if (serverName.equals("E")) {
                loadTestIpList(serverName, ResourceIds.test_osf_query_ip);

            } else if (serverName.equals("e")) {
                loadTestIpList(serverName, ResourceIds.test_osf_push_ip);

            } else if (serverName.equals("p")) {
                loadTestIpList(serverName, ResourceIds.test_tp_ip);
            }
        }
    }

    /**
     * Builds the collections, starts the packet thread, registers four timer tasks and, when
     * PacketCodec2.enabled is set, loads the native library and opens the native connections. The
     * scheduler starts last so every task is registered before the first tick.
     */
    private void initServices() {
        networkListeners = new Hashtable<>();
        serverIpMap = new Hashtable<>();
        pushListeners = new Vector<>();
        subBrokerListeners = new Vector<>();

        scheduler = new NetworkMonitor();
        sequence = new AtomicInteger();

        packetQueue = new ConcurrentLinkedQueue<>();
        // running must be true before the thread starts, or PacketLoop would exit at once.
        running = true;
        new Thread(new PacketLoop()).start();

        // Echo watchdog: armed by checkConnectionState(false); if it is not disarmed within 15000
        // ms every socket is disconnected, the manager is paused and the watchdog disarms itself.
        scheduler.addListener(new Task() {

            @Override
            public void run() {
                if (echoCheckTime > -1 && (System.currentTimeMillis() - echoCheckTime) > 15000L) {
                    disconnectAll2();
                    setPaused(true);
                    echoCheckTime = -1;
                }
            }
        });
        // Heartbeat task: any connected socket idle for longer than its heartbeatInterval gets a
        // heartbeat, and sendHeartbeat resets its active time.
        scheduler.addListener(new Task() {

            @Override
            public void run() {
                if (sockets != null) {
                    for (SocketClient socket : sockets) {
                        if (socket != null && socket.isConnected()) {
                            long diff = System.currentTimeMillis() - socket.getActiveTime();
                            if (diff > socket.heartbeatInterval) {
                                sendHeartbeat(socket);
                            }
                        }
                    }
                }
            }
        });
        // Idle watchdog: a connected, unreleased socket whose last activity is older than
        // pingTimeout is disconnected; sendHeartbeat clears released and refreshes the active
        // time.
        scheduler.addListener(new Task() {

            @Override
            public void run() {
                if (sockets != null) {
                    for (SocketClient socket : sockets) {
                        if (socket != null && socket.isConnected()) {
                            if (socket.isConnected() && !socket.isReleased()) {
                                long diff = System.currentTimeMillis() - socket.getActiveTime();
                                if (diff > socket.pingTimeout) {
                                    AppLog.log("[" + socket.serverName + "] Echo received time out! {isThreadActive:" + socket.isActive()
                                            + ", isRunning:" + socket.isRunning() + ", isConnected:" + socket.isConnected() + "}");
                                    socket.disconnect2();
                                }
                            }
                        }
                    }
                }
            }
        });
        // Request timeout task for the listed socket types. A pending request older than its limit
        // is removed and, when its version equals Message2.counter, its listener gets
        // onDisconnect. Hashtable's elements() enumeration is not fail-fast, so removing during
        // the walk does not throw; the walk sleeps 10 ms per request on the timer thread.
        scheduler.addListener(new Task() {

            @Override
            public void run() {
                if (sockets != null) {
                    for (SocketClient socket : sockets) {
                        if (socket.isConnected()
                                && socket.pendingRequests != null
                                && (socket.serverType.equals("RD2_SMART_SERVER")
                                    || socket.serverType.equals("RDX_PUSH_MERGE_SERVICE")
                                    || socket.serverType.equals("RDX_PUSH_BATCH_SERVICE")
                                    || socket.serverType.equals("RDX_D2Q_SERVICE")
                                    || socket.serverType.equals("QUERY_SERVER")
                                    || socket.serverType.equals("TP_SERVER"))) {

                            Hashtable<String, Message2> table = socket.pendingRequests;
                            Enumeration<Message2> elements = table.elements();
                            while (elements.hasMoreElements()) {
                                Message2 message = elements.nextElement();
                                String key;
                                int timeoutLimit = socket.readTimeout;
                                // QUERY_SERVER requests whose host contains "SpStkTxInfo" get a
                                // fixed 5000 ms limit instead of the socket's readTimeout.
                                if (socket.serverType.equals("QUERY_SERVER")) {
                                    if (!TextUtils.isEmpty(message.host)) {
                                        if (message.host.contains("SpStkTxInfo")) {
                                            timeoutLimit = 5000;
                                        }
                                    }
                                }
                                if ((System.currentTimeMillis() - message.timestamp) > timeoutLimit) {
                                    // pendingRequests is keyed by the decimal string of the
                                    // sequence stored in retries, so retries 42 is key "42", the
                                    // form sendRequest inserted.
                                    key = Integer.toString(message.retries);
                                    table.remove(key);

                                    if (message.version == Message2.counter) {
                                        message.listener.onDisconnect();
                                    }
                                }
                                try {
                                    TimeUnit.MILLISECONDS.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });

        if (PacketCodec2.enabled) {
            loadNativeLibrary();
            initConnections();
        }
        scheduler.start();
    }

    /**
     * Sends one keep-alive frame built for the socket's type and returns send's result. RD2 is
     * skipped while the codec's sequence is still 0, and MTF and BRAUM before login only refresh
     * their active time, so the idle watchdog leaves them alone, and return false. A socket not
     * both running and connected gets its time refreshed and returns true without sending.
     */
    private boolean sendHeartbeat(SocketClient socket) {
        byte[] buffer;
        if (socket.serverType.equals("RD2_SMART_SERVER") && PacketCodec.getInstance().getSequence() == 0) {
            return false;
        }

        if (socket.serverType.equals("MTF_SERVER")) {
            if (!socket.loginSuccess) {
                socket.setActiveTime(System.currentTimeMillis());
                return false;
            }
        }
        if (socket.serverType.equals("BRAUM_SERVER")) {
            if (!socket.loginSuccess) {
                socket.setActiveTime(System.currentTimeMillis());
                return false;
            }
        }

        // Refreshing the active time and clearing released here keeps the heartbeat and idle tasks
        // from firing again on the next tick.
        socket.setActiveTime(System.currentTimeMillis());
        socket.setReleased(false);

        if (socket.isRunning() && socket.isConnected()) {
            if (debugLog) AppLog.log("serverName send echo==" + socket.getActiveTime() + "==" + socket.serverName);
            if (socket.serverType.equals("QUERY_SERVER") || socket.serverType.equals("TP_SERVER")) {
                buffer = PacketCodec2.buildStatusPacket(nextSequence());

            } else if (socket.serverType.equals("PUSH_SERVER")) {
                buffer = PacketCodec2.buildHeartbeat();

            } else if (socket.serverType.equals("RDX_AUTH_SERVICE")
                    || socket.serverType.equals("RDX_D2Q_SERVICE")
                    || socket.serverType.equals("RDX_PUSH_MERGE_SERVICE")
                    || socket.serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
                buffer = PacketCodec2.buildAckPacket();

            } else if (socket.serverType.equals("RD2_SMART_SERVER")) {
                buffer = PacketCodec.buildHeartbeat();

            } else if (socket.serverType.equals("MTF_SERVER")) {
                buffer = PacketCodec2.buildDefaultMessage();

            } else if (socket.serverType.equals("BRAUM_SERVER")) {
                buffer = PacketCodec2.buildSampleMessage();

            } else {
                // Any other type passes a null buffer, leaving the outcome to socket.send.
                buffer = null;
            }
            if (buffer != null) {
                totalSentBytes += buffer.length;
            }
            return socket.send(buffer);
        }
        return true;
    }

    /**
     * Opens a service session on an RDX socket and, once the frame is sent, records the service
     * through PacketCodec2.setFlagByService; handleRdxPacket resets such flags through
     * setFlagByCode when a control frame closes or rejects a service. Returns false if sending
     * fails.
     */
    private boolean sendSessionConnect(SocketClient socket, String sessionType) {
        if (debugLog) AppLog.log(socket.serverName, "send session connect==" + sessionType, serverTimeDiff);
        byte[] buffer = PacketCodec2.buildServicePacket(sessionType);
        if (buffer != null) {
            totalSentBytes += buffer.length;
        }
        if (socket.send(buffer)) {
            PacketCodec2.setFlagByService(socket, sessionType, true);
            return true;
        }
        return false;
    }

    /**
     * True only when serverIpMap holds a "TLS" list; setServerIps then turns on usingSslSocket.
     */
    private boolean hasTlsServers() {
        if (serverIpMap != null && !serverIpMap.isEmpty()) {
            return serverIpMap.containsKey("TLS");
        }
        return false;
    }

    /**
     * Chooses TLS: BRAUM and MTF whenever isDevServer is false, the TP socket "p" only while
     * usingSslSocket is on, and any TP name of the TLSIPx form such as "TLSIPB". Empty arguments
     * give false.
     */
    private boolean shouldUseSsl(String serverType, String serverName) {
        if (TextUtils.isEmpty(serverType) || TextUtils.isEmpty(serverName)) {
            return false;
        }
        if (serverType.equals("BRAUM_SERVER") && !isDevServer) {
            return true;

        } else if (serverType.equals("MTF_SERVER") && !isDevServer) {
            return true;

        } else if (serverType.equals("TP_SERVER") && serverName.equals("p") && usingSslSocket) {
            return true;

        } else if (serverType.equals("TP_SERVER") && serverName.matches("^TLSIP[A-Za-z0-9]")) {
            return true;
        }
        return false;
    }

    public static void loadNativeLibrary() {
        System.loadLibrary("network-jni");
    }

    /**
     * Folds a status Record into connectedMask under statusLock, then broadcasts it; only the
     * first LookupTable name equal to record.name is used. With mask 6 and flag 2, a count-0
     * record leaves 4 and a later count-1 record sets 6 again. Listeners run on the caller's
     * thread and each one's exceptions are caught so the rest still run.
     */
    private void notifyNetworkStatus2(Record record) {
        if (debugLog) AppLog.log("[" + Thread.currentThread().getId() + "]NetworkManager::notifyNetworkStatus(" + record.name + "-->" + record.count + ")");

        synchronized (statusLock) {
            for (int i = 0, n = LookupTable.names.length; i < n; i++) {
                if (!record.name.equals(LookupTable.names[i])) {
                    continue;
                }
                int flag = LookupTable.values[i];
                if (record.count == 0) {
                    if ((connectedMask & flag) > 0) {
                        connectedMask ^= flag;
                        if (connectedMask < 0) {
                            connectedMask = 0;
                        }
                        AppLog.log("@@@ NetworkStatus.CONNECTED :: disconnectServer Server == " + connectedMask);
                    }

                } else if (record.count == 1) {
                    // While the trade link is removed, disconnect records for flags with bit 4
                    // leave the mask as it is.
                    if (((flag & 4) > 0) && tpRemoved) {
                        // do nothing
                    } else if ((connectedMask & flag) == 0) {
                        connectedMask |= flag;
                    }
                    AppLog.log("@@@ NetworkStatus.DISCONNECT::Disconnect Server == " + connectedMask);
                }
                break;
            }
        }

        if (networkListeners == null || networkListeners.size() <= 0) {
            return;
        }
        // The main listener is notified first; the loop below skips its key, ignoring case, so it
        // is not called twice.
        MessageListener internal = networkListeners.get("MainNetworkListener");
        if (internal != null) {
            try {
                internal.onMessage(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Enumeration<String> keys = networkListeners.keys();
        String key;
        MessageListener listener;
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            if (key.equalsIgnoreCase("MainNetworkListener")) {
                continue;
            }
            listener = networkListeners.get(key);
            try {
                listener.onMessage(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles QUERY, PUSH and TP server frames. codes[0] is the request sequence and codes[2] the
     * frame kind: kind 1999 carries the tagged session fields, QUERY and most TP frames are
     * replies matched to pendingRequests, and kind 107 on PUSH and TP carries pushes. A matched
     * entry is removed at once, so a duplicate reply finds nothing.
     */
    private void handleServerPacket(Packet packet) {
        String serverName = packet.serverName;
        String sessionType = packet.sessionName;
        int[] binFrame = packet.codes;
        Record record;
        byte[] rawData = packet.payload;
        String stringPiece;

        if (rawData != null) {
            // Incoming payload sizes go into the same counter as outgoing buffers.
            totalSentBytes += rawData.length;
        }

        char state = '\0';
        int prevIndex = 0;
        String sequence = Integer.toString(binFrame[0]);
        SocketClient socket = getSocket(serverName);
        Message2 request;

        if (binFrame[2] == 1999) {
            // Marking the socket released keeps the idle watchdog from disconnecting it.
            socket.setReleased(true);
            if (rawData == null) {
                return;
            }
            // fields start after a 'T', 'I' or 'P' tag and end with 0x02
            for (int i = 0; i < rawData.length; ++i) {
                // Any 'T', 'I' or 'P' byte restarts field capture, so a field value cannot contain
                // those letters, and 'I' fields are read past without use. Example: 'T', "abc",
                // 0x02 decodes "abc" from offset 1 with length 3.
                if (rawData[i] == 0x54 || rawData[i] == 0x49 || rawData[i] == 0x50) {
                    state = (char)rawData[i];
                    prevIndex = i + 1;
                } else if (rawData[i] == 0x02) {
                    if (state == 'T') {
                        stringPiece = PacketCodec2.decodeStringRange(rawData, prevIndex, i - prevIndex);
                        sessionKey = stringPiece;
                        // Positive when the server clock, parsed from the session key, is ahead of
                        // the local clock.
                        serverTimeDiff = PacketCodec2.parseTimestamp(stringPiece) - System.currentTimeMillis();

                        record = new Record();
                        record.name = serverName;
                        record.timestamp = serverTimeDiff;
                        record.count = 7;
                        notifyNetworkStatus2(record);

                    } else if (state == 'P') {
                        stringPiece = PacketCodec2.decodeStringRange(rawData, prevIndex, i - prevIndex);
                        socket.label = stringPiece;
                        continue;
                    }
                    state = '\0';
                }
            }

            // handshakeDone was set by onServiceState when the socket came up, so only the first
            // such frame after each connect reports count 0 and resets retryCount.
            if (socket.isHandshakeDone()) {
                socket.setHandshakeDone(false);
                socket.retryCount = 0;

                record = new Record();
                record.name = serverName;
                record.count = 0;
                notifyNetworkStatus2(record);
            }

        } else {
            if (sessionType.equals("QUERY_SERVER")) {
                // The entry is removed before decoding, so a listener that throws does not leave
                // it behind for the timeout task.
                request = socket.pendingRequests.get(sequence);
                socket.pendingRequests.remove(sequence);
                if (request != null) {
                    try {
                        packet.funcId = request.key;
                        request.listener.onMessage(new PacketParser().decodeResultPacket(packet));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (sessionType.equals("PUSH_SERVER")) {
                // Kinds 101 and 103 are consumed without action; kind 107 has little-endian ints
                // at offset 11 (name length) and 15 (message length), with the name starting at
                // 19.
                if (binFrame[2] == 101 || binFrame[2] == 103) {
                } else if (binFrame[2] == 107) {
                    int nameLength = PacketCodec2.readIntLE(rawData, 11);
                    int msgLength = PacketCodec2.readIntLE(rawData, 15);
                    if (rawData == null) {
                        AppLog.log("push data is null");
                        return;

                    } else if (rawData[0] == 'M' && rawData[1] == 'S' && rawData[2] == 'G') {
                        // A frame starting with "MSG" carries msgLength bytes of text right after
                        // the name, passed to each push listener's onNotice.
                        try {
                            if (!isRangeValid(rawData, 19, nameLength) || !isRangeValid(rawData, 19 + nameLength, msgLength)) {
                                return;
                            }
                            // Lengths of 9999999 or more drop the frame, with a log line only when
                            // debug is on.
                            if (msgLength >= 9999999) {
                                if (AppLog.isDebugEnabled()) {
                                    Log.e("NetCore", "***********************************");
                                    Log.e("NetCore", "Receive Push(MSG) error , might cause out of memory.{length=" + msgLength + "}");
                                    Log.e("NetCore", "***********************************");
                                }
                                return;
                            }
                            ResponseHandler listener;
                            Enumeration<ResponseHandler> elements = pushListeners.elements();
                            while (elements.hasMoreElements()) {
                                listener = elements.nextElement();
                                listener.onNotice(serverName, PacketCodec2.decodeString(PacketCodec2.copyRange(rawData, 19 + nameLength, msgLength)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Other frames keep a 4-byte uncompressed length right after the name, so
                        // content starts at 23 + nameLength and is msgLength - 4 long. Example:
                        // nameLength 6 and msgLength 104 put the length int at 25 and 100 content
                        // bytes at 29.
                        int contentLength = msgLength - 4;
                        if (!isRangeValid(rawData, 19, nameLength) || !isRangeValid(rawData, 23 + nameLength, contentLength)) {
                            return;
                        }
                        String stk = PacketCodec2.decodeStringRange(rawData, 19, nameLength);
                        if (contentLength >= 9999999) {
                            if (AppLog.isDebugEnabled()) {
                                Log.e("NetCore", "***********************************");
                                Log.e("NetCore", "Receive Push error , might cause out of memory.{length=" + msgLength + "}");
                                Log.e("NetCore", "***********************************");
                            }
                            return;
                        }
                        byte[] payload = PacketCodec2.copyRange(rawData, 23 + nameLength, contentLength);
                        // Frames starting with "STKEXS" pass their content to push listeners
                        // without inflating.
                        if (rawData[0] == 'S' && rawData[1] == 'T' && rawData[2] == 'K' && rawData[3] == 'E' && rawData[4] == 'X' && rawData[5] == 'S') {
                            try {
                                ResponseHandler listener;
                                Enumeration<ResponseHandler> elements = pushListeners.elements();
                                while (elements.hasMoreElements()) {
                                    listener = elements.nextElement();
                                    listener.onPayload(serverName, stk, payload);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Frames whose first 19 bytes start with "@" plus the prod_id resource
                            // go to the sub-broker listeners as text.
                            String prefix = "@" + context.getResources().getString(ResourceIds.prod_id);

                            String prefixCheck = PacketCodec2.decodeStringRange(rawData, 0, 19);
                            if (prefixCheck.startsWith(prefix)) {
                                try {
                                    if (msgLength >= 9999999) {
                                        if (AppLog.isDebugEnabled()) {
                                            Log.e("NetCore", "***********************************");
                                            Log.e("NetCore", "Receive Push(SubBrokerage) error , might cause out of memory.{length=" + msgLength + "}");
                                            Log.e("NetCore", "***********************************");
                                        }
                                        return;
                                    }

                                    Enumeration<SubBrokerListener> elements = subBrokerListeners.elements();
                                    while (elements.hasMoreElements()) {
                                        SubBrokerListener subBrokerMessage = elements.nextElement();
                                        // Reads msgLength bytes from 19 + nameLength, which ends
                                        // at the same byte as the range checked above (23 +
                                        // nameLength + msgLength - 4), so that check covers this
                                        // read.
                                        String SubBrokerStr = PacketCodec2.decodeStringRange(rawData, 19 + nameLength, msgLength);
                                        subBrokerMessage.onPushReceived(prefix, serverName, SubBrokerStr);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Remaining frames are compressed: the int at 19 + nameLength
                                    // gives the inflated size, and a negative or oversized value,
                                    // or any inflate error, drops the frame.
                                    int uncompressedLength = PacketCodec2.readIntLE(rawData, 19 + nameLength);
                                    if (uncompressedLength < 0 || uncompressedLength >= 9999999) {
                                        if (AppLog.isDebugEnabled()) {
                                            Log.e("NetCore", "***********************************");
                                            Log.e("NetCore", "Receive Push error , might cause out of memory.{length=" + uncompressedLength + "}");
                                            Log.e("NetCore", "***********************************");
                                        }
                                        return;
                                    }
                                    payload = PacketCodec2.inflateBytes(payload, uncompressedLength);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }

                                if (pushListeners != null) {
                                    try {
                                        ResponseHandler listener;
                                        Enumeration<ResponseHandler> elements = pushListeners.elements();
                                        while (elements.hasMoreElements()) {
                                            listener = elements.nextElement();
                                            listener.onPayload(serverName, stk, payload);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (sessionType.equals("TP_SERVER")) {
                // TP frames: 101 and 103 are consumed without action, 107 is a header notice for
                // tpListener, and every other kind is a reply to a pending request.
                if (binFrame[2] == 101 || binFrame[2] == 103) {

                } else if (binFrame[2] == 107) {
                    int secLength = PacketCodec2.readIntLE(rawData, 11);
                    int msgLength = PacketCodec2.readIntLE(rawData, 15);
                    if (!isRangeValid(rawData, 19, secLength) || !isRangeValid(rawData, 19 + secLength, msgLength)) {
                        return;
                    }

                    // SecuritiesID comes from the first 11 bytes, ID from secLength bytes at 19
                    // and MSG from msgLength bytes after it, each cut at its first zero char by
                    // stripNulls.
                    Hashtable<String, String> hashtable = new Hashtable<String, String>();
                    hashtable.put("ServerName", serverName);
                    hashtable.put("SecuritiesID", stripNulls(PacketCodec2.decodeStringRange(rawData, 0, 11)));
                    hashtable.put("ID", stripNulls(PacketCodec2.decodeStringRange(rawData, 19, secLength)));
                    hashtable.put("MSG", stripNulls(PacketCodec2.decodeStringRange(rawData, 19 + secLength, msgLength)));
                    try {
                        tpListener.onHeaders(hashtable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    request = socket.pendingRequests.get(sequence);
                    socket.pendingRequests.remove(sequence);
                    if (request != null) {
                        try {
                            packet.funcId = request.key;
                            // The request's errorText and a check code parsed from its host are
                            // copied onto the packet before it is decoded.
                            packet.checkCode = request.errorText;
                            packet.lastCheckCode = packet.parseCheckCode(request.host);
                            request.listener.onMessage(new PacketParser().decodeResultPacket(packet));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * The sum is taken as long so a huge offset plus length cannot wrap to a negative int and
     * pass. Example: offset 2147483640 and length 20 sum to 2147483660, above any array length, so
     * the range fails.
     */
    private static boolean isRangeValid(byte[] data, int offset, int length) {
        return data != null && offset >= 0 && length >= 0 && (long) offset + length <= data.length;
    }

    /**
     * True only when the active network is available, connected and of Wi-Fi type; no active
     * network gives false.
     */
    private boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isAvailable() && activeInfo.isConnected()) {
            return (ConnectivityManager.TYPE_WIFI == activeInfo.getType());
        }
        return false;
    }

    /**
     * Builds but does not connect a socket: a plain SocketClient when neither TLS is chosen nor
     * flag is set, otherwise a TlsSyncSocket. The address list is copied into an array, and the
     * "Proxy" list, if present, is attached for the proxy modes in connectSocket.
     */
    private SocketClient createSocket(String serverType, String serverName, List<String> ips, Boolean flag) {
        boolean openSsl = shouldUseSsl(serverType, serverName);
        if (serverType.equals("BRAUM_SERVER")) {
            // For BRAUM the address list itself decides: TLS unless the list contains the
            // DEV_SERVERS address.
            openSsl = !ips.contains("10.99.0.65:8531") ? true : false;
        }
        AppLog.log("networkManager.createSocket(" + serverType + ", " + serverName + ")");
        AppLog.log("[" + serverName + "]openSslSocket=" + openSsl);
        for (String ip : ips) {
            AppLog.log("-----> " + ip);
        }

        SocketClient socket;
        SocketEventListener listener = new SocketEventListener() ;
        if (!openSsl && !flag) {
            socket = new SocketClient(context, listener);
        } else {
            socket = new TlsSyncSocket(context, listener);
        }
        socket.serverType = serverType;
        socket.serverName = serverName;
        socket.setIps(ips.toArray(new String[ips.size()]));

        if (serverIpMap.containsKey("Proxy")) {
            ArrayList<String> proxyIps = serverIpMap.get("Proxy");
            socket.setProxyIps(proxyIps.toArray(new String[proxyIps.size()]));
        }

        return socket;
    }

    /**
     * Stops the packet loop and drops queued packets, disconnects every socket, stops the timer
     * and clears the singleton so getInstance builds a new one.
     */
    public void destroy() {
        running = false;
        packetQueue.clear();

        disconnectAll2();
        scheduler.stop();
        instance = null;
    }

    /**
     * Returns the shared array itself, not a copy; null until the first socket is created and
     * again after removeAllSockets.
     */
    public SocketClient[] getSockets() {
        if (sockets != null) {
            return sockets;
        }
        return null;
    }

    /**
     * The proxy list is read from the first socket only; an empty sockets array has no proxy list.
     */
    public String serializeServers() {
        // Each socket becomes name@ip,ip,<SEPARATED>, so socket "S" with [a, b] gives
        // "S@a,b,<SEPARATED>"; parseServerIps skips the empty piece after the trailing comma when
        // reading it back. Null when no socket array exists.
        SocketClient[] serverList = getSockets();
        if (serverList != null) {
            StringBuilder builder = new StringBuilder();
            for (SocketClient socket : serverList) {
                builder.append(socket.serverName);
                builder.append("@");
                String[] currentIps = socket.getIps();
                for (String ip2 : currentIps) {
                    builder.append(ip2);
                    builder.append(",");
                }
                builder.append("<SEPARATED>");
            }

            String[] proxyIps = serverList.length > 0 ? serverList[0].getProxyIps() : null;
            if (proxyIps != null) {
                String ip2 = "Proxy";
                builder.append(ip2);
                builder.append("@");
                for (String ip : proxyIps) {
                    builder.append(ip);
                    builder.append(",");
                }
                builder.append("<SEPARATED>");
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Gives the connected socket's currentAddress or, with getIp false, its label from the 'P'
     * handshake field; "disconnect" when no socket has this name or it is not connected.
     */
    public String getServerAddress(String serverName, boolean getIp) {
        SocketClient[] currentSockets = sockets;
        if (currentSockets != null) {
            for (SocketClient socket : currentSockets) {
                if (socket.serverName.equals(serverName)) {
                    if (socket.isConnected()) {
                        if (getIp) {
                            return socket.currentAddress;
                        } else {
                            return socket.label;
                        }
                    } else {
                        return "disconnect";
                    }
                }
            }
            return "disconnect";
        }
        return "disconnect";
    }

    public long getServerTimeDiff() {
        return serverTimeDiff;
    }

    /**
     * Stores the key bytes on the "braum" socket; ignored while that socket does not exist, so it
     * takes effect only after connectSocket has created it.
     */
    public void setBraumPayload(byte[] payload) {
        SocketClient socket = getSocket("braum");
        if (socket != null) {
            socket.cryptKey = payload;
        }
    }

    /**
     * Null arguments keep the previous value, so one field can be updated alone; sendRequest needs
     * all three set before it wraps TP hosts.
     */
    public void setLoginInfo(String userName, String sessionKey, String ethPrefix) {
        if (userName != null) {
            this.loginName = userName;
        }
        if (sessionKey != null) {
            this.cipherKey = sessionKey;
        }
        if (ethPrefix != null) {
            this.ethPrefix = ethPrefix;
        }
    }

    /**
     * Returns the code after "FUN=" up to the next ';' or ','. Example: "A=1;FUN=XY01;B=2" gives
     * "XY01". Empty data or data without "FUN=" gives null.
     */
    public String parseFunctionCode(String data) {
        int endIndex;
        if (!TextUtils.isEmpty(data) && data.contains("FUN=")) {
            int startIndex = data.indexOf("FUN=") + 4;
            endIndex = startIndex;
            char[] chars = data.substring(startIndex).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char ch = chars[i];
                if (ch == ';' || ch == ',') {
                    endIndex = startIndex + i;
                    break;
                }
            }
            return data.substring(startIndex, endIndex);
        }
        return null;
    }

    public void setTfbPayload(byte[] payload) {
        SocketClient socket = getSocket("tfb");
        if (socket != null) {
            socket.cryptKey = payload;
        }
    }

    /**
     * Returns the live table, not a copy; setServerIps clears it and swaps in another, and
     * restoreState replaces it.
     */
    public Hashtable<String, ArrayList<String>> getServerIpMap() {
        return serverIpMap;
    }

    public void setPaused(boolean z) {
        paused = z;
    }

    /**
     * Splits a comma-separated list and appends each piece to the "Proxy" list, creating it on
     * first use; pieces are not trimmed and duplicates are kept.
     */
    public void addProxies(String ips) {
        if (TextUtils.isEmpty(ips)) {
            return;
        }
        String[] ipArray = ips.split(",");
        for (int i = 0; i < ipArray.length; ++i) {
            if (serverIpMap.containsKey("Proxy")) {
                serverIpMap.get("Proxy").add(ipArray[i]);
            } else {
                ArrayList<String> list = new ArrayList<>();
                list.add(ipArray[i]);
                serverIpMap.put("Proxy", list);
            }
        }
    }

    /**
     * The single receiver of TP header notices (kind 107) from handleServerPacket; a new call
     * replaces the previous one.
     */
    public void setTpListener(HeaderListener listener) {
        this.tpListener = listener;
    }

    public JniResult initNativeConnection() {
        DratetoJni.setJNIEnv();
        DratetoJni.checkJniConnect();

        DratetoJni.getServerMaria("10.99.0.88", "xxx");
        return null;
    }

    public void setRedirectCommands(HashMap<String, String> map) {
        this.redirectCommands = map;
    }

    /**
     * Linear search by serverName returning the first match, or null when none matches or no
     * socket array exists.
     */
    public SocketClient getSocket(String serverName) {
        if (sockets != null) {
            for (SocketClient socket : sockets) {
                if (socket.serverName.equals(serverName)) {
                    return socket;
                }
            }
        }
        return null;
    }

    /**
     * Merges a JSON object of product name to comma-separated function codes into
     * reverseSymbolMap; entries with empty keys are skipped, and a parse error keeps whatever was
     * merged before it.
     */
    public void loadReverseSymbolMap(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                if (!TextUtils.isEmpty(key)) {
                    reverseSymbolMap.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lock-free increment with wraparound: the first call returns 1, and after Integer.MAX_VALUE
     * the next value is 0. compareAndSet retries when another thread advanced the counter in
     * between.
     */
    public int nextSequence() {
        int val;
        int next;
        do {
            val = sequence.get();
            if (val >= Integer.MAX_VALUE) {
                next = 0;
            } else {
                next = val + 1;
            }
        } while (!sequence.compareAndSet(val, next));

        return next;
    }

    /**
     * Merges a JSON object of function code to product name into symbolMap, with the same rules as
     * loadReverseSymbolMap.
     */
    public void loadSymbolMap(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(s);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                if (!TextUtils.isEmpty(key)) {
                    symbolMap.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the address table. The old table is cleared first, so anyone holding it from
     * getServerIpMap sees it empty. This method only ever turns usingSslSocket on, and it
     * reapplies test addresses to the new table.
     */
    public void setServerIps(Hashtable<String, ArrayList<String>> serverIps) {
        serverIpMap.clear();
        serverIpMap = serverIps;

        if (hasTlsServers()) {
            usingSslSocket = true;
        }
        applyTestIps();
    }

    public Message2 getCurrentRequest() {
        return currentRequest;
    }

    /**
     * Values 1 to 5 are kept and anything else becomes 0, which connectSocket treats like 3 by
     * leaving useProxy unchanged.
     */
    public void setForceConnectMode(int mode) {
        if (mode == 1) {
            forceConnectMode = 1;
        } else if (mode == 2) {
            forceConnectMode = 2;
        } else if (mode == 3) {
            forceConnectMode = 3;
        } else if (mode == 4) {
            forceConnectMode = 4;
        } else if (mode == 5) {
            forceConnectMode = 5;
        } else {
            forceConnectMode = 0;
        }
    }

    /**
     * Saves the redirect, symbol and reverse symbol maps, the TLS switch, the address table and
     * the debug flag. restoreState expects this bundle nested under the key "NetWorkManager" and
     * takes debugLog from AppLog rather than from "DEBUG".
     */
    public Bundle saveState() {
        Bundle symbolMapBundle = packMap(redirectCommands);
        Bundle bundle = new Bundle();
        bundle.putBundle("RedirectCommandMap", symbolMapBundle);
        bundle.putBundle("SMAP$", packMap(symbolMap));
        bundle.putBundle("SMAP1$", packMap(reverseSymbolMap));
        bundle.putBoolean("isUsingSslSocket", usingSslSocket);
        bundle.putBundle("tmpServerIP", packServerIps(serverIpMap));
        bundle.putBoolean("DEBUG", debugLog);
        return bundle;
    }

    public int getForceConnectModeValue() {
        return forceConnectMode;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Merges new address lists into the table one key at a time; keys other than IPx overwrite
     * only their own entry. Example: stored {IPA, TLSIPA, S} updated with {IPB} leaves {S, IPB}.
     * Null or empty input changes nothing, and test addresses are reapplied at the end.
     */
    public void updateServerIps(Hashtable<String, ArrayList<String>> serverIps) {
        if (serverIps == null || serverIps.isEmpty()) {
            return;
        }
        if (serverIpMap == null) {
            serverIpMap = new Hashtable<String, ArrayList<String>>();
        }

        ArrayList<String> removeKeys = new ArrayList<>();
        boolean ipRemoved = false;
        Iterator<Map.Entry<String, ArrayList<String>>> iterator = serverIps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<String>> entry = iterator.next();
            String key = entry.getKey();
            // The first new "IPx" key replaces every stored "IPx" key together with its "TLSIPx"
            // entry; later IP keys of the same update keep the IP keys just stored.
            if (key.matches("^IP[A-Za-z0-9]") && !ipRemoved) {
                ipRemoved = true;
                // remove the stored IP servers and their TLS entries
                Iterator<Map.Entry<String, ArrayList<String>>> oldIterator = serverIpMap.entrySet().iterator();
                while (oldIterator.hasNext()) {
                    Map.Entry<String, ArrayList<String>> oldEntry = oldIterator.next();
                    String oldKey = oldEntry.getKey();
                    if (oldKey.matches("^IP[A-Za-z0-9]")) {
                        removeKeys.add(oldKey);
                    }
                }
                // Keys are collected first and removed after the walk, because removing through
                // the table while its fail-fast entry iterator is open would throw
                // ConcurrentModificationException.
                for (String removeKey : removeKeys) {
                    serverIpMap.remove(removeKey);
                    String tlsKey = "TLS" + removeKey;
                    if (serverIpMap.containsKey(tlsKey)) {
                        serverIpMap.remove(tlsKey);
                    }
                }
            }
            ArrayList<String> ips = entry.getValue();
            serverIpMap.put(key, ips);
        }
        applyTestIps();
    }

    /**
     * Names of the TP sockets present in serverIpMap: "p" plus the three-character IPx and
     * five-character TLSIPx forms.
     */
    public ArrayList<String> getTpServerKeys() {
        ArrayList<String> keyArray = new ArrayList<>();
        Set<Map.Entry<String, ArrayList<String>>> entrySet = serverIpMap.entrySet();
        for (Map.Entry<String, ArrayList<String>> entry : entrySet) {
            String serverName = entry.getKey();
            if (serverName.equals("p") || serverName.matches("^IP[A-Za-z0-9]") || serverName.matches("^TLSIP[A-Za-z0-9]")) {
                keyArray.add(serverName);
            }
        }
        return keyArray;
    }

    /**
     * Copies the list for key into a new array; an unknown key gives an empty array.
     */
    public String[] getServerIps(String key) {
        String[] array;
        ArrayList<String> list = serverIpMap.get(key);
        if (list == null) {
            return new String[0];
        }
        array = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Sends on the socket named by request.token and returns the sequence number that keys the
     * reply in pendingRequests, or a code: 10001 with no sockets, -1 if building fails, -3 if
     * sending fails, -5 if TP host encryption fails, -6 if an RDX socket is not ready, -7 if an
     * MTF or BRAUM body is missing or not sent, -2 when no socket matches or the topic is unknown.
     */
    public int sendRequest(Message2 request) {
        if (sockets == null) {
            return 10001;
        }

        // The function code comes from the plain host before any TP encryption, so redirects,
        // symbol lookups and routes all see the unencrypted code.
        String function = parseFunctionCode(request.host);
        request.key = (TextUtils.isEmpty(function) ? "" : function);

        if (request.topic.equals("TP_SERVER")) {
            request.retries = nextSequence();

            // With login data the host becomes "%ETH" + prefix + login name + the XorHex output of
            // the host under cipherKey.
            if (cipherKey != null && loginName != null && ethPrefix != null) {
                String hx;
                try {
                    hx = XorHex.xorEncrypt(cipherKey, request.host);
                    request.host = "%ETH" + ethPrefix + loginName + hx;
                } catch (Exception e) {
                    return -5;
                }
            }

            // A redirect replaces the target socket only when that socket exists; an empty result
            // keeps request.token.
            String mappedServer = getRedirectServer(function);
            request.token = TextUtils.isEmpty(mappedServer) ? request.token : mappedServer;

            String productName = null;
            if (function != null && symbolMap != null) {
                Set<Map.Entry<String, String>> entries = symbolMap.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    if (entry.getKey().equalsIgnoreCase(function)) {
                        productName = entry.getValue();
                        break;
                    }
                }
            }
            // The inner break leaves only the code loop, so a later matching entry overrides an
            // earlier one. Example: {"Prod": "A,B"} with function "b" sets productName to "Prod".
            if (reverseSymbolMap != null) {
                Set<Map.Entry<String, String>> entrySet = reverseSymbolMap.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String[] codes = entry.getValue().split(",");
                    if (codes != null && codes.length > 0) {
                        for (int i = 0; i < codes.length; ++i) {
                            if (codes[i].equalsIgnoreCase(function)) {
                                productName = entry.getKey();
                                break;
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(productName)) {
                request.user = productName;
            }

            // WTMSG beats any symbol match while tmsgEnabled is set.
            if (function != null && function.equals("WTMSG")) {
                if (tmsgEnabled) {
                    request.user = "TMSG";
                }
            }

            String routeKey = null;
            if (function != null && serverRoutes != null) {
                // A non-empty label extends the key, so function "ABC" with label "X" is matched
                // as "ABC[X]", ignoring case; a route beats a redirect.
                if (!TextUtils.isEmpty(request.label)) {
                    function += "[" + request.label + "]";
                }
                for (int i = 0; i < serverRoutes.length; ++i) {
                    if (function.equalsIgnoreCase(serverRoutes[i][0])) {
                        routeKey = serverRoutes[i][1];
                        break;
                    }
                }
            }
            if (routeKey != null) {
                request.token = routeKey;
            }

            byte[] bytes;
            // Only the first socket named by the final token is used, and the request is stored
            // for its reply only after a successful send.
            for (SocketClient socket : sockets) {
                if (!socket.serverName.equals(request.token)) {
                    continue;
                }

                if (debugLog) AppLog.log(request.token, request.host, serverTimeDiff);
                try {
                    bytes = PacketCodec2.buildRequest(request, socket.connectTimeout);
                } catch (Exception e) {
                    return -1;
                }
                if (bytes != null) {
                    totalSentBytes += bytes.length;
                }

                if (socket.send(bytes)) {
                    request.timestamp = System.currentTimeMillis();
                    socket.pendingRequests.put(Integer.toString(request.retries), request);
                    return request.retries;

                } else {
                    return -3;
                }
            }

        } else {
            byte[] buffer;
            for (SocketClient socket : sockets) {
                if (!socket.serverName.equals(request.token)) {
                    continue;
                }

                if (debugLog) AppLog.log(request.token, request.host, serverTimeDiff);
                // QUERY requests get a fresh sequence and are stored for the reply match in
                // handleServerPacket and for the timeout task.
                if (request.topic.equals("QUERY_SERVER")) {
                    request.retries = nextSequence();
                    try {
                        buffer = PacketCodec2.buildRequest(request, socket.connectTimeout);
                    } catch (Exception e) {
                        return -1;
                    }
                    if (buffer != null) {
                        totalSentBytes += buffer.length;
                    }

                    if (socket.send(buffer)) {
                        request.timestamp = System.currentTimeMillis();
                        socket.pendingRequests.put(Integer.toString(request.retries), request);
                        return request.retries;

                    } else {
                        return -3;
                    }

                } else if (request.topic.equals("PUSH_SERVER")) {
                    // PUSH requests are not stored, so no reply is matched and no timeout fires
                    // for them.
                    request.retries = nextSequence();
                    buffer = PacketCodec2.buildPushPacket(request);
                    if (buffer != null) {
                        totalSentBytes += buffer.length;
                    }

                    if (socket.send(buffer)) {
                        return request.retries;

                    } else {
                        return -3;
                    }

                } else if (request.topic.equals("RD2_SMART_SERVER")) {
                    request.retries = nextSequence();
                    Message2.Request reply = request.reply;
                    // Bodies longer than 128 bytes pass true as the last buildPacket argument.
                    boolean isMM = reply.body.length > 128;
                    buffer = PacketCodec.buildPacket(reply.id, reply.body, request.retries, isMM);
                    if (buffer != null) {
                        totalSentBytes += buffer.length;
                    }
                    if (socket.send(buffer)) {
                        // Requests without a listener are sent but not stored for a reply.
                        if (request.listener != null) {
                            request.timestamp = System.currentTimeMillis();
                            socket.pendingRequests.put(Integer.toString(request.retries), request);
                        }
                        return request.retries;

                    } else {
                        return -3;
                    }

                } else if (request.topic.equals("RDX_AUTH_SERVICE")) {
                    // A service session frame goes first unless the socket's stopped flag is set;
                    // the login request gets a timestamp but is not stored in pendingRequests.
                    if (!socket.stopped && !sendSessionConnect(socket, request.topic)) {
                        return -3;
                    }

                    request.retries = nextSequence();
                    buffer = PacketCodec2.buildLoginPacket(request);
                    if (buffer != null) {
                        totalSentBytes += buffer.length;
                    }

                    if (socket.send(buffer)) {
                        request.timestamp = System.currentTimeMillis();
                        return request.retries;

                    } else {
                        return -3;
                    }

                } else if (request.topic.equals("RDX_D2Q_SERVICE")) {
                    // D2Q and push services need the socket marked ready by an rc "000" reply in
                    // handleRdxPacket; otherwise -6.
                    if (!socket.ready) {
                        return -6;
                    }

                    if (!socket.paused && !sendSessionConnect(socket, request.topic)) {
                        return -3;
                    }

                    request.retries = nextSequence();
                    buffer = PacketCodec2.buildSessionPacket(request, socket.connectTimeout);
                    if (buffer != null) {
                        totalSentBytes += buffer.length;
                    }

                    if (socket.send(buffer)) {
                        if (request.listener != null) {
                            request.timestamp = System.currentTimeMillis();
                            socket.pendingRequests.put(Integer.toString(request.retries), request);
                        }
                        return request.retries;

                    } else {
                        return -3;
                    }

                } else if (request.topic.equals("RDX_PUSH_MERGE_SERVICE") || request.topic.equals("RDX_PUSH_BATCH_SERVICE")) {
                    boolean isM = request.topic.equals("RDX_PUSH_BATCH_SERVICE");
                    if (!socket.ready) {
                        return -6;
                    }

                    // A session frame goes first for MERGE while reconnecting is false and for
                    // BATCH while flushed is false; a failed session send returns -3 before the
                    // request is built.
                    if ((isM == false && !socket.reconnecting)
                            || (isM == true && !socket.flushed)) {

                        if (!sendSessionConnect(socket, request.topic)) {
                            return -3;
                        }
                    }
                    request.retries = nextSequence();
                    buffer = PacketCodec2.buildRdxPushPacket(request, isM);
                    if (buffer != null) {
                        totalSentBytes += buffer.length;
                    }

                    if (socket.send(buffer)) {
                        if (request.listener != null) {
                            request.timestamp = System.currentTimeMillis();
                            socket.pendingRequests.put(Integer.toString(request.retries), request);
                        }
                        return request.retries;

                    } else {
                        return -3;
                    }

                } else if (request.topic.equals("MTF_SERVER") || request.topic.equals("BRAUM_SERVER")) {
                    // After the raw body is sent, a Packet carrying the request's header id as its
                    // index is queued through the socket's listener, so handleMtfPacket or
                    // handleBraumPacket sees it on the packet thread.
                    if (request.body != null && socket.send(request.body)) {
                        Packet packet = new Packet();
                        packet.serverName = socket.serverName;
                        packet.sessionName = socket.serverType;
                        packet.payload = request.body;
                        packet.header = new Packet.Header2();
                        packet.header.index = request.header.id;
                        socket.listener.onLogin(packet);

                        if (request.listener != null) {
                            request.timestamp = System.currentTimeMillis();
                            socket.pendingRequests.put(Integer.toString(request.retries), request);
                        }

                        return request.retries;

                    } else {
                        return -7;
                    }
                }
            }
            return -2;
        }
        return -2;
    }

    /**
     * Returns the third and fourth dot-separated parts, so "a.b.c.d" gives "c.d"; null or fewer
     * than four parts gives an empty string.
     */
    public String extractShortHost(String address) {
        if (address != null && address.contains(".")) {
            String[] array = address.split("[.]");
            if (array.length > 3) {
                return array[2] + "." + array[3];
            }
        }
        return "";
    }

    /**
     * Sends on the default socket "p" by passing a null name to sendPacket.
     */
    public boolean sendData(String value, String typeId, int frameType) {
        return sendPacket(value, typeId, null, frameType);
    }

    /**
     * True when serverIpMap has any three-character IPx key such as "IPB".
     */
    public boolean hasIpServers() {
        if (serverIpMap != null && serverIpMap.size() > 0) {
            for (String key : serverIpMap.keySet()) {
                if (key.matches("^IP[A-Za-z0-9]")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a text frame and sends it on the first socket with this name, defaulting to "p";
     * false when no socket array exists or no socket matches.
     */
    public boolean sendPacket(String value, String typeId, String serverName, int frameType) {
        byte[] buffer;
        if (TextUtils.isEmpty(serverName)) {
            serverName = "p";
        }
        SocketClient[] currentSockets = sockets;
        if (currentSockets == null) {
            return false;
        }
        for (SocketClient socket : currentSockets) {
            if (socket.serverName.equals(serverName)) {
                buffer = PacketCodec2.buildTextPacket(value, typeId, frameType);
                if (buffer != null) {
                    totalSentBytes += buffer.length;
                }
                return socket.send(buffer);
            }
        }
        return false;
    }

    public boolean containsPushListener(ResponseHandler listener) {
        return pushListeners != null && pushListeners.contains(listener);
    }

    public boolean containsSubBrokerListener(SubBrokerListener listener) {
        return subBrokerListeners != null && subBrokerListeners.contains(listener);
    }

    public boolean hasSocket(String serverName) {
        if (sockets != null) {
            for (SocketClient socket : sockets) {
                if (socket.serverName.equals(serverName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Native start-up order: initialise the native connection, connect, then authorise.
     */
    public void initConnections() {
        initNativeConnection();
        connectTacoServer();
        sendAuthorize();
    }

    public boolean isAlwaysConnectTestIp() {
        return alwaysConnectTestIp;
    }

    /**
     * Status of the first socket with this name; false when none matches.
     */
    public boolean isConnected(String serverName) {
        if (sockets != null) {
            for (SocketClient socket : sockets) {
                if (socket.serverName.equals(serverName)) {
                    return socket.isConnected();
                }
            }
        }
        return false;
    }

    /**
     * Inverse of serializeServers: "S@a,b,<SEPARATED>Proxy@c,<SEPARATED>" gives {S: [a, b], Proxy:
     * [c]}. Empty segments and empty addresses are skipped, a later segment with the same name
     * replaces an earlier one, and null input gives an empty table.
     */
    public Hashtable<String, ArrayList<String>> parseServerIps(String rawData) {
        Hashtable<String, ArrayList<String>> table = new Hashtable<>();
        if (rawData == null) {
            return table;
        }
        String[] segments = rawData.split("<SEPARATED>");
        if (segments != null && segments.length > 0) {
            for (String segment : segments) {
                if (segment.length() > 0) {
                    String[] dataArray = segment.split("@");
                    ArrayList<String> arrayList = new ArrayList<>();
                    String[] ips = dataArray[1].split(",");
                    for (int i = 0; i < ips.length; ++i) {
                        if (ips[i].length() > 0) {
                            arrayList.add(ips[i]);
                        }
                    }
                    table.put(dataArray[0], arrayList);
                }
            }
        }
        return table;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * flag true disarms the echo watchdog and reconnects every known socket when flag1 is set,
     * otherwise "S" and, with flag2, "p". flag false arms the watchdog, which disconnects all and
     * pauses after 15000 ms unless disarmed first.
     */
    public void checkConnectionState(boolean flag, boolean flag1, boolean flag2) {
        if (flag) {
            echoCheckTime = -1;
            if (flag1) {
                connectAll2();
            } else {
                connectServer("S");
                if (flag2) {
                    connectServer("p");
                }
            }
        } else {
            echoCheckTime = System.currentTimeMillis();
        }
    }

    /**
     * Registers the task on the same scheduler that runs the built-in timer tasks.
     */
    public void addTimerTask(Task task) {
        scheduler.addListener(task);
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice per push.
     */
    public void addPushListener(ResponseHandler observer) {
        pushListeners.add(observer);
    }

    /**
     * Empty payloads and packets without a header are ignored; a header index of 1 reports count 0
     * for the server, clearing its bit in connectedMask.
     */
    public void handleBraumPacket(Packet packet) {
        String key = packet.serverName;
        getSocket(key);
        if (packet.payload.length == 0) {
            return;
        }

        Packet.Header2 header2 = packet.header;
        if (header2 == null) {
            return;
        }

        if (header2.index == 1) {
            Record record = new Record();
            record.name = key;
            record.count = 0;
            notifyNetworkStatus2(record);
        }
    }

    public void addSubBrokerListener(SubBrokerListener subBrokerListener) {
        subBrokerListeners.add(subBrokerListener);
    }

    /**
     * Same rules as handleBraumPacket, applied to MTF packets including the ones sendRequest
     * queues after sending a body.
     */
    public void handleMtfPacket(Packet packet) {
        String key = packet.serverName;
        getSocket(key);

        if (packet.payload.length == 0) {
            return;
        }

        Packet.Header2 header2 = packet.header;
        if (header2 == null) {
            return;
        }

        if (header2.index == 1) {
            Record record = new Record();
            record.name = key;
            record.count = 0;
            notifyNetworkStatus2(record);
        }
    }

    /**
     * Appends to an existing list or starts a new one; does nothing while serverIpMap is null.
     */
    public void addServerIp(String key, String ip) {
        if (serverIpMap != null) {
            if (serverIpMap.containsKey(key)) {
                serverIpMap.get(key).add(ip);
            } else {
                ArrayList<String> list = new ArrayList<String>();
                list.add(ip);
                serverIpMap.put(key, list);
            }
        }
    }

    /**
     * Dispatches RD2 frames by meta.priority and matches replies by meta.offset. A pending entry
     * with that sequence is removed before the priority is checked, so frames of any priority
     * consume it. 1999 goes through decodeAck, 1997 marks the socket released on success, 1026
     * reports count 0 after a successful updateState, and the listed priorities decode a frame for
     * the waiting request.
     */
    public void handleRd2Packet(Packet packet) {
        String key = packet.serverName;
        String sessName = packet.sessionName;
        SocketClient socket = getSocket(key);

        if (packet.payload.length == 0) {
            return;
        }

        if (debugLog) AppLog.log(key + "," + sessName, packet.meta.priority + "," + PacketCodec2.decodeString(packet.payload), serverTimeDiff);
        Packet.Meta meta = packet.meta;
        int priority = meta.priority;
        String sequence = Integer.toString(meta.offset);

        boolean hasReq = false;
        Message2 request = null;
        if (socket.pendingRequests.containsKey(sequence)) {
            hasReq = true;
            request = socket.pendingRequests.get(sequence);
            socket.pendingRequests.remove(sequence);
        }

        if (priority == 1999) {
            if (hasReq) {
                TelegramResponse r1 = PacketCodec.getInstance().decodeAck(packet.payload);
                if (r1 != null) {
                    try {
                        // The decoded result carries the sequence so the listener can tell which
                        // request it answers.
                        r1.requestId = packet.meta.offset;
                        request.listener.onMessage(r1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (priority == 1997) {
            boolean result = PacketCodec.getInstance().isSuccessPacket(packet.payload);
            if (result) {
                socket.setReleased(true);
            }

        } else if (priority == 1026) {
            boolean result = PacketCodec.getInstance().updateState(packet.payload);
            if (result) {
                Record record = new Record();
                record.name = key;
                record.count = 0;
                notifyNetworkStatus2(record);
            }

        } else if (priority == 1004
                || priority == 1006
                || priority == 1012
                || priority == 1018
                || priority == 1020
                || priority == 1024
                || priority == 1030
                || priority == 1039
                || priority == 1040
                || priority == 1032
                || priority == 1033
                || priority == 1034
                || priority == 1035
                || priority == 1036) {
            if (hasReq) {
                try {
                    TelegramResponse r1 = PacketCodec.getInstance().decodeFrame(meta, packet.payload);
                    request.listener.onMessage(r1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A key already present is replaced.
     */
    public void addNetworkListener(String key, MessageListener messageListener) {
        networkListeners.put(key, messageListener);
    }

    /**
     * Dispatches RDX frames by packet.length, which selects the frame kind here: 0x8000 and above
     * are control frames whose service code is length - 0x8000 (0x8003 gives 3), 1 is a JSON
     * readiness reply, 4 a text reply, and 2 or 3 binary replies or pushes.
     */
    public void handleRdxPacket(Packet packet) {
        String key = packet.serverName;
        String sessName = packet.sessionName;
        TelegramResponse info;

        if (packet.payload.length == 0) {
            return;
        }

        if (debugLog) AppLog.log(key + "," + sessName, PacketCodec2.decodeString(packet.payload), serverTimeDiff);

        SocketClient socket = getSocket(key);
        if (packet.length >= 0x8000) {
            byte[] rawData = packet.payload;

            // A control frame starting with 0x03, or with 0x06 and a non-zero little-endian short
            // at offset 2, sets that service code's flag false through setFlagByCode.
            if (rawData[0] == 0x03) {
                PacketCodec2.setFlagByCode(socket, packet.length - 0x8000, false);

            } else if (rawData[0] == 0x06) {
                int errorCode = PacketCodec2.readShortLE(rawData, 2);
                if (errorCode != 0) {
                    int code = packet.length - 0x8000;
                    PacketCodec2.setFlagByCode(socket, code, false);
                }
            } else if (rawData[0] == 0x04 && rawData.length >= 20 && rawData[1] == 0x74 && rawData[2] == 0x03) {
                // Handshake frame: at least 20 bytes with 0x74, 0x03 at offsets 1 and 2; the 17
                // bytes from offset 3 hold the session key, of which the first 16 characters are
                // kept.
                socket.setReleased(true);

                String sessionKey = PacketCodec2.decodeStringRange(rawData, 3, 17);
                // When bytes 21 to 23 are 0x68, 0x62, 0x03, the text from offset 24 to the end is
                // the heartbeat interval and also becomes the idle timeout; non-numeric text
                // throws out of this handler to PacketLoop before the session key is stored.
                if (rawData.length > 24 && rawData[20 + 1] == 0x68 && rawData[20 + 2] == 0x62 && rawData[20 + 3] == 0x03) {
                    String heartbeatInterval = PacketCodec2.decodeStringRange(rawData, 24, rawData.length - 24);
                    socket.heartbeatInterval = Integer.parseInt(heartbeatInterval);
                    socket.pingTimeout = socket.heartbeatInterval;
                }
                sessionKey = sessionKey.substring(0, 16);
                NetworkManager.sessionKey = sessionKey;
                serverTimeDiff = PacketCodec2.parseTimestamp(sessionKey) - System.currentTimeMillis();

                // As in handleServerPacket, only the first handshake after a connect reports, here
                // with count 5.
                if (socket.isHandshakeDone()) {
                    socket.setHandshakeDone(false);
                    socket.retryCount = 0;

                    Record record = new Record();
                    record.name = key;
                    record.count = 5;
                    notifyNetworkStatus2(record);
                }
            }
        } else if (packet.length == 0x01) {
            // Expects {"root":{"rc":"000"}} for ready; any other rc or any parse error leaves the
            // socket not ready, and only a ready socket reports count 0.
            try {
                String s2 = new String(packet.payload);
                JSONObject jsonObject = new JSONObject(s2);
                String rc = jsonObject.getJSONObject("root").getString("rc");
                if (rc.equals("000")) {
                    socket.ready = true;
                } else {
                    socket.ready = false;
                }

            } catch (Exception ex) {
                socket.ready = false;
            }

            if (socket.ready) {
                Record record = new Record();
                record.name = key;
                record.count = 0;
                notifyNetworkStatus2(record);
            }

        } else if (packet.length == 0x04) {
            // Text replies are matched by the parsed requestId, and the entry is removed whether
            // or not it has a listener.
            info = new PacketParser().parseTextPacket(packet);
            int index = info.requestId;
            String sequence = Integer.toString(index);
            Message2 request = socket.pendingRequests.get(sequence);
            socket.pendingRequests.remove(sequence);
            if (request != null && request.listener != null) {
                try {
                    request.listener.onMessage(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (packet.length == 0x02 || packet.length == 0x03) {
            info = new PacketParser().parseBinaryPacket(packet);
            String prefix = info.func;

            // A null func or one other than p, b, m or q marks a reply; those four mark push
            // batches.
            if (prefix == null || (!prefix.equals("p") && !prefix.equals("b") && !prefix.equals("m") && !prefix.equals("q"))) {
                Message2 request;
                // A set currentRequest takes every binary reply, and any pending entry with the
                // same sequence stays in the table.
                if (currentRequest != null) {
                    request = getCurrentRequest();
                } else {
                    int index = info.requestId;
                    String sequence = Integer.toString(index);
                    request = socket.pendingRequests.get(sequence);
                    socket.pendingRequests.remove(sequence);
                }

                if (request != null && request.listener != null) {
                    try {
                        // The host part before the first '?' replaces func, so "abc?x=1" gives
                        // "abc"; a '?' at index 0 leaves func as parsed.
                        int i = request.host.indexOf("?");
                        if (i > 0) {
                            info.func = request.host.substring(0, i);
                        }
                        request.listener.onMessage(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    int start = 0;
                    byte[] chunk = info.rawData;

                    // records end with 0x01; a column code ends with 0x03 and its value with 0x02
                    for (int i = 0; i < chunk.length; ++i) {
                        // The last byte closes the final record even without 0x01; a record ended
                        // by 0x01 excludes the delimiter, while the final one includes its last
                        // byte.
                        if ((int) chunk[i] == 0x01 || i == chunk.length - 1) {
                            int length = i - start;
                            if (i == chunk.length - 1) {
                                length += 1;
                            }

                            String title = null;
                            int j = start, end = start;

                            String columnCode = null;
                            for (; j < chunk.length; ++j) {
                                if ((int) chunk[j] == 0x03) {
                                    columnCode = PacketCodec2.decodeStringRange(chunk, start, j - start);
                                    end = j + 1;

                                } else if ((int) chunk[j] == 0x02) {
                                    String columnValue = PacketCodec2.decodeStringRange(chunk, end, j - end);
                                    // Column "0000" supplies the title passed to listeners, so
                                    // "0000", 0x03, "T1", 0x02 gives the title "T1".
                                    if (columnCode != null && columnCode.equals("0000")) {
                                        title = columnValue;
                                        break;
                                    }
                                    columnCode = null;
                                }
                            }

                            byte[] payload = new byte[length];
                            System.arraycopy(chunk, start, payload, 0, payload.length);
                            start = i + 1;

                            ResponseHandler listener;
                            Enumeration<ResponseHandler> elements = pushListeners.elements();
                            while (elements.hasMoreElements()) {
                                listener = elements.nextElement();
                                listener.onPayload(key, title, payload);
                            }
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the redirect target for a function code only if a socket with that name exists;
     * otherwise an empty string, which sendRequest treats as no redirect.
     */
    public String getRedirectServer(String fid) {
        if (redirectCommands != null && redirectCommands.size() > 0) {
            if (redirectCommands.containsKey(fid)) {
                String name = redirectCommands.get(fid);
                if (hasSocket(name)) {
                    return name;
                }
            }
        }
        return "";
    }

    public void sendAuthorize() {
        DratetoJni.checkJniConnect();
        DratetoJni.sendAuthorizeTelegram();
    }

    /**
     * False only when the listener table was never created.
     */
    public boolean clearNetworkListeners() {
        if (networkListeners == null) {
            return false;
        }
        networkListeners.clear();
        return true;
    }

    /**
     * Reconnects one server on the caller's thread after blocking it for 2000 ms. "ws" waits for
     * an initialised codec, and "tfb" and "braum" are not reconnected here. A closed or missing
     * socket only logs; connectServer still runs, and subscribers then get a count-3 record.
     */
    public void reconnect2(String serverName) {
        AppLog.log("[" + serverName + "]reconnect()");
        if (serverName.equals("ws")) {
            if (!PacketCodec.getInstance().isInitialized()) {
                return;
            }
        }
        if (serverName.equals("tfb")) {
            return;
        }
        if (serverName.equals("braum")) {
            return;
        }

        SocketClient socket = getSocket(serverName);
        if (socket != null && socket.isClosed()) {
            socket = null;
        }

        if (socket == null) {
            Log.e("NetCoreAPI", "##### reconnect failed, socket is null! #####");
        }

        try {
            TimeUnit.MILLISECONDS.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AppLog.log("NetworkManager::reconnect(" + serverName + ")");
        connectServer(serverName);

        Record record = new Record();
        record.name = serverName;
        record.count = 3;
        notifyNetworkStatus2(record);
    }

    /**
     * Resolves the server type from the name and connects without forcing TLS.
     */
    public int connectServer(String serverName) {
        String serverTokenName = toServerName(serverName);
        return connectSocket(serverName, serverTokenName, false);
    }

    public void clearPushListeners() {
        pushListeners.removeAllElements();
    }

    /**
     * Like connectServer, but a true isNet makes createSocket build a TlsSyncSocket even when
     * shouldUseSsl says no; it matters only when the socket does not exist yet.
     */
    public int connectServerWithFlag(String serverName, Boolean isNet) {
        String serverTokenName = toServerName(serverName);
        return connectSocket(serverName, serverTokenName, isNet);
    }

    /**
     * Disconnects every socket, empties serverIpMap and drops the array, so connectSocket returns
     * 10002 for names other than "tfb" and "braum" until addresses are set again.
     */
    public void removeAllSockets() {
        AppLog.log("NetworkManager::removeAllSocket()");
        if (sockets != null) {
            for (SocketClient socket : sockets) {
                socket.disconnect2();
            }

            serverIpMap.clear();
            sockets = null;
        }
    }

    /**
     * Creates the socket on first use and starts connecting it. Returns 10002 when no address list
     * is found, -3 if connect2 throws, and 10003 otherwise, whether the socket was already
     * connected, already running or just started.
     */
    public int connectSocket(String serverName, String serverType, Boolean flag) {
        if (debugLog) AppLog.log("NetworkManager::connect(" + serverName + ") == alwaysConnectTestIP = " + alwaysConnectTestIp);
        disconnectedAll = false;
        SocketClient socket = getSocket(serverName);
        if (socket == null) {
            boolean openSsl = shouldUseSsl(serverType, serverName);
            ArrayList<String> ipList;
            // Address choice: "tfb" uses UAT_SERVERS, "braum" its own entry or DEFAULT_SERVERS,
            // TLSIPx names their own entry, test lists win for six names while alwaysConnectTestIp
            // is set, and otherwise TLS sockets share the "TLS" list. Example: with usingSslSocket
            // on, "p" takes serverIpMap.get("TLS").
            if (serverName.equals("tfb")) {
                ipList = new ArrayList<String>(Arrays.asList(UAT_SERVERS));

            } else if (serverName.equals("braum")) {
                if (serverIpMap.containsKey("braum")) {
                    ipList = serverIpMap.get("braum");
                } else {
                    ipList = new ArrayList<String>(Arrays.asList(DEFAULT_SERVERS));
                }

            } else if (serverName.matches("^TLSIP[A-Za-z0-9]")) {
                ipList = serverIpMap.get(serverName);

            } else if (alwaysConnectTestIp) {
                if (serverName.equals("S")) { // TW query
                    ipList = loadTestIpList(serverName, ResourceIds.test_tw_query_ip);

                } else if (serverName.equals("P")) { // TW push
                    ipList = loadTestIpList(serverName, ResourceIds.test_tw_push_ip);

                } else if (serverName.equals("IPB")) {
                    ipList = loadTestIpList(serverName, ResourceIds.test_ipb_ip);

                } else if (serverName.equals("E")) {
                    ipList = loadTestIpList(serverName, ResourceIds.test_osf_query_ip);

                } else if (serverName.equals("e")) {
                    ipList = loadTestIpList(serverName, ResourceIds.test_osf_push_ip);

                } else if (serverName.equals("p")) {
                    ipList = loadTestIpList(serverName, ResourceIds.test_tp_ip);

                } else {
                    ipList = openSsl ? serverIpMap.get("TLS") : serverIpMap.get(serverName);
                }

            } else {
                ipList = openSsl ? serverIpMap.get("TLS") : serverIpMap.get(serverName);
            }
            if (ipList == null) {
                return 10002;
            }

            int index;
            SocketClient[] array;
            // The array grows by copying into a new one that is then published, so readers of the
            // old array are unaffected.
            if (sockets == null) {
                index = 0;
                array = new SocketClient[1];

            } else {
                index = sockets.length;
                SocketClient[] old = sockets;
                array = new SocketClient[index + 1];
                System.arraycopy(old, 0, array, 0, index);
            }

            array[index] = createSocket(serverType, serverName, ipList, flag);
            sockets = array;
            socket = array[index];
        }

        AppLog.log("[" + socket.getSocketId() + "]NetworkManager::connect(" + serverName + ") == isConnected:" + socket.isConnected() + ", isRunning:" + socket.isRunning());
        if (!socket.isConnected()) {
            if (socket.isRunning()) {
                return 10003;
            }

            boolean wifiAvailable;
            // Proxy choice: modes 5 and 4 go direct, mode 2 uses the proxy off Wi-Fi, and mode 1
            // does too except for S and P; modes 0 and 3 keep the socket's current setting.
            // Example: mode 1 on mobile data for "IPB" sets useProxy true.
            if (forceConnectMode == 5) {
                socket.useProxy = false;

            } else if (forceConnectMode == 4) {
                wifiAvailable = isWifiConnected(context);
                if (wifiAvailable) {
                    socket.useProxy = false;
                } else {
                    socket.useProxy = false;
                }

            } else if (forceConnectMode == 1) {
                wifiAvailable = isWifiConnected(context);
                if (wifiAvailable) {
                    socket.useProxy = false;
                } else {
                    if (serverName.equals("S") || serverName.equals("P")) {
                        socket.useProxy = false;
                    } else {
                        socket.useProxy = true;
                    }
                }
            } else if (forceConnectMode == 2) {
                wifiAvailable = isWifiConnected(context);
                if (wifiAvailable) {
                    socket.useProxy = false;
                } else {
                    socket.useProxy = true;
                }
            }

            try {
                socket.connect2();
            } catch (Exception e) {
                e.printStackTrace();
                return -3;
            }
        }
        return 10003;
    }

    public boolean removeNetworkListener(String key) {
        if (networkListeners == null) {
            return false;
        }
        networkListeners.remove(key);
        return true;
    }

    /**
     * Reconnects every known socket: "ws" on the calling thread once the codec is initialised, all
     * others on new threads with "braum" skipped, with a 100 ms pause between sockets. The
     * for-each reads the array once, so sockets added meanwhile are not visited.
     */
    public void connectAll2() {
        AppLog.log(">>>>> connectAll() <<<<<");
        if (sockets != null) {
            for (final SocketClient socket : sockets) {
                final String name = socket.serverName;
                if (name.equals("ws")) {
                    if (PacketCodec.getInstance().isInitialized()) {
                        connectServer(name);
                    }
                } else {
                    Thread newWorker = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (name.equals("braum")) {
                                return;
                            }
                            connectServer(name);
                        }
                    });
                    newWorker.start();
                }

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the first occurrence only.
     */
    public void removePushListener(ResponseHandler observer) {
        pushListeners.remove(observer);
    }

    public void connectTacoServer() {
        DratetoJni.connectTacoServer();
    }

    public void removeSubBrokerListener(SubBrokerListener subBrokerListener) {
        subBrokerListeners.remove(subBrokerListener);
    }

    /**
     * Empties the list in place but keeps the key, so connectSocket later gets an empty list
     * rather than returning 10002.
     */
    public void clearServerIps(String name) {
        if (serverIpMap != null
            && serverIpMap.containsKey(name)) {
            ArrayList<String> list = serverIpMap.get(name);
            list.clear();
        }
    }

    /**
     * Disconnects the first socket with this name but keeps it in the array, so a later
     * connectServer reuses it.
     */
    public void disconnectServer(String name) {
        if (sockets != null) {
            for (SocketClient socket : sockets) {
                if (socket.serverName.equals(name)) {
                    socket.disconnect2();
                    break;
                }
            }
        }
    }

    /**
     * Removes every socket with this name: listeners are cleared on all of them before any is
     * disconnected, connected ones are disconnected, their bit in connectedMask is cleared, and
     * the array is rebuilt without them only if something was removed.
     */
    public void removeServer(String serverName) {
        if (sockets != null) {
            ArrayList<SocketClient> sockets2 = new ArrayList<SocketClient>();

            for (SocketClient socket : sockets) {
                if (socket.serverName.equals(serverName)) {
                    socket.clearListener();
                }
            }

            for (SocketClient socket : sockets) {
                if (socket.serverName.equals(serverName)) {
                    if (socket.isConnected()) {
                        socket.disconnect2();
                    }
                    for (int i = 0, length = LookupTable.names.length; i < length; ++i) {
                        if (serverName.equals(LookupTable.names[i])) {
                            int flag = LookupTable.values[i];
                            if ((connectedMask & flag) > 0) {
                                connectedMask ^= flag;
                                if (connectedMask < 0) {
                                    connectedMask = 0;
                                }
                            }
                            break;
                        }
                    }

                } else {
                    sockets2.add(socket);
                }
            }

            if (sockets2.size() != sockets.length) {
                sockets = sockets2.toArray(new SocketClient[0]);
            }
        }
    }

    /**
     * A broker's logout (SecuritiesManageFragment): the trade link ends (its TP_SERVER sockets, marked removed so it
     * is not revived until the row's 登入 clears the mark); the quote links run on.
     */
    public void disconnect() {
        removeTpServer();
    }

    /**
     * Disconnects all sockets but keeps them in the array so connectAll2 can reconnect them;
     * disconnectedAll stays true until the next connectSocket call.
     */
    public void disconnectAll2() {
        if (debugLog) AppLog.log("NetworkManager::disconnectAll()");
        disconnectedAll = true;
        if (sockets != null) {
            for (SocketClient socket : sockets) {
                socket.disconnect2();
            }
        }
    }

    /**
     * Replaces the whole list for the key; ignored while serverIpMap is null.
     */
    public void putServerIps(String key, ArrayList<String> ips) {
        if (serverIpMap != null) {
            serverIpMap.put(key, ips);
        }
    }

    /**
     * Recreates every socket except "S" and "P". removeServer replaces the sockets field, but the
     * for-each keeps walking the array read at its start, so each original socket is still
     * visited.
     */
    public void reconnectAll() {
        if (sockets != null) {
            for (SocketClient socket : sockets) {
                if (socket.serverName.equals("S")
                        || socket.serverName.equals("P")) {
                    continue;
                }
                removeServer(socket.serverName);
                connectServer(socket.serverName);
            }
        }
    }

    public void resetEchoTimer() {
        echoCheckTime = -1;
    }

    /**
     * Drops every TP_SERVER socket after disconnecting it. index counts the sockets kept so far,
     * which is where the current one sits in the already shrunk array. Example: [S, p, P, IPB]
     * removes p at 1, giving [S, P, IPB], then IPB at 2, giving [S, P].
     */
    public void removeTpServer() {
        if (sockets != null) {
            SocketClient[] array;
            int index = 0;
            for (SocketClient socket : sockets) {
                if (socket.serverType.equals("TP_SERVER")) {
                    tpRemoved = true;
                    socket.disconnect2();
                    array = sockets;

                    sockets = new SocketClient[array.length - 1];
                    System.arraycopy(array, 0, sockets, 0, index);
                    System.arraycopy(array, index + 1, sockets, index, array.length - index - 1);

                } else {
                    ++index;
                }
            }
        }
    }

    /**
     * Restores what saveState wrote, reading it from the nested bundle "NetWorkManager", so a
     * missing nested bundle throws. The maps and the address table are replaced rather than
     * merged, and debugLog follows AppLog.level.
     */
    public void restoreState(Bundle savedState) {
        Bundle bundle = savedState.getBundle("NetWorkManager");
        AppLog.log("NetworkManager.restoreBundle() == " + bundle.toString());
        this.redirectCommands = (HashMap<String, String>)unpackMap(bundle, "RedirectCommandMap", String.class);
        this.symbolMap = (HashMap<String, String>) unpackMap(bundle, "SMAP$", String.class);
        this.reverseSymbolMap = (HashMap<String, String>) unpackMap(bundle, "SMAP1$", String.class);
        this.usingSslSocket = bundle.getBoolean("isUsingSslSocket", false);
        this.serverIpMap = unpackServerIps(bundle);
        this.debugLog = AppLog.level > 0;

        AppLog.log("NetworkManager#isUsingSslSocket=" + usingSslSocket);
        AppLog.log("===== dump tmpServerIP =====");
        for (Map.Entry<String, ArrayList<String>> entry : serverIpMap.entrySet()) {
            String key = entry.getKey();
            ArrayList<String> ips = entry.getValue();
            AppLog.log("Server = " + key);
            for (String ip : ips) {
                AppLog.log("-----> " + ip);
            }
        }
        AppLog.log("===========================");
    }
}
