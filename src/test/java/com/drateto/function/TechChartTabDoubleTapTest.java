package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
 * In 顯示模式三 the stock page's 技術 tab takes a finger's double tap on its main chart (the first
 * commit's FRAME branch: it hides the period bar and asks the page for the other window, split or the upper area
 * alone), and a finger's tap on its 全螢幕 opens the chart's own page, from which back returns. 全螢幕 stands on the
 * screen from the tab's first layout, once the pager's scroll to the tab has run (drawn before that, the pager stands
 * part-way, the 走勢 page's edge at the left and 全螢幕 past the right edge, as on a phone for those 200 ms).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TechChartTabDoubleTapTest {

    @Test
    public void theTechnicalTabTakesADoubleTapAndItsFullScreenATap() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            // the 技術 tab, tapped: the upper area alone shows the chart (the first commit's tab selection)
            Fragment stock = TechChartDoubleTapTest.openTechnicalTab(app, "1216");
            View downTabs = stock.getView().findViewById(R.id.slidingDownTabLayout);
            View tabChart = stock.getChildFragmentManager().findFragmentByTag(TechChartDoubleTapTest.TECHNICAL_TAB).getView();
            View main = tabChart.findViewById(R.id.chart_main);
            TextView averages = (TextView) ((ViewGroup) tabChart.findViewById(R.id.pnl_chart_main_value)).getChildAt(0);
            AppLogin.idleUntil(() -> averages.getText().toString().matches("\\d+T:\\d+\\.\\d+"), 60000);
            StockDetailFrameTest.layOutAndDraw(app);
            assertEquals(0, downTabs.getHeight());
            int expanded = main.getHeight();
            assertTrue(main.getHeight() + " px, " + RealTimeDiagramRotateTest.inked(main) + " inked", main.isShown() && RealTimeDiagramRotateTest.inked(main) > 10000);
            TextView full = tabChart.findViewById(R.id.btnZoomToFullStage3);
            assertOnScreen(app, full);

            // a finger's double tap on the main chart: the page splits again (its lower tabs show), the chart keeps
            // drawing in the smaller upper area
            TechChartDoubleTapTest.doubleTap(app, main);
            StockDetailFrameTest.layOutAndDraw(app);
            assertTrue(downTabs.getHeight() + " px", downTabs.isShown() && downTabs.getHeight() > 0);
            assertEquals("五檔|明細|報價", AppLogin.texts(downTabs));
            assertTrue(main.getHeight() + " of " + expanded + " px", main.isShown() && main.getHeight() > 0 && main.getHeight() < expanded);
            // and a second one gives the upper area the page again, the period bar with 全螢幕 shown
            TechChartDoubleTapTest.doubleTap(app, main);
            StockDetailFrameTest.layOutAndDraw(app);
            assertEquals(0, downTabs.getHeight());
            assertEquals(expanded, main.getHeight());
            assertOnScreen(app, full);

            // a finger's tap on 全螢幕 opens the chart's own page, its bars drawn
            ShowModeStockPageTest.tap(app, full);
            TechChartDoubleTapTest.assertFullChartPage(app);

            // back returns to 1216's stock page and its 技術 tab
            app.activity.onBackPressed();
            AppLogin.idleUntil(() -> app.page() == stock && stock.getView() != null && stock.getView().isShown(), 30000);
            assertSame(stock, app.page());
            StockDetailFrameTest.layOutAndDraw(app);
            assertEquals("1216", ((TextView) stock.getView().findViewById(R.id.comprehensive_view_text_stock_id)).getText().toString());
            assertTrue(tabChart.isShown() && main.isShown());
        }
    }

    /** 全螢幕 shown, within the window's width. */
    private static void assertOnScreen(AppLogin app, TextView full) {
        assertEquals("全螢幕", full.getText().toString());
        int[] at = new int[2];
        full.getLocationInWindow(at);
        int width = app.activity.getWindow().getDecorView().getWidth();
        assertTrue(at[0] + ".." + (at[0] + full.getWidth()) + " of " + width, full.isShown() && at[0] >= 0 && at[0] + full.getWidth() <= width && full.getWidth() > 0);
    }
}
