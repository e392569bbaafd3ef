package app.net;

import android.content.Context;
import android.util.Log;

import com.drateto.util.Zstd;

import app.fensavia.DratetoCrypto;
import app.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plain TCP connection to a quote or trade server, kept by {@link NetworkManager}: connects to
 * the next address of its list (through a SOCKS4 proxy when useProxy is set), writes the queued
 * requests and hands each frame it reads, by server type, to the {@link SessionListener} as a
 * {@link Packet}. {@link TlsSyncSocket} is the TLS variant.
 */
public class SocketClient {
    public String serverName; // 連線的伺服器名稱.
    public String serverType; // 連線的伺服器型態
    public boolean loginSuccess; // 登入結果;
    public boolean connected; // 是否已經連上(connect())
    public boolean ready;
    public boolean socket2Ready;
    public boolean stopped;
    public boolean paused;
    public boolean reconnecting;
    public boolean flushed;
    public Hashtable<String, Message2> pendingRequests;
    protected ConnectionThread connection;
    private boolean closed = false;
    protected SessionListener listener;
    protected Context context;
    private String[] ips;
    private String[] proxyIps;
    private int ipIndex;
    private int proxyIndex;    
    protected boolean debug;
    public String currentAddress;
    public String label;
    public int retryCount;
    public int connectTimeout;
    public int readTimeout;
    public int heartbeatInterval;
    public int pingTimeout;
    public byte[] cryptKey;    
    public boolean useProxy;
    protected ConcurrentLinkedQueue<byte[]> outQueue;

    public SocketClient(Context context, SessionListener listener){
        this.listener = listener;
        this.connectTimeout = 2500;
        this.readTimeout = 30000;
        this.heartbeatInterval = 15000;
        this.pingTimeout = 10000;
        this.debug = AppLog.level > 0 ? true : false;
        this.context = context;
        this.connected = false;
        this.outQueue = new ConcurrentLinkedQueue<byte[]>();        
    }
    
    protected class ConnectionThread implements Runnable {
        private Socket socket;
        private InputStream input;
        private OutputStream output;        
        protected boolean running = true;
        public long threadId;
        public volatile boolean connectedFlag;               
        
        /**
         * true:已收到server的handshake訊號.
         */
        public volatile boolean braumHandshake;
        public boolean tfbHandshake;
        public long activeTime;

        private class WriterThread implements Runnable {
            @Override
            public void run() {           	
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                while (running) {
                    try {
                    	byte[] data = outQueue.poll();
                        if (data == null) {
                            TimeUnit.MILLISECONDS.sleep(10);
                            continue;
                        }
                    	if (output != null) {
                            output.write(data);
                            output.flush();	
                    	}                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        onDisconnect();
                    }
                }
            }
        }
        
