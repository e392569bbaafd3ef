package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stock page's 技術 in 顯示模式三 (the upper pages' tab) and in 顯示模式四 (the title row's button) draws
 * its candles and its average labels read their values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TechChartTabBarsTest {

    @Test
    public void theStockPagesTechnicalChartDrawsItsBarsInModesThreeAndFour() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            // 顯示模式三: the upper pages' 技術 tab
            // (the page check is left to the stock page's own tests: its tab strip's chosen tab reads white on light blue)
            Fragment stock = TechChartDoubleTapTest.openTechnicalTab(app, "2454");
            // (the labels' decimals are the quote's prices': read once the quote frame shows the quote, which the page
            // hands its pages)
            AppLogin.idleUntil(() -> ShowModeStockPageTest.quoted(stock.getView().findViewById(R.id.comprehensive_view_top), "2454"), 60000);
            assertBarsAndAverages(app, stock.getChildFragmentManager().findFragmentByTag(TechChartDoubleTapTest.TECHNICAL_TAB).getView().findViewById(R.id.root_port), false);

            // 顯示模式四: the title row's 技術 opens the chart
            ShowModeStockPageTest.pickShowMode(app, 3);
            // (opened once it shows the quote, which its 技術 hands the chart)
            Fragment page = ShowModeStockPageTest.openStockPage(app);
            View k = page.getView().findViewWithTag("btn_k");
            assertTrue(((TextView) k).getText().toString(), "技術".contentEquals(((TextView) k).getText()) && k.isShown());
            RealTimeDiagramRotateTest.tapInWindow(app, k);
            AppLogin.idleUntil(() -> app.page() instanceof PanelChartFragment && app.page().getView() != null, 120000);
            assertBarsAndAverages(app, app.page().getView().findViewById(R.id.root_port), true);
        }
    }

    /** Once its bars came, laid out and drawn: each average label reads name and value, and the main chart draws its candles and lines (an empty chart draws only its grid, some 2500 points). */
    private static void assertBarsAndAverages(AppLogin app, View root, boolean pageCheck) throws InterruptedException {
        ViewGroup averages = root.findViewById(R.id.pnl_chart_main_value);
        AppLogin.idleUntil(() -> ((TextView) averages.getChildAt(0)).getText().toString().matches("\\d+T:\\d+\\.\\d+"), 60000);
        StockDetailFrameTest.layOutAndDraw(app);
        // (in 顯示模式三 that draw ends the upper pager's scroll to 技術, and the stock page hands the tab its stock: it asks
        // its bars again, its loading shown, and a push meanwhile empties its chart; read once they have come)
        View main = root.findViewById(R.id.chart_main), loading = root.findViewWithTag("ProgressBar");
        String read = "5T:\\d+\\.\\d+\\|10T:\\d+\\.\\d+\\|20T:\\d+\\.\\d+";
        AppLogin.idleUntil(() -> !loading.isShown() && AppLogin.texts(averages).matches(read) && RealTimeDiagramRotateTest.inked(main) > 10000, 120000);
        String labels = AppLogin.texts(averages);
        assertTrue(labels, labels.matches(read));
        int inked = RealTimeDiagramRotateTest.inked(main);
        assertTrue(main.getWidth() + "x" + main.getHeight() + " px, " + inked + " inked", main.isShown() && inked > 10000);
        if (pageCheck) AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }
}
