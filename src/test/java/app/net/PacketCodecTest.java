package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    private static byte[] state(int sequence, int version, String key) throws Exception {
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
        packer.packArrayHeader(3).packInt(sequence).packInt(version).packString(key);
        return packer.toByteArray();
    }

    @Test
    public void compressedPacketCarriesItsLengthsAndComesBackWhole() {
        byte[] raw = "quote request 2330 quote request 2330 quote request 2330".getBytes(StandardCharsets.UTF_8);

        byte[] packet = PacketCodec.buildPacket(1002, raw, 3, true);
        ByteBuffer header = ByteBuffer.wrap(packet);
        int dataLen = header.getShort(8);

        assertEquals(packet.length - 25, dataLen);
        assertEquals(dataLen + 19, header.getShort(4));
        assertEquals(raw.length, header.getShort(10));
        assertEquals(1002, header.getInt(12));
        assertEquals(1, packet[20]);

        Packet.Meta meta = new Packet.Meta();
        meta.encryption = packet[20];
        byte[] body = new byte[dataLen];
        System.arraycopy(packet, 25, body, 0, dataLen);
        assertArrayEquals(raw, PacketCodec.getInstance().decodeFrame(meta, body).rawData);
    }

    @Test
    public void stateKeepsTheTokenOnlyWhileVersionAndKeyStay() throws Exception {
        PacketCodec codec = new PacketCodec();
        assertTrue(codec.updateState(state(7, 1, "k1")));
        codec.setToken("t");

        assertTrue(codec.updateState(state(8, 1, "k1")));
        assertEquals("t", codec.getToken());
        assertEquals(8, codec.getSequence());

        assertTrue(codec.updateState(state(9, 1, "k2")));
        assertNull(codec.getToken());

        assertFalse(codec.updateState(new byte[] {(byte) 0x93, 5}));
        assertEquals(0, codec.getSequence());
        assertEquals("k2", codec.getKey());
    }
}
