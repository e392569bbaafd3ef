package app.net2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.drateto.appwidget.WidgetSTKData;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetHelperTest {

    private static StockGroupData group(String stockId) throws Exception {
        StockGroupData group = new StockGroupData();
        group.setStockIds(Collections.singletonList(stockId));
        group.updateFromJson(new JSONObject("{\"stk\":[{}]}"), false);
        return group;
    }

    @Test
    public void addCustomIntentCarriesTheGroupsCurrentStocks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WidgetHelper.createAddCustomIntent(app, 7, group("2330"));
        String stkData = shadowOf(WidgetHelper.createAddCustomIntent(app, 7, group("2317")))
                .getSavedIntent().getStringExtra("stkData");
        assertTrue(stkData, stkData.contains("2317"));
    }

    @Test
    public void stockDetailIntentCarriesTheStocksCurrentQuote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WidgetHelper.createStockDetailIntent(app, 7, stock("2330"));
        String stkData = shadowOf(WidgetHelper.createStockDetailIntent(app, 7, stock("2317")))
                .getSavedIntent().getStringExtra("stkData");
        assertTrue(stkData, stkData.contains("2317"));
    }

    private static WidgetSTKData stock(String stockId) throws Exception {
        WidgetSTKData stock = new WidgetSTKData();
        stock.setJson(new JSONObject("{\"stk\":{\"id\":\"" + stockId + "\"}}"));
        return stock;
    }
}
