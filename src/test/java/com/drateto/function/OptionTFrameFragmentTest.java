package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.drateto.widget.FinanceListExpanableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * In 顯示模式四 a row of the options menu (MENU_I5) opens its T quote (OptionTFrameFragment); the title's arrow unfolds
 * the menu of the classes under it, and a class opens its T quote with the menu unfolded. (Its own class: a second start in
 * OptionFrameListFragmentTest, after that class's test, stalls at the server list.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OptionTFrameFragmentTest {

    @Test
    public void showModeFourTQuoteUnfoldsTheClassMenu() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            ShowModeStockPageTest.pickShowMode(app, 3);
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I5", "選擇權", app.activity, null);
            app.idle(300);
            ListView rows = (ListView) ((ViewPager) app.page().getView().findViewById(R.id.viewpager)).getChildAt(0);
            assertEquals("臺指選擇權", rows.getAdapter().getItem(0));
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            Fragment tQuote = tQuote(app, null);
            View menu = tQuote.getView().findViewById(R.id.option_t_header_group);
            assertTrue(!menu.isShown());
            RealTimeDiagramRotateTest.tapInWindow(app, app.activity.getSupportActionBar().getCustomView().findViewWithTag("Text"));
            assertTrue(menu.isShown());
            ViewGroup classes = tQuote.getView().findViewById(R.id.option_t_header_group2);
            assertTrue(AppLogin.texts(classes), AppLogin.texts(classes).startsWith("臺指選擇權|電子選擇權"));
            assertPage(app);
            RealTimeDiagramRotateTest.tapInWindow(app, classes.getChildAt(1));
            Fragment next = tQuote(app, tQuote);
            assertTrue(next.getView().findViewById(R.id.option_t_header_group).isShown());
            String bar = AppLogin.texts(app.activity.getSupportActionBar().getCustomView());
            assertTrue(bar, bar.contains("電子選擇權"));
            assertPage(app);
        }
    }

    /** The T quote page (OptionTFrameFragment) opened after old, once its table has rows, laid out and checked. */
    private static Fragment tQuote(AppLogin app, Fragment old) throws InterruptedException {
        AppLogin.idleUntil(() -> app.page() instanceof OptionTFrameFragment && app.page() != old && app.page().getView() != null, 120000);
        Fragment page = app.page();
        assertTrue(String.valueOf(page), page instanceof OptionTFrameFragment && page != old);
        FinanceListExpanableListView table = page.getView().findViewById(R.id.option_t_frame_expanablelistview);
        AppLogin.idleUntil(() -> table.getExpandableListAdapter() != null && table.getExpandableListAdapter().getGroupCount() > 0, 120000);
        assertEquals(11, table.getExpandableListAdapter().getGroupCount());
        assertPage(app);
        return page;
    }

    /** The page check over the window (page and bar), laid out again. */
    private static void assertPage(AppLogin app) throws InterruptedException {
        app.activity.getWindow().getDecorView().requestLayout();
        app.idle(300);
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }
}
