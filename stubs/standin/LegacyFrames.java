// Stand-in quote/trade server, part 1 of 3: the bytes of the legacy socket frames that the app's
// QUERY, PUSH and TP connections speak (app.net.PacketCodec2 writes them, app.net.SocketClient
// and app.net.PacketParser read them). Plain java.util.zip, so it runs in any JVM.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A frame is a 16-byte header (magic 25 39 28 40, then three little-endian ints: sequence,
 * payload length, frame type) and the payload. The client puts its port value (100000 for a
 * query, 1 or 3 for a subscription) or 1999 (heartbeat) in the type slot; the server answers
 * 1999 for the session frame, 107 for a push and echoes the request's value for a reply.
 */
public class LegacyFrames {

    public static final int SESSION = 1999;
    public static final int PUSH = 107;

    private static final byte[] MAGIC = {0x25, 0x39, 0x28, 0x40};

    /** One frame as read from the socket. */
    public static class Frame {
        public int sequence;
        public int type;
        public byte[] payload;
    }

    /** A query or trade request: the type name (or broker code) and the request text. */
    public static class Request {
        public String user;
        public String text;
    }

    /**
     * Reads the next frame, or returns null at the end of the stream. A wrong magic byte throws,
     * which ends the connection (the client does the same on its side).
     */
    public static Frame read(InputStream in) throws IOException {
        int first = in.read();
        if (first < 0) {
            return null;
        }
        byte[] head = new byte[16];
        head[0] = (byte) first;
        readFully(in, head, 1, 15);
        for (int i = 0; i < 4; i++) {
            if (head[i] != MAGIC[i]) {
                throw new IOException("not a frame (magic byte " + i + ")");
            }
        }
        Frame frame = new Frame();
        frame.sequence = readIntLE(head, 4);
        int length = readIntLE(head, 8);
        frame.type = readIntLE(head, 12);
        if (length < 0 || length > 9999999) {
            throw new IOException("bad frame length " + length);
        }
        frame.payload = new byte[length];
        readFully(in, frame.payload, 0, length);
        return frame;
    }

    public static byte[] frame(int sequence, int type, byte[] payload) {
        byte[] out = new byte[16 + payload.length];
        System.arraycopy(MAGIC, 0, out, 0, 4);
        writeIntLE(out, 4, sequence);
        writeIntLE(out, 8, payload.length);
        writeIntLE(out, 12, type);
        System.arraycopy(payload, 0, out, 16, payload.length);
        return out;
    }

