package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * In 顯示模式四 a sector (食品工業), 上市類股指數 and 國際指數 (港股, 美股, 陸股) open their list (FinanceListFragment),
 * whose rows draw each member's code and the stand-in's deal, under 總量 its volume, and under 買量 and 賣量 the volumes of its
 * best bid and ask; an index's row (the 指數 and 國際 lists) has no bid or ask: 買進 and 賣出 "--" (on 美股's first
 * draw they read "--" and 總量 the deal's whole part, a later push 460.50/461.00 and 2423).
 * 自選 lists the first group's two stocks, each row's 成交 the stand-in's deal (its field query answered
 * by the quote server), and a deal another device makes on one of them, pushed, moves that row's 成交 to it.
 * The name column brought on screen, a row's KBar and in/out bar lie within the row.
 * On a list whose rows fill it, a tap on a row's first column brings the name column on screen, one on its data opens the stock.
 * Back with the name column shown folds it, and the list stays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShowModeFourListTest {

    @Test
    public void showModeFourMarketListsShowTheirStocksQuoted() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            // two stocks in the first group for 自選 below
            FinanceListFragmentTest.addToFirstGroup(app, "1477");
            // (from the watch list, so that the next search's page is waited for)
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I3", "自選", app.activity, null);
            app.idle(300);
            FinanceListFragmentTest.addToFirstGroup(app, "1301");
            ShowModeStockPageTest.pickShowMode(app, 3);

            // 類股 (MENU_I2), the 上市 tab's 食品工業 row: its stocks 1201 to 1210
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I2", "類股", app.activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof TypeQuoteV3Fragment && app.page().getView() != null
                    && app.page().getView().findViewById(R.id.itemName) != null, 120000);
            ShowModeStockPageTest.laidOutBar(app);
            ViewGroup sectors = (ViewGroup) TypeQuoteFrame2Test.shown(app.page().getView().findViewById(R.id.viewpager));
            assertEquals("食品工業", AppLogin.drawn(sectors.getChildAt(2).findViewById(R.id.itemName)).get(0).getKey());
            ShowModeStockPageTest.tap(app, sectors.getChildAt(2));
            assertQuotedRows(app, "1201", "1210");

            // 指數 (MENU_I1), its 上市類股指數 row: the listed market's indices
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I1", "指數", app.activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof IndexQuoteFrame2 && app.page().getView() != null, 120000);
            ShowModeStockPageTest.laidOutBar(app);
            ViewGroup indices = app.page().getView().findViewById(ViewIds.content);
            assertEquals("上市類股指數", AppLogin.texts(indices.getChildAt(2)));
            ShowModeStockPageTest.tap(app, indices.getChildAt(2));
            assertQuotedRows(app, "POW00", "POW09");
            // its rows fill the list (no space below them); a tap on a row's first column brings the name column on
            // screen, and a tap on a row's data column opens that row's stock
            android.widget.ExpandableListView full = app.page().getView().findViewById(R.id.expanablelistview);
            View row = full.getChildAt(full.getChildCount() - 1);
            assertTrue(row.getBottom() + " of " + full.getHeight(), row.getBottom() >= full.getHeight());
            String rowCode = ((com.drateto.variable.object.STKItem) full.getItemAtPosition(full.getPositionForView(row))).code;
            float rowY = row.getTop() + row.getHeight() / 2f;
            tapList(app, 20, rowY);
            assertNamesShown(app, full);
            androidx.fragment.app.Fragment indexList = app.page();
            tapList(app, full.getWidth() - 20, rowY);
            AppLogin.idleUntil(() -> app.page() != indexList && app.page() != null && app.page().getView() != null && ShowModeStockPageTest.quoted(app.page().getView(), rowCode), 120000);
            assertTrue(rowCode + " on " + app.page(), app.page() != indexList && ShowModeStockPageTest.quoted(app.page().getView(), rowCode));

            // 國際 (MENU_I6): its first market, 港股, the Hong Kong indices
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I6", "國際", app.activity, null);
            assertQuotedRows(app, "IX0900.HK", "IX0901.HK");
            // its 美股 and 陸股 tabs: the US indices, then the Shanghai ones
            ShowModeStockPageTest.tap(app, app.page().getView().findViewWithTag("tabindex11"));
            assertQuotedRows(app, "IX1100.US", "IX1101.US");
            ShowModeStockPageTest.tap(app, app.page().getView().findViewWithTag("tabindex12"));
            assertQuotedRows(app, "IX0700.SH", "IX0701.SH");

            // 自選 (MENU_I3): the two stocks of the first group, each row's 成交 the stand-in's deal of it; another
            // device's buy at 1477's ask deals there, and the stand-in's push moves 1477's row to that deal
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I3", "自選", app.activity, null);
            for (String code : new String[] {"1477", "1301"}) {
                String deal = ShowModeStockPageTest.field(app.server.answers().quoteRecord(code, ""), 'c');
                AppLogin.idleUntil(() -> app.page() instanceof FinanceListFragment && deal.equals(dealDrawn(app, code)), 120000);
                assertEquals(code + " in " + drawnRows(app), deal, dealDrawn(app, code));
            }
            // the page laid out and drawn, the deal pushed before the list binds its rows again
            ShowModeStockPageTest.laidOutBar(app);
            AppLogin.drawn(app.activity.getWindow().getDecorView());
            String ask = ShowModeStockPageTest.field(app.server.answers().quoteRecord("1477", ""), 'a');
            WatchListDealPushTest.buyElsewhere(app, "1477", ask);
            assertEquals(ask, ShowModeStockPageTest.field(app.server.answers().quoteRecord("1477", ""), 'c'));
            AppLogin.idleUntil(() -> ask.equals(dealDrawn(app, "1477")), 120000);
            assertEquals("1477 in " + drawnRows(app), ask, dealDrawn(app, "1477"));
            assertEquals("1301 in " + drawnRows(app), ShowModeStockPageTest.field(app.server.answers().quoteRecord("1301", ""), 'c'), dealDrawn(app, "1301"));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            // the name column brought on screen (a tap on the list's first column below its rows): see assertNamesShown
            ViewGroup list = app.page().getView().findViewById(R.id.expanablelistview);
            tapList(app, 20, list.getHeight() - 20);
            assertNamesShown(app, list);
            // Back with the names shown folds them (the rows back at 810) and the list stays; a second Back leaves it
            androidx.fragment.app.Fragment watchList = app.page();
            back(app);
            AppLogin.drawn(app.activity.getWindow().getDecorView());
            assertTrue(String.valueOf(app.page()), app.page() == watchList);
            for (int i = 0; i < list.getChildCount(); i++) {
                View folded = list.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
                if (folded != null) assertEquals("row " + i + " " + drawnRows(app), 810, folded.getScrollX());
            }
            back(app);
            AppLogin.idleUntil(() -> app.page() != watchList, 10000);
            assertTrue(String.valueOf(app.page()), app.page() != watchList);
        }
    }

    /** The back key pressed and let go. */
    private static void back(AppLogin app) {
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            app.activity.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
        }
        AppLogin.settle();
    }

    /** A finger's tap (down, then up) on the window at x, y within the list page's list. */
    static void tapList(AppLogin app, float x, float y) {
        View list = app.page().getView().findViewById(R.id.expanablelistview);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            app.activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, listAt[0] + x, listAt[1] + y, 0));
        }
        AppLogin.settle();
    }

    /**
     * The name column of list (the list page's) on screen (its rows no longer scrolled off it), a row whose KBar the code shows has it, and its
     * in/out bar, within the row (one cell high), not below it; the page passes the page check.
     */
    private static void assertNamesShown(AppLogin app, ViewGroup list) throws Exception {
        ShowModeStockPageTest.laidOutBar(app);
        AppLogin.drawn(app.activity.getWindow().getDecorView());
        int barred = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.finance_list_item_row_layout);
            if (row != null) assertEquals("row " + i + " " + drawnRows(app), 0, row.getScrollX());
            if (row == null || !row.findViewById(R.id.view_kbar).isShown()) continue;
            for (View bar : new View[] {row.findViewById(R.id.view_kbar), row.findViewById(R.id.view_inoutbar)}) {
                int[] at = new int[2], rowAt = new int[2];
                bar.getLocationInWindow(at);
                row.getLocationInWindow(rowAt);
                String where = bar.getResources().getResourceEntryName(bar.getId()) + " at " + (at[1] - rowAt[1]) + ".." + (at[1] - rowAt[1] + bar.getHeight())
                        + " x " + (at[0] - rowAt[0]) + ".." + (at[0] - rowAt[0] + bar.getWidth()) + " of row " + i + " " + drawnRows(app) + " 0.." + row.getHeight() + " x 0.." + row.getWidth();
                assertTrue(where, bar.isShown() && bar.getHeight() > 0 && bar.getWidth() > 0 && at[1] >= rowAt[1] && at[1] + bar.getHeight() <= rowAt[1] + row.getHeight()
                        && at[0] >= rowAt[0] && at[0] + bar.getWidth() <= rowAt[0] + row.getWidth());
            }
            barred++;
        }
        assertTrue("no row shows its KBar: " + drawnRows(app), barred > 0);
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }

    /**
     * The list page opened (FinanceListFragment) draws the rows of first and last, in order, each its code followed by
     * the stand-in's deal of it; the page, rows shown, passes the page check.
     */
    private static void assertQuotedRows(AppLogin app, String first, String last) throws Exception {
        AppLogin.idleUntil(() -> app.page() instanceof FinanceListFragment && app.page().getView() != null
                && rowFigures(app, first) != null && rowFigures(app, last) != null, 120000);
        ShowModeStockPageTest.laidOutBar(app);
        List<Map.Entry<String, Integer>> drawn = AppLogin.drawn(app.page().getView().findViewById(R.id.expanablelistview));
        // the header's columns after 股號, each row's figures after its code in that order: 買量 and 賣量 follow 總量
        List<String> header = java.util.Arrays.asList(AppLogin.texts(app.page().getView()).split("\\|"));
        int bidVolume = header.indexOf("買量") - header.indexOf("股號"), total = header.indexOf("總量") - header.indexOf("股號"), buy = header.indexOf("買進") - header.indexOf("股號");
        assertEquals(header.toString(), header.indexOf("總量") + 1, header.indexOf("買量"));
        assertEquals(header.toString(), header.indexOf("買量") + 1, header.indexOf("賣量"));
        int at = 0;
        for (String code : new String[] {first, last}) {
            String[] figures = rowFigures(app, code);
            assertTrue(code + " in " + drawn, figures != null);
            for (; at < drawn.size() && !drawn.get(at).getKey().equals(figures[0]); at++);
            assertTrue(code + " in " + drawn, at + 1 < drawn.size());
            assertEquals(code + " in " + drawn, Double.parseDouble(figures[1]), Double.parseDouble(drawn.get(at + 1).getKey()), 0.001);
            // 買量 and 賣量: the volumes of the stand-in's best bid and ask (its quote's first levels), not "--"
            assertEquals(code + " in " + drawn, figures[2], drawn.get(at + bidVolume).getKey());
            assertEquals(code + " in " + drawn, figures[3], drawn.get(at + bidVolume + 1).getKey());
            assertEquals(code + " in " + drawn, figures[4], drawn.get(at + total).getKey().replace(",", ""));
            if (code.matches("POW.*|IX.*")) {
                assertEquals(code + " in " + drawn, "--|--", drawn.get(at + buy).getKey() + "|" + drawn.get(at + buy + 1).getKey());
            }
        }
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }

    /** The texts the list page's rows draw, in order. */
    private static List<Map.Entry<String, Integer>> drawnRows(AppLogin app) {
        View list = app.page() == null || app.page().getView() == null ? null : app.page().getView().findViewById(R.id.expanablelistview);
        return list == null ? java.util.Collections.emptyList() : AppLogin.drawn(list);
    }

    /** What code's row of the list page draws under the header's 成交 (the row's texts after its code in the header's order), or null. */
    private static String dealDrawn(AppLogin app, String code) {
        List<String> header = java.util.Arrays.asList(AppLogin.texts(app.page().getView()).split("\\|"));
        List<Map.Entry<String, Integer>> drawn = drawnRows(app);
        int deal = header.indexOf("成交") - header.indexOf("股號");
        for (int i = 0; i + deal < drawn.size(); i++) {
            if (drawn.get(i).getKey().equals(code)) return drawn.get(i + deal).getKey();
        }
        return null;
    }

    /** The code, the stand-in's deal, its best bid's and ask's volumes and its volume of code's row, or null while the list draws no row led by that code and a figure. */
    private static String[] rowFigures(AppLogin app, String code) {
        String deal = null, bidVolume = null, askVolume = null, volume = null;
        for (String field : new String(app.server.answers().quoteRecord(code, ""), java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
            if (field.startsWith("c")) deal = field.substring(1);
            if (field.startsWith("r")) bidVolume = field.substring(1).split(",")[1];
            if (field.startsWith("s")) askVolume = field.substring(1).split(",")[1];
            if (field.startsWith("f")) volume = field.substring(1);
        }
        View list = app.page() == null || app.page().getView() == null ? null : app.page().getView().findViewById(R.id.expanablelistview);
        List<Map.Entry<String, Integer>> drawn = list == null ? java.util.Collections.emptyList() : AppLogin.drawn(list);
        for (int i = 0; i + 1 < drawn.size(); i++) {
            if (drawn.get(i).getKey().equals(code) && drawn.get(i + 1).getKey().matches("[\\d.]+")) return new String[] {code, deal, bidVolume, askVolume, volume};
        }
        return null;
    }
}
