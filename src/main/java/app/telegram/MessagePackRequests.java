/*
 * Builds outgoing Message2.Request objects, each with a fixed function code and a MessagePack
 * body. Every body is an array whose first element is the current sequence from PacketCodec,
 * followed by the arguments in a fixed order; ints narrowed to short or byte keep only their low
 * bits. Packing errors, including a null array argument, are caught and printed, leaving the body
 * null while the request is still returned. packPushInfo instead takes its body from
 * PacketCodec.ClientInfo.
 */
package app.telegram;

import java.util.ArrayList;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

import app.net.Message2;
import app.net.PacketCodec;

public class MessagePackRequests {

    /**
     * Function 1017 body: [seq, [fno...], start, count]. start and count go out as shorts, so
     * 70000 arrives as 4464 and 40000 as -25536.
     */
    public static Message2.Request packSubscribe(int[] fnos, int start, int count) {
        Message2.Request request = new Message2.Request(1017);
        byte[] packed = null;

        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(4);
            packer.packInt(PacketCodec.getInstance().getSequence());

            // An empty fnos array packs as an empty inner array; a null one throws inside the try
            // and leaves the body null.
            packer.packArrayHeader(fnos.length);
            for (int fno : fnos) {
                packer.packInt(fno);
            }

            packer.packShort((short) start);
            packer.packShort((short) count);
            packed = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.body = packed;
        return request;
    }

    /**
     * Function 1019 body: [seq, [[[fno...]], ...]]. Each int[] is wrapped in a one-element array,
     * so {1, 2} packs as [[1, 2]].
     */
    public static Message2.Request packBatchSubscribe(ArrayList<int[]> seqFno) {
        Message2.Request request = new Message2.Request(1019);
        byte[] packed = null;

        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(2);
            packer.packInt(PacketCodec.getInstance().getSequence());

            packer.packArrayHeader(seqFno.size());
            for (int[] pair : seqFno) {
                packer.packArrayHeader(1);

                packer.packArrayHeader(pair.length);
                for (int fno : pair) {
                    packer.packInt(fno);
                }
            }

            packed = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.body = packed;
        return request;
    }

    public static Message2.Request packPushInfo(String appId, String appVersion, String deviceId) {
        Message2.Request request = new Message2.Request(1025);

        // ClientInfo receives appVersion before appId, the reverse of this method's parameter
        // order; platform and device are fixed strings.
        byte[] packed = new PacketCodec.ClientInfo(appVersion, appId, "Android", "Phone", deviceId).toBytes();
        request.body = packed;
        return request;
    }

    /**
     * Function 1039 body: [seq, orderType as byte, [market...], localIp, externalIp]. It has the
     * same layout as packOrderQuery and differs only in the code.
     */
    public static Message2.Request packOrderStatus(int orderType, int[] allowedMarket, int localIp, int externalIp) {
        Message2.Request request = new Message2.Request(1039);
        byte[] packed = null;

        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(5);
            packer.packInt(PacketCodec.getInstance().getSequence());
            // Narrowing to byte keeps the low 8 bits, so orderType 300 packs as 44.
            packer.packByte((byte) orderType);

            packer.packArrayHeader(allowedMarket.length);
            for (int market : allowedMarket) {
                packer.packInt(market);
            }

            // Both IP arguments are narrowed to short, so only their low 16 bits are sent.
            packer.packShort((short) localIp);
            packer.packShort((short) externalIp);
            packed = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.body = packed;
        return request;
    }

    /**
     * Function 1035, with a body identical to packOrderStatus; only the request code tells the two
     * apart.
     */
    public static Message2.Request packOrderQuery(int orderType, int[] allowedMarket, int localIp, int externalIp) {
        Message2.Request request = new Message2.Request(1035);
        byte[] packed = null;

        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(5);
            packer.packInt(PacketCodec.getInstance().getSequence());
            packer.packByte((byte) orderType);

            packer.packArrayHeader(allowedMarket.length);
            for (int market : allowedMarket) {
                packer.packInt(market);
            }

            packer.packShort((short) localIp);
            packer.packShort((short) externalIp);
            packed = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.body = packed;
        return request;
    }

