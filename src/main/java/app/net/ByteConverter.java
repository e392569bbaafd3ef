package app.net;

/**
 * Byte and text conversions of the telegram payloads (little-endian ints, UTF-8 text), the same
 * ones {@link PacketCodec2} uses for the packets.
 */
public class ByteConverter {

    public static int readInt(byte[] data, int offset) {
        return PacketCodec2.readIntLE(data, offset);
    }

    /**
     * UTF-8 text of the range, trimmed.
     */
    public static String toText(byte[] data, int offset, int length) {
        return PacketCodec2.decodeStringRange(data, offset, length);
    }

    public static String bytesToString(byte[] data) {
        return PacketCodec2.decodeString(data);
    }

    public static byte[] stringToBytes(String text) {
        return PacketCodec2.toUtf8Bytes(text);
    }
}