        @Override
        public void run() {        	
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            boolean connecting = true;
            String address = SocketClient.this.nextIp();
            String[] parts = address.split(":");
            InetSocketAddress target = new InetSocketAddress(parts[0],
                    Integer.parseInt(parts[1]));
            if (debug) {
                AppLog.log(serverName + "==" + address);
            }
            this.socket = new Socket();
            try {
                if (useProxy) {
                    String proxy = SocketClient.this.nextProxyIp();
                    if (debug) {
                        AppLog.log("-----(" + serverName + ")伺服器開始連結ProxyIP==" + proxy);
                    }
                    parts = proxy.split(":");
                    currentAddress = proxy;
                    this.socket.connect(new InetSocketAddress(parts[0],
                            Integer.parseInt(parts[1])), connectTimeout);
                } else {
                    if (debug) {
                        AppLog.log("[" + threadId + "]-----(" + serverName + ")伺服器連結IP==" + address);
                    }
                    currentAddress = address;
                    this.socket.connect(target, connectTimeout);
                }
                this.input = this.socket.getInputStream();
                this.output = this.socket.getOutputStream();
                if (useProxy) {
                    byte[] pkg = buildSocksRequest(target);
                    this.output.write(pkg);
                    this.output.flush();
                    byte[] result = readFromSocket(8);
                    if (result[1] == 0x5a) {
                        currentAddress = address;
                        if (debug) {
                            AppLog.log("[" + threadId + "]-----(" + serverName + ")伺服器連結Proxy Server完成");
                        }
                    } else {
                        throw new Exception("Bad SOCKS Package");
                    }
                }
                new Thread(new WriterThread()).start();
                connecting = false;
                this.connectedFlag = true;
                connected = true;
                if (listener != null) {
                    AppLog.log("[" + this.threadId + "][" + serverName + "] notify network status changed == socket created");
                    listener.onServiceState(SocketClient.this);
                }
                while (this.socket != null && this.input != null && this.output != null && this.running) {
                	if ( serverType.equals("QUERY_SERVER") || serverType.equals("PUSH_SERVER") || serverType.equals("TP_SERVER") ) {
                		readLegacyFrame();
                	} else if ( serverType.equals("RDX_AUTH_SERVICE") || serverType.equals("RDX_D2Q_SERVICE") || serverType.equals("RDX_PUSH_MERGE_SERVICE") || serverType.equals("RDX_PUSH_BATCH_SERVICE") ) {
                		readRdxFrames();
                	} else if ( serverType.equals("RD2_SMART_SERVER") ) {
                		readRd2Frame();
                	} else if ( serverType.equals("MTF_SERVER")) {
                		readTfbFrame();
                	} else if (serverType.equals("BRAUM_SERVER")) {
                		readBraumFrame();
                	}
                }
            } catch (Exception ex) {
                AppLog.log("["+threadId+"]["+serverName+"(isConnected="+this.connectedFlag+")] EXCEPTION == "+ex.getMessage());
                if (AppLog.level != 0) {
                    ex.printStackTrace();
                }
                this.running = false;
                if (this.connectedFlag) {
                    this.onDisconnect();
                } else if (connecting) {
                    if (listener != null) {
                        AppLog.log("["+this.threadId+"]["+serverName+"] notify socket connection exception!");
                        listener.onServiceState(SocketClient.this);
                    }
                }
            }
        }
        
        private void readLegacyFrame() throws Exception {
            if (!this.running)
                return;
            byte[] head = readFromSocket(1);
            if (head[0] != 0x25) {
                return;
            }
            if (readFromSocket(1)[0] != 0x39) {
                return;
            }
            if (readFromSocket(1)[0] != 0x28) {
                return;
            }
            if (readFromSocket(1)[0] != 0x40) {
                return;
            }
            int[] header = new int[3];
            ByteBuffer bb = ByteBuffer.allocate(12).order(
                    ByteOrder.LITTLE_ENDIAN);
            bb.put(readFromSocket(12));
            bb.flip();
            header[0] = bb.getInt();
            header[1] = bb.getInt();
            header[2] = bb.getInt();
            bb.clear();
            Packet pkg;
            if (header[1] < 0 || header[1] >= 9999999) {
                if (AppLog.isLogEnabled()) {
                    Log.e("Drateto",
                            "***********************************");
                    Log.e("Drateto", "Socket receive error , might cause out of memory.{" + header[0] + ", "
                            + header[1] + ", " + header[2] + "}");
                    Log.e("Drateto",
                            "***********************************");
                }
            } else {
                pkg = new Packet();
                pkg.serverName = SocketClient.this.serverName;
                pkg.sessionName = SocketClient.this.serverType;
                pkg.codes = header;

                pkg.payload = readFromSocket(header[1]);

                if (listener != null) {
                    listener.onLogin(pkg);
                }
            }
        }

