package app.net;

import com.drateto.util.Zstd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class PacketCodec2 {
    public static boolean enabled = false;
    public static long parseTimestamp(String stamp) {
        int year = Integer.parseInt(stamp.substring(0, 4));
        int month = Integer.parseInt(stamp.substring(4, 6));
        int day = Integer.parseInt(stamp.substring(6, 8));
        int hour = Integer.parseInt(stamp.substring(8, 10));
        int minute = Integer.parseInt(stamp.substring(10, 12));
        int second = Integer.parseInt(stamp.substring(12, 14));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.set(Calendar.YEAR, year);
        if (month == 1) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        } else if (month == 2) {
            calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
        } else if (month == 3) {
            calendar.set(Calendar.MONTH, Calendar.MARCH);
        } else if (month == 4) {
            calendar.set(Calendar.MONTH, Calendar.APRIL);
        } else if (month == 5) {
            calendar.set(Calendar.MONTH, Calendar.MAY);
        } else if (month == 6) {
            calendar.set(Calendar.MONTH, Calendar.JUNE);
        } else if (month == 7) {
            calendar.set(Calendar.MONTH, Calendar.JULY);
        } else if (month == 8) {
            calendar.set(Calendar.MONTH, Calendar.AUGUST);
        } else if (month == 9) {
            calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
        } else if (month == 10) {
            calendar.set(Calendar.MONTH, Calendar.OCTOBER);
        } else if (month == 11) {
            calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
        } else if (month == 12) {
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        }
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }
    public static byte[] toUtf8Bytes(String value) {
        try {
            byte[] raw = value.getBytes("UTF-8");
            return raw;
        } catch (UnsupportedEncodingException ignored) {
            return null;
        }
    }
    public static byte[] copyRange(byte[] source, int offset, int length) {
        byte[] target = new byte[length];
        System.arraycopy(source, offset, target, 0, length);
        return target;
    }
    public static String decodeString(byte[] data) {
        if (data == null) return null;
        return decodeStringRange(data, 0, data.length);
    }
    public static String decodeStringRange(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length, "UTF-8").trim();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return "";
        } catch (RuntimeException ex) {
            return "";
        }
    }
    public static void setFlagByCode(SocketClient client, int code, boolean flag) {
        if (code == 1) {
            client.stopped = flag;
        } else if (code == 4) {
            client.paused = flag;
        } else if (code == 2) {
            client.reconnecting = flag;
        } else if (code == 3) {
            client.flushed = flag;
        }
    }
    public static void setFlagByService(SocketClient client, String service, boolean flag) {
        if (service.equals("RDX_AUTH_SERVICE")) {
            client.stopped = flag;
        } else if (service.equals("RDX_D2Q_SERVICE")) {
            client.paused = flag;
        } else if (service.equals("RDX_PUSH_MERGE_SERVICE")) {
            client.reconnecting = flag;
        } else if (service.equals("RDX_PUSH_BATCH_SERVICE")) {
            client.flushed = flag;
        }
    }
    public static byte[] inflateBytes(byte[] source, int length) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(source, 0, source.length);
        byte[] output = new byte[length];
        try {
            inflater.inflate(output);
        } finally {
            inflater.end();
        }
        return output;
    }
    public static byte[] gunzip(byte[] gzipBytes) {
        try {
            ByteArrayInputStream byteInput = new ByteArrayInputStream(gzipBytes);
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            GZIPInputStream inputStream = new GZIPInputStream(byteInput, 256);
            byte[] buffer = new byte[256];
            while (true) {
                int count = inputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                byteOutput.write(buffer, 0, count);
            }
            inputStream.close();
            byteInput.close();
            return byteOutput.toByteArray();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }
    public static byte[] toNullTerminatedBytes(String value) {
        byte[] raw = value.getBytes();
        byte[] padded = new byte[1 + raw.length];
        System.arraycopy(raw, 0, padded, 0, raw.length);
        return padded;
    }
    public static byte[] toPaddedBytes(String value) {
        byte[] data = new byte[11];
        byte[] raw = value.getBytes();
        System.arraycopy(raw, 0, data, 0, raw.length);
        return data;
    }
    public static byte[] deflate(byte[] input) {
        Deflater deflater = new Deflater();
        deflater.setInput(input);
        deflater.finish();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            output.write(buffer, 0, count);
        }
        deflater.end();
        return output.toByteArray();
    }
    public static byte[] inflateFrom(byte[] source, int offset) throws IOException, DataFormatException {
        int length = source.length - offset;
        Inflater inflater = new Inflater();
        inflater.setInput(source, offset, length);
        ByteArrayOutputStream output = new ByteArrayOutputStream(length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                inflater.end();
                throw new DataFormatException("incomplete deflate data");
            }
            output.write(buffer, 0, count);
        }
        output.close();
        byte[] result = output.toByteArray();
        inflater.end();
        return result;
    }
    public static byte[] buildTypedPacket(String text, String format, int flag) {
        byte[] data = toUtf8Bytes(text + '\u0000');
        if (data == null) {
            return null;
        }
        byte[] lengthBytes = toLittleEndianBytes(data.length);
        byte[] payload = deflate(data);
        byte[] compressedLength = toLittleEndianBytes(payload.length);
        byte[] typeBytes = null;
        if (format.equals("JAVA")) {
            typeBytes = new byte[]{74, 65, 86, 65, 0};
        } else if (format.equals("STK")) {
            typeBytes = new byte[]{83, 84, 75, 0};
        } else if (format.equals("TDATA")) {
            typeBytes = new byte[]{84, 68, 65, 84, 65, 0};
        } else if (format.equals("MIT")) {
            typeBytes = new byte[]{77, 73, 84, 0};
        } else if (format.equals("UTIL")) {
            typeBytes = new byte[]{85, 84, 73, 76, 0};
        } else if (format.equals("TOOL")) {
            typeBytes = new byte[]{84, 79, 79, 76, 0};
        } else if (format.equals("AUTH")) {
            typeBytes = new byte[]{65, 85, 84, 72, 0};
        } else if (format.equals("SYS")) {
            typeBytes = new byte[]{83, 89, 83, 0};
        } else if (format.equals("STK1")) {
            typeBytes = new byte[]{83, 84, 75, 49, 0};
        }
        if (typeBytes == null) {
            typeBytes = toNullTerminatedBytes(format);
        }
        byte[] packet = new byte[11 + typeBytes.length + payload.length];
        packet[0] = (byte) flag;
        packet[1] = (toLittleEndianBytes(typeBytes.length))[0];
        System.arraycopy(lengthBytes, 0, packet, 2, 4);
        System.arraycopy(compressedLength, 0, packet, 6, 4);
        packet[10] = 1;
        System.arraycopy(typeBytes, 0, packet, 11, typeBytes.length);
        System.arraycopy(payload, 0, packet, 11 + typeBytes.length, payload.length);
        return packet;
    }
    public static byte[] buildPacket(byte[] body, String metadata, int flag) {
        byte[] bodyLengthBytes = toLittleEndianBytes(body.length);
        byte[] compressed = deflate(body);
        byte[] compressedLengthBytes = toLittleEndianBytes(compressed.length);
        byte[] metadataBytes = toUtf8Bytes(metadata);
        int padding = 1;
        byte[] metadataPadded = new byte[metadataBytes.length + padding];
        System.arraycopy(metadataBytes, 0, metadataPadded, 0, metadataBytes.length);
        byte[] packet = new byte[11 + metadataBytes.length + padding + compressed.length];
        packet[0] = (byte) flag;
        packet[1] = (toLittleEndianBytes(metadataPadded.length))[0];
        System.arraycopy(bodyLengthBytes, 0, packet, 2, 4);
        System.arraycopy(compressedLengthBytes, 0, packet, 6, 4);
        packet[10] = 1;
        System.arraycopy(metadataPadded, 0, packet, 11, metadataPadded.length);
        System.arraycopy(compressed, 0, packet, 11 + metadataPadded.length, compressed.length);
        return packet;
    }
    private static byte[] buildFixedHeader(int id, byte type, byte flag, int version, int command, int length) {
        ByteBuffer buffer = ByteBuffer.allocate(20);
        buffer.put((byte) -120);
        buffer.put((byte) 2);
        buffer.put((byte) 82);
        buffer.put((byte) 82);
        buffer.putInt(id);
        buffer.put(type);
        buffer.put(flag);
        buffer.putInt(version);
        buffer.putShort((short) command);
        buffer.putInt(length);
        return buffer.array();
    }
    public static byte[] encodeHeader(int id, int flagBits, int reserved) {
        return new byte[]{37, 57, 40, 64,
                (byte) (id & 255), (byte) ((id >> 8) & 255), (byte) ((id >> 16) & 255), (byte) ((id >> 24) & 255),
                (byte) (flagBits & 255), (byte) ((flagBits >> 8) & 255), (byte) ((flagBits >> 16) & 255), (byte) ((flagBits >> 24) & 255),
                (byte) (reserved & 255), (byte) ((reserved >> 8) & 255), (byte) ((reserved >> 16) & 255), (byte) ((reserved >> 24) & 255)
        };
    }
    public static byte[] buildMessage(int version, int command, String body, int id, byte type, byte compression) {
        byte[] data;
        try {
            data = body.getBytes("UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        byte[] payload = data;
        if (type != 1 && type == 2) {
            payload = Zstd.compress(data);
        }
        byte[] message = new byte[20 + payload.length];
        byte[] header = buildFixedHeader(id, type, compression, version, command, data.length);
        System.arraycopy(header, 0, message, 0, header.length);
        System.arraycopy(payload, 0, message, header.length, payload.length);
        return message;
    }
    public static byte[] buildSampleMessage() {
        byte[] message = buildMessage(2, 1, "body", 0, (byte) 0, (byte) 0);
        return message;
    }
    public static byte[] toLittleEndianBytes(int value) {
        return new byte[]{(byte) (value & 255), (byte) ((value >> 8) & 255), (byte) ((value >> 16) & 255), (byte) ((value >> 24) & 255)};
    }
    public static byte[] buildRequest(Message2 message, int flag) {
        byte[] packet;
        if (message.topic.equals("TP_SERVER")) {
            byte[] body;
            if (message.body != null) {
                byte[] header = toUtf8Bytes(message.host);
                body = new byte[header.length + message.body.length];
                System.arraycopy(header, 0, body, 0, header.length);
                System.arraycopy(message.body, 0, body, header.length, message.body.length);
            } else {
                body = toUtf8Bytes(message.host + '\u0000');
            }
            byte[] typedPacket = buildPacket(body, message.user, flag);
            byte[] header = encodeHeader(message.retries, typedPacket.length, message.port);
            packet = new byte[header.length + typedPacket.length];
            System.arraycopy(header, 0, packet, 0, header.length);
            System.arraycopy(typedPacket, 0, packet, header.length, typedPacket.length);
        } else {
            byte[] typedPacket = buildTypedPacket(message.host, message.user, flag);
            byte[] header = encodeHeader(message.retries, typedPacket.length, message.port);
            packet = new byte[header.length + typedPacket.length];
            System.arraycopy(header, 0, packet, 0, header.length);
            System.arraycopy(typedPacket, 0, packet, header.length, typedPacket.length);
        }
        return packet;
    }
    public static byte[] buildStatusPacket(int id) {
        byte[] body = new byte[]{48};
        byte[] header = encodeHeader(id, 1, 1999);
        byte[] packet = new byte[1 + header.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(body, 0, packet, header.length, 1);
        return packet;
    }
    public static int readIntLE(byte[] data, int offset) {
        int value = (data[offset] & 255) | ((data[offset + 1] & 255) << 8) | ((data[offset + 2] & 255) << 16);
        value |= (data[offset + 3] & 255) << 24;
        return value;
    }
    public static byte[] buildDefaultMessage() {
        byte[] message = buildMessage(2, 1, "body", 0, (byte) 0, (byte) 0);
        return message;
    }
    public static String formatTimestamp(long offset) {
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Date date = new Date();
        date.setTime(offset + System.currentTimeMillis());
        calendar.setTime(date);
        buffer.delete(0, buffer.length());
        buffer.append(calendar.get(Calendar.YEAR));
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            buffer.append("0");
        }
        buffer.append(Integer.toString(calendar.get(Calendar.MONTH) + 1));
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            buffer.append("0");
        }
        buffer.append(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            buffer.append("0");
        }
        buffer.append(calendar.get(Calendar.HOUR_OF_DAY));
        if (calendar.get(Calendar.MINUTE) < 10) {
            buffer.append("0");
        }
        buffer.append(calendar.get(Calendar.MINUTE));
        if (calendar.get(Calendar.SECOND) < 10) {
            buffer.append("0");
        }
        buffer.append(calendar.get(Calendar.SECOND));
        String stamp = buffer.toString();
        return stamp;
    }
    public static byte[] buildPushPacket(Message2 message) {
        byte[] rawHost = toNullTerminatedBytes(message.host);
        byte[] rawUser = toPaddedBytes(message.user);
        byte[] header = encodeHeader(message.retries, rawUser.length + rawHost.length, message.port);
        byte[] combined = new byte[header.length + rawUser.length + rawHost.length];
        System.arraycopy(header, 0, combined, 0, header.length);
        System.arraycopy(rawUser, 0, combined, header.length, rawUser.length);
        System.arraycopy(rawHost, 0, combined, header.length + rawUser.length, rawHost.length);
        return combined;
    }
    public static byte[] buildHeartbeat() {
        byte[] heartbeat = encodeHeader(1, 0, 1999);
        return heartbeat;
    }
    public static byte[] buildTextPacket(String user, String text, int flag) {
        byte[] payload;
        if (flag == 1 || flag == 3) {
            byte[] rawText = toNullTerminatedBytes(text);
            byte[] rawUser = toPaddedBytes("@" + user);
            byte[] header = encodeHeader(1, rawUser.length + rawText.length, flag);
            payload = new byte[header.length + rawUser.length + rawText.length];
            System.arraycopy(header, 0, payload, 0, header.length);
            System.arraycopy(rawUser, 0, payload, header.length, rawUser.length);
            System.arraycopy(rawText, 0, payload, header.length + rawUser.length, rawText.length);
        } else {
            payload = null;
        }
        return payload;
    }

    // Protocol tags
    private static final byte[] TYPE_ACK = new byte[]{0x00, (byte) 0x80};
    private static final byte[] TYPE_LOGIN = new byte[]{0x01, 0x00};
    private static final byte[] TYPE_SUBSCRIBE = new byte[]{0x04, 0x00};
    private static final byte[] TYPE_UNSUBSCRIBE = new byte[]{0x02, 0x00};
    private static final byte[] TYPE_PUSH = new byte[]{0x03, 0x00};

    public static byte[] buildLoginPacket(Message2 msg) {
        byte[] hostBytes = toUtf8Bytes(msg.host);
        if (hostBytes == null) {
            return null;
        }
        int hostLen = hostBytes.length;
        int bodyLen = 2 + hostLen;
        byte[] payload = new byte[6 + hostLen];
        payload[0] = (byte) (bodyLen & 0xFF);
        payload[1] = (byte) ((bodyLen >> 8) & 0xFF);
        payload[2] = (byte) ((bodyLen >> 16) & 0xFF);
        payload[3] = (byte) ((bodyLen >> 24) & 0xFF);
        payload[4] = TYPE_LOGIN[0];
        payload[5] = TYPE_LOGIN[1];
        System.arraycopy(hostBytes, 0, payload, 6, hostBytes.length);
        return payload;
    }

    public static byte[] buildSessionPacket(Message2 msg, int scheme) {
        byte[] hostBytes = toUtf8Bytes(msg.host);
        if (hostBytes == null) {
            return null;
        }
        int hostLen = hostBytes.length;
        int bodyLen = 6 + hostLen;
        byte[] payload = new byte[10 + hostLen];
        payload[0] = (byte) (bodyLen & 0xFF);
        payload[1] = (byte) ((bodyLen >> 8) & 0xFF);
        payload[2] = (byte) ((bodyLen >> 16) & 0xFF);
        payload[3] = (byte) ((bodyLen >> 24) & 0xFF);
        payload[4] = TYPE_SUBSCRIBE[0];
        payload[5] = TYPE_SUBSCRIBE[1];
        payload[6] = (byte) (msg.retries & 0xFF);
        payload[7] = (byte) ((msg.retries >> 8) & 0xFF);
        payload[8] = (byte) ((msg.retries >> 16) & 0xFF);
        payload[9] = (byte) ((msg.retries >> 24) & 0xFF);
        System.arraycopy(hostBytes, 0, payload, 10, hostBytes.length);
        return payload;
    }

    public static byte[] buildAckPacket() {
        return new byte[]{0x03, 0x00, 0x00, 0x00, TYPE_ACK[0], TYPE_ACK[1], 0x04};
    }

    public static byte[] buildRdxPushPacket(Message2 msg, boolean subscribe) {
        byte[] hostBytes = toUtf8Bytes(msg.host);
        if (hostBytes == null) {
            return null;
        }
        int hostLen = hostBytes.length;
        int bodyLen = 6 + hostLen;
        byte[] payload = new byte[10 + hostLen];
        payload[0] = (byte) (bodyLen & 0xFF);
        payload[1] = (byte) ((bodyLen >> 8) & 0xFF);
        payload[2] = (byte) ((bodyLen >> 16) & 0xFF);
        payload[3] = (byte) ((bodyLen >> 24) & 0xFF);
        byte[] topicType = subscribe ? TYPE_PUSH : TYPE_UNSUBSCRIBE;
        payload[4] = topicType[0];
        payload[5] = topicType[1];
        payload[6] = (byte) (msg.retries & 0xFF);
        payload[7] = (byte) ((msg.retries >> 8) & 0xFF);
        payload[8] = (byte) ((msg.retries >> 16) & 0xFF);
        payload[9] = (byte) ((msg.retries >> 24) & 0xFF);
        System.arraycopy(hostBytes, 0, payload, 10, hostBytes.length);
        return payload;
    }

    public static int serviceCode(String service) {
        if (service.equals("RDX_AUTH_SERVICE")) {
            return 1;
        }
        if (service.equals("RDX_D2Q_SERVICE")) {
            return 4;
        }
        if (service.equals("RDX_PUSH_MERGE_SERVICE")) {
            return 2;
        }
        if (service.equals("RDX_PUSH_BATCH_SERVICE")) {
            return 3;
        }
        return 0;
    }

    public static byte[] buildServicePacket(String service) {
        int code = serviceCode(service);
        return new byte[]{0x03, 0x00, 0x00, 0x00, (byte) (code & 0xFF), (byte) 0x80, 0x02};
    }

    public static int readShortLE(byte[] data, int offset) {
        int value = data[offset] & 0xFF;
        value |= (data[offset + 1] & 0xFF) << 8;
        return value;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
