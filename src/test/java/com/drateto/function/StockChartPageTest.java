package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.StockAppUtils;
import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start: a point list row opens the point chart (TechniqueDiagramAfter) with its own
 * layout.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StockChartPageTest {

    @Test
    public void aPointRowOpensThePointChart() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            openPointChart(login, "2330");
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof StockChartPage);
            // the chart page's own layout (its setup bar shows the type the row was opened with)
            String type = ((TextView) page.getView().findViewById(R.id.pnl_ftype_text)).getText().toString();
            assertTrue(type, !type.isEmpty());
            // on a phone's screen the header leaves the data bar, setup bar and chart their room: the bars' buttons sized and
            // worded, the averages' labels over the main chart, which draws its frame and grid on the black page
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            View chart = page.getView().findViewById(R.id.chart_main);
            android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            chart.draw(new android.graphics.Canvas(drawn));
            int lit = 0;
            for (int y = 0; y < drawn.getHeight(); y++) lit += (drawn.getPixel(drawn.getWidth() / 2, y) & 0xffffff) != 0 ? 1 : 0;
            assertTrue(chart.getHeight() + " px high, " + lit + " px drawn down its middle", chart.getHeight() > 300 && lit > 2); // in portrait the lower panel takes half the screen
            TextView average = (TextView) ((ViewGroup) page.getView().findViewById(R.id.pnl_chart_main_value)).getChildAt(0);
            assertTrue(average.getText() + " " + average.getHeight() + " px", average.isShown() && average.getHeight() > 0 && average.getText().toString().startsWith("5T"));
            for (int id : new int[]{R.id.panel_setup_bar, R.id.btn_split, R.id.cmpoint_function_layout, R.id.pnl_rotate}) {
                View shown = page.getView().findViewById(id);
                assertTrue(shown + " " + shown.getWidth() + "x" + shown.getHeight(), shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
            }
            // the page quotes its stock and its bars come: the name over the chart, the candles drawn in the up and down
            // colours, the averages' values; then the page check
            TextView name = page.getView().findViewById(R.id.txt_header);
            AppLogin.idleUntil(() -> name.getText().length() > 0 && average.getText().toString().matches("5T:\\d+\\.\\d+"), 80000);
            chart.draw(new android.graphics.Canvas(drawn));
            int up = 0, down = 0;
            for (int y = 0; y < drawn.getHeight(); y += 2) for (int x = 0; x < drawn.getWidth(); x += 2) {
                up += drawn.getPixel(x, y) == android.graphics.Color.RED ? 1 : 0;
                down += drawn.getPixel(x, y) == android.graphics.Color.GREEN ? 1 : 0;
            }
            assertTrue(name.getText() + " " + average.getText() + ", candles " + up + " up, " + down + " down px", name.getText().toString().equals("台積電") && up > 20 && down > 20);
            // the 主力 chart under the candles (chart_sub1): the setup bar names the first broker of the page's 主力 list, its
            // 主力成本1-3 show as whole 張, not --, over the bars the chart draws of its days' net, bought up in red, sold down in green
            TextView point = page.getView().findViewById(R.id.pnl_point_text);
            ViewGroup costs = page.getView().findViewById(R.id.pnl_chart_sub1_value);
            String numbers = "主力成本1:-?\\d+張\\|主力成本2:-?\\d+張\\|主力成本3:-?\\d+張";
            AppLogin.idleUntil(() -> AppLogin.texts(costs).matches(numbers) && point.getText().length() > 0, 60000);
            View sub = page.getView().findViewById(R.id.chart_sub1);
            android.graphics.Bitmap subDrawn = android.graphics.Bitmap.createBitmap(sub.getWidth(), sub.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            sub.draw(new android.graphics.Canvas(subDrawn));
            int bars = 0, sold = 0;
            for (int y = 0; y < subDrawn.getHeight(); y++) for (int x = 0; x < subDrawn.getWidth(); x += 2) {
                bars += subDrawn.getPixel(x, y) == android.graphics.Color.RED ? 1 : 0;
                sold += subDrawn.getPixel(x, y) == android.graphics.Color.GREEN ? 1 : 0;
            }
            assertTrue(point.getText() + " " + AppLogin.texts(costs) + ", " + bars + " px up, " + sold + " down",
                    !point.getText().toString().matches("此商品不支援|暫緩提供") && bars > 20 && sold > 20);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            // the broker picker lists the 主力 list; another broker picked shows its name and its own costs
            String first = point.getText().toString();
            ((View) point.getParent()).performClick();
            android.widget.ListView brokers = ((StockChartPage) page).pointPopup.getListView();
            AppLogin.assertPage(brokers.getRootView());
            TextView second = brokers.getChildAt(1).findViewById(R.id.textview_item);
            second.performClick();
            AppLogin.idleUntil(() -> point.getText().toString().equals(second.getText().toString()), 10000);
            AppLogin.settle();
            assertTrue(point.getText() + " " + AppLogin.texts(costs), !first.equals(point.getText().toString()) && AppLogin.texts(costs).matches(numbers));
        }
    }

    /** Opens the point chart of code as a point list row does (the event CmPointFragment sends), once the quote session is up. */
    static void openPointChart(AppLogin login, String code) throws Exception {
        for (int i = 0; i < 1200 && !NetworkManager.getInstance().isConnected("S"); i++) {
            login.idle(100); // the quote session the login flow opens
        }
        Bundle event = new Bundle();
        event.putString("FunctionType", "EventManager");
        event.putString("FunctionEvent", "TechniqueDiagramAfter");
        Bundle config = new Bundle();
        STKItem stock = new STKItem(code);
        config.putParcelable("stkItem", stock);
        config.putParcelableArrayList("ItemSet", new java.util.ArrayList<>(java.util.Arrays.asList(stock)));
        config.putInt("ItemPosition", 0);
        config.putInt("d_type", 0);
        config.putInt("f_type", 0);
        config.putString("point", "");
        config.putBoolean("NewStockDetail", true);
        config.putInt("CompositeKey", 341);
        StockAppUtils.addCompositeItem(341, config);
        event.putBundle("Config", config);
        login.activity.loadState(event);
        login.idle(0);
    }
}
