package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * In 顯示模式三 the stock page's 技術 tab shows the technical chart (its bars came: the crosshair's box, which the
 * tab hides as they come, is there); its 全螢幕 opens the chart as a page of its own, and a double tap on its main chart
 * leaves it (toggleOrientation2, the first commit's 切換橫直式) for the stock page again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TechChartDoubleTapTest {

    @Test
    public void aDoubleTapOnTheFullTechnicalChartGoesBackToTheStockPage() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            // 2454's stock page, from the watch list's row: its upper pages' 技術 tab, tapped, shows the technical chart with its 全螢幕
            Fragment stock = openTechnicalTab(app, "2454");
            TabLayout upTabs = stock.getView().findViewById(R.id.slidingUpTabLayout);
            View tabChart = stock.getChildFragmentManager().findFragmentByTag(TECHNICAL_TAB).getView();
            View tabMain = tabChart.findViewById(R.id.chart_main), upPages = stock.getView().findViewById(R.id.comprehensive_view_page_up);
            float share = tabMain.getHeight() / (float) upPages.getHeight();
            View full = tabChart.findViewById(R.id.btnZoomToFullStage3).isShown() ? tabChart.findViewById(R.id.btnZoomToFullStage3) : tabChart.findViewById(R.id.btnZoomToFullStage2);
            assertEquals("全螢幕", ((TextView) full).getText().toString());
            RealTimeDiagramRotateTest.tapInWindow(app, full);

            View main = assertFullChartPage(app);

            // a finger's double tap on its main chart brings back the stock page
            doubleTap(app, main);
            AppLogin.idleUntil(() -> app.page() == stock && stock.getView() != null && stock.getView().isShown(), 30000);
            assertSame(stock, app.page());
            StockDetailFrameTest.layOutAndDraw(app);
            assertEquals("走勢|技術", AppLogin.texts(upTabs));
            assertEquals("2454", ((TextView) stock.getView().findViewById(R.id.comprehensive_view_text_stock_id)).getText().toString());
            assertTrue(tabChart.isShown());
            // it comes back split (the first commit's onResume: a returning TechniqueDiagram opens its page with both
            // areas shown), its chart laid out for split mode: the main chart keeps its share of the smaller upper
            // page (not the expanded page's layout squeezed in) and draws
            assertTrue(stock.getView().findViewById(R.id.slidingDownTabLayout).isShown());
            upPages = stock.getView().findViewById(R.id.comprehensive_view_page_up);
            // (drawn once the bars it asks for again as it comes back have come)
            AppLogin.idleUntilTimed(() -> RealTimeDiagramRotateTest.inked(tabMain) > 10000, 30000);
            int inked = RealTimeDiagramRotateTest.inked(tabMain);
            assertTrue(tabMain.getHeight() + " of " + upPages.getHeight() + " px (before " + share + "), " + inked + " inked",
                    tabMain.isShown() && Math.abs(tabMain.getHeight() - share * upPages.getHeight()) < 0.05f * upPages.getHeight() && inked > 10000);
        }
    }

    static final String TECHNICAL_TAB = "android:switcher:" + ViewIds.comprehensive_view_page_up + ":1";

    /** 顯示模式三's stock page of code, a row added to the watch list, its upper pages' 技術 tab tapped, its chart shown, laid out and drawn. */
    static Fragment openTechnicalTab(AppLogin app, String code) throws Exception {
        FinanceListFragmentTest.addToFirstGroup(app, code);
        ShowModeStockPageTest.pickShowMode(app, 2);
        Fragment stock = ShowModeStockPageTest.openStockPage(app);
        assertTrue(String.valueOf(stock), stock instanceof StockDetailFrameDouble);
        StockDetailFrameTest.layOutAndDraw(app);
        TabLayout upTabs = stock.getView().findViewById(R.id.slidingUpTabLayout);
        assertEquals("走勢|技術", AppLogin.texts(upTabs));
        RealTimeDiagramRotateTest.tapInWindow(app, ((ViewGroup) upTabs.getChildAt(0)).getChildAt(1));
        AppLogin.idleUntil(() -> {
            Fragment chart = stock.getChildFragmentManager().findFragmentByTag(TECHNICAL_TAB);
            return chart instanceof PanelChartFragment && chart.getView() != null && chart.getView().isShown();
        }, 120000);
        // (the pager's 200 ms scroll to the tab goes on as the looper's clock does and the window draws)
        AppLogin.settle();
        StockDetailFrameTest.layOutAndDraw(app);
        return stock;
    }

    /** The full chart's page, once its bars came (its first average shows its price), laid out and drawn, its main chart inked; the page check. */
    static View assertFullChartPage(AppLogin app) throws InterruptedException {
        AppLogin.idleUntil(() -> app.page() instanceof PanelChartFragment && app.page().getView() != null, 120000);
        View page = app.page().getView().findViewById(R.id.root_port);
        TextView average = (TextView) ((ViewGroup) page.findViewById(R.id.pnl_chart_main_value)).getChildAt(0);
        AppLogin.idleUntil(() -> average.getText().toString().matches(".+:\\d+\\.\\d+"), 120000);
        StockDetailFrameTest.layOutAndDraw(app);
        View main = page.findViewById(R.id.chart_main);
        assertTrue(main.getWidth() + "x" + main.getHeight() + ", " + RealTimeDiagramRotateTest.inked(main) + " inked",
                main.isShown() && RealTimeDiagramRotateTest.inked(main) > 1000);
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
        return main;
    }

    /** A finger's double tap (down, up, down, up) on the window at a third of the view's width, half its height. */
    static void doubleTap(AppLogin app, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            app.activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 3f, at[1] + view.getHeight() / 2f, 0));
        }
        app.idle(1000);
    }
}
