package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * In 顯示模式一 the stock page a watch-list row opens, with more pages below the watch list
 * (加入自選 searches): a strip tab touched while 報價 shows over the tabs closes 報價 and shows the tab, the current tab too;
 * after 個股資訊
 * and 零股 the bar (返回, 功能) stays and 功能 opens 報價; the bar's 返回 and the back key close the page 功能 showed in one
 * press, and the next one shows the watch list, not the pages below it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShowModeOneHostedPageBackTest {

    @Test
    public void hostedPagesCloseInOnePressAndBackShowsTheWatchList() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FinanceListFragmentTest.addToFirstGroup(app, "2330");
            FinanceListFragmentTest.addToFirstGroup(app, "2317");
            Fragment stockPage = ShowModeStockPageTest.openStockPage(app);
            assertTrue(String.valueOf(stockPage), stockPage instanceof StockDetailFrame);
            FragmentManager pages = app.activity.getSupportFragmentManager();
            assertEquals("ADD_CUSTOM_LIST|ADD_CUSTOM_LIST|FINANCE_LIST_MANAGER|STOCK_DETAIL", names(pages));
            int stack = pages.getBackStackEntryCount();

            // 報價 over the tabs (五檔's tab under it); the strip's 明細 touched: 報價 closes, the 明細 tab shows the stock's ticks
            ShowModeOneFunctionTabsTest.hosted(app, stockPage, "報價", DetailQuoteFrame.class, ShowModeOneMenuItemTest::quoted);
            ShowModeStockPageTest.tap(app, stripTab(stockPage, "明細"));
            ShowModeOneFunctionTabsTest.shownTab(app, stockPage, "明細", TransactionDetailFragment.class,
                    v -> AppLogin.find(v, android.widget.ListView.class) != null && AppLogin.find(v, android.widget.ListView.class).getChildCount() > 0, true);
            assertClosed(stockPage);
            // 報價 over the tabs again; the strip's current tab (明細) touched: 報價 closes, the 明細 tab shows
            ShowModeOneFunctionTabsTest.hosted(app, stockPage, "報價", DetailQuoteFrame.class, ShowModeOneMenuItemTest::quoted);
            ShowModeStockPageTest.tap(app, stripTab(stockPage, "明細"));
            assertClosed(stockPage);
            ShowModeOneFunctionTabsTest.shownTab(app, stockPage, "明細", TransactionDetailFragment.class,
                    v -> AppLogin.find(v, android.widget.ListView.class) != null && AppLogin.find(v, android.widget.ListView.class).getChildCount() > 0, true);

            // 個股資訊, then 零股 (their neighbour tabs 財務分析, 法人籌碼): the bar stays with 返回 and 功能; 功能 opens 報價
            ShowModeOneFunctionTabsTest.tab(app, stockPage, "個股資訊", StockInfoMenuPage.class, v -> AppLogin.texts(v).contains("三大法人"), false);
            assertBarShows(app);
            ShowModeOneFunctionTabsTest.tab(app, stockPage, "零股", OddLotFrame.class, v -> true, true);
            assertBarShows(app);
            ShowModeOneFunctionTabsTest.hosted(app, stockPage, "報價", DetailQuoteFrame.class, ShowModeOneMenuItemTest::quoted);

            // the bar's 返回: 報價 closes, the stock page's tabs show; 返回 again: the watch list
            ShowModeStockPageTest.tap(app, ShowModeStockPageTest.laidOutBar(app).findViewWithTag("BtnBack"));
            assertTrue(String.valueOf(app.page()), app.page() == stockPage);
            assertEquals(stack, pages.getBackStackEntryCount());
            assertClosed(stockPage);
            ShowModeStockPageTest.tap(app, ShowModeStockPageTest.laidOutBar(app).findViewWithTag("BtnBack"));
            assertWatchList(app, "ADD_CUSTOM_LIST|ADD_CUSTOM_LIST|FINANCE_LIST_MANAGER");

            // the back key, the stock page opened again: 分價 over the tabs closes in one press; the next: the watch list
            stockPage = ShowModeStockPageTest.openStockPage(app);
            String below = "ADD_CUSTOM_LIST|ADD_CUSTOM_LIST|FINANCE_LIST_MANAGER";
            assertEquals(below + "|STOCK_DETAIL", names(pages));
            ShowModeOneFunctionTabsTest.hosted(app, stockPage, "分價", DealVolumeFragment3.class, v -> true);
            ShowModeOneFunctionTabsTest.back(app, stockPage, stack);
            app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            app.idle(500);
            assertWatchList(app, below);
        }
    }

    /** The back stack's entries' names, '|'-joined. */
    private static String names(FragmentManager pages) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pages.getBackStackEntryCount(); i++) out.append(i == 0 ? "" : "|").append(pages.getBackStackEntryAt(i).getName());
        return out.toString();
    }

    /** The stock page's strip tab showing the word. */
    private static View stripTab(Fragment stockPage, String word) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) stockPage.getView().findViewById(R.id.stock_detail_frame_tab)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (AppLogin.texts(tabs.getChildAt(i)).contains(word)) return tabs.getChildAt(i);
        }
        throw new AssertionError(word + " not in " + AppLogin.texts(tabs));
    }

    /** Nothing shows over the stock page's tabs. */
    private static void assertClosed(Fragment stockPage) {
        assertTrue(String.valueOf(stockPage.getChildFragmentManager().findFragmentById(R.id.stock_info_view)),
                stockPage.getChildFragmentManager().findFragmentById(R.id.stock_info_view) == null);
        assertTrue(!stockPage.getView().findViewById(R.id.stock_info_view).isShown());
        assertTrue(stockPage.getView().findViewById(R.id.stock_detail_frame_view_page).isShown());
    }

    /** The bar shows, its 返回 and 功能 within it. */
    private static void assertBarShows(AppLogin app) throws Exception {
        View bar = ShowModeStockPageTest.laidOutBar(app);
        assertTrue(app.activity.getSupportActionBar().isShowing());
        assertEquals("功能", ((android.widget.TextView) bar.findViewWithTag("BtnMenu")).getText().toString());
        AppLogin.assertShows(bar.findViewWithTag("BtnBack"), bar.findViewWithTag("BtnMenu"));
    }

    /** The watch list (自選) shows with its bar and rows, the back stack below it as it was. */
    private static void assertWatchList(AppLogin app, String stack) throws Exception {
        AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2 && app.page().getView() != null
                && app.page().getView().findViewById(R.id.expanablelistview) != null, 20000);
        assertTrue(String.valueOf(app.page()), app.page() instanceof FinanceListManagerV2);
        assertEquals(stack, names(app.activity.getSupportFragmentManager()));
        assertTrue(app.activity.getSupportActionBar().isShowing());
        StockDetailFrameTest.layOutAndDraw(app);
        assertTrue(app.page().getView().findViewById(R.id.expanablelistview).isShown());
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }
}
