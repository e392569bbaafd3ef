package app.chart.indicator;

import static org.junit.Assert.assertEquals;

import app.chart.data.ChartDataTable;
import app.messages.MessageProperties;
import com.drateto.finance.chart.ChartArea;
import com.drateto.finance.chart.ChartData;
import com.drateto.finance.chart.PricePoint;
import com.drateto.finance.chart.SelectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dealers' in/out sub chart: loading updated rows and scaling the visible window. */
@RunWith(RobolectricTestRunner.class)
public class DealersIOIndicatorTest {

    @Test
    public void updateWithAnEmptyCellLoadsAndASingleRowIsScaledToItsValue() {
        // The chart view loads the chart messages before any indicator is made (ChartView).
        MessageProperties.loadMessages(RuntimeEnvironment.getApplication());
        DealersIOIndicator dealers = new DealersIOIndicator();
        ChartArea area = new ChartArea();
        area.width = 100;
        SelectionState state = new SelectionState();
        state.step = 10;
        PricePoint range = new PricePoint();

        // An update whose newest row has not got its second value yet.
        ChartDataTable table = new ChartDataTable(ChartData.Frequency.Day, "2330", 0);
        table.addRow(20240101L, new String[] {"20240101", "5", "2"});
        table.addRow(20240102L, new String[] {"20240102", "8", ""});
        dealers.loadData(table, 1);
        dealers.computeRange(area, area, state, range);
        assertEquals(8, range.xValue, 0);
        assertEquals(5, range.yValue, 0);

        // A table holding one row, as on the first day.
        ChartDataTable one = new ChartDataTable(ChartData.Frequency.Day, "2330", 0);
        one.addRow(20240101L, new String[] {"20240101", "7", "3"});
        dealers.setData(one);
        dealers.computeRange(area, area, state, range);
        assertEquals(7, range.xValue, 0);
        assertEquals(7, range.yValue, 0);
    }
}
