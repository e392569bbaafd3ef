/*
 * Opens a socket from TlsSocketFactory to the next server address, optionally through a SOCKS
 * proxy. It then reads frames on a worker thread while a second thread drains outQueue to the
 * socket. connect2 builds a fresh SocketWorker each time, and the outer status getters and setters
 * act on the current worker or fall back to defaults when there is none. serverType picks the
 * frame parser: MTF and BRAUM servers use a four-byte marker plus a ten-byte header keyed to
 * pending requests, and other servers use the "!@#$" frame. Each disconnect releases the streams
 * and socket and reports the change through listener.onServiceState.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.util.Zstd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.fensavia.DratetoCrypto;
import app.util.ByteUtil;

public class TlsSyncSocket extends SocketClient {

    public TlsSyncSocket(Context context, SessionListener listener) {
        super(context, listener);
        // If the factory cannot be built, the error is only printed and socketFactory stays null.
        try {
            socketFactory = new TlsSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaced on each connect2 and cleared by disconnect2. While it is null, the getters report
     * not connected, not running, not handshaken and released, and the setters do nothing.
     */
    protected SocketWorker connection2;
    private TlsSocketFactory socketFactory;

    @Override
    public long getActiveTime() {
        return (connection2 != null) ? connection2.activeTime : 0;
    }

    @Override
    public boolean isHandshakeDone() {
        return (connection2 != null) && connection2.tfbHandshake;
    }

    @Override
    public void connect2() {
        // The trusted keys read from this app file are installed only when the file yields a
        // non-empty string; otherwise the factory keeps the keys it already has.
        String modulus = ByteUtil.bytesToString(ByteUtil.readFile(context, "pcoms_pk.txt"));
        if(!TextUtils.isEmpty(modulus)) {
            TlsSocketFactory.setTrustedKeys(modulus);
        }
        connection2 = null;
        connection2 = new SocketWorker();
        Thread thread = new Thread(connection2);
        thread.start();
        // The id is recorded after the thread has started, so worker log lines written before this
        // assignment show the field's default.
        connection2.threadId2 = thread.getId();
        if (debug) {
            AppLog.log("["+ connection2.threadId2 + "]DratetoTlsSyncSocketV2" +
                    "(" + serverName + ") isConnected == " + isConnected()+"; running == "+isRunning());
        }
    }

    @Override
    public void disconnect2() {
        AppLog.log("[" + getSocketId() + "]["+ serverName + "]DratetoTlsSyncSocketV2: disconnect()");
        // onDisconnect releases the socket and notifies the listener. Clearing connection2
        // afterwards makes every status getter report the defaults.
        if (connection2 != null) {
            connection2.onDisconnect();
        }
        connection2 = null;
    }

    @Override
    public boolean isReleased() {
        return (connection2 != null) ? connection2.braumHandshake : true;
    }

    @Override
    public boolean isConnected() {
        return (connection2 != null) && connection2.connectedFlag;
    }

    @Override
    public boolean isRunning() {
        return (connection2 != null) && connection2.running;
    }

    @Override
    public boolean isActive() {
        return (connection2 != null) && isRunning();
    }

    @Override
    public void setActiveTime(long activeTime) {
        if(connection2!=null) {
            connection2.activeTime = activeTime;
        }
    }

    @Override
    public void setHandshakeDone(boolean handshakeDone) {
        if(connection2!=null) {
            connection2.tfbHandshake = handshakeDone;
        }
    }

    @Override
    public void setReleased(boolean released) {
        if(connection2!=null) {
            connection2.braumHandshake = released;
        }
    }

    @Override
    public boolean send(byte[] data) {
        // Nothing is queued unless the current worker is both connected and running. The result is
        // whatever outQueue.offer reports.
        if (!isConnected() || !isRunning()) {
            return false;
        }
        byte[] newBuffer;
        // Servers named "" or "braum" get the bytes queued unchanged; every other server gets the
        // 8-byte header.
        if(serverName.equals("")){
            AppLog.log("[" + serverName + "]==write==" + data.length);
            return outQueue.offer(data);
        } else if(serverName.equals("braum")){
            AppLog.log("[" + serverName + "]==write==" + data.length);
            return outQueue.offer(data);
        } else {
            // frame: "!@#$" marker followed by the big-endian payload length
            newBuffer = new byte[8 + data.length];

            newBuffer[0] = 0x21;
            newBuffer[1] = 0x40;
            newBuffer[2] = 0x23;
            newBuffer[3] = 0x24;

            int totalLen = data.length;
            // For example, a 300-byte payload (0x12C) gives length bytes 00 00 01 2C, and the
            // buffer holds 308 bytes in all.
            newBuffer[4] = (byte) ((totalLen >> 24) & 0xFF);
            newBuffer[5] = (byte) ((totalLen >> 16) & 0xFF);
            newBuffer[6] = (byte) ((totalLen >> 8) & 0xFF);
            newBuffer[7] = (byte) ((totalLen >> 0) & 0xFF);
            System.arraycopy(data, 0, newBuffer, 8, data.length);
        }
        return outQueue.offer(newBuffer);
    }

    /**
     * Handles one connection attempt and owns its socket and streams. Reading runs on this
     * worker's thread and writing on the WriteLoop thread it starts; both stop once the inherited
     * running flag is cleared.
     */
    protected class SocketWorker extends SocketClient.ConnectionThread {
        private InputStream inputStream;
        private OutputStream outputStream;
        private Socket socket2;

        public long threadId2;
        protected SocketWorker() {
            super();
        }

        @Override
        protected byte[] readFully(InputStream stream, int length) throws IOException{
            // One read call may return fewer bytes than asked for, so the loop runs until exactly
            // length bytes have arrived. A length of zero returns an empty array without reading.
            try {
                byte[] buffer = new byte[length];
                int read;
                for (int offset = 0; offset != length; offset += read) {
                    read = stream.read(buffer, offset, length - offset);
                    if (read == -1) {
                        throw new Exception(
                                "[" + serverName + "]==InputStream is close!");
                    }
                }
                return buffer;
            } catch(Throwable thrown) {
                // The original throwable, checked or not, reaches the caller unchanged.
                throw rethrow(thrown);
            }
        }

        @Override
        public void release(){
            AppLog.log("[" + threadId2 + "][" + serverName + "] main.release()");
            // Clearing running first makes the read loop and WriteLoop stop at their next check,
            // and clearing both queues drops unsent data and unanswered requests.
            connectedFlag = this.running = false;
            ready = socket2Ready = stopped = paused = reconnecting = loginSuccess = false;
            if(outQueue!=null){
                outQueue.clear();
            }
            if(pendingRequests!=null){
                pendingRequests.clear();
            }

            // Each close step has its own try, so one failure does not stop the rest. Fields are
            // nulled in finally, so a second release skips what is already gone.
            if(this.inputStream != null ) {
                try{
                    socket2.shutdownInput();
                }catch(Exception e){
                    if(debug) AppLog.log("[" + threadId2 + "]" + serverName + "");
                }finally{
                    this.inputStream = null;
                }
            }
            if(this.outputStream != null) {
                try{
                    socket2.shutdownOutput();
                }catch(Exception e){
                    if(debug) AppLog.log("[" + threadId2 + "]" + serverName + "");
                }finally{
                    this.outputStream = null;
                }
            }

            if (this.socket2 != null) {
                try{
                    socket2.close();
                }catch(Exception e){
                    if(debug) AppLog.log("[" + threadId2 + "]" + serverName + "");
                }finally{
                    this.socket2 = null;
                }
            }
        }

        @Override
        public synchronized void onDisconnect() {
            AppLog.log("[" + threadId2 + "][" + serverName + "] main.disconnect() == isConnected:" + connectedFlag);
            release();
            if(listener!=null) {
                AppLog.log("[" + threadId2 + "][" + serverName + "] notify network status changed == Socket Disconnect");
                listener.onServiceState(TlsSyncSocket.this);
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // nextIp must return "host:port". These lines run before the try, so a malformed
            // address throws here and ends the thread without notifying the listener.
            String address = nextIp();
            String host[] = address.split(":");
            InetSocketAddress addr = new InetSocketAddress(host[0], Integer.parseInt(host[1]));

            boolean isRealConnected = false;
            try {
                socket2 = socketFactory.createSocket();

                // With a proxy, the TCP connection goes to the proxy, and currentAddress names the
                // proxy until the SOCKS reply succeeds.
                if (useProxy) {
                    String proxyAddress = nextProxyIp();
                    if (debug) AppLog.log("-----("+serverName+")伺服器開始連結ProxyIP==" + proxyAddress);
                    String proxyHost[] = proxyAddress.split(":");
                    currentAddress = proxyAddress;
                    socket2.connect(new InetSocketAddress(proxyHost[0], Integer.parseInt(proxyHost[1])), connectTimeout );
                } else {
                    if (debug) AppLog.log("["+threadId2+"]-----("+serverName+"" + address);
                    currentAddress = address;
                    socket2.connect(addr, connectTimeout );
                }

                this.inputStream = socket2.getInputStream();
                this.outputStream = socket2.getOutputStream();

                if(useProxy){
                    byte[] proxyData = buildSocksRequest(addr);
                    outputStream.write(proxyData);
                    outputStream.flush();

                    // The reply is eight bytes long. A second byte of 0x5A is the SOCKS4 grant;
                    // any other value aborts through the catch below.
                    byte[] proxyResp = readFromSocket(8);
                    if(proxyResp[1] == 0x5A) {
                        currentAddress = address;
                        if (debug) AppLog.log("-----("+serverName+")伺服器連結Proxy Server完成");
                    } else {
                        throw new Exception("Bad SOCKS Package");
                    }
                }

                // The writer starts before connectedFlag is set, and send refuses data until that
                // flag is true, so the writer only sleeps until the socket is reported connected.
                Thread wt = new Thread(new WriteLoop());
                wt.start();

                // isRealConnected tells the catch block that a connection was established, even
                // after release has cleared connectedFlag.
                isRealConnected = true;
                this.connectedFlag = true;
                AppLog.log("[" + threadId2 + "][" + serverName + "] notify network status changed == socket created");
                listener.onServiceState(TlsSyncSocket.this);

                // Each pass reads one frame. The loop ends once release nulls the streams or
                // clears running.
                while (socket2 != null && inputStream != null && outputStream != null && this.running) {
                    if(serverType.equals("MTF_SERVER")){
                        readTfbFrame();
                    }else if(serverType.equals("BRAUM_SERVER")){
                        readBraumFrame();
                    } else {
                        readFrame();
                    }
                }
            } catch (Exception e) {
                // Connect timeouts, SOCKS rejection, end of stream and bad lengths all end here.
                // If still connected, onDisconnect releases and notifies. If the attempt never
                // connected, the listener is told once. If an earlier onDisconnect already ran,
                // nothing more is sent.
                AppLog.log("[" + threadId2 + "]["+serverName+"(isConnected="+this.connectedFlag+")] EXCEPTION == " + e.getMessage());
                if(AppLog.level!=0) {
                    e.printStackTrace();
                }

                this.running = false;
                if (this.connectedFlag) {
                    onDisconnect();
                } else {
                    if(!isRealConnected && listener!=null){
                        AppLog.log("[" + threadId2 + "][" + serverName + "] notify socket connection exception!");
                        listener.onServiceState(TlsSyncSocket.this);
                    }
                }
            }
        }

        private void readTfbFrame() throws IOException {
            byte[] hDratetoTme = readFully(inputStream, 4);
            // Any other marker disconnects, which clears running so the loop in run exits.
            if(hDratetoTme[0] == -120 && hDratetoTme[1] == 2 && hDratetoTme[2] == 82 && hDratetoTme[3] == 82) {
                // braumHandshake, which isReleased reports, is set here only for the server named
                // "".
                if(TlsSyncSocket.this.serverName.equals("")){
                    this.braumHandshake = true;
                }
                handleTfbPacket(inputStream);
            } else {
                onDisconnect();
            }
        }

        private void readBraumFrame() throws IOException {
            byte[] hDratetoTme = readFully(inputStream, 4);

            if(hDratetoTme[0] == -120 && hDratetoTme[1] == 2 && hDratetoTme[2] == 82 && hDratetoTme[3] == 82) {
                // Here the flag is set only for the server named "braum".
                if(TlsSyncSocket.this.serverName.equals("braum")) {
                    this.braumHandshake = true;
                }
                handleBraumPacket(inputStream);
            } else {
                onDisconnect();
            }
        }

        private void handleBraumPacket(InputStream stream) throws IOException{
            Packet.Header2 header = new Packet.Header2();
            // The header is 10 bytes, read big-endian, which is ByteBuffer's default. It holds a
            // 4-byte sequence number, a flag byte, a kind byte and a 4-byte body length. For
            // example, 00 00 00 07 01 00 00 00 00 20 gives key "7", gzip and a 32-byte body. The
            // flip limits reads to the 10 bytes put into the 14-byte buffer.
            ByteBuffer headerBuffer = ByteBuffer.allocate(14).put(readFully(stream, 10));
            ((Buffer) headerBuffer).flip();
            header.size = headerBuffer.getInt();
            header.flag = headerBuffer.get();
            header.kind = headerBuffer.get();
            header.total = headerBuffer.getInt();
            ((Buffer) headerBuffer).clear();
            byte[] body = readFully(stream, checkedLength(header.total));
            // An empty body is consumed and ignored, and any matching pending request is left in
            // place.
            if (body.length == 0) {
                return;
            }

            String key = Integer.toString(header.size);
            Message2 request = null;
            // The matching request is removed, so each response is delivered once. A response with
            // no pending request gets command -1.
            if (pendingRequests.containsKey(key)) {
                request = pendingRequests.get(key);
                pendingRequests.remove(key);
            }
            byte[] decoded = body;
            // Flag 1 means gzip, flag 2 means Zstd, and any other value leaves the body as it is.
            if(header.flag == 1) {
                decoded = PacketCodec2.gunzip(body);
            }else if(header.flag == 2){
                decoded = Zstd.decompress(body);
            }

            // kind 3 carries an encrypted body
            if(header.kind == 3){
                decoded = DratetoCrypto.encryptToUtf8(decoded, TlsSyncSocket.this.cryptKey, null, "");
            }
            String text = ByteUtil.bytesToString(decoded);
            int command = (request!=null) ? request.header.id : -1;
            // Command 1 is the login reply, and code "00000" marks the login as successful.
            // onLogin receives the raw body rather than the decoded text, with header.index set to
            // 1.
            if (command == 1) {
                try {
                    JSONObject loginObject = new JSONObject(text);
                    String code = loginObject.optString("code", "");
                    if (code.equals("00000")) {
                        loginSuccess = true;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Packet packet = new Packet();
                packet.serverName = serverName;
                packet.sessionName = serverType;
                packet.payload = body;
                packet.header = new Packet.Header2();
                packet.header.index = command;
                listener.onLogin(packet);
                return;
            }
            // Command -1, used when no request matched, falls to default, so request is only
            // dereferenced for the listed ids. Those ids receive both the decoded bytes and their
            // text.
            if (command != 0 && command != 2) {
                switch (command) {
                    case 104:
                    case 138:
                    case 154:
                    case 155:
                    case 156:
                    case 157:
                    case 158:
                    case 159:
                    case 160:
                    case 161:
                    case 162:
                        if(request.listener != null) {
                            TelegramResponse tr = new TelegramResponse();
                            tr.rawData = decoded;
                            tr.content = ByteUtil.bytesToString(decoded);
                            request.listener.onMessage(tr);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            try {
                new JSONObject(text).optString("code", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Parses the header and decodes the body the same way as handleBraumPacket. The difference
         * is that every non-login command other than 0 and 2 with a matching request is forwarded
         * with rawData only.
         */
        private void handleTfbPacket(InputStream stream) throws IOException{
            Packet.Header2 header = new Packet.Header2();
            ByteBuffer headerBuffer = ByteBuffer.allocate(14).put(readFully(stream, 10));
            ((Buffer) headerBuffer).flip();
            header.size = headerBuffer.getInt();
            header.flag = headerBuffer.get();
            header.kind = headerBuffer.get();
            header.total = headerBuffer.getInt();
            ((Buffer) headerBuffer).clear();
            byte[] body = readFully(stream, checkedLength(header.total));

            new Packet();

            if (body.length == 0) {
                return;
            }

            String key = Integer.toString(header.size);
            Message2 request = null;
            if (pendingRequests.containsKey(key)) {
                request = pendingRequests.get(key);
                pendingRequests.remove(key);
            }

            byte[] decoded = body;
            if(header.flag == 1) {
                decoded = PacketCodec2.gunzip(body);
            }else if(header.flag == 2){
                decoded = Zstd.decompress(body);
            }

            // kind 3 carries an encrypted body
            if(header.kind == 3){
                decoded = DratetoCrypto.encryptToUtf8(decoded, TlsSyncSocket.this.cryptKey, null, "");
            }

            String text = ByteUtil.bytesToString(decoded);

            AppLog.log(serverName + "==" + decoded);

            int command = (request!=null) ? request.header.id:-1;
            try {
                AppLog.log("receive==" + command + "==" + text);
            }catch(Exception e){
                e.printStackTrace();
            }

            if (command == 1) {
                try {
                    JSONObject loginObject = new JSONObject(text);
                    String code = loginObject.optString("code", "");
                    if (code.equals("00000")) {
                        loginSuccess = true;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                Packet packet = new Packet();
                packet.serverName = serverName;
                packet.sessionName = serverType;
                packet.payload = body;
                packet.header = new Packet.Header2();
                packet.header.index = command;
                listener.onLogin(packet);
                return;
            }
            if (command != 0 && command != 2) {
                if(request!=null) {
                    TelegramResponse tr = new TelegramResponse();
                    tr.rawData = decoded;
                    request.listener.onMessage(tr);
                }
                return;
            }
            try {
                new JSONObject(text).optString("code", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private class WriteLoop implements Runnable {
            /**
             * Takes queued byte arrays in order, sleeping 10 milliseconds whenever the queue is
             * empty. Each array is written and flushed whole, and a write failure calls
             * onDisconnect, which clears running and ends this loop.
             */
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                while (running) {
                    try {
                        byte[] req = outQueue.poll();
                        if(req==null){
                            TimeUnit.MILLISECONDS.sleep(10);
                            continue;
                        }
                        // After release has nulled the stream, a polled array is dropped.
                        if(outputStream != null) {
                            outputStream.write(req);
                            outputStream.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onDisconnect();
                    }
                }
            }
        }

        /**
         * Loops until exactly length bytes have arrived, as readFully does. It throws a plain
         * Exception at end of stream and serves the SOCKS reply and "!@#$" frames.
         */
        private byte[] readFromSocket(int length) throws Exception {
            byte[] rc = new byte[length];
            for (int offset = 0; offset != length; ) {
                int result = this.inputStream.read(rc, offset, length - offset);
                if (result == -1) {
                    if(TlsSyncSocket.this.debug){
                        AppLog.log("["+threadId2+"]"+"TLS::result == "+"-1"+"serverName="+serverName+"throw new Exception(InputStream is close!)");
                    }
                    throw new Exception("InputStream is close!");
                }
                offset += result;
            }
            return rc;
        }

        // frame starts with "!@#$" and a 4-byte length
        private void readFrame() throws Exception {
            // A byte that breaks the marker is discarded and the next call starts matching again.
            // For example, with "x!@#$" the 'x' is dropped and the following call matches the
            // marker.
            if (!this.running) {
                return;
            }
            byte[] hDratetoTme = readFromSocket(1);
            if (hDratetoTme[0] == 0x21) {
                hDratetoTme = readFromSocket(1);
                if (hDratetoTme[0] == 0x40) {
                    hDratetoTme = readFromSocket(1);
                    if (hDratetoTme[0] == 0x23) {
                        hDratetoTme = readFromSocket(1);
                        if (hDratetoTme[0] == 0x24) {
                            // The four length bytes are consumed here; readBinaryFrame then takes
                            // the body length from the inner header.
                            hDratetoTme = readFromSocket(4);
                            readBinaryFrame();
                        }
                    }
                }
            }
        }

        // body starts with "%9(@" and three little-endian ints; the second is the payload length
        private void readBinaryFrame() throws Exception {
            byte[] hDratetoTme = readFromSocket(1);
            if (hDratetoTme[0] == 0x25) {
                hDratetoTme = readFromSocket(1);
                if (hDratetoTme[0] == 0x39) {
                    hDratetoTme = readFromSocket(1);
                    if (hDratetoTme[0] == 0x28) {
                        hDratetoTme = readFromSocket(1);
                        if (hDratetoTme[0] == 0x40) {
                            Packet p = new Packet();
                            p.serverName = serverName;
                            p.sessionName = serverType;
                            p.codes = new int[3];

                            // Little-endian, so bytes 0C 00 00 00 for codes[1] mean a 12-byte
                            // payload.
                            ByteBuffer buf = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                                    .put(readFromSocket(12));
                            ((Buffer) buf).flip();
                            p.codes[0] = buf.getInt();
                            p.codes[1] = buf.getInt();
                            p.codes[2] = buf.getInt();
                            ((Buffer) buf).clear();

                            // If the length is out of range, only a log line is written and no
                            // payload is read. Those bytes stay in the stream and are skipped by
                            // readFrame's marker search.
                            if(p.codes[1] < 0 || 9999999 <= p.codes[1]) {
                                if(AppLog.isLoggable()) {
                                    Log.e("Acme", "***********************************");
                                    Log.e("Acme", "Socket receive error , might cause out of memory."
                                            + "{" + p.codes[0] + ", " + p.codes[1] + ", " + p.codes[2] + "}");
                                    Log.e("Acme", "***********************************");
                                }
                            } else {
                                // The completed packet goes to listener.onLogin along with all
                                // three codes.
                                p.payload = readFromSocket(p.codes[1]);
                                listener.onLogin(p);
                            }
                        }
                    }
                }
            }
        }

        // rejects a body length outside the range accepted for binary frames
        private int checkedLength(int length) throws IOException {
            // Accepted lengths run from 0 to 9,999,998. Anything else throws, which ends the read
            // loop through the catch in run.
            if (length < 0 || 9999999 <= length) {
                throw new IOException("[" + serverName + "]==invalid packet length: " + length);
            }
            return length;
        }

        // throws any throwable without declaring it
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

}