    /**
     * Function 1033 body of six elements: [seq, orderType as byte, group, order as byte, localIp,
     * externalIp]. The char keeps its low 8 bits, so 'B' stays 66 but a character above 255 is
     * cut.
     */
    public static Message2.Request packOrderRequest(int orderType, int group, char order, int localIp, int externalIp) {
        Message2.Request request = new Message2.Request(1033);
        byte[] packed = null;

        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(6);
            packer.packInt(PacketCodec.getInstance().getSequence());
            packer.packByte((byte) orderType);
            packer.packInt(group);
            packer.packByte((byte) order);
            packer.packShort((short) localIp);
            packer.packShort((short) externalIp);
            packed = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.body = packed;
        return request;
    }

    /**
     * Function 1005 body: [seq, PKT_ID as short].
     */
    public static Message2.Request packPing(int PKT_ID) {
        Message2.Request request = new Message2.Request(1005);
        byte[] packed = null;

        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(2);
            packer.packInt(PacketCodec.getInstance().getSequence());
            packer.packShort((short) PKT_ID);
            packed = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.body = packed;
        return request;
    }

    /**
     * Function 1031, using the same [seq, [fno...], start, count] layout as packSubscribe.
     */
    public static Message2.Request packSubscribeList(int[] fnos, int start, int count) {
        Message2.Request request = new Message2.Request(1031);
        byte[] packed = null;

        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(4);
            packer.packInt(PacketCodec.getInstance().getSequence());

            packer.packArrayHeader(fnos.length);
            for (int fno : fnos) {
                packer.packInt(fno);
            }

            packer.packShort((short) start);
            packer.packShort((short) count);
            packed = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.body = packed;
        return request;
    }

    /**
     * Function 1023, using the same layout as packSubscribe.
     */
    public static Message2.Request packUnsubscribe(int[] fnos, int start, int count) {
        Message2.Request request = new Message2.Request(1023);
        byte[] packed = null;

        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(4);
            packer.packInt(PacketCodec.getInstance().getSequence());

            packer.packArrayHeader(fnos.length);
            for (int k : fnos) {
                packer.packInt(k);
            }

            packer.packShort((short) start);
            packer.packShort((short) count);
            packed = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.body = packed;
        return request;
    }

    /**
     * Function 1011 body: [seq, [x...]].
     */
    public static Message2.Request packIntArray(int[] array) {
        Message2.Request request = new Message2.Request(1011);
        byte[] packed = null;

        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(2);
            packer.packInt(PacketCodec.getInstance().getSequence());
            packer.packArrayHeader(array.length);
            for (int x : array) {
                packer.packInt(x);
            }
            packed = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.body = packed;
        return request;
    }

    /**
     * Smart-data request (function 1003, answered by 1004); the body carries only the sequence
     * and is null if packing fails.
     */
    public static Message2.Request buildSmartRequest() {
        Message2.Request request = new Message2.Request(1003);
        request.body = packSession();
        return request;
    }

    /**
     * Function 1029 body: [seq, orderType, order as byte, localIp, externalIp]. Unlike the order
     * methods, this one packs orderType as a full int.
     */
    public static Message2.Request packCancel(int orderType, char order, int localIp, int externalIp) {
        Message2.Request request = new Message2.Request(1029);
        byte[] packed = null;

        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(5);
            packer.packInt(PacketCodec.getInstance().getSequence());
            packer.packInt(orderType);
            packer.packByte((byte) order);
            packer.packShort((short) localIp);
            packer.packShort((short) externalIp);
            packed = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.body = packed;
        return request;
    }

    /**
     * Packs [seq] alone; if packing throws, it returns null, and that null becomes the request
     * body.
     */
    private static byte[] packSession() {
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(1);
            packer.packInt(PacketCodec.getInstance().getSequence());
            return packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
