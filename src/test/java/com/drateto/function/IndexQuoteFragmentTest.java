package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.drateto.variable.object.STKItem;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The index quote menu (MENU_I1) lists the index markets of the settings; a list row shows its indices quoted by the quote server (stand-in); an index's row opens its detail, whose header holds its value; 加權指數's 五檔 tab shows its tick list's header (日期/指數/漲跌/金額) on its ground. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class IndexQuoteFragmentTest {

    @Test
    public void menuListsTheIndexMarketsAndARowShowsItsQuotedIndices() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            MyDrateto activity = app.activity;
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I1", "指數", activity, null);
            idle(300);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof IndexQuoteFragment);
            assertTrue(AppLogin.texts(activity.getSupportActionBar().getCustomView()).contains("指數報價"));
            GridView markets = page.getView().findViewById(R.id.content);
            assertEquals(4, markets.getCount());
            assertEquals("加權指數", markets.getAdapter().getItem(0));
            assertEquals("上市類股指數", markets.getAdapter().getItem(2));
            assertTrue("rows drawn", markets.getHeight() > 0 && markets.getChildCount() == 4);

            markets.performItemClick(markets.getChildAt(2), 2, 2);
            idle(300);
            page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof FinanceListManagerV2);
            ExpandableListView list = page.getView().findViewById(R.id.expanablelistview);
            for (int i = 0; i < 1200 && (list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0
                    || ((com.drateto.variable.object.STKItem) list.getExpandableListAdapter().getGroup(0)).deal == null); i++) {
                idle(100);
            }
            // the window laid out and drawn, its delayed messages run: the page check over the page and its bar
            idle(500);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            activity.getWindow().getDecorView().requestLayout();
            idle(300);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // the listed market's indices (01ZZ) as the rows draw them: the first row POW00 and its deal as the stand-in quotes it
            String deal = null;
            for (String f : new String(app.server.answers().quoteRecord("POW00", ""), java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
                if (f.startsWith("c")) deal = f.substring(1);
            }
            java.util.List<String> row = new java.util.ArrayList<>();
            for (java.util.Map.Entry<String, Integer> text : AppLogin.drawn((android.view.View) list.findViewById(R.id.finance_list_item_row_layout).getParent())) row.add(text.getKey());
            final double quoted = Double.parseDouble(deal);
            assertTrue(row.toString(), row.contains("POW00") && row.stream().anyMatch(t -> t.matches("[\\d,]+\\.\\d+") && Double.parseDouble(t.replace(",", "")) == quoted));
            ((android.view.View) list.findViewById(R.id.finance_list_item_row_layout).getParent()).performClick();
            AppLogin.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StockDetailFrame
                    && activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null, 120000);
            page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof StockDetailFrame);
            com.drateto.widget.DratetoTextView price = page.getView().findViewById(R.id.quotePrice);
            for (int i = 0; i < 1200 && (price.getStkItem() == null || price.getStkItem().deal == null); i++) {
                idle(100);
            }
            assertTrue(price.getWidth() > 0);
            // the header holds the index's value, its ticks page (明細, the index columns) laid out beside it
            assertEquals(deal, price.getStkItem() == null ? null : price.getStkItem().deal);
            // an index has no odd lots: its tabs have no 零股
            androidx.viewpager.widget.PagerAdapter tabs = ((androidx.viewpager.widget.ViewPager) page.getView().findViewById(R.id.stock_detail_frame_view_page)).getAdapter();
            StringBuilder titles = new StringBuilder();
            for (int t = 0; t < tabs.getCount(); t++) titles.append(tabs.getPageTitle(t)).append('|');
            assertTrue(titles.toString(), titles.indexOf("走勢") >= 0 && titles.indexOf("零股") < 0);
            // its 明細 (GETETICK) lists the index's ticks: time and value
            int detail = 0;
            while (!String.valueOf(tabs.getPageTitle(detail)).contains("明細")) detail++;
            ((androidx.viewpager.widget.ViewPager) page.getView().findViewById(R.id.stock_detail_frame_view_page)).setCurrentItem(detail, false);
            android.widget.ListView ticks = com.daltafen.AppLogin.find(page.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + detail).getView(), android.widget.ListView.class);
            for (int i = 0; i < 1200 && ticks.getAdapter().getCount() == 0; i++) idle(100);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            String[] tick = (String[]) ticks.getAdapter().getItem(0);
            assertTrue(String.join(";", tick), tick[0].matches("\\d\\d:\\d\\d:\\d\\d") && tick[7].matches("\\d+\\.\\d+"));
            // its 金額 shown in 萬 or 億 as the code divides it, no "null"
            android.view.View tickRow = ticks.getAdapter().getView(0, null, ticks);
            tickRow.measure(android.view.View.MeasureSpec.makeMeasureSpec(ticks.getWidth(), android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(tickRow.getLayoutParams().height, android.view.View.MeasureSpec.EXACTLY));
            tickRow.layout(0, 0, tickRow.getMeasuredWidth(), tickRow.getMeasuredHeight());
            String drawn = String.valueOf(AppLogin.drawn(tickRow));
            assertTrue(tick[7] + " " + drawn, !drawn.contains("null") && drawn.matches(".*\\d[萬億].*"));
            // its 漲跌 (third column) drawn in each row shown: the tick's own change, its value less the previous close (none where equal)
            for (int r = 0; r < ticks.getChildCount(); r++) {
                String change = AppLogin.drawn(ticks.getChildAt(r)).get(2).getKey();
                java.math.BigDecimal expected = new java.math.BigDecimal(((String[]) ticks.getAdapter().getItem(ticks.getFirstVisiblePosition() + r))[7])
                        .subtract(new java.math.BigDecimal(price.getStkItem().yClose));
                assertTrue(change + " for " + expected, expected.signum() == 0 ? change.isEmpty()
                        : change.startsWith(expected.signum() > 0 ? "+" : "-") && new java.math.BigDecimal(change.replace("+", "")).compareTo(expected) == 0);
            }
            // the day's last tick is the index's value its quote gives
            assertEquals(String.join(";", tick), Double.parseDouble(deal), Double.parseDouble(tick[7]), 0);

            // 加權指數, the menu's first market, on its 五檔 tab: the page check, and its tick list's header as drawn
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I1", "指數", activity, null);
            idle(300);
            markets = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.content);
            markets.performItemClick(markets.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StockDetailFrame
                    && activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null, 120000);
            Fragment index = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            androidx.viewpager.widget.ViewPager pager = index.getView().findViewById(R.id.stock_detail_frame_view_page);
            int five = 0;
            while (!String.valueOf(pager.getAdapter().getPageTitle(five)).contains("五檔")) five++;
            pager.setCurrentItem(five, false);
            String tag = "android:switcher:" + R.id.stock_detail_frame_view_page + ":" + five;
            AppLogin.idleUntil(() -> index.getChildFragmentManager().findFragmentByTag(tag) != null && index.getChildFragmentManager().findFragmentByTag(tag)
                    .getChildFragmentManager().findFragmentByTag(ClassicTransactionDetailFragment.class.getName()) != null, 120000);
            Fragment bestFive = index.getChildFragmentManager().findFragmentByTag(tag);
            Fragment classic = bestFive.getChildFragmentManager().findFragmentByTag(ClassicTransactionDetailFragment.class.getName());
            android.widget.ListView classicTicks = classic.getView().findViewById(R.id.listView1);
            AppLogin.idleUntil(() -> classicTicks.getAdapter() != null && classicTicks.getAdapter().getCount() > 0, 120000);
            // the tick list lies below the best five: scrolled to it
            ((android.widget.ScrollView) bestFive.getView().findViewById(R.id.scrollView1)).scrollTo(0, bestFive.getView().findViewById(R.id.best_five_frame_view_transaction_detail).getTop());
            activity.getWindow().getDecorView().requestLayout();
            idle(300);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            java.util.List<String> header = new java.util.ArrayList<>();
            for (java.util.Map.Entry<String, Integer> text : AppLogin.drawn((android.view.View) classic.getView().findViewById(R.id.first_tick_title).getParent())) header.add(text.getKey());
            assertEquals("[日期, 指數, 漲跌, 金額]", header.toString());
        }
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
