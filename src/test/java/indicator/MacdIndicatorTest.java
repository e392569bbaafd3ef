package indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chart.data.StockChartData;
import app.messages.MessageProperties;
import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The technical chart's MACD: a gently falling price keeps its scale to the values shown. */
@RunWith(RobolectricTestRunner.class)
public class MacdIndicatorTest {

    @Test
    public void fallingPricesScaleToTheirOwnSmallRange() {
        MessageProperties.loadMessages(RuntimeEnvironment.getApplication());
        StockChartData data = new StockChartData(ChartData.Frequency.Day, "2330", 2);
        for (int i = 0; i < 10; i++) {
            double p = 10 - i * 0.01;
            data.append(20240101L + i, p, p, p, p, 100);
        }
        MacdIndicator macd = new MacdIndicator();
        macd.setData(data);
        ChartArea area = new ChartArea();
        area.width = 100;
        PricePoint range = new PricePoint();

        // DIF, signal and their difference are all 0 or below and well under 0.1 in size.
        macd.computeRange(area, area, new SelectionState(), range);
        assertTrue(range.yValue < 0 && range.xValue < 0.1);
        assertEquals(-range.yValue, range.xValue, 1e-12);
    }

    @Test
    public void theWeightedPriceCountsTheCloseTwice() {
        MessageProperties.loadMessages(RuntimeEnvironment.getApplication());
        StockChartData data = new StockChartData(ChartData.Frequency.Day, "2330", 2);
        data.append(20240101L, 10, 10, 10, 10, 100);
        data.append(20240102L, 10, 14, 10, 10, 100);
        MacdIndicator macd = new MacdIndicator();
        macd.setData(data);

        // (14 + 10 + 2 * 10) / 4 = 11, so DIF = (2/13 - 2/27) * (11 - 10), about 0.08.
        assertEquals("DIF12-26:0.08", macd.getLabel(0, new SelectionState()));
    }
}
