package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.colors.ThemeColors;
import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;
import app.navigation.FunctionRouter;
import com.drateto.widget.BestFiveView;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** After the trade login, the stock detail's odd-lot page for the stock it quoted shows its four views, the odd lots' quote first; a tab switches to the ticks, another to the volume at each price. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
public class OddLotFrameTest {

    @Test
    public void oddLotPageShowsBestFiveAndSwitchesToTheTicks() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            // 類股 (MENU_I2): the listed sections, then the odd-lot area (零股專區), which opens the odd-lot rankings (零股排行)
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I2", "類股", app.activity, null);
            AppLogin.idleUntil(() -> app.page() != null && app.page().getView() != null && app.page().getView().findViewById(R.id.viewpager) != null, 120000);
            androidx.viewpager.widget.ViewPager markets = app.page().getView().findViewById(R.id.viewpager);
            android.widget.GridView sections = null;
            for (int i = 0; i < markets.getChildCount(); i++) {
                if (markets.getChildAt(i).getLeft() == markets.getScrollX()) sections = (android.widget.GridView) markets.getChildAt(i);
            }
            assertEquals("上市類股,上櫃類股,零股專區", sections.getAdapter().getItem(0) + "," + sections.getAdapter().getItem(1) + "," + sections.getAdapter().getItem(2));
            sections.performItemClick(null, 2, 2);
            AppLogin.idleUntil(() -> app.page() instanceof OddSectionTabFrame && app.page().getView() != null, 120000);
            assertTrue(String.valueOf(app.page()), app.page() instanceof OddSectionTabFrame);
            app.page().getView().getRootView().requestLayout();
            app.idle(300);
            assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).startsWith("零股排行|"));
            // its first ranking (盤中零股單量排行) lists the stocks by their odd lots' single volume, as the stand-in ranks them; the rows drawn pass the page check
            androidx.viewpager.widget.ViewPager rankingPages = app.page().getView().findViewById(R.id.viewpager);
            android.widget.GridView rankings = null;
            for (int i = 0; i < rankingPages.getChildCount(); i++) {
                if (rankingPages.getChildAt(i).getLeft() == rankingPages.getScrollX()) rankings = (android.widget.GridView) rankingPages.getChildAt(i);
            }
            assertEquals("盤中零股單量排行", rankings.getAdapter().getItem(0));
            rankings.performItemClick(rankings.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> {
                android.widget.ExpandableListView list = app.page() instanceof FinanceListManagerV22 && app.page().getView() != null ? app.page().getView().findViewById(R.id.expanablelistview) : null;
                return list != null && list.getChildCount() > 0 && list.findViewById(R.id.finance_list_item_row_layout) != null;
            }, 120000);
            android.widget.ExpandableListView ranked = app.page().getView().findViewById(R.id.expanablelistview);
            // once its delayed messages have run, the rows stay: the first the stand-in ranks, quoted (its deal, not --)
            AppLogin.settle();
            String first = new String(app.server.answers().answer("SpPdaStkOddStay;type=0;UTF8=").content, StandardCharsets.UTF_8).split("\n")[1].split("_")[0];
            List<String> row = new ArrayList<>();
            AppLogin.idleUntil(() -> { // (its quote may come after the row on a busy machine)
                app.activity.getWindow().getDecorView().requestLayout();
                row.clear();
                for (Map.Entry<String, Integer> text : AppLogin.drawn((View) ranked.findViewById(R.id.finance_list_item_row_layout).getParent())) row.add(text.getKey());
                return row.contains(first) && row.stream().anyMatch(t -> t.matches("[\\d,]+\\.\\d+"));
            }, 120000);
            assertTrue(first + " in " + row, row.contains(first) && row.stream().anyMatch(t -> t.matches("[\\d,]+\\.\\d+")));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            // the stock detail of a quote row, which quotes the stock
            Bundle detail = new Bundle();
            detail.putString("FunctionType", "EventManager");
            detail.putString("FunctionEvent", "StockDetail");
            Bundle rows = new Bundle();
            rows.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(new STKItem("2882"))));
            rows.putInt("ItemPosition", 0);
            detail.putBundle("Config", rows);
            app.activity.loadState(detail);
            // the detail quotes the stock, then its odd lots (".OD"), whose volume the odd-lot page starts from
            AppLogin.idleUntil(() -> app.page() instanceof StockDetailFrame
                    && ((ArrayList<STKItem>) ReflectionHelpers.getField(app.page(), "stockItems")).get(0).oddIntraVolume != null, 120000);
            ArrayList<STKItem> quoted = ReflectionHelpers.getField(app.page(), "stockItems");
            // its 零股 tab (the composite page the stock page opens for the stock it shows)
            androidx.viewpager.widget.ViewPager pages = app.page().getView().findViewById(R.id.stock_detail_frame_view_page);
            int oddTab = 0;
            while (!String.valueOf(pages.getAdapter().getPageTitle(oddTab)).contains("零股")) oddTab++;
            pages.setCurrentItem(oddTab, false);
            String oddTag = "android:switcher:" + R.id.stock_detail_frame_view_page + ":" + oddTab;
            AppLogin.idleUntil(() -> {
                Fragment odd = app.page().getChildFragmentManager().findFragmentByTag(oddTag);
                return odd != null && odd.getView() != null && odd.getChildFragmentManager().findFragmentById(R.id.fragment) instanceof OddLotBestFiveFragment;
            }, 120000);

            Fragment page = app.page().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":" + oddTab);
            assertTrue(String.valueOf(page), page instanceof OddLotFrame);
            LinearLayout tabs = page.getView().findViewById(R.id.tabs);
            assertEquals(4, tabs.getChildCount());
            assertTrue(page.getChildFragmentManager().findFragmentById(R.id.fragment) instanceof OddLotBestFiveFragment);
            // its header: the odd lots' deal and volume of the stand-in's quote of "2882.OD"
            DratetoTextView deal = ReflectionHelpers.getField(page.getChildFragmentManager().findFragmentById(R.id.fragment), "dealText");
            AppLogin.idleUntil(() -> deal.getStkItem() != null && deal.getStkItem().oddIntraDeal != null, 120000);
            byte[] odd = app.server.answers().quoteRecord("2882.OD", "");
            assertEquals(field(odd, 'c'), deal.getStkItem().oddIntraDeal);
            assertEquals(field(odd, 'f'), deal.getStkItem().oddIntraVolume);
            // the header draws them on the screen
            deal.getRootView().requestLayout();
            app.idle(300);
            View header = page.getChildFragmentManager().findFragmentById(R.id.fragment).getView();
            assertEquals(field(odd, 'c'), StockDetailFrameTest.shows(deal).get(0).getKey());
            assertEquals(field(odd, 'f'), StockDetailFrameTest.shows(header.findViewById(R.id.odd_volume)).get(0).getKey().replace(",", ""));
            // the four labels over the header's other values name them; the page passes the page check
            assertEquals("零股單量|零股總量|整股成交價|價差", String.join("|", ((TextView) header.findViewById(R.id.odd_single_title)).getText(),
                    ((TextView) header.findViewById(R.id.odd_volume_title)).getText(), ((TextView) header.findViewById(R.id.main_deal_title)).getText(),
                    ((TextView) header.findViewById(R.id.spread_title)).getText()));
            // 零股單量: the single volume of the odd lots' quote
            assertEquals(field(odd, 'p'), StockDetailFrameTest.shows(header.findViewById(R.id.odd_single)).get(0).getKey());
            // 2882's odd lots trade above their previous close: the change is drawn in the rising colour (read on its ground by the page check)
            Map.Entry<String, Integer> change = StockDetailFrameTest.shows(header.findViewById(R.id.odd_updn_range)).get(0);
            assertTrue(change.toString(), new BigDecimal(field(odd, 'c')).compareTo(new BigDecimal(field(odd, 'g'))) > 0 && change.getValue() == 0xFFFF3B30);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            app.activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            // the odd lots trade near the stock's board-lot price
            double board = Double.parseDouble(quoted.get(0).deal), oddDeal = Double.parseDouble(deal.getStkItem().oddIntraDeal);
            assertTrue(oddDeal + " / " + board, Math.abs(oddDeal - board) <= board * 0.05);
            // its five levels are the odd lots' (BestFiveFragment), not the not-supported notice
            AppLogin.idleUntil(() -> {
                BestFiveView five = AppLogin.find(page.getChildFragmentManager().findFragmentById(R.id.fragment).getView(), BestFiveView.class);
                return five != null && ReflectionHelpers.getField(five, "stockItem") != null;
            }, 120000);
            Fragment oddQuote = page.getChildFragmentManager().findFragmentById(R.id.fragment);
            BestFiveView oddLevels = AppLogin.find(oddQuote.getView(), BestFiveView.class);
            assertEquals(AppLogin.texts(oddQuote.getView()), View.VISIBLE, oddLevels.getVisibility());
            assertEquals("2882", ((STKItem) ReflectionHelpers.getField(oddLevels, "stockItem")).code);
            // below them the odd lots' latest ticks, each row drawing its time and deal
            Fragment oddTickPage = oddQuote.getChildFragmentManager().findFragmentByTag(TransactionDetailFragment.class.getName());
            ListView oddTicks = AppLogin.find(oddTickPage.getView(), ListView.class);
            AppLogin.idleUntil(() -> oddTicks.getChildCount() >= 2, 120000);
            String[] tick = (String[]) oddTicks.getAdapter().getItem(1);
            List<String> drawn = new ArrayList<>();
            for (Map.Entry<String, Integer> text : AppLogin.drawn(oddTicks)) drawn.add(text.getKey());
            assertTrue(drawn.toString(), drawn.stream().anyMatch(text -> text.startsWith(tick[0].substring(0, 5))));
            assertTrue(drawn.toString(), drawn.stream().anyMatch(text -> text.matches("\\d+\\.\\d+") && Double.parseDouble(text) == Double.parseDouble(tick[3])));

            // 明細: the odd lots' ticks
            TextView ticks = (TextView) tabs.getChildAt(1);
            assertEquals("明細", ticks.getText().toString());
            ticks.performClick();
            app.idle(0);
            assertTrue(page.getChildFragmentManager().findFragmentById(R.id.fragment) instanceof TransactionDetailFragment);

            // 走勢: the odd lots' chart fills its page, the page check passed
            TextView trend = (TextView) tabs.getChildAt(2);
            assertEquals("走勢", trend.getText().toString());
            trend.performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            app.activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            View scroll = page.getView().findViewById(R.id.scroll_view);
            View chart = page.getChildFragmentManager().findFragmentById(R.id.fragment).getChildFragmentManager()
                    .findFragmentByTag(OddLotRtDiagram.class.getName()).getView().findViewById(R.id.diagram_nc);
            assertTrue(chart.getHeight() + " of " + scroll.getHeight(), chart.getHeight() > scroll.getHeight() / 3);
            // its bars are the stand-in's odd lots of the stock
            AppLogin.idleUntil(() -> {
                com.drateto.variable.object.NCData day = ReflectionHelpers.getField(page.getChildFragmentManager().findFragmentById(R.id.fragment).getChildFragmentManager()
                        .findFragmentByTag(OddLotRtDiagram.class.getName()), "ncData");
                return day != null && day.count > 0;
            }, 120000);
            com.drateto.variable.object.NCData bars = ReflectionHelpers.getField(page.getChildFragmentManager().findFragmentById(R.id.fragment).getChildFragmentManager()
                    .findFragmentByTag(OddLotRtDiagram.class.getName()), "ncData");
            assertTrue(String.valueOf(bars), bars.symbol.startsWith("2882") && bars.count > 0);
            // drawn, its price scale labelled at the range's top and bottom, and the odd lots' volume bars under the line,
            // their pixels within the chart: the labels at a readable size, the bars with height
            String scale = String.valueOf(AppLogin.drawn(chart));
            for (String key : new String[]{"maxPrice", "minPrice"}) {
                assertTrue(key + " in " + scale, scale.contains(((BigDecimal) ReflectionHelpers.getField(chart, key)).toPlainString() + "="));
            }
            StockDetailFrameTest.assertChartDrawn(chart, 2);
            // the day's high and low of the odd lots marked at their ticks on the line, within the chart
            StockDetailFrameTest.assertHighLowMarks(chart, ReflectionHelpers.getField(chart, "data"));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());

            // 分價: the odd lots' volume at each price (GETDEALSD, then GETTICK of the ".OD" code),
            // highest price first: the single volumes of the stand-in's odd-lot ticks summed at each price
            TextView prices = (TextView) tabs.getChildAt(3);
            assertEquals("分價", prices.getText().toString());
            prices.performClick();
            app.idle(0);
            Fragment table = page.getChildFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(table), table instanceof DealVolumeFragment);
            ListView priceRows = AppLogin.find(table.getView(), ListView.class);
            AppLogin.idleUntil(() -> priceRows.getAdapter().getCount() > 0, 120000);
            assertEquals(levels(app, "2882.OD"), shown(priceRows));
            // the row at the odd lots' deal draws its latest tick and, after it, the day's volume there: with the odd-lot
            // page's label option, that total in the skin's text colour, as the first commit's branch draws it
            app.activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            List<Map.Entry<String, Integer>> combined = new ArrayList<>();
            for (int r = 0; r < priceRows.getChildCount() && combined.isEmpty(); r++) {
                View cell = priceRows.getChildAt(r).findViewById(R.id.minute_price_combine_volumeText);
                if (cell.getWidth() > 0 && cell.getHeight() > 0) combined = AppLogin.drawn(cell);
            }
            combined.removeIf(text -> text.getKey().trim().isEmpty());
            assertTrue(String.valueOf(combined), combined.size() >= 2 && combined.get(combined.size() - 1).getKey().endsWith(")"));
            assertEquals(String.valueOf(combined), com.drateto.variable.utility.SkinUtility.getSkinColor(ThemeColors.TEXT),
                    (int) combined.get(combined.size() - 1).getValue());
            // its title (價格, 單位(股)) over the rows: the page passes the page check
            assertTrue(AppLogin.texts(table.getView()), AppLogin.texts(table.getView()).contains("價格|單位(股)"));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
        }
    }

    /** "price volume" per price, highest first, from the stand-in's whole day of ticks of the code. */
    private static String levels(AppLogin app, String code) {
        byte[] reply = app.server.answers().answer("FUN=GETTICK;ID=" + code + ";MARKET=01;IDX=-1;COUNT=1000;").content;
        TreeMap<BigDecimal, Long> levels = new TreeMap<>(Collections.reverseOrder());
        for (String tick : new String(reply, 12, reply.length - 12, StandardCharsets.UTF_8).split(";")) {
            String[] fields = tick.split(",");
            levels.merge(new BigDecimal(fields[3]), Long.parseLong(fields[6]), Long::sum);
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<BigDecimal, Long> level : levels.entrySet()) {
            out.append(level.getKey().toPlainString()).append(' ').append(level.getValue()).append(';');
        }
        return out.toString();
    }

    /** A field of a quote record by its tag. */
    private static String field(byte[] record, char tag) {
        for (String field : new String(record, StandardCharsets.UTF_8).split("\u0002")) {
            if (field.length() > 0 && field.charAt(0) == tag) return field.substring(1);
        }
        return null;
    }

    /** The price table's rows as the adapter draws them: price text, single volume text. */
    private static String shown(ListView rows) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            out.append(((DratetoTextView) row.findViewById(R.id.minute_price_dealText)).getText()).append(' ')
                    .append((String) ReflectionHelpers.getField(row.findViewById(R.id.minute_price_volumeText), "text")).append(';');
        }
        return out.toString();
    }
}
