package app.navigation;

import static org.junit.Assert.assertEquals;

import com.drateto.variable.object.STKItem;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A quote row's status line (the watch-list's description): a stock with more than five statuses shows its first
 * five, in their order, and the rest is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class StockStatusLineTest {

    @Test
    public void aStockWithSixStatusesShowsItsFirstFive() {
        Properties labels = new Properties();
        labels.setProperty("CLASS_DISPOSE", "處置股");
        labels.setProperty("CLASS_NOTICE", "注意股");
        labels.setProperty("PROMOTE_EXCEPTION", "異常推介");
        labels.setProperty("PARTICULAR_EXCEPTION", "特殊異常");
        labels.setProperty("INCREASE_UP", "暫緩撮合(趨漲)");
        labels.setProperty("INCREASE_DN", "暫緩撮合(趨跌)");
        STKItem item = new STKItem();
        item.classes = "3"; // disposed and noticed
        item.productStatus = String.valueOf(0x20 | 0x40 | 0x4 | 0x2);
        assertEquals("處置股,注意股,異常推介,特殊異常,暫緩撮合(趨漲)",
                StockAppUtils.buildStatusSpannable(item, labels, false).toString());
    }
}
