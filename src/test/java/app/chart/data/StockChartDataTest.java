package app.chart.data;

import static org.junit.Assert.assertEquals;

import com.drateto.finance.chart.ChartData;

import org.junit.Test;

public class StockChartDataTest {

    @Test
    public void dailyBarsUpdateInPlaceAndMarkEachNewMonth() {
        StockChartData data = new StockChartData(ChartData.Frequency.Day, "2330", 2);
        data.append(20240130L, 10, 11, 9, 10.5, 100);
        data.append(20240130L, 10, 12, 9, 11.5, 150);
        data.append(20240201L, 11, 13, 10, 12, 80);
        data.append(20240129L, 9, 9, 9, 9, 10);

        assertEquals(11.5, data.getClose(0), 0);
        assertEquals(150, data.getVolume(0));
        assertEquals("02/01", data.getDateText(1));
        assertEquals(0, data.getTimestamp(2));
        assertEquals(1, data.getSeries().size());
        assertEquals("--", data.getCloseText(5));
    }
}
