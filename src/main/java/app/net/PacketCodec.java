/*
 * Builds and parses framed packets for a socket protocol. Outgoing payloads get a 25-byte
 * big-endian header and optional Zstd compression, while incoming MessagePack payloads are decoded
 * into responses or into shared session state. A lazily created singleton holds the sequence,
 * version, key and token. updateState fills them and Handshake reads the sequence back, so a
 * heartbeat built before any updateState carries sequence 0. The parsing methods swallow
 * exceptions and report failure as null or false.
 */
package app.net;

import com.drateto.util.Zstd;

import java.nio.ByteBuffer;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

public class PacketCodec {
    private static PacketCodec instance;
    private int sequence;
    private int version;
    private String key;
    private String token;

    private boolean initialized;

    // 25-byte frame header: magic, lengths, function id, version and compression flag
    public static byte[] buildHeader(int totalLen, int dataLen, int originLen,
                                     int funcId, int version, boolean encFlag) {
        // Field order: 4 magic bytes, then 2-byte total length, fixed 19, data length and origin
        // length. Next come a 4-byte function id, one fixed byte, a 2-byte version, a zero byte,
        // the flag byte and two zero shorts. Lengths are cast to short, so values above 65535 lose
        // their high bits.
        ByteBuffer buf = ByteBuffer.allocate(25);
        buf.put((byte) 0x86);
        buf.put((byte) 0x13);
        buf.put((byte) 0x69);
        buf.put((byte) 0x82);
        buf.putShort((short) totalLen);
        buf.putShort((short) 19);
        buf.putShort((short) dataLen);
        buf.putShort((short) originLen);
        buf.putInt(funcId);
        buf.put((byte) 2);
        buf.putShort((short) version);
        buf.put((byte) 0);
        buf.put((byte) (encFlag ? 1 : 0));
        buf.putShort((short) 0);
        buf.putShort((short) 0);
        return buf.array();
    }


    public static byte[] buildPacket(int funcId, byte[] raw, int version, boolean compress) {
        // Example: a 100-byte payload sent uncompressed gives dataLen 100, originLen 100, a total
        // length of 119 and a 125-byte packet. With compression, originLen stays 100 while dataLen
        // becomes the compressed size.
        byte[] body = compress ? getInstance().compress(raw) : raw;
        int dataLen = body.length;
        int originLen = raw.length;

        byte[] packet = new byte[dataLen + 25];
        // total length counts everything after the magic and the length field itself
        byte[] header = buildHeader(dataLen + 19, dataLen, originLen, funcId, version, compress);
        System.arraycopy(header, 0, packet, 0, header.length);
        System.arraycopy(body, 0, packet, header.length, dataLen);
        return packet;
    }


    public static byte[] buildHeartbeat() {
        // The payload is the Handshake array of the current sequence and token "0", sent with
        // version 0 and no compression.
        return buildPacket(1998, new Handshake().toBytes(), 0, false);
    }

    /**
     * Synchronized so concurrent first calls share one instance; every static helper and Handshake
     * go through it.
     */
    public static synchronized PacketCodec getInstance() {
        if (instance == null) {
            instance = new PacketCodec();
        }
        return instance;
    }

    public void reset() {
        // Only the sequence is cleared; version, key and token keep their values.
        sequence = 0;
    }

    public byte[] compress(byte[] data) {
        try {
            // Failures are printed and turned into a null result.
            return Zstd.compress(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] decompress(byte[] data) {
        try {
            // Same null-on-failure rule as compress.
            return Zstd.decompress(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getVersion() {
        return version;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isInitialized() {
        return initialized;
    }


    public TelegramResponse decodeFrame(Packet.Meta meta, byte[] content) {
        // A nonzero encryption field selects Zstd decompression here; if decompression fails,
        // rawData ends up null.
        byte[] payload = (meta.encryption != 0) ? decompress(content) : content;
        try {
            TelegramResponse response = new TelegramResponse();
            response.offset = meta.offset;
            response.header = new TelegramResponse.FrameHeader(meta.priority);
            response.rawData = payload;
            return response;
        } catch (Exception e) {
            return null;
        }
    }


    public TelegramResponse decodeAck(byte[] payload) {
        try {
            // Expects an array whose first two items are a short id and an int function id;
            // anything else yields null.
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(payload);
            unpacker.unpackArrayHeader();

            short id = unpacker.unpackShort();
            int funcId = unpacker.unpackInt();

            TelegramResponse response = new TelegramResponse();
            response.header = new TelegramResponse.FrameHeader(funcId);
            response.header.id = id;
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean updateState(byte[] payload) {
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(payload);
            // Expected array: int sequence, int version, string key. Version and key are assigned
            // only after all three are read, so a parse failure leaves them unchanged and only
            // zeroes the sequence.
            unpacker.unpackArrayHeader();

            sequence = unpacker.unpackInt();
            int newVersion = unpacker.unpackInt();

            String newKey = unpacker.unpackString();

            // The token is dropped when no key was stored yet or when the version or key changed.
            // For example, stored version 3 and key "a" against incoming 3 and "a" keeps it, while
            // incoming version 4 clears it.
            if (version != newVersion || key == null || key.compareTo(newKey) != 0) {
                token = null;
            }
            version = newVersion;
            key = newKey;

            return true;
        } catch (Exception e) {
            sequence = 0;
            return false;
        }
    }


    public boolean isSuccessPacket(byte[] payload) {
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(payload);
            unpacker.unpackArrayHeader();
            // Only a first element that is the string "0" counts as success; any other string, a
            // non-string item or malformed input returns false.
            String status = unpacker.unpackString();
            if (status.compareTo("0") == 0) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    public static class Handshake {
        /**
         * Defaults to "0", which is what heartbeats send.
         */
        public String token = "0";

        public byte[] toBytes() {
            try {
                MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
                packer.packArrayHeader(2);
                // Reads the singleton's sequence, so the value sent depends on the last
                // updateState or reset.
                packer.packInt(getInstance().getSequence());
                packer.packString(token);
                return packer.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class ClientInfo {
        public String appId;
        public String appVersion;
        public String deviceId;
        public String channel;
        public String region;

        public ClientInfo(String appId, String appVersion, String deviceId, String channel, String region) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.deviceId = deviceId;
            this.channel = channel;
            this.region = region;
        }

        public byte[] toBytes() {
            try {
                MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
                // Packed as a five-item array whose positions follow the constructor's argument
                // order.
                packer.packArrayHeader(5);
                packer.packString(appId);
                packer.packString(appVersion);
                packer.packString(deviceId);
                packer.packString(channel);
                packer.packString(region);
                return packer.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