    /**
     * Reads the typed packet of a query or trade request: flag, name length, plain length,
     * packed length, 1, the NUL-ended name, then the deflated text. Returns null when the payload
     * is not laid out that way (a subscription or a plain text packet).
     */
    public static Request decodeRequest(byte[] payload) {
        if (payload.length < 11 || payload[10] != 1) {
            return null;
        }
        int nameLength = payload[1] & 0xff;
        int plainLength = readIntLE(payload, 2);
        int packedLength = readIntLE(payload, 6);
        if (plainLength < 0 || packedLength < 0 || 11 + nameLength + packedLength != payload.length) {
            return null;
        }
        Request request = new Request();
        request.user = cString(payload, 11, nameLength);
        Inflater inflater = new Inflater();
        inflater.setInput(payload, 11 + nameLength, packedLength);
        byte[] plain = new byte[plainLength];
        try {
            int n = inflater.inflate(plain);
            request.text = cString(plain, 0, n);
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
        return request;
    }

    /**
     * A subscription or text packet: an 11-byte NUL-padded name, then NUL-ended text.
     */
    public static Request decodeText(byte[] payload) {
        Request request = new Request();
        request.user = cString(payload, 0, Math.min(11, payload.length));
        request.text = payload.length > 11 ? cString(payload, 11, payload.length - 11) : "";
        return request;
    }

    /**
     * Payload of a reply that carries data: status 0, the plain length, then deflated
     * (10-byte function name, flag 1, content).
     */
    public static byte[] reply(String func, byte[] content) {
        byte[] data = new byte[11 + content.length];
        putName(data, func);
        data[10] = 1;
        System.arraycopy(content, 0, data, 11, content.length);
        return packed(data);
    }

    /**
     * Payload of a reply in which the function failed: flag 0, its return code, the length of
     * the message and the message.
     */
    public static byte[] failure(String func, int code, String message) {
        byte[] text = utf8(message);
        byte[] data = new byte[19 + text.length];
        putName(data, func);
        data[10] = 0;
        writeIntLE(data, 11, code);
        writeIntLE(data, 15, text.length);
        System.arraycopy(text, 0, data, 19, text.length);
        return packed(data);
    }

    /**
     * Payload of a reply to a request that could not be read at all: a non-zero status and its
     * text.
     */
    public static byte[] rejected(int status, String message) {
        byte[] text = utf8(message);
        byte[] out = new byte[4 + text.length];
        writeIntLE(out, 0, status);
        System.arraycopy(text, 0, out, 4, text.length);
        return out;
    }

    /**
     * Payload of the session frame: 'T' + server time (yyyyMMddHHmmss, GMT+8) and 'P' + the
     * server's label, each ended by 0x02.
     */
    public static byte[] session(String stamp, String label) {
        return utf8("T" + stamp + '\u0002' + "P" + label + '\u0002');
    }

    /**
     * Payload of a quote push: "STKEXS" in an 11-byte field, the code's length and the message
     * length (4 + content), the code, the content's length and the content (not packed).
     */
    public static byte[] push(String code, byte[] content) {
        byte[] name = utf8(code);
        byte[] out = new byte[19 + name.length + 4 + content.length];
        byte[] tag = utf8("STKEXS");
        System.arraycopy(tag, 0, out, 0, tag.length);
        writeIntLE(out, 11, name.length);
        writeIntLE(out, 15, 4 + content.length);
        System.arraycopy(name, 0, out, 19, name.length);
        writeIntLE(out, 19 + name.length, content.length);
        System.arraycopy(content, 0, out, 23 + name.length, content.length);
        return out;
    }

    /**
     * Payload of a report on the trade connection: the securities id ("@" + broker) in an 11-byte
     * field, the ID's length and the message's length, the ID and the message (not packed).
     */
    public static byte[] report(String securitiesId, String id, String message) {
        byte[] name = utf8(id);
        byte[] text = utf8(message);
        byte[] out = new byte[19 + name.length + text.length];
        byte[] tag = utf8(securitiesId);
        System.arraycopy(tag, 0, out, 0, Math.min(11, tag.length));
        writeIntLE(out, 11, name.length);
        writeIntLE(out, 15, text.length);
        System.arraycopy(name, 0, out, 19, name.length);
        System.arraycopy(text, 0, out, 19 + name.length, text.length);
        return out;
    }

    public static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] packed(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buffer);
            packed.write(buffer, 0, n);
        }
        deflater.end();
        byte[] body = packed.toByteArray();
        byte[] out = new byte[8 + body.length];
        writeIntLE(out, 0, 0);
        writeIntLE(out, 4, data.length);
        System.arraycopy(body, 0, out, 8, body.length);
        return out;
    }

    /** A name of 10 bytes or more fills the field without a NUL; the client then keeps its own. */
    private static void putName(byte[] data, String func) {
        byte[] name = utf8(func == null ? "" : func);
        System.arraycopy(name, 0, data, 0, Math.min(10, name.length));
    }

    /** The text up to the first NUL within the range. */
    private static String cString(byte[] data, int offset, int length) {
        int end = offset;
        while (end < offset + length && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int n = in.read(buffer, offset, length);
            if (n < 0) {
                throw new IOException("stream closed inside a frame");
            }
            offset += n;
            length -= n;
        }
    }

    static int readIntLE(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
                | ((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 24);
    }

    static void writeIntLE(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }
}
