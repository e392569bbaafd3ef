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

/** The legal persons' net buy/sell bars, scaled symmetrically by the largest visible magnitude. */
@RunWith(RobolectricTestRunner.class)
public class LegalDealChartTest {

    private static PricePoint rangeOf(LegalDealChart chart) {
        ChartArea area = new ChartArea();
        area.width = 100;
        SelectionState state = new SelectionState();
        state.step = 10;
        PricePoint range = new PricePoint();
        chart.computeRange(area, new ChartArea(), state, range);
        return range;
    }

    @Test
    public void reloadedDataWithAnEmptyLastDayKeepsTheLargestSellBarInRange() {
        // The chart view loads the chart messages before any indicator is made (ChartView).
        MessageProperties.loadMessages(RuntimeEnvironment.getApplication());
        ChartDataTable data = new ChartDataTable(ChartData.Frequency.Day, "2330", 0);
        data.addRow(20240101L, new String[]{"20240101", "-80"});
        data.addRow(20240102L, new String[]{"20240102", "30"});
        data.addRow(20240103L, new String[]{"20240103", ""});
        LegalDealChart chart = new LegalDealChart();
        chart.loadData(data, 0);

        PricePoint range = rangeOf(chart);
        assertEquals(80, range.xValue, 0);
        assertEquals(-80, range.yValue, 0);
    }

    @Test
    public void aSingleDayIsScaledByItsOwnValue() {
        MessageProperties.loadMessages(RuntimeEnvironment.getApplication());
        ChartDataTable data = new ChartDataTable(ChartData.Frequency.Day, "2330", 0);
        data.addRow(20240101L, new String[]{"20240101", "-50"});
        LegalDealChart chart = new LegalDealChart();
        chart.setData(data);

        PricePoint range = rangeOf(chart);
        assertEquals(50, range.xValue, 0);
        assertEquals(-50, range.yValue, 0);
    }
}
