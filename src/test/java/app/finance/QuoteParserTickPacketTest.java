package app.finance;

import static org.junit.Assert.assertEquals;

import com.drateto.variable.object.TickData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The price table's reply (GETDEALSD): "price volume" levels split by ';' after a 12-byte head. */
@RunWith(RobolectricTestRunner.class)
public class QuoteParserTickPacketTest {

    @Test
    public void eachLevelKeepsItsWholePriceAndVolume() {
        byte[] rows = "132.50 642;128.00 17;".getBytes(StandardCharsets.UTF_8);
        ByteBuffer reply = ByteBuffer.allocate(12 + rows.length).order(ByteOrder.LITTLE_ENDIAN);
        reply.putInt(0).putInt(2).putInt(2).put(rows);

        TickData levels = QuoteParser.parseTickPacket(reply.array());

        assertEquals(2, levels.items.size());
        assertEquals("132.50", levels.items.get(0).priceValue);
        assertEquals("642", levels.items.get(0).volumeValue);
        assertEquals("128.00", levels.items.get(1).price);
        assertEquals("17", levels.items.get(1).volume);
        assertEquals(642L, levels.sequence);
    }
}
