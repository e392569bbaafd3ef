package app.finance;

import static org.junit.Assert.assertEquals;

import com.drateto.variable.object.nativeafter.NativeBalanceSheet;
import com.drateto.variable.object.nativeafter.NativeMISMonthIncome;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The balance sheet (as percentages) and the monthly income replies. */
@RunWith(RobolectricTestRunner.class)
public class QuoteParserFinanceReportTest {

    @Test
    public void aBalanceSheetRowWithoutTotalGetsADashRate() {
        NativeBalanceSheet sheet = QuoteParser.parseBalanceSheet(
                "{\"root\":{\"rc\":\"000\",\"item\":[{\"yq\":\"2024Q1\",\"a\":\"100\",\"c\":\"1,250\",\"d\":\"500\"}]}}", false);

        assertEquals("-", sheet.rate_unit_q.get(0).data[0]);
        assertEquals("-", sheet.rate_unit_q.get(0).data[1]);
        assertEquals("1,250", sheet.list_unit_q.get(0).data[2]);
    }

    @Test
    public void monthIncomeOverThreeCalendarYearsKeepsEveryMonth() {
        // 24 months from 2024/06 back to 2022/07: 6 + 12 + 6 months
        StringBuilder items = new StringBuilder();
        for (int k = 0; k < 24; k++) {
            int month = 2024 * 12 + 5 - k;
            items.append(k == 0 ? "" : ",").append(String.format("{\"a\":\"%d/%02d\",\"b\":\"%d\"}", month / 12, month % 12 + 1, k));
        }
        ArrayList<NativeMISMonthIncome> years = QuoteParser.parseMonthIncome("{\"root\":{\"rc\":\"000\",\"item\":[" + items + "]}}");

        assertEquals(3, years.size());
        assertEquals(6, years.get(0).items.size());
        assertEquals(12, years.get(1).items.size());
        assertEquals(6, years.get(2).items.size());
        assertEquals("2022/07", years.get(2).items.get(5).date);
    }
}