        private void readRdxFrames() throws Exception {
            byte[] rawlengthMagic = readFromSocket(4);
            int magic = rawlengthMagic[3] >> 6;
            rawlengthMagic[3] = (byte) (rawlengthMagic[3] & 0x3f);
            int rawlength = PacketCodec2.readIntLE(rawlengthMagic, 0);
            if (magic > 0) {
                byte[] packed = readFromSocket(rawlength);
                byte[] payload = null;
                Packet pkg;
                try {
                    if (magic == 1)
                        payload = PacketCodec2.gunzip(packed);
                } catch (Exception e) {
                    // skip
                }
                if (payload != null) {
                    int offset = 0;
                    while (offset < payload.length) {
                        int len = PacketCodec2.readIntLE(payload, offset);
                        offset += 4;
                        if (len <= 0) {
                            offset += len;
                            continue;
                        }
                        pkg = new Packet();
                        pkg.serverName = SocketClient.this.serverName;
                        pkg.sessionName = SocketClient.this.serverType;
                        pkg.length = PacketCodec2.readShortLE(payload, offset);
                        pkg.payload = new byte[len - 2];
                        System.arraycopy(payload, offset + 2, pkg.payload, 0, pkg.payload.length);
                        offset += len;
                        if (listener != null) {
                            listener.onLogin(pkg);
                        }
                    }
                }
            } else {
                int rawoffset = 0;
                while (rawoffset < rawlength) {
                    int len = PacketCodec2.readIntLE(readFromSocket(4), 0);
                    rawoffset += (4 + len);
                    if (len <= 0)
                        continue;
                    Packet pkg = new Packet();
                    pkg.serverName = SocketClient.this.serverName;
                    pkg.sessionName = SocketClient.this.serverType;
                    pkg.length = PacketCodec2.readShortLE(readFromSocket(2), 0);
                    pkg.payload = readFromSocket(len - 2);

                    if (listener != null) {
                        listener.onLogin(pkg);
                    }
                }
            }
        }

        private void readRd2Frame() throws Exception {
            Packet pkg;
            // The magic bytes are read one at a time; reading stops at the first mismatch
            if (readFromSocket(1)[0] == (byte) 0x86 && readFromSocket(1)[0] == (byte) 0x13
                    && readFromSocket(1)[0] == (byte) 0x69 && readFromSocket(1)[0] == (byte) 0x82) {
                ByteBuffer bb = ByteBuffer.allocate(21);
                bb.put(readFromSocket(21));
                bb.flip();
                Packet.Meta meta = new Packet.Meta();
                meta.sequence = bb.getShort();
                meta.status = bb.getShort();
                meta.version = bb.getShort();
                meta.channel = bb.getShort();
                meta.priority = bb.getInt();
                meta.mode = bb.get();
                meta.offset = bb.getShort();
                meta.compression = bb.get();
                meta.encryption = bb.get();
                meta.retryCount = bb.getShort();
                meta.timeout = bb.getShort();
                bb.clear();
                pkg = new Packet();
                pkg.serverName = SocketClient.this.serverName;
                pkg.sessionName = SocketClient.this.serverType;
                pkg.meta = meta;
                pkg.payload = readFromSocket(meta.version);
                if (listener != null) {
                    listener.onLogin(pkg);
                }
            }
        }

        private void readTfbFrame() throws IOException {
            byte[] magic = readFully(input, 4);
            if ((magic[0] == -120 && magic[1] == 2 &&
                    magic[2] == 82 && magic[3] == 82)) {
                if (serverName.equals("tfb")) {
                    braumHandshake = true;
                }
                handleTfbPacket(input);
            } else {
                onDisconnect();
            }
        }

        private void readBraumFrame() throws IOException {
            byte[] magic = readFully(input, 4);
            if ((magic[0] == -120 && magic[1] == 2 &&
                    magic[2] == 82 && magic[3] == 82)) {
                if (SocketClient.this.serverName.equals("braum")) {
                    braumHandshake = true;
                }
                handleBraumPacket(input);
            } else {
                onDisconnect();
            }
        }
        
