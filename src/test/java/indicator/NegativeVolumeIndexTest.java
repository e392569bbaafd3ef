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

/** The NVI and PVI lines over a series with a halted day (zero high and volume). */
@RunWith(RobolectricTestRunner.class)
public class NegativeVolumeIndexTest {

    private static StockChartData haltedSeries() {
        double[] highs = {50, 0, 50, 55};
        long[] volumes = {100, 0, 100, 50};
        MessageProperties.loadMessages(RuntimeEnvironment.getApplication());
        StockChartData data = new StockChartData(ChartData.Frequency.Day, "2330", highs.length);
        for (int i = 0; i < highs.length; i++) {
            data.append(20240101L + i, highs[i], highs[i], highs[i], highs[i], volumes[i]);
        }
        return data;
    }

    @Test
    public void nviGoesOnAfterAHaltedDay() {
        StockChartData data = haltedSeries();
        NegativeVolumeIndex nvi = new NegativeVolumeIndex();
        nvi.setData(data);
        SelectionState state = new SelectionState();
        // The halted day carries 100 over; the last bar's volume falls and its high goes 50 to 55.
        state.index = 3;
        assertEquals("110.00", nvi.getLabel(0, state));
    }

    @Test
    public void pviGoesOnAfterAHaltedDay() {
        StockChartData data = haltedSeries();
        PviIndicator pvi = new PviIndicator();
        pvi.setData(data);
        SelectionState state = new SelectionState();
        // The bar after the halted day carries 100 over, as its volume rises from a zero high.
        state.index = 2;
        assertEquals("100.00", pvi.getLabel(0, state));
    }
}
