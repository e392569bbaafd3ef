package indicator;

import static org.junit.Assert.assertEquals;

import app.chart.data.StockChartData;
import app.messages.MessageProperties;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.SelectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The technical chart's WC (weighted close) line counts the close twice. */
@RunWith(RobolectricTestRunner.class)
public class WcIndicatorTest {

    @Test
    public void theWeightedCloseCountsTheCloseTwice() {
        MessageProperties.loadMessages(RuntimeEnvironment.getApplication());
        StockChartData data = new StockChartData(ChartData.Frequency.Day, "2330", 2);
        data.append(20240101L, 8, 10, 6, 8, 100);
        WcIndicator wc = new WcIndicator();
        wc.setData(data);

        assertEquals("WC:8.00", wc.getLabel(0, new SelectionState()));
    }
}
