package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveView;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** A quote row opens the stock detail: the server's quote in the header, named tabs, the day's chart, the ticks and the five levels. */
@RunWith(RobolectricTestRunner.class)
// the phone screen
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StockDetailFrameTest {

    @Test
    public void theDetailShowsTheQuoteChartAndTicksTheServerComputed() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            // the event a quote list row's arrow sends (FinanceListFragment)
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "StockDetail");
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(new STKItem("2330"))));
            config.putInt("ItemPosition", 0);
            event.putBundle("Config", config);
            app.activity.loadState(event);
            AppLogin.idleUntil(() -> app.page() instanceof StockDetailFrame && app.page().getView() != null, 120000);

            Fragment page = app.page();
            assertTrue(String.valueOf(page), page instanceof StockDetailFrame);
            assertEquals("2330", ((TextView) page.getView().findViewById(R.id.stock_detail_frame_text_stock_id)).getText().toString());
            // the header draws the quote in a laid-out field
            DratetoTextView price = page.getView().findViewById(R.id.quotePrice);
            DratetoTextView header = price;
            AppLogin.idleUntil(() -> header.getStkItem() != null && header.getStkItem().deal != null, 120000);
            assertTrue(price.getWidth() > 0);
            assertEquals(field(app.server.answers().quoteRecord("2330", ""), 'c'), price.getStkItem().deal);
            // the bar's back, the stock's name and the menu show in a row within it
            app.activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            View bar = app.activity.getSupportActionBar().getCustomView();
            assertEquals("返回", ((TextView) bar.findViewWithTag("BtnBack")).getText().toString());
            AppLogin.assertShows(bar.findViewWithTag("BtnBack"), bar.findViewWithTag("SlidingView"), bar.findViewWithTag("BtnMenu"));
            // the header passes the page check; its labels 買進 賣出 單量 總量 and their values each as high as their text
            assertWindow(app);
            for (int id : new int[]{R.id.buyTitle, R.id.buyPrice, R.id.sellTitle, R.id.sellPrice, R.id.startDayTitle, R.id.startDay, R.id.totalTitle, R.id.totalVol}) {
                DratetoTextView cell = page.getView().findViewById(id);
                assertTrue(cell.getText() + ": " + cell.getHeight() + " px", cell.getHeight() >= (float) ReflectionHelpers.getField(cell, "textSize") && !AppLogin.drawn(cell).isEmpty());
            }
            assertEquals("買進|賣出|單量|總量", ((DratetoTextView) page.getView().findViewById(R.id.buyTitle)).getText() + "|" + ((DratetoTextView) page.getView().findViewById(R.id.sellTitle)).getText()
                    + "|" + ((DratetoTextView) page.getView().findViewById(R.id.startDayTitle)).getText() + "|" + ((DratetoTextView) page.getView().findViewById(R.id.totalTitle)).getText());
            // 單量: the single volume of the stand-in's quote (its day's last tick)
            assertEquals(field(app.server.answers().quoteRecord("2330", ""), 'p'), shows(page.getView().findViewById(R.id.startDay)).get(0).getKey());
            // tab titles from Simple_<code>
            ViewPager pages = page.getView().findViewById(R.id.stock_detail_frame_view_page);
            assertEquals("　走勢　", pages.getAdapter().getPageTitle(0));
            assertEquals("　明細　", pages.getAdapter().getPageTitle(2));

            // the chart page (GETNCEX): the day's minutes as bars
            pages.setCurrentItem(0, false);
            RealTimeDiagramFragment chart = (RealTimeDiagramFragment) ((StockDetailFrame) page).getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":0");
            AppLogin.idleUntil(() -> ReflectionHelpers.getField(chart, "ncData") != null, 120000);
            NCData bars = ReflectionHelpers.getField(chart, "ncData");
            assertEquals("2330", bars.symbol);
            assertEquals(271, bars.indexes.size());
            assertTrue(bars.highPrice >= bars.lowPrice && bars.highPrice > 0);
            // the chart page, its time axis too, passes the page check
            layOutAndDraw(app);
            // its price line drawn, within a range that holds the quote's high and low about its previous close
            DiagramNC diagram = AppLogin.find(chart.getView(), DiagramNC.class);
            assertTrue(priceStrokes(diagram) > 0);
            assertRangeHoldsQuote(diagram);
            // its price scale labelled at the range's top, centre and bottom, and the day's volume bars under the line,
            // their pixels drawn within the chart: the labels at a readable size, the bars with height
            String scale = String.valueOf(AppLogin.drawn(diagram));
            for (String key : new String[]{"maxPrice", "centerPrice", "minPrice"}) {
                assertTrue(key + " in " + scale, scale.contains(((BigDecimal) ReflectionHelpers.getField(diagram, key)).toPlainString() + "="));
            }
            assertChartDrawn(diagram, 3);
            // the day's high and low marked at their ticks on the line, within the chart
            assertHighLowMarks(diagram, ReflectionHelpers.getField(diagram, "data"));
            assertWindow(app);

            // the ticks page (it asks GETTICK for the latest ticks), its rows listed
            pages.setCurrentItem(2, false);
            Fragment ticksPage = ((StockDetailFrame) page).getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":2");
            assertTrue(String.valueOf(ticksPage), ticksPage instanceof TransactionDetailFragment);
            // its mode buttons named: 即時, 最新, 歷史
            assertEquals("即時|最新|歷史", ((TextView) ticksPage.getView().findViewWithTag("BtnRealTime")).getText() + "|"
                    + ((TextView) ticksPage.getView().findViewById(R.id.btn_first)).getText() + "|" + ((TextView) ticksPage.getView().findViewWithTag("BtnAll")).getText());
            ListView ticks = AppLogin.find(ticksPage.getView(), ListView.class);
            AppLogin.idleUntil(() -> ticks.getAdapter().getCount() > 0, 120000);
            assertTrue(ticks.getAdapter().getCount() > 0);
            // a tick of the reply (time, buy, sell, deal, volume), not a placeholder
            String[] tick = (String[]) ticks.getAdapter().getItem(0);
            assertTrue(String.join(";", tick), tick[0].matches("\\d\\d:\\d\\d:\\d\\d") && tick[3].matches("\\d+\\.\\d+"));
            // its deal and total volume are the stand-in's tick of 2330 at that time
            byte[] day = app.server.answers().answer("FUN=GETTICK;ID=2330;MARKET=01;IDX=-1;COUNT=1000;").content;
            String served = null;
            for (String row : new String(day, 12, day.length - 12, java.nio.charset.StandardCharsets.UTF_8).split(";")) {
                if (row.startsWith(tick[0].replace(":", ""))) served = row;
            }
            assertEquals(served, tick[3] + "," + tick[4], served.split(",")[3] + "," + served.split(",")[4]);
            // each row laid out draws its time, deal, volume and 漲跌: its own change, its deal less the previous close (none where equal)
            layOutAndDraw(app);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            java.util.Set<String> changes = new java.util.HashSet<>();
            for (int r = 0; r < ticks.getChildCount(); r++) {
                java.util.List<java.util.Map.Entry<String, Integer>> cells = AppLogin.drawn(ticks.getChildAt(r));
                BigDecimal change = new BigDecimal(((String[]) ticks.getAdapter().getItem(ticks.getFirstVisiblePosition() + r))[3]).subtract(new BigDecimal(price.getStkItem().yClose));
                assertEquals(String.valueOf(cells), change.signum() == 0 ? "" : (change.signum() > 0 ? "+" : "") + change.setScale(2).toPlainString(), cells.get(3).getKey());
                changes.add(cells.get(3).getKey());
            }
            assertTrue(String.valueOf(changes), changes.size() > 1);
            // 歷史 pages the day's ticks: 下頁 shows those from the first page's last on back, 上頁 the first page again
            ticksPage.getView().findViewWithTag("BtnAll").performClick();
            AppLogin.idleUntil(() -> ((TextView) ticksPage.getView().findViewWithTag("TextPageCount")).getText().toString().startsWith("001/"), 120000);
            String[] newest = waitForTicks(app, ticks, null);
            String oldest = ((String[]) ticks.getAdapter().getItem(ticks.getAdapter().getCount() - 1))[0];
            tap(ticksPage.getView().findViewWithTag("BtnPageDown"));
            String[] older = waitForTicks(app, ticks, newest);
            assertTrue(older[0] + " from " + oldest, older[0].compareTo(oldest) <= 0);
            assertTrue(((TextView) ticksPage.getView().findViewWithTag("TextPageCount")).getText().toString().startsWith("002/"));
            tap(ticksPage.getView().findViewWithTag("BtnPageUp"));
            assertEquals(newest[0], waitForTicks(app, ticks, older)[0]);

            // the best-five page: the five levels of the quote
            pages.setCurrentItem(1, false);
            AppLogin.idleUntil(() -> {
                Fragment five = page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":1");
                BestFiveView view = five == null || five.getView() == null ? null : AppLogin.find(five.getView(), BestFiveView.class);
                STKItem item = view == null ? null : ReflectionHelpers.getField(view, "stockItem");
                return item != null && item.buyPrice5 != null;
            }, 120000);
            Fragment bestFivePage = ((StockDetailFrame) page).getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":1");
            assertTrue(String.valueOf(bestFivePage), bestFivePage instanceof BestFiveFrame);
            BestFiveView levels = AppLogin.find(bestFivePage.getView(), BestFiveView.class);
            STKItem shown = ReflectionHelpers.getField(levels, "stockItem");
            assertEquals("2330", shown.code);
            assertEquals(5, shown.buyPrice5.length);
            assertEquals(shown.deal, shown.buyPrice5[0]);
            // its tick list, laid out and drawn: each row shows the ticks of the reply
            Fragment classic = bestFivePage.getChildFragmentManager().findFragmentByTag(ClassicTransactionDetailFragment.class.getName());
            ListView classicTicks = classic.getView().findViewById(R.id.listView1);
            AppLogin.idleUntil(() -> classicTicks.getAdapter().getCount() > 0, 120000);
            layOutAndDraw(app);
            assertTrue(classicTicks.getAdapter().getCount() + " rows, " + classicTicks.getHeight() + " high", classicTicks.getChildCount() > 0);
            assertTrue(classicTicks.getChildAt(0).findViewById(R.id.right_data).getWidth() > 0);
            // the five levels show on the page, below its time and price line
            android.graphics.Rect onScreen = new android.graphics.Rect();
            assertTrue(levels.getHeight() + " high", levels.getGlobalVisibleRect(onScreen) && onScreen.height() > 0);
            // a level above the previous close is drawn red (a rise), one below it green (a fall)
            int rises = 0, falls = 0;
            for (java.util.Map.Entry<String, Integer> text : AppLogin.drawn(levels)) {
                if (!text.getKey().matches("\\d+\\.\\d+")) continue;
                int c = text.getValue(), compared = Double.compare(Double.parseDouble(text.getKey()), Double.parseDouble(shown.yClose));
                if (compared != 0) {
                    rises += compared > 0 ? 1 : 0;
                    falls += compared < 0 ? 1 : 0;
                    assertTrue(text + " against " + shown.yClose, compared > 0 == android.graphics.Color.red(c) > android.graphics.Color.green(c));
                }
            }
            assertTrue(rises + " rises, " + falls + " falls", rises > 0 && falls > 0);
            // its 時/價 line, light on the line's dark ground: the quote's time, deal and change (2330 is quoted at its reference price: no change, --)
            View line = bestFivePage.getView().findViewById(R.id.layout_firstview);
            int ground = ((android.graphics.drawable.GradientDrawable) line.getBackground()).getColor().getDefaultColor();
            byte[] quote = app.server.answers().quoteRecord("2330", "");
            assertEquals(field(quote, 'g'), field(quote, 'c'));
            String[] expected = {"時:", shown.hour + ":" + shown.minute + ":" + shown.second, "價:", field(quote, 'c'), "--"};
            int[] ids = {R.id.tv_time_title, R.id.tv_time, R.id.tv_deal_title, R.id.tv_deal, R.id.tv_updn};
            for (int i = 0; i < ids.length; i++) {
                View field = line.findViewById(ids[i]);
                java.util.Map.Entry<String, Integer> text = shows(field).get(0);
                assertEquals(expected[i], text.getKey());
                int colour = field instanceof TextView ? ((TextView) field).getCurrentTextColor() : text.getValue();
                assertTrue(text + " in " + Integer.toHexString(colour) + " on " + Integer.toHexString(ground), android.graphics.Color.luminance(colour) - android.graphics.Color.luminance(ground) > 0.3f);
            }
            // below it, scrolled to, the quote grid: 成交 the deal, 漲跌 no change
            ((ScrollView) bestFivePage.getView().findViewById(R.id.scrollView1)).fullScroll(View.FOCUS_DOWN);
            layOutAndDraw(app);
            Fragment quoteFrame = bestFivePage.getChildFragmentManager().findFragmentByTag(DetailQuoteFrame.class.getName());
            View grid = quoteFrame.getChildFragmentManager().findFragmentByTag(SimpleQuoteFragment.class.getName()).getView();
            java.util.List<java.util.Map.Entry<String, Integer>> cells = shows(grid.findViewById(R.id.row1));
            assertEquals("成交|" + field(quote, 'c') + "|漲跌|--", cells.get(0).getKey() + "|" + cells.get(1).getKey() + "|" + cells.get(2).getKey() + "|" + cells.get(3).getKey());
            // the grid's fourth row (最低 最高 開盤) within its pane
            View row4 = grid.findViewById(R.id.row4);
            int[] rowAt = new int[2], paneAt = new int[2];
            row4.getLocationOnScreen(rowAt);
            grid.getLocationOnScreen(paneAt);
            assertTrue(rowAt[1] + "+" + row4.getHeight() + " in " + paneAt[1] + "+" + grid.getHeight(), row4.getHeight() > 0 && rowAt[1] + row4.getHeight() <= paneAt[1] + grid.getHeight());
            // above the grid the odd-lot chart, higher than its time axis and most of its pane; the two pass the page check
            View oddChart = quoteFrame.getChildFragmentManager().findFragmentByTag(OddLotRtDiagram.class.getName()).getView().findViewById(R.id.diagram_nc);
            assertWindow(app);
            View oddPane = (View) oddChart.getParent().getParent();
            assertTrue(oddChart.getHeight() + " of " + oddPane.getHeight() + " high", oddChart.getHeight() > 2 * (int) ReflectionHelpers.getField(oddChart, "timeHeight"));
            // its scale's lowest price label is drawn above its time labels (09 ...) and 成交價, within the chart
            float[] oddScale = {0, oddChart.getHeight()};
            float oddColumn = ReflectionHelpers.getField(ReflectionHelpers.getField(oddChart, "bounds"), "left");
            oddChart.draw(new Canvas(Bitmap.createBitmap(oddChart.getWidth(), oddChart.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                    android.graphics.Rect box = new android.graphics.Rect();
                    paint.getTextBounds(text, 0, text.length(), box);
                    if (text.matches("\\d+\\.\\d+") && x <= oddColumn) oddScale[0] = Math.max(oddScale[0], y + box.bottom);
                    else if (text.matches("09|成交價")) oddScale[1] = Math.min(oddScale[1], y + box.top);
                }
            });
            assertTrue(oddScale[0] + " above " + oddScale[1], oddScale[0] > 0 && oddScale[0] <= oddScale[1] && oddScale[1] < oddChart.getHeight());
            // the odd-lot chart draws its price line too, its bars within its quote's high and low
            assertTrue(priceStrokes(oddChart) > 0);
            NCData oddBars = ReflectionHelpers.getField(oddChart, "data");
            STKItem oddQuote = ReflectionHelpers.getField(oddChart, "stockItem");
            assertTrue(oddBars.lowPrice + ".." + oddBars.highPrice + " in " + oddQuote.low + ".." + oddQuote.hi,
                    oddBars.lowPrice >= Double.parseDouble(oddQuote.low) && oddBars.highPrice <= Double.parseDouble(oddQuote.hi));

            // 個股資訊: its two tabs, named from the detail menu, in the laid-out page
            pages.setCurrentItem(4, false);
            AppLogin.idleUntil(() -> {
                Fragment info = page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":4");
                return info != null && info.getView() != null && AppLogin.texts(info.getView()).contains("三大法人");
            }, 120000);
            Fragment infoPage = ((StockDetailFrame) page).getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":4");
            assertTrue(String.valueOf(infoPage), infoPage instanceof StockInfoMenuPage);
            layOutAndDraw(app);
            TextView tab0 = infoPage.getView().findViewById(R.id.tab_0);
            assertEquals("籌碼面", tab0.getText().toString());
            assertEquals("基本面", ((TextView) infoPage.getView().findViewById(R.id.tab_1)).getText().toString());
            assertTrue(AppLogin.texts(infoPage.getView()), AppLogin.texts(infoPage.getView()).contains("三大法人"));

            // a code the server doesn't hold (ZZ9): its page shows no price
            config.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(new STKItem("ZZ9"))));
            app.activity.loadState(event);
            AppLogin.idleUntil(() -> app.page() != page && app.page() instanceof StockDetailFrame
                    && ((ArrayList<STKItem>) ReflectionHelpers.getField(app.page(), "stockItems")).get(0).error != null, 120000);
            price = app.page().getView().findViewById(R.id.quotePrice);
            assertTrue(String.valueOf(price.getStkItem()), price.getStkItem() == null || price.getStkItem().deal == null);
            // swiped to from 2330's 五檔 (the bar's right arrow), its 五檔 shows none of 2330's levels, nor its name
            config.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(new STKItem("2330"), new STKItem("ZZ9"))));
            Fragment zz9 = app.page();
            app.activity.loadState(event);
            AppLogin.idleUntil(() -> app.page() != zz9 && app.page() instanceof StockDetailFrame && app.page().getView() != null
                    && ((DratetoTextView) app.page().getView().findViewById(R.id.quotePrice)).getStkItem() != null
                    && ((DratetoTextView) app.page().getView().findViewById(R.id.quotePrice)).getStkItem().deal != null, 120000);
            ((ViewPager) app.page().getView().findViewById(R.id.stock_detail_frame_view_page)).setCurrentItem(1, false);
            AppLogin.idleUntil(() -> {
                Fragment five = app.page().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":1");
                Fragment quotes = five == null ? null : five.getChildFragmentManager().findFragmentByTag(DetailQuoteFrame.class.getName());
                Fragment odd = quotes == null ? null : quotes.getChildFragmentManager().findFragmentByTag(OddLotRtDiagram.class.getName());
                NCData oddDay = odd == null || odd.getView() == null ? null : ReflectionHelpers.getField(odd.getView().findViewById(R.id.diagram_nc), "data");
                return oddDay != null && oddDay.indexes != null && oddDay.indexes.size() > 0;
            }, 120000);
            app.activity.getSupportActionBar().getCustomView().findViewWithTag("ImageRight").performClick();
            AppLogin.idleUntil(() -> {
                Fragment five = app.page().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":1");
                return five != null && five.getView() != null && AppLogin.texts(five.getView()).contains("無此商品");
            }, 120000);
            layOutAndDraw(app);
            bestFivePage = ((StockDetailFrame) app.page()).getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":1");
            levels = AppLogin.find(bestFivePage.getView(), BestFiveView.class);
            String five = AppLogin.texts(bestFivePage.getView());
            TextView title = bestFivePage.getView().findViewWithTag("TextStockID");
            assertTrue(five, five.contains("無此商品") && !levels.isShown() && "ZZ9".equals(title.getText().toString()));
            // its odd-lot chart (無此商品) shows 商品錯誤 on a ground of its own: nothing of 2330's chart shows behind it,
            // every pixel of the chart's frame outside the notice's text is that ground; the window passes the page check
            // (the chart the notice covers whole is not seen, so not checked)
            Fragment zzQuotes = bestFivePage.getChildFragmentManager().findFragmentByTag(DetailQuoteFrame.class.getName());
            View notSupport = zzQuotes.getChildFragmentManager().findFragmentByTag(OddLotRtDiagram.class.getName()).getView().findViewWithTag("ViewNotSupport");
            AppLogin.idleUntil(() -> notSupport.isShown(), 120000);
            assertWindow(app);
            TextView notice = notSupport.findViewWithTag("Text");
            assertTrue(notice.getText() + " shown " + notSupport.isShown(), notSupport.isShown() && notice.getText().toString().startsWith("商品錯誤"));
            View chartFrame = (View) notSupport.getParent();
            Bitmap frameShot = Bitmap.createBitmap(chartFrame.getWidth(), chartFrame.getHeight(), Bitmap.Config.ARGB_8888);
            chartFrame.draw(new Canvas(frameShot));
            int noticeGround = frameShot.getPixel(chartFrame.getWidth() - 1, chartFrame.getHeight() - 1), behind = 0;
            android.graphics.Rect words = new android.graphics.Rect(notSupport.getLeft() + notice.getLeft(), notSupport.getTop() + notice.getTop(),
                    notSupport.getLeft() + notice.getRight(), notSupport.getTop() + notice.getBottom());
            for (int y = 0; y < frameShot.getHeight(); y++) {
                for (int x = 0; x < frameShot.getWidth(); x++) {
                    behind += !words.contains(x, y) && frameShot.getPixel(x, y) != noticeGround ? 1 : 0;
                }
            }
            assertTrue(Integer.toHexString(noticeGround) + ", " + behind + " px of the chart behind", Color.alpha(noticeGround) == 255 && behind == 0
                    && AppLogin.drawn(notSupport).stream().anyMatch(text -> text.getKey().startsWith("商品錯誤")));

            // 99A9 (no stock the server holds), swiped to from 2330's 走勢: its notice stands under the title, 當日 above it,
            // on a ground of its own over the whole chart (nothing of 2330's chart behind it)
            config.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(new STKItem("2330"), new STKItem("99A9"))));
            Fragment before = app.page();
            app.activity.loadState(event);
            AppLogin.idleUntil(() -> app.page() != before && app.page() instanceof StockDetailFrame && app.page().getView() != null, 120000);
            ((ViewPager) app.page().getView().findViewById(R.id.stock_detail_frame_view_page)).setCurrentItem(0, false);
            java.util.function.Supplier<Fragment> trends = () -> app.page().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":0");
            AppLogin.idleUntil(() -> trends.get() != null && ReflectionHelpers.getField(trends.get(), "ncData") != null, 120000);
            app.activity.getSupportActionBar().getCustomView().findViewWithTag("ImageRight").performClick();
            AppLogin.idleUntil(() -> trends.get() != null && trends.get().getView() != null && trends.get().getView().findViewWithTag("ViewNotSupport").isShown(), 120000);
            assertWindow(app);
            Fragment trend = trends.get();
            View trendNotice = trend.getView().findViewWithTag("ViewNotSupport");
            assertTrue(trendNotice.getTop() + " under " + trend.getView().findViewById(R.id.view_stock_info).getBottom(), trendNotice.getTop() >= trend.getView().findViewById(R.id.view_stock_info).getBottom()
                    && trendNotice.getBottom() == trend.getView().getHeight() && ((TextView) trendNotice.findViewWithTag("Text")).getText().toString().startsWith("商品錯誤"));
            assertOnlyWords(trend.getView(), trendNotice, trendNotice.findViewWithTag("Text"));
            // its 五檔: the best five's room is the notice's ground, none of the window's light ground in it
            ((ViewPager) app.page().getView().findViewById(R.id.stock_detail_frame_view_page)).setCurrentItem(1, false);
            Fragment badFive = app.page().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":1");
            AppLogin.idleUntil(() -> badFive.getView() != null && AppLogin.texts(badFive.getView()).contains("無此商品"), 120000);
            assertWindow(app);
            View fiveRoom = badFive.getView().findViewById(R.id.best_five_frame_view_best_five);
            assertOnlyWords(fiveRoom, fiveRoom, fiveRoom.findViewWithTag("ViewNotSupport").findViewWithTag("Text"));
            // its 零股 page's 分價 shows its error
            ViewPager badPages = app.page().getView().findViewById(R.id.stock_detail_frame_view_page);
            int oddTab = 0;
            while (!String.valueOf(badPages.getAdapter().getPageTitle(oddTab)).contains("零股")) oddTab++;
            badPages.setCurrentItem(oddTab, false);
            String oddTag = "android:switcher:" + R.id.stock_detail_frame_view_page + ":" + oddTab;
            AppLogin.idleUntil(() -> app.page().getChildFragmentManager().findFragmentByTag(oddTag) != null && app.page().getChildFragmentManager().findFragmentByTag(oddTag).getView() != null, 120000);
            Fragment odd = app.page().getChildFragmentManager().findFragmentByTag(oddTag);
            TextView pricesTab = (TextView) ((android.view.ViewGroup) odd.getView().findViewById(R.id.tabs)).getChildAt(3);
            assertEquals("分價", pricesTab.getText().toString());
            pricesTab.performClick();
            AppLogin.idleUntil(() -> odd.getChildFragmentManager().findFragmentById(R.id.fragment) instanceof DealVolumeFragment
                    && odd.getChildFragmentManager().findFragmentById(R.id.fragment).getView().findViewById(R.id.minute_price_error).isShown(), 120000);
            assertWindow(app);
            TextView pricesError = (TextView) ((android.view.ViewGroup) odd.getChildFragmentManager().findFragmentById(R.id.fragment).getView().findViewById(R.id.minute_price_error)).getChildAt(0);
            assertTrue(pricesError.getText() + " " + pricesError.getHeight() + " px", pricesError.isShown() && pricesError.getText().toString().startsWith("無此商品") && pricesError.getHeight() > 0);
        }
    }

    /** Leaving the stock page (返回) keeps the app's other push listeners: the main window's, which shows the server's notices, is still there. */
    @Test
    public void leavingTheStockPageKeepsTheNoticeListener() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            openDetail(app, "2330");
            assertTrue(NetworkManager.getInstance().containsPushListener(app.activity));
            app.activity.onBackPressed();
            AppLogin.idleUntil(() -> !(app.page() instanceof StockDetailFrame), 30000);
            assertTrue(String.valueOf(app.page()), !(app.page() instanceof StockDetailFrame) && NetworkManager.getInstance().containsPushListener(app.activity));
        }
    }

    /** The stock detail of code (the first of the codes, the list it steps through) opened as a quote row's arrow opens it (the event FinanceListFragment sends), once its page is made. */
    static void openDetail(AppLogin app, String... codes) throws Exception {
        Bundle event = new Bundle();
        event.putString("FunctionType", "EventManager");
        event.putString("FunctionEvent", "StockDetail");
        Bundle config = new Bundle();
        ArrayList<STKItem> items = new ArrayList<>();
        for (String code : codes) items.add(new STKItem(code));
        config.putParcelableArrayList("ItemSet", items);
        config.putInt("ItemPosition", 0);
        event.putBundle("Config", config);
        app.activity.loadState(event);
        AppLogin.idleUntil(() -> app.page() instanceof StockDetailFrame && app.page().getView() != null, 120000);
    }

    /** The 走勢 chart of the stock detail opened (as a quote row's arrow does) for code, laid out and drawn once its day's minutes came. */
    static DiagramNC openTrend(AppLogin app, String code) throws Exception {
        openDetail(app, code);
        ViewPager pages = app.page().getView().findViewById(R.id.stock_detail_frame_view_page);
        int tab = 0;
        while (!String.valueOf(pages.getAdapter().getPageTitle(tab)).contains("走勢")) tab++;
        pages.setCurrentItem(tab, false);
        String tag = "android:switcher:" + R.id.stock_detail_frame_view_page + ":" + tab;
        DiagramNC[] chart = {null};
        AppLogin.idleUntil(() -> {
            Fragment trend = app.page().getChildFragmentManager().findFragmentByTag(tag);
            chart[0] = trend == null || trend.getView() == null ? null : AppLogin.find(trend.getView(), DiagramNC.class);
            NCData day = chart[0] == null ? null : ReflectionHelpers.getField(chart[0], "data");
            return day != null && day.closePrices != null && day.closePrices.size() > 0;
        }, 120000);
        layOutAndDraw(app);
        return chart[0];
    }

    /** Within area, drawn in frame, every pixel but the words' is one opaque ground: nothing shows behind the notice. */
    private static void assertOnlyWords(View frame, View area, View words) {
        Bitmap shot = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(shot));
        int[] frameAt = new int[2], areaAt = new int[2], wordsAt = new int[2];
        frame.getLocationOnScreen(frameAt);
        area.getLocationOnScreen(areaAt);
        words.getLocationOnScreen(wordsAt);
        android.graphics.Rect box = new android.graphics.Rect(areaAt[0] - frameAt[0], areaAt[1] - frameAt[1], areaAt[0] - frameAt[0] + area.getWidth(), areaAt[1] - frameAt[1] + area.getHeight());
        android.graphics.Rect text = new android.graphics.Rect(wordsAt[0] - frameAt[0], wordsAt[1] - frameAt[1], wordsAt[0] - frameAt[0] + words.getWidth(), wordsAt[1] - frameAt[1] + words.getHeight());
        int ground = shot.getPixel(box.right - 1, box.bottom - 1), other = 0;
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) other += !text.contains(x, y) && shot.getPixel(x, y) != ground ? 1 : 0;
        }
        assertTrue(Integer.toHexString(ground) + ", " + other + " px other in " + box, Color.alpha(ground) == 255 && other == 0 && box.height() > 0);
    }

    /** The page check over the whole window (page and bar), its delayed messages run, laid out again. */
    private static void assertWindow(AppLogin app) throws InterruptedException {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        app.activity.getWindow().getDecorView().requestLayout();
        app.idle(300);
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }

    /** The texts the view draws, once it is seen to lie on the screen with a size. */
    static java.util.List<java.util.Map.Entry<String, Integer>> shows(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        android.util.DisplayMetrics screen = view.getResources().getDisplayMetrics();
        assertTrue(view + " at " + at[0] + "," + at[1] + ", " + view.getWidth() + "x" + view.getHeight(), at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= screen.widthPixels && at[1] + view.getHeight() <= screen.heightPixels && view.getWidth() > 0 && view.getHeight() > 0);
        return AppLogin.drawn(view);
    }

    /** The price line's strokes the chart draws (yellow, or red above and green below its centre). */
    static int priceStrokes(View chart) {
        int[] strokes = {0};
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(android.graphics.Path path, android.graphics.Paint paint) {
                int c = paint.getColor();
                strokes[0] += paint.getStyle() == android.graphics.Paint.Style.STROKE && (c == Color.YELLOW || c == Color.RED || c == Color.GREEN) ? 1 : 0;
                super.drawPath(path, paint);
            }
        });
        return strokes[0];
    }

    /**
     * The chart's drawn pixels: at least labels light texts in its scale column (left of its price box), each as high as
     * the digits of 8 sp, and its volume bars (their blue or orange) more than 2 px high.
     */
    static void assertChartDrawn(View chart, int labels) {
        Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(drawn));
        int column = (int) (float) ReflectionHelpers.getField(ReflectionHelpers.getField(chart, "bounds"), "left") - 1, bars = 0;
        java.util.List<Integer> runs = new ArrayList<>();
        for (int y = 0, high = 0; y <= drawn.getHeight(); y++) {
            boolean light = false;
            for (int x = 0; y < drawn.getHeight() && x < column && !light; x++) {
                int c = drawn.getPixel(x, y);
                light = Color.alpha(c) > 128 && Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) > 128;
            }
            if (light) high++;
            else if (high > 0) {
                runs.add(high);
                high = 0;
            }
        }
        for (int x = 0; x < drawn.getWidth(); x++) {
            int high = 0;
            for (int y = 0; y < drawn.getHeight(); y++) {
                int c = drawn.getPixel(x, y);
                high += Math.abs(Color.red(c) - 0x00) + Math.abs(Color.green(c) - 0xa7) + Math.abs(Color.blue(c) - 0xde) < 60
                        || Math.abs(Color.red(c) - 0xff) + Math.abs(Color.green(c) - 0x80) + Math.abs(Color.blue(c)) < 60 ? 1 : 0;
            }
            bars = Math.max(bars, high);
        }
        float digits = 8 * chart.getResources().getDisplayMetrics().scaledDensity * 0.6f;
        assertTrue("scale texts " + runs + " px high (" + column + " px wide), bars " + bars + " px", runs.size() >= labels && runs.stream().allMatch(h -> h >= digits) && bars > 2);
    }

    /**
     * The chart's day high and low marks as it draws them: each stands at its tick's x (the minute of the day's highest
     * high, of its lowest low, on the chart's minute scale) within the price box and the view: its marker line (red
     * above the box's middle, green below, the odd-lot view's grey) rising from the drawn price line there, or its
     * label across that x. No marker line is drawn off the view.
     */
    static void assertHighLowMarks(View chart, NCData data) {
        java.util.List<float[]> vertices = new ArrayList<>(), marks = new ArrayList<>();
        java.util.List<Object[]> texts = new ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(android.graphics.Path path, android.graphics.Paint paint) {
                int c = paint.getColor();
                if (paint.getStyle() == android.graphics.Paint.Style.STROKE && (c == Color.YELLOW || c == Color.RED || c == Color.GREEN || c == 0xff777e81)) {
                    float[] points = path.approximate(0.5f);
                    for (int i = 0; i < points.length; i += 3) vertices.add(new float[]{points[i + 1], points[i + 2]});
                }
                super.drawPath(path, paint);
            }

            @Override
            public void drawLine(float x0, float y0, float x1, float y1, android.graphics.Paint paint) {
                int c = paint.getColor();
                if (x0 == x1 && y0 != y1 && (c == Color.RED || c == Color.GREEN || c == 0xff777e81)) marks.add(new float[]{x0, y0, y1});
                super.drawLine(x0, y0, x1, y1, paint);
            }

            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                // its glyphs' height above the baseline, as they show
                android.graphics.Rect glyphs = new android.graphics.Rect();
                paint.getTextBounds(text, 0, text.length(), glyphs);
                texts.add(new Object[]{text, x, y, paint.measureText(text), (float) -glyphs.top});
                super.drawText(text, x, y, paint);
            }
        });
        Object box = ReflectionHelpers.getField(chart, "bounds");
        float left = ReflectionHelpers.getField(box, "left"), right = ReflectionHelpers.getField(box, "right");
        float originX = ReflectionHelpers.getField(box, "bottomLeftX"), perMinute = ReflectionHelpers.getField(chart, "pixelsPerMinute");
        for (float[] mark : marks) {
            assertTrue("a marker line at x " + mark[0] + " of " + chart.getWidth(), mark[0] >= 0 && mark[0] <= chart.getWidth());
        }
        int high = 0, low = 0;
        for (int i = 1; i < data.highPrices.size(); i++) {
            if (data.highPrices.get(i) > data.highPrices.get(high)) high = i;
            if (data.lowPrices.get(i) < data.lowPrices.get(low)) low = i;
        }
        for (int tick : new int[]{high, low}) {
            float x = originX + data.indexes.get(tick) * perMinute;
            String label = com.drateto.variable.utility.PriceFormatUtils.formatByMarket(((STKItem) ReflectionHelpers.getField(chart, "stockItem")).marketType,
                    String.valueOf(tick == high ? data.highLabel : data.lowLabel));
            int found = 0;
            for (float[] mark : marks) {
                if (Math.abs(mark[0] - x) > 1) continue;
                boolean onLine = false;
                for (float[] vertex : vertices) {
                    onLine |= Math.abs(vertex[0] - x) <= 1 && (Math.abs(vertex[1] - mark[1]) <= 1 || Math.abs(vertex[1] - mark[2]) <= 1);
                }
                assertTrue("the mark at " + x + " rises from the line " + java.util.Arrays.toString(mark), onLine && Math.min(mark[1], mark[2]) >= 0 && Math.max(mark[1], mark[2]) <= chart.getHeight());
                found++;
            }
            for (Object[] text : texts) {
                float at = (float) text[1], y = (float) text[2], width = (float) text[3], size = (float) text[4];
                // a label stands right of the scale column (whose labels may read the same price)
                if (!text[0].equals(label) || at < left - 1 || at > x + 1 || at + width + 6 < x) continue;
                assertTrue(label + " at " + at + "," + y + " in " + chart.getWidth() + "x" + chart.getHeight(), at >= 0 && at + width <= chart.getWidth() && y - size >= 0 && y <= chart.getHeight());
                found++;
            }
            assertTrue((tick == high ? "high " : "low ") + label + " at minute " + data.indexes.get(tick) + " (x " + x + " in " + left + ".." + right + "): marks " + marks.size()
                    + ", texts " + texts.size(), found > 0 && x >= left && x <= right);
        }
    }

    /** Waits for the tick list to show rows other than those whose first is before; returns its first. */
    private static String[] waitForTicks(AppLogin app, ListView ticks, String[] before) throws InterruptedException {
        AppLogin.idleUntil(() -> ticks.getAdapter().getCount() > 0 && (before == null || !((String[]) ticks.getAdapter().getItem(0))[0].equals(before[0])), 120000);
        return (String[]) ticks.getAdapter().getItem(0);
    }

    /** A real touch on the view: down, then up, at its centre. */
    static void tap(View view) {
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        }
    }

    /** The chart's range, as its last draw set it, holds its quote's high and low about its previous close. */
    static void assertRangeHoldsQuote(DiagramNC chart) {
        STKItem quote = ReflectionHelpers.getField(chart, "stockItem");
        BigDecimal top = ReflectionHelpers.getField(chart, "maxPrice"), bottom = ReflectionHelpers.getField(chart, "minPrice");
        assertTrue(bottom + ".." + top + " for " + quote.low + ".." + quote.hi, top.compareTo(new BigDecimal(quote.hi)) >= 0 && bottom.compareTo(new BigDecimal(quote.low)) <= 0);
        assertEquals(0, new BigDecimal(quote.yClose).compareTo(ReflectionHelpers.getField(chart, "centerPrice")));
    }

    /** Has the window laid out again, as the screen does, and draws it. */
    static void layOutAndDraw(AppLogin app) throws InterruptedException {
        View root = app.activity.getWindow().getDecorView();
        root.requestLayout();
        app.idle(300);
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        app.idle(100);
    }

    /** A field of a quote record by its tag. */
    private static String field(byte[] record, char tag) {
        for (String field : new String(record, java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
            if (field.length() > 0 && field.charAt(0) == tag) return field.substring(1);
        }
        return null;
    }
}