        private void handleBraumPacket(InputStream input1) throws IOException {
        	ByteBuffer bb = ByteBuffer.allocate(14);
        	bb.put(readFully(input1, 10));
            bb.flip();
            int version = bb.getInt();
            byte compress = bb.get();
            byte encrypt = bb.get();
            int length = bb.getInt();
            bb.clear();
            byte[] packet = readFully(input1, length);
            if(packet.length == 0){
            	return;
            }
            
            Packet.Header2 meta = new Packet.Header2();
            	meta.size = version;
            	meta.flag = compress;
            	meta.kind = encrypt;
            	meta.total = length;
            Message2 request;
            String id = Integer.toString(version);
            if (pendingRequests.containsKey(id)) {
                request = pendingRequests.get(id);
                pendingRequests.remove(id);
            } else {
                request = null;
            }
            byte[] payload;
            if (compress == (byte)1) {
                payload = PacketCodec2.gunzip(packet);
            } else if (compress == (byte)2) {
                payload = Zstd.decompress(packet);
            } else {
                payload = packet;
            }
            if (encrypt == (byte)3) {
                payload = DratetoCrypto.encryptToUtf8(payload, cryptKey, "", "");
            }
            String raw = ByteUtil.bytesToString(payload);
            Packet pkg;
            JSONObject json;
            String code;
            int index = (request != null) ? request.header.id : -1;
            switch (index){
                case 0: case 2: 
                    raw = ByteUtil.bytesToString(payload);
                    try {
                        json = new JSONObject(raw);
                        code = json.optString("code", "MTFS");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        json = new JSONObject(raw);
                        code = json.optString("code","MTFS");
                        if (code.equals("00000")) {
                            loginSuccess = true;                            
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                     
                    pkg = new Packet();
                    pkg.serverName = serverName;
                    pkg.sessionName = serverType;
                    pkg.payload = packet;
                    pkg.header = new Packet.Header2();
                    pkg.header.index = index;
                    listener.onLogin(pkg);
                    break;
                case 104: 
                case 154:                     
                case 155: case 156: case 157: case 158: case 159: 
                case 160: case 161: case 162:
                case 138: 
                    if (request.listener != null) {
                        TelegramResponse resp = new TelegramResponse();
                        resp.rawData = payload;
                        resp.content = ByteUtil.bytesToString(payload);                    	
                    	request.listener.onMessage(resp);
                    }
                    break;
            }           
        }
        
        private void handleTfbPacket(InputStream input1) throws IOException {
        	ByteBuffer bb = ByteBuffer.allocate(14);
        	bb.put(readFully(input1, 10));
            bb.flip();
            int version = bb.getInt();
            byte compress = bb.get();
            byte encrypt = bb.get();
            int length = bb.getInt();
            bb.clear();
            byte[] packet = readFully(input1, length);
            Packet pkg = new Packet();
            if(packet.length == 0){
            	return;
            }
            
            Packet.Header2 meta = new Packet.Header2();
            	meta.size = version;
            	meta.flag = compress;
            	meta.kind = encrypt;
            	meta.total = length;
            Message2 message;
            String id = Integer.toString(version);
            if (pendingRequests.containsKey(id)) {
                message = pendingRequests.get(id);
                pendingRequests.remove(id);
            } else {
                message = null;
            }
            byte[] payload;
            if (compress == (byte)1) {
                payload = PacketCodec2.gunzip(packet);
            } else if (compress == (byte)2) {
                payload = Zstd.decompress(packet);
            } else {
                payload = packet;
            }
            if (encrypt == (byte)3) {
                payload = DratetoCrypto.encryptToUtf8(payload, cryptKey, "", "");
            }
            String raw = ByteUtil.bytesToString(payload);
            AppLog.log(serverName + "==" + payload);
            String code,index;
            TelegramResponse resp;
            
            index = String.valueOf((message != null) ? message.header.id : -1);
            JSONObject json;
            try {
            	AppLog.log("receive=="+index+"=="+raw);
            }catch(Exception e) {            	
            	e.printStackTrace();
            }
            switch (index) {
                case "0": case "2": 
                    raw = ByteUtil.bytesToString(payload);
                    try {
                        json = new JSONObject(raw);
                        code = json.optString("code", "MTFS");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "1":
                    try {
                        json = new JSONObject(raw);
                        code = json.optString("code","MTFS");
                        if (code.equals("00000")) {
                            loginSuccess = true;                            
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                     
                    pkg = new Packet();
                    pkg.serverName = serverName;
                    pkg.sessionName = serverType;
                    pkg.payload = packet;
                    pkg.header = new Packet.Header2();
                    pkg.header.index = 1;
                    listener.onLogin(pkg);
                    break;     
                default:
                    if (message != null) {
                        resp = new TelegramResponse();
                        resp.rawData = payload;
                        message.listener.onMessage(resp);
                    }
                    break;
            }           
        }
        
        public synchronized void onDisconnect() {
            AppLog.log("["+this.threadId+"]["+serverName+"] main.disconnect() == isConnected:"+this.connectedFlag);
            this.release();
            if (SocketClient.this.listener != null) {                
                AppLog.log("["+threadId+"]["+serverName+"] notify network status changed == Socket Disconnect");
                listener.onServiceState(SocketClient.this);
            }
        }

        protected byte[] buildSocksRequest(InetSocketAddress target) {
            byte[] pkg = new byte[9];
            int index = 0;
            pkg[index++] = 4;
            pkg[index++] = 1;
            byte[] bytes = PacketCodec2.toLittleEndianBytes(target
                    .getPort());
            pkg[index++] = bytes[1];
            pkg[index++] = bytes[0];
            bytes = target.getAddress().getAddress();
            for (byte b : bytes) {
                pkg[index++] = b;
            }
            pkg[index++] = 0;
            return pkg;
        }

        protected byte[] readFully(InputStream stream, int length)
                throws IOException {
            if (length < 0) {
                throw new IOException("[" + threadId + "]" + serverName
                        + "==Invalid length: " + length);
            }
            byte[] bytes = new byte[Math.min(length, READ_CHUNK_SIZE)];
            for (int off = 0; off != length;) {
                if (off == bytes.length) {
                    bytes = growBuffer(bytes, length);
                }
                int count = stream
                        .read(bytes, off, bytes.length - off);
                if (count == -1) {
                    throw this.<RuntimeException>sneakyThrow(new Exception(
                            "[" + threadId + "]" + serverName
                                    + "==InputStream is close!"));
                }
                off += count;
            }
            return bytes;
        }

        // Throws a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private static final int READ_CHUNK_SIZE = 8192;

        // Grows the buffer as data arrives, never beyond the expected length
        private byte[] growBuffer(byte[] bytes, int length) {
            long next = Math.max((long) bytes.length * 2, READ_CHUNK_SIZE);
            return Arrays.copyOf(bytes, (int) Math.min(length, next));
        }

        private byte[] readFromSocket(int length) throws Exception {
            if (length < 0) {
                throw new Exception("[" + threadId
                        + "]Invalid length: " + length);
            }
            byte[] bytes = new byte[Math.min(length, READ_CHUNK_SIZE)];
            for (int off = 0; off != length;) {
                if (off == bytes.length) {
                    bytes = growBuffer(bytes, length);
                }
                int count = this.input.read(bytes, off, bytes.length - off);
                if (SocketClient.this.closed)
                    count = -1;
                if (count == -1) {
                    throw new Exception("[" + threadId
                            + "]InputStream is close!");
                }
                off += count;
            }
            return bytes;
        }

        public void release() {
            AppLog.log("["+this.threadId+"]["+serverName+"] main.release()");
            running = false;
            connectedFlag = false;
            ready = false;
            stopped = false;
            paused = false;
            reconnecting = false;
            flushed = false;            
            loginSuccess = false;     
            if(outQueue != null){
            	outQueue.clear();
            }      
            if(pendingRequests != null){
            	pendingRequests.clear();
            }
            try {
                if (this.input != null) {
                    this.socket.shutdownInput();
                }
            } catch (Exception e3) {
                if (debug) {
                    AppLog.log("["+this.threadId+"]" + serverName + " InputStream 連線已停止!");
                }
            } finally {
                this.input = null;
            }
            try {
                if (this.output != null) {
                    this.socket.shutdownOutput();
                }
            } catch (Exception e) {
                if (debug) {
                    AppLog.log("["+this.threadId+"]" + serverName
                            + " OutputStream 連線已停止!");
                }
            } finally {
                this.output = null;
            }
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (Exception e2) {
                if (debug) {
                    AppLog.log("["+this.threadId+"]" + serverName + " Socket 連線已停止!");
                }
            } finally {
                this.socket = null;
            }
        }
    };

    public void setProxyIps(String[] ips){
        if (AppLog.level > 0 && ips != null) {
            for(String ip:ips){
                AppLog.log("加入Proxy IP=="+ip);
            }
        }
    	this.proxyIps = ips;
    }
    
    public void setIps(String[] ips){
        if (AppLog.level > 0 && ips != null) {
            for(String ip:ips){
                AppLog.log("加入IP=="+ip);
            }
        }
    	this.ips = ips;
        if ("QUERY_SERVER".equalsIgnoreCase(this.serverType) || "TP_SERVER".equalsIgnoreCase(this.serverType)) {
        	this.pendingRequests = new Hashtable<String, Message2>();
        } else if("RDX_PUSH_MERGE_SERVICE".equalsIgnoreCase(this.serverType) || "RDX_PUSH_BATCH_SERVICE".equalsIgnoreCase(this.serverType) || "RDX_D2Q_SERVICE".equalsIgnoreCase(this.serverType)){
        	this.pendingRequests = new Hashtable<String, Message2>();
        } else {
        	if ("RD2_SMART_SERVER".equalsIgnoreCase(this.serverType)) {
        		this.pendingRequests = new Hashtable<String, Message2>();
            } else if ("MTF_SERVER".equalsIgnoreCase(this.serverType)) {
            	this.pendingRequests = new Hashtable<String, Message2>();
            } else if("BRAUM_SERVER".equalsIgnoreCase(this.serverType)){            	
            	this.pendingRequests = new Hashtable<String, Message2>();
            }
        }
    }
    
    public long getActiveTime() {
    	return (this.connection != null) ? this.connection.activeTime:0;    
    }
    
    public boolean isHandshakeDone() {
    	return (this.connection != null) ? this.connection.tfbHandshake:false;
    }
   
    public void connect2() {
    	this.closed = false;
        this.loginSuccess = false;       
    	this.connection = null;
    	ConnectionThread t = new ConnectionThread();
    	this.connection = t;
        Thread thread = new Thread(t);
        thread.start();
        this.connection.threadId = thread.getId();
        if (this.debug) {
            AppLog.log("DratetoSocket(["+this.connection.threadId+"]"+serverName+") connect() ; isConnected == ["+thread.getId()+"]"+this.isConnected()+"; running == "+this.isRunning());
        }
    }

    /**
     * Close Socket
     */
    public synchronized void disconnect2() {
    	AppLog.log("["+((this.connection!=null)?this.connection.threadId:"null")+"]["+serverName+"] DratetoSocket.disconnect()!");
    	this.closed = true;
    	if ( this.connection != null ) {
    		this.connection.onDisconnect(); 
    		this.connection = null;
    	}
        if (this.serverName.equals("ws")){
        	PacketCodec.getInstance().reset();
        }
        if (this.serverName.equals("tfb")) {
            this.loginSuccess = false;
        } else if (this.serverName.equals("braum")) {
        	this.loginSuccess = false;
        }
    }
        
    public String[] getProxyIps(){
    	return this.proxyIps;
    }
    
    public String[] getIps(){
    	return this.ips;
    }
    
    public long getSocketId(){
    	return (this.connection != null) ? this.connection.threadId : -1;
    }

    public boolean isReleased() { 
    	return (this.connection != null) ? this.connection.braumHandshake : true;     	
    }

    /**
     * @return the ip
     */
    public String nextProxyIp() {
    	String ip = this.proxyIps[this.proxyIndex];
    	this.proxyIndex = ++this.proxyIndex % this.proxyIps.length;
        return ip;
    }
    
    /**
     * @return the ip
     */
    public String nextIp() {
        String ip;
        if (this.ipIndex >= this.ips.length) {
            ip = this.ips[(this.ips.length - 1)];
        } else {
            ip = this.ips[this.ipIndex];
        }
        this.ipIndex = ++ipIndex % this.ips.length;        
        return ip;
    }

    /**
     * 檢查是否連上 server
     */
    public boolean isConnected() {
    	return (this.connection != null) ? this.connection.connectedFlag : false;    	
    }

    public boolean isRunning() {
    	return (this.connection != null) ? this.connection.running : false;
    }

    public boolean isActive() {
        return this.isRunning();
    }

    /**
     * 檢查是否己關閉 socket
     */
    public boolean isClosed() {
        return this.closed;
    }
    
    public boolean send(byte[] data) {    	
        if (!this.isConnected() || !this.isRunning()) {            
            return false;
        }
        return this.outQueue.offer(data);
    }

    /**
     * 清除監聽接口
     */
    public void clearListener() {
        this.listener = null;
    }

    /*
     * 設定active time
     */
    public void setActiveTime(long time) {
        if ( this.connection!= null ) {
        	this.connection.activeTime = time;
        }
    }

    /**
     * 重設handshake狀態
     */
    public void setHandshakeDone(boolean done) {
    	if ( this.connection!= null ) {
    		this.connection.tfbHandshake = done;
        }
    }

    /**
     * 重設Released狀態
     */
    public void setReleased(boolean released) {
    	if ( this.connection!= null ) {
    		this.connection.braumHandshake = released;
    	}
    }
}
