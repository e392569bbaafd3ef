package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltafen.AppLogin;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * In 顯示模式一 (a fresh install's mode) the stock page a watch-list row opens shows each of its
 * 功能 items with the stock: one of its own tabs (五檔, 明細, 技術, 個股資訊, 零股, 新聞) turns to that tab; 報價 and 分價
 * show over its tabs' pages, and back closes them in one press, the stock page showing again; the pages stack nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShowModeOneFunctionTabsTest {

    @Test
    public void eachFunctionItemShowsItsPageWithTheStock() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FinanceListFragmentTest.addToFirstGroup(app, "2330");
            Fragment stockPage = ShowModeStockPageTest.openStockPage(app);
            assertTrue(String.valueOf(stockPage), stockPage instanceof StockDetailFrame);
            int stack = app.activity.getSupportFragmentManager().getBackStackEntryCount();
            String deal = ((StockDetailFrame) stockPage).stockItems.get(0).deal;

            // 報價: the stock's quote (its deal drawn) over the tabs' pages; back: the stock page's tabs again
            Fragment quote = hosted(app, stockPage, "報價", DetailQuoteFrame.class, v -> ShowModeOneMenuItemTest.quoted(v));
            assertTrue(AppLogin.drawn(quote.getView()) + " " + deal, String.valueOf(AppLogin.drawn(quote.getView())).contains(deal + "="));
            // its 零股成交價 chart draws the stock's odd-lot day (loaded as the stock page answers 報價's request 105): its line
            // in the up and down colours, more than the reference line alone
            Fragment oddLot = quote.getChildFragmentManager().findFragmentByTag(OddLotRtDiagram.class.getName());
            DiagramNC oddChart = AppLogin.find(oddLot.getView(), DiagramNC.class);
            int[] line = {0};
            AppLogin.idleUntilTimed(() -> (line[0] = upAndDownPixels(oddChart)) > 10000, 60000);
            StockDetailFrameTest.layOutAndDraw(app);
            line[0] = upAndDownPixels(oddChart);
            assertTrue(AppLogin.drawn(oddChart) + ", " + line[0] + " px red or green, " + oddChart.getWidth() + "x" + oddChart.getHeight() + " px",
                    oddChart.isShown() && line[0] > 10000);
            back(app, stockPage, stack);

            // 明細: its tab, the stock's ticks listed (a time and a deal)
            ListView ticks = AppLogin.find(tab(app, stockPage, "明細", TransactionDetailFragment.class,
                    v -> AppLogin.find(v, ListView.class) != null && AppLogin.find(v, ListView.class).getAdapter().getCount() > 0, true).getView(), ListView.class);
            String[] tick = (String[]) ticks.getAdapter().getItem(0);
            assertTrue(String.join(";", tick), tick[0].matches("\\d\\d:\\d\\d:\\d\\d") && tick[3].matches("\\d+\\.\\d+"));

            // 分價: the stock's name, its 時/價 line and its prices' rows over the tabs' pages; back: the stock page again
            Fragment prices = hosted(app, stockPage, "分價", DealVolumeFragment3.class,
                    v -> ((ListView) v.findViewById(R.id.minute_price_listview)).getChildCount() > 0);
            assertTrue(AppLogin.texts(prices.getView()), AppLogin.texts(prices.getView()).contains("台積電(2330)"));
            DratetoTextView dealText = prices.getView().findViewById(R.id.tv_deal);
            assertTrue(dealText.isShown() && dealText.getWidth() > 0 && "2330".equals(dealText.getStkItem().code));
            // its rows (loaded as the stock page answers 分價's request 105): each a price of the stock's day, within its low and high
            ListView priceRows = prices.getView().findViewById(R.id.minute_price_listview);
            byte[] quoteRecord = app.server.answers().quoteRecord("2330", "");
            double high = Double.parseDouble(ShowModeStockPageTest.field(quoteRecord, 'd')), low = Double.parseDouble(ShowModeStockPageTest.field(quoteRecord, 'e'));
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < priceRows.getChildCount(); i++) {
                java.util.List<java.util.Map.Entry<String, Integer>> price = AppLogin.drawn(priceRows.getChildAt(i).findViewById(R.id.minute_price_dealText));
                rows.append(price).append(';');
                assertTrue(rows + " low " + low + " high " + high, !price.isEmpty() && price.get(0).getKey().matches("\\d+(\\.\\d+)?")
                        && Double.parseDouble(price.get(0).getKey()) >= low && Double.parseDouble(price.get(0).getKey()) <= high);
            }
            assertTrue(AppLogin.texts(prices.getView()), priceRows.getChildCount() > 0 && priceRows.getChildAt(0).isShown());
            back(app, stockPage, stack);

            // 五檔, 技術, 零股: their tabs
            tab(app, stockPage, "五檔", BestFiveFrame.class, ShowModeOneMenuItemTest::quoted, true);
            tab(app, stockPage, "技術", PanelChartFragment.class, v -> true, true);
            tab(app, stockPage, "零股", OddLotFrame.class, v -> true, true);

            // 新聞: its tab, the stock's news listed
            tab(app, stockPage, "新聞", StockNewsListFragment.class,
                    v -> AppLogin.find(v, ListView.class) != null && AppLogin.find(v, ListView.class).getChildCount() > 0, true);

            // 個股資訊 (last: its neighbour tab 財務分析 hides the bar, SidecWebFragment:434-436): its tab, its menu and its
            // 籌碼面/基本面 strip drawn (sized from the window height the stock page saves, StockInfoMenuPage:435)
            View strip = tab(app, stockPage, "個股資訊", StockInfoMenuPage.class, v -> AppLogin.texts(v).contains("三大法人"), true)
                    .getView().findViewById(R.id.tabs);
            String drawn = String.valueOf(AppLogin.drawn(strip));
            assertTrue(strip.getHeight() + " " + drawn, strip.isShown() && strip.getHeight() > 0 && drawn.contains("籌碼面=") && drawn.contains("基本面="));
            // the items stacked no page
            assertEquals(stack, app.activity.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    /** The pixels a chart draws in the up and down colours (red above the reference, green below). */
    static int upAndDownPixels(View chart) {
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(Math.max(1, chart.getWidth()), Math.max(1, chart.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        chart.draw(new android.graphics.Canvas(shot));
        int line = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                int pixel = shot.getPixel(x, y), red = android.graphics.Color.red(pixel), green = android.graphics.Color.green(pixel), blue = android.graphics.Color.blue(pixel);
                line += blue < 60 && Math.abs(red - green) > 120 ? 1 : 0;
            }
        }
        return line;
    }

    /** 功能's item: the page it shows over the stock page's tabs, once shown holds; the page checked. */
    static Fragment hosted(AppLogin app, Fragment stockPage, String item, Class<?> type,
            java.util.function.Predicate<View> holds) throws Exception {
        ShowModeOneMenuItemTest.pick(app, item);
        Fragment[] page = new Fragment[1];
        AppLogin.idleUntil(() -> (page[0] = stockPage.getChildFragmentManager().findFragmentById(R.id.stock_info_view)) != null
                && page[0].getView() != null && page[0].getView().isShown() && holds.test(page[0].getView()), 120000);
        assertTrue(item + ": " + page[0], type.isInstance(page[0]) && page[0].getView().isShown());
        assertTrue(String.valueOf(app.page()), app.page() == stockPage);
        StockDetailFrameTest.layOutAndDraw(app);
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
        return page[0];
    }

    /** 功能's item: the stock page's tab it turns to, once its page holds; the page checked. */
    static Fragment tab(AppLogin app, Fragment stockPage, String item, Class<?> type,
            java.util.function.Predicate<View> holds, boolean check) throws Exception {
        ShowModeOneMenuItemTest.pick(app, item);
        return shownTab(app, stockPage, item, type, holds, check);
    }

    /** The stock page's tab named item, once its page holds; the page checked. */
    static Fragment shownTab(AppLogin app, Fragment stockPage, String item, Class<?> type,
            java.util.function.Predicate<View> holds, boolean check) throws Exception {
        ViewPager pages = stockPage.getView().findViewById(R.id.stock_detail_frame_view_page);
        Fragment[] page = new Fragment[1];
        // the window drawn as the clock goes on, as the screen draws the pager's turn to the tab
        View window = app.activity.getWindow().getDecorView();
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        AppLogin.idleUntilTimed(() -> {
            window.draw(screen);
            return (page[0] = stockPage.getChildFragmentManager().findFragmentByTag("android:switcher:"
                    + R.id.stock_detail_frame_view_page + ":" + pages.getCurrentItem())) != null && page[0].getView() != null
                    && page[0].getView().isShown() && holds.test(page[0].getView());
        }, 120000);
        assertTrue(item + ": " + page[0], type.isInstance(page[0]) && page[0].getView().isShown());
        assertEquals("　" + item + "　", pages.getAdapter().getPageTitle(pages.getCurrentItem()).toString());
        assertTrue(String.valueOf(app.page()), app.page() == stockPage);
        StockDetailFrameTest.layOutAndDraw(app);
        if (check) AppLogin.assertPage(app.activity.getWindow().getDecorView());
        return page[0];
    }

    /** One back: the stock page shows its tabs again, nothing stacked over it. */
    static void back(AppLogin app, Fragment stockPage, int stack) throws Exception {
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.idle(500);
        assertTrue(String.valueOf(app.page()), app.page() == stockPage);
        assertEquals(stack, app.activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(stockPage.getChildFragmentManager().findFragmentById(R.id.stock_info_view) == null);
        assertTrue(stockPage.getView().findViewById(R.id.stock_detail_frame_view_page).isShown());
    }
}
