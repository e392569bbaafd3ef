package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.google.android.material.tabs.TabLayout;

import app.customlist.CustomGroupManager;
import app.navigation.FunctionRouter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 顯示模式三's stock page (StockDetailFrameDouble): the lower 明細 tab lists the stock's ticks (the
 * stand-in's, newest first); the bar's arrow to the next stock turns the code line and 明細's rows to that stock's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowModeThreeTicksTest {

    @Test
    public void theTicksTabListsTheStocksTicks() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FinanceListFragmentTest.addToFirstGroup(app, "2330");
            // (from the watch list, so that the next search's page is waited for)
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I3", "自選", app.activity, null);
            app.idle(300);
            FinanceListFragmentTest.addToFirstGroup(app, "1105");
            ShowModeStockPageTest.pickShowMode(app, 2);
            Fragment page = ShowModeStockPageTest.openStockPage(app);
            assertTrue(String.valueOf(page), page instanceof StockDetailFrameDouble);
            // the lower strip's 明細
            TabLayout tabs = page.getView().findViewById(R.id.slidingDownTabLayout);
            int ticksTab = -1;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if ("明細".equals(AppLogin.texts(((ViewGroup) tabs.getChildAt(0)).getChildAt(i)))) ticksTab = i;
            }
            ShowModeStockPageTest.tap(app, ((ViewGroup) tabs.getChildAt(0)).getChildAt(ticksTab));
            assertTicks(app, page, ticksTab, "2330");

            // the bar's arrow to the next stock: its code line, its ticks
            View bar = ShowModeStockPageTest.laidOutBar(app);
            RealTimeDiagramRotateTest.tapInWindow(app, bar.findViewWithTag("ImageRight"));
            TextView code = page.getView().findViewById(R.id.comprehensive_view_text_stock_id);
            for (int i = 0; i < 20 && !"1105".equals(code.getText().toString()); i++) {
                StockDetailFrameTest.layOutAndDraw(app);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                app.idle(100);
            }
            assertEquals("1105", code.getText().toString());
            assertTicks(app, page, ticksTab, "1105");
        }
    }

    /** 明細's rows, laid out and drawn, read the stand-in's ticks of code, newest first (its time and deal). */
    private static void assertTicks(AppLogin app, Fragment page, int tab, String code) throws Exception {
        String[] newest = new String(app.server.answers().quoteRecord(code, ""), java.nio.charset.StandardCharsets.UTF_8)
                .split("\u0002x", 2)[1].split("[\u0002;]")[0].split(",");
        String time = newest[0].substring(0, 2) + ":" + newest[0].substring(2, 4), deal = newest[3];
        String[] shown = {""};
        // (the list shows its rows half a second after they came)
        AppLogin.idleUntilTimed(() -> {
            Fragment ticksPage = page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.comprehensive_view_page_down + ":" + tab);
            ListView rows = ticksPage == null || ticksPage.getView() == null ? null : AppLogin.find(ticksPage.getView(), ListView.class);
            shown[0] = rows == null || rows.getChildCount() == 0 ? "" : drawn(rows.getChildAt(0));
            return rows != null && rows.isShown() && shown[0].contains(time) && shown[0].contains(deal);
        }, 60000);
        StockDetailFrameTest.layOutAndDraw(app);
        Fragment ticksPage = page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.comprehensive_view_page_down + ":" + tab);
        assertTrue(String.valueOf(ticksPage), ticksPage instanceof TransactionDetailFragment);
        ListView rows = AppLogin.find(ticksPage.getView(), ListView.class);
        String first = rows.getChildCount() == 0 ? "" : drawn(rows.getChildAt(0));
        assertTrue(code + ": " + time + " " + deal + " in " + first + " (" + rows.getChildCount() + " rows)", rows.getChildCount() > 1 && rows.isShown()
                && first.contains(time) && first.contains(deal));
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }

    /** The texts a row draws, '|'-joined. */
    private static String drawn(View row) {
        StringBuilder out = new StringBuilder();
        for (java.util.Map.Entry<String, Integer> text : AppLogin.drawn(row)) out.append(text.getKey()).append('|');
        return out.toString();
    }
}
