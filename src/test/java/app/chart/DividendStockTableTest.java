package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stock dividend chart of the company page, read from the dividend reply. */
@RunWith(RobolectricTestRunner.class)
public class DividendStockTableTest {

    @Test
    public void aPriceWithAThousandsSeparatorIsRead() throws Exception {
        DividendStockTable table = new DividendStockTable(RuntimeEnvironment.getApplication());
        JSONObject reply = new JSONObject("{\"root\":{\"item\":["
                + "{\"a\":\"2024/06\",\"b\":\"1,200\",\"c\":\"30\",\"d\":\"-\",\"m\":\"1,050\"},"
                + "{\"a\":\"2023/06\",\"b\":\"900\",\"c\":\"-\",\"d\":\"5\",\"m\":\"880.5\"}]}}");
        table.parseStockDividends(reply, new int[] {1, 2, 3}, new int[] {4});

        assertEquals(2, table.visibleCount);
        assertTrue(table.rightFlags[0][1]);
        assertEquals(1050f, table.rightValues[0][1], 0);
        assertEquals(880.5f, table.rightValues[0][0], 0);
        assertEquals(1200f, table.leftValues[0][1], 0);
    }
}
