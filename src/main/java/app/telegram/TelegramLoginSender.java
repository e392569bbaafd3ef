/*
 * Prepares login and request telegrams and passes them to PublishTelegram.sendBraumRequest; it
 * also builds raw packets that carry a 20-byte header. createPutLogin fills a PutLogin from
 * CommonInfo, DeviceConfig and the plugin registry, and fillAndSendLogin or sendLogin then
 * serialize it with Gson under different headers. The JSON helpers add "mem" from
 * CommonInfo.locale and, where one is given, "fsn" before sending. buildPacket and buildHeader
 * produce the same bytes as TelegramPacketBuilder's versions.
 */
package app.telegram;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.net.Listener;
import app.net.Message2;
import app.plugin.PluginCallbacks;
import app.plugin.PluginRegistry;
import app.prefs2.DebugLog;

import com.drateto.telegram.object.mtf.PutLogin;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.util.Zstd;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.Hasher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TelegramLoginSender {

    /**
     * A null ktime or phone becomes an empty string in the record. ak is hashed only when ktime is
     * longer than four characters and phone is set: ktime "1234567" with phone "555" hashes
     * "5554567". Otherwise ak is empty, and the record is sent as telegram 138.
     */
    public static void fillAndSendLogin(PutLogin putLogin, String ktime, String phone, Listener listener) {
        putLogin.ktime = ktime != null ? ktime : "";
        putLogin.kid = phone != null ? phone : "";

        if (!TextUtils.isEmpty(ktime) && ktime.length() > 4 && phone != null) {
            Hasher hasher = new Hasher();
            String target = ktime.substring(ktime.length() - 4);
            putLogin.ak = hasher.hash(phone + target);
        } else {
            putLogin.ak = "";
        }

        com.google.gson.Gson gson = new com.google.gson.Gson();
        String loginManData = gson.toJson(putLogin);

        Message2.Header2 header = new Message2.Header2(138, 1);
        header.request = loginManData;
        PublishTelegram.getInstance().sendBraumRequest(header, listener);
    }

    /**
     * A null request gets a fresh object. fsn is added, then sendWithMemberId adds "mem" and
     * sends; a JSONException is printed and sending continues.
     */
    public static void sendWithFsn(int telegramType, JSONObject request, String fsn, Listener listener) {
        if (request == null) request = new JSONObject();
        try {
            request.put("fsn", fsn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendWithMemberId(telegramType, request, listener);
    }

    /**
     * Puts "mem" into the caller's own JSONObject, then sends its JSON text under telegramType.
     */
    public static void sendWithMemberId(int telegramType, JSONObject request, Listener listener) {
        if (request == null) request = new JSONObject();
        try {
            request.put("mem", CommonInfo.locale);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message2.Header2 header = new Message2.Header2(telegramType, 1);
        header.request = request.toString();
        PublishTelegram.getInstance().sendBraumRequest(header, listener);
    }

    /**
     * Builds a 20-byte big-endian header: 4 prefix bytes, type (4), encode (1), exCode (1), seq (4),
     * telegramType (2) and dataLength (4).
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
     * data must not be null, because only an encoding IOException is caught. Encoding 2 compresses
     * the UTF-8 bytes with Zstd; any other value sends them as they are, but the header still
     * records that value. "abc" with encoding 1 gives a 23-byte packet: 20 header bytes, then 3
     * body bytes, with dataLength 3.
     */
    public static byte[] buildPacket(int seq, int telegramType, String data, int type, byte encoding, byte enCode) {
        byte[] dataBytes = null;
        try {
            dataBytes = data.getBytes("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        if (encoding == 1) {
            // do nothing
        } else if (encoding == 2) {
            dataBytes = Zstd.compress(dataBytes);
        }

        // The length is taken after compression, so it matches the bytes actually copied into the
        // packet.
        int dataLength = dataBytes.length;
        byte[] packet = new byte[20 + dataLength];

        // header
        byte[] header = buildHeader(type, encoding, enCode, seq, telegramType, dataLength);
        System.arraycopy(header, 0, packet, 0, header.length);

        // body
        System.arraycopy(dataBytes, 0, packet, header.length, dataLength);
        return packet;
    }

    /**
     * Sends telegram 155 with a fresh body holding "mem" and "fsn", as sendWithFsn does for any
     * type.
     */
    public static void sendFsnRequest(String fsn, Listener listener) {
        JSONObject request = new JSONObject();
        try {
            request.put("mem", CommonInfo.locale);
            request.put("fsn", fsn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Message2.Header2 header = new Message2.Header2(155, 1);
        header.request = request.toString();
        PublishTelegram.getInstance().sendBraumRequest(header, listener);
    }

    /**
     * Formats the current time in the default time zone as 14 digits, from year to second. A new
     * formatter is made on each call, so none is shared between threads.
     */
    public static String currentTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("yyyyMMddHHmmss");
        return format.format(new Date());
    }

    /**
     * Returns null on JSONException. "ver" is put as CommonInfo.screenWidth as it is, whereas
     * TelegramPacketBuilder puts its String form.
     */
    public static String buildInfoJson(String time) {
        try {
            JSONObject json = new JSONObject();
            json.put("pid", CommonInfo.appVersion);
            json.put("app", CommonInfo.region);
            json.put("ver", CommonInfo.screenWidth);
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

    /**
     * uid, type and acc are chosen in one of three branches. On a first social login, token and
     * type are copied as given. When showVolumeLine is set, token is copied, type defaults to
     * "SEC" and acc may be derived. Otherwise uid is the hardware id with type "HW" when hid is
     * empty, or hid with type "MOB", and a non-empty type argument overrides either.
     */
    public static PutLogin createPutLogin(Context context, String token, String ac, String hid, String type) {
        PutLogin putLogin = new PutLogin();
        putLogin.pid = CommonInfo.appVersion;
        putLogin.app_key = CommonInfo.region;
        putLogin.app_ver = String.valueOf(CommonInfo.screenWidth);
        putLogin.platform = "ANDROID";
        putLogin.device = "PHONE";
        putLogin.hid = DeviceConfig.hardwareId;
        putLogin.platform_os = String.valueOf(Build.VERSION.SDK_INT);
        putLogin.conn_type = DeviceConfig.connectionType;
        putLogin.device_mode = DeviceConfig.deviceModel;
        putLogin.app_ver_name = CommonInfo.serverUrl;
        putLogin.gsn = "00000000000000";
        putLogin.rsn = "00000000000000";

        if (PluginRegistry.settingsProvider.isFirstSocialLogin()) {
            putLogin.uid = token;
            putLogin.type = type;
        } else if(CommonInfo.showVolumeLine) {
            putLogin.uid = token;

            if (TextUtils.isEmpty(type)) {
                putLogin.type = "SEC";
            } else {
                putLogin.type = type;
            }

            // A non-empty ac is used as it is; otherwise only type "SEC" derives acc from the
            // plugin.
            if (!TextUtils.isEmpty(ac)) {
                putLogin.acc = ac;
            } else if (putLogin.type.equalsIgnoreCase("SEC")) {
                PluginCallbacks plugin = PluginRegistry.pluginCallbacks;
                // When the plugin is present but unavailable, the else branch still calls
                // getKeyInAc on pluginCallbacks.
                if (plugin != null && plugin.isOpenTrade() &&
                        !TextUtils.isEmpty(PluginRegistry.pluginCallbacks.getKeyInBid()) &&
                        !TextUtils.isEmpty(PluginRegistry.pluginCallbacks.getKeyInAc())) {

                    // When getKeyInAc contains getKeyInBid and is shorter than
                    // getSecuritiesAccountLength, zeros fill the gap: "12", "1234" and length 7
                    // give "12" + "000" + "1234" = "120001234". Otherwise the two values are
                    // simply joined.
                    StringBuilder str = new StringBuilder();
                    if (PluginRegistry.pluginCallbacks.getKeyInAc()
                            .contains(PluginRegistry.pluginCallbacks.getKeyInBid()) &&
                            PluginRegistry.pluginCallbacks.getKeyInAc().length() <
                            PluginRegistry.pluginCallbacks.getSecuritiesAccountLength()) {
                        str.append(PluginRegistry.pluginCallbacks.getKeyInBid());
                        int count = PluginRegistry.pluginCallbacks.getSecuritiesAccountLength() -
                                PluginRegistry.pluginCallbacks.getKeyInAc().length();
                        for (int i = 0; i < count; i++) {
                            str.append("0");
                        }
                        str.append(PluginRegistry.pluginCallbacks.getKeyInAc());
                    } else {
                        str.append(PluginRegistry.pluginCallbacks.getKeyInBid());
                        str.append(PluginRegistry.pluginCallbacks.getKeyInAc());
                    }

                    putLogin.acc = str.toString();
                } else if (plugin != null) {
                    putLogin.acc = PluginRegistry.pluginCallbacks.getKeyInAc();
                }
            }
        } else {
            if (hid == null || hid.length() == 0) {
                putLogin.uid = DeviceConfig.hardwareId;
                putLogin.type = "HW";
            } else {
                putLogin.uid = hid;
                putLogin.type = "MOB";
            }

            if (!TextUtils.isEmpty(type)) {
                putLogin.type = type;
            }
        }

        DebugLog.log("getPutLogin() == " + putLogin);
        return putLogin;
    }

    /**
     * Sends the PutLogin as telegram 104 with 5 as the second Header2 argument, where
     * fillAndSendLogin uses 138 and 1.
     */
    public static void sendLogin(PutLogin putLogin, Listener listener) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String loginData = gson.toJson(putLogin);

        Message2.Header2 header = new Message2.Header2(104, 5);
        header.request = loginData;
        PublishTelegram.getInstance().sendBraumRequest(header, listener);
    }
}
