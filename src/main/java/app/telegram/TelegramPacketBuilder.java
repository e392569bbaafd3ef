/*
 * Builds binary telegram packets: a 20-byte big-endian header followed by a UTF-8 body, which is
 * Zstd-compressed when encoding is 2. buildPacket fills the header's length field from the final
 * body size. buildInfoJson supplies an app and device description as JSON text. The packet methods
 * produce the same bytes as those in TelegramLoginSender.
 */
package app.telegram;

import android.os.Build;

import com.drateto.util.Zstd;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class TelegramPacketBuilder {

    /**
     * Big-endian layout: prefix (4), type (4), encode (1), exCode (1), seq (4), telegramType (2) and
     * dataLength (4), for 20 bytes in total.
     */
    private static byte[] buildHeader(int type, byte encode, byte exCode, int seq, int telegramType, int dataLength) {
        ByteBuffer buffer = ByteBuffer.allocate(20);

        // fixed 4-byte prefix
        buffer.put((byte) -120);
        buffer.put((byte) 2);
        buffer.put((byte) 82);
        buffer.put((byte) 82);
        buffer.putInt(type);
        buffer.put(encode);
        buffer.put(exCode);
        buffer.putInt(seq);
        buffer.putShort((short) telegramType);
        buffer.putInt(dataLength);

        return buffer.array();
    }

    /**
     * Returns null only if UTF-8 encoding fails, and a null data throws. "hello" with encoding 1
     * gives a 25-byte packet; with encoding 2 the packet is 20 bytes plus the compressed size.
     */
    public static byte[] buildPacket(int seq, int telegramType, String data, int type, byte encoding, byte enCode) {
        byte[] dataBytes = null;
        try {
            dataBytes = data.getBytes("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Values other than 1 and 2 leave the body unchanged, but they are still written into the
        // header's encode byte.
        if (encoding == 1) {
            // do nothing
        } else if (encoding == 2) {
            dataBytes = Zstd.compress(dataBytes);
        }

        int dataLength = dataBytes.length;
        byte[] packet = new byte[20 + dataLength];

        // header
        byte[] header = buildHeader(type, encoding, enCode, seq, telegramType, dataLength);
        System.arraycopy(header, 0, packet, 0, header.length);

        // body
        System.arraycopy(dataBytes, 0, packet, header.length, dataLength);
        return packet;
    }

    public static String buildInfoJson(String time) {
        try {
            JSONObject json = new JSONObject();
            json.put("pid", CommonInfo.appVersion);
            json.put("app", CommonInfo.region);
            // "ver" is sent as a String here, whereas TelegramLoginSender.buildInfoJson puts the
            // raw value.
            json.put("ver", String.valueOf(CommonInfo.screenWidth));
            json.put("platform", "ANDROID");
            json.put("device", "PHONE");
            json.put("hid", DeviceConfig.hardwareId);
            json.put("os", String.valueOf(Build.VERSION.SDK_INT));
            json.put("times", time);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
