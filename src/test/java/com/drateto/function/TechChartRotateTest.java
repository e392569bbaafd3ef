package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The technical chart opened full screen (the stock page's 技術, 全螢幕) turns with its rotate button to a landscape chart that draws, its main chart a third of the screen high at least, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TechChartRotateTest {

    @Test
    public void theRotateButtonTurnsTheTechnicalChartToLandscapeAndBack() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            StockDetailFrameTest.openDetail(app, "2454");
            ViewPager pages = app.page().getView().findViewById(R.id.stock_detail_frame_view_page);
            StringBuilder titles = new StringBuilder();
            int tab = -1;
            for (int i = 0; i < pages.getAdapter().getCount(); i++) {
                titles.append(pages.getAdapter().getPageTitle(i)).append('|');
                if (tab < 0 && String.valueOf(pages.getAdapter().getPageTitle(i)).contains("技術")) tab = i;
            }
            assertTrue(titles.toString(), tab >= 0);
            pages.setCurrentItem(tab, false);
            String tag = "android:switcher:" + R.id.stock_detail_frame_view_page + ":" + tab;
            AppLogin.idleUntil(() -> {
                Fragment chart = app.page().getChildFragmentManager().findFragmentByTag(tag);
                return chart != null && chart.getView() != null;
            }, 120000);
            StockDetailFrameTest.layOutAndDraw(app);
            // 全螢幕 opens the technical chart as its own page
            View tabPage = app.page().getChildFragmentManager().findFragmentByTag(tag).getView();
            View full = tabPage.findViewById(R.id.btnZoomToFullStage3).isShown() ? tabPage.findViewById(R.id.btnZoomToFullStage3) : tabPage.findViewById(R.id.btnZoomToFullStage2);
            assertEquals("全螢幕", ((TextView) full).getText().toString());
            RealTimeDiagramRotateTest.tapInWindow(app, full);
            AppLogin.idleUntil(() -> app.page() instanceof PanelChartFragment && app.page().getView() != null, 120000);
            Fragment page = app.page();
            View portrait = page.getView().findViewById(R.id.root_port);
            assertBarsDrawn(app, portrait);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());

            // its rotate button asks for landscape; the screen turns and the landscape page shows the chart
            RealTimeDiagramRotateTest.tapInWindow(app, portrait.findViewById(R.id.pnl_rotate));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
            RealTimeDiagramRotateTest.turn(app, "+land");
            View landscape = page.getView().findViewById(R.id.root_land);
            assertTrue(landscape.getVisibility() == View.VISIBLE && portrait.getVisibility() == View.GONE);
            assertBarsDrawn(app, landscape);
            assertTrue(landscape.getWidth() + "x" + landscape.getHeight(), landscape.getWidth() > landscape.getHeight());
            // its main chart has room: a third of the screen's height at least
            View landMain = landscape.findViewById(R.id.chart_main);
            assertTrue(landMain.getHeight() + " px of " + landscape.getHeight(), landMain.getHeight() * 3 >= landscape.getHeight());
            assertEquals("聯發科", ((TextView) landscape.findViewById(R.id.txt_header)).getText().toString());
            AppLogin.assertPage(app.activity.getWindow().getDecorView());

            // and back: the landscape page's rotate button asks for portrait, where the chart draws again
            RealTimeDiagramRotateTest.tapInWindow(app, landscape.findViewById(R.id.pnl_rotate));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());
            RealTimeDiagramRotateTest.turn(app, "+port");
            assertTrue(portrait.getVisibility() == View.VISIBLE && landscape.getVisibility() == View.GONE);
            assertBarsDrawn(app, portrait);
            assertTrue(portrait.getWidth() < portrait.getHeight());
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
        }
    }

    /** Once the bars came (the main chart's first average shows its price), laid out and drawn, the root's charts take half its height at least and its main chart draws its candles and lines over its black ground. */
    private static void assertBarsDrawn(AppLogin app, View root) throws InterruptedException {
        TextView average = (TextView) ((ViewGroup) root.findViewById(R.id.pnl_chart_main_value)).getChildAt(0);
        AppLogin.idleUntil(() -> average.getText().toString().matches(".+:\\d+\\.\\d+"), 120000);
        StockDetailFrameTest.layOutAndDraw(app);
        View main = root.findViewById(R.id.chart_main);
        int inked = RealTimeDiagramRotateTest.inked(main);
        View charts = root.findViewById(R.id.pnl_chart);
        assertTrue(average.getText() + ", charts " + charts.getHeight() + " px of " + root.getHeight() + ", main chart " + main.getWidth() + "x" + main.getHeight() + " px, " + inked + " inked",
                average.isShown() && charts.getHeight() >= root.getHeight() / 2 && main.getHeight() > 0 && inked > 1000);
    }
}
