package indicator;

import static org.junit.Assert.assertEquals;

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

/** The technical chart's MA lines: the range takes in the first full average, the cursor past the end shows no value. */
@RunWith(RobolectricTestRunner.class)
public class MaIndicatorTest {

    @Test
    public void rangeCoversFirstAverageAndCursorPastEndGivesEmptyLabel() {
        MessageProperties.loadMessages(RuntimeEnvironment.getApplication());
        StockChartData data = new StockChartData(ChartData.Frequency.Day, "2330", 2);
        for (int i = 1; i <= 6; i++) {
            data.append(20240100L + i, i, i, i, i, 100);
        }
        MaIndicator ma = new MaIndicator();
        ma.setData(data);
        SelectionState state = new SelectionState();
        ChartArea area = new ChartArea();
        area.width = 100;
        PricePoint range = new PricePoint();
        range.xValue = -Double.MAX_VALUE;
        range.yValue = Double.MAX_VALUE;

        // The 5-bar average first stands at bar 4: (1+2+3+4+5)/5 = 3; bar 5 gives 4.
        ma.computeRange(area, area, state, range);
        assertEquals(3.0, range.yValue, 1e-9);
        assertEquals(4.0, range.xValue, 1e-9);

        state.index = 6;
        assertEquals("", ma.getLabel(0, state));
    }
}
