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

/** The technical chart's RSI line, seeded from the first period's moves of the high price. */
@RunWith(RobolectricTestRunner.class)
public class RsiIndicatorTest {

    @Test
    public void seedCountsEveryMoveOfThePeriodAndLaterBarsSmooth() {
        // The chart view loads the chart messages before any indicator is made (ChartView).
        MessageProperties.loadMessages(RuntimeEnvironment.getApplication());
        double[] highs = {10, 11, 12, 11, 13, 14, 13};
        StockChartData data = new StockChartData(ChartData.Frequency.Day, "2330", highs.length);
        for (int i = 0; i < highs.length; i++) {
            data.append(20240101L + i, highs[i], highs[i], highs[i], highs[i], 100);
        }
        RsiIndicator rsi = new RsiIndicator();
        rsi.setData(data);
        SelectionState state = new SelectionState();

        // Moves over the first five bars: +1 +1 -1 +2 +1, so gains 5 and losses 1: 100 - 100 / 6.
        state.index = 5;
        assertEquals("5T:83.33", rsi.getLabel(0, state));
        // Next bar falls 1: gains 5/5 * 4/5 = 0.8, losses (1/5 * 4 + 1) / 5 = 0.36.
        state.index = 6;
        assertEquals("5T:68.97", rsi.getLabel(0, state));
    }
}
