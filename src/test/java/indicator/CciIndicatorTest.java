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

/** The technical chart's CCI line: its mean deviation is taken from the mean of the window ending at the bar. */
@RunWith(RobolectricTestRunner.class)
public class CciIndicatorTest {

    @Test
    public void meanDeviationUsesTheWindowsOwnMean() {
        MessageProperties.loadMessages(RuntimeEnvironment.getApplication());
        double[] prices = {10, 11, 12, 11, 13};
        StockChartData data = new StockChartData(ChartData.Frequency.Day, "2330", prices.length);
        for (int i = 0; i < prices.length; i++) {
            data.append(20240101L + i, prices[i], prices[i], prices[i], prices[i], 100);
        }
        CciIndicator cci = new CciIndicator();
        cci.setData(data);
        SelectionState state = new SelectionState();

        // Last three typical prices 12, 11, 13: mean 12, mean deviation 2/3, so (13 - 12) / (0.015 * 2/3) = 100.
        state.index = 4;
        assertEquals("3T:100.00", cci.getLabel(0, state));
    }
}
