package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * In 顯示模式一 (a fresh install's mode) the stock page's 個股資訊 tab: a finger on its strip's
 * 基本面 turns the menu to that group (公司簡介, 每月營收), the tab lit; a finger on 每月營收 opens its report over the
 * tabs' pages with the stand-in's six months of the stock's revenue, each month's change on the month before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShowModeOneStockInfoBasicTest {

    @Test
    public void theBasicTabOpensTheMonthlyRevenueReport() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FinanceListFragmentTest.addToFirstGroup(app, "2330");
            Fragment stockPage = ShowModeStockPageTest.openStockPage(app);
            assertTrue(String.valueOf(stockPage), stockPage instanceof StockDetailFrame);

            // 功能 → 個股資訊: its tab, the menu's first group (籌碼面) and the strip
            View info = ShowModeOneFunctionTabsTest.tab(app, stockPage, "個股資訊", StockInfoMenuPage.class,
                    v -> AppLogin.texts(v).contains("三大法人"), true).getView();
            ViewGroup strip = info.findViewById(R.id.tabs);
            TextView basic = null;
            for (int i = 0; i < strip.getChildCount(); i++) {
                if ("基本面".contentEquals(((TextView) strip.getChildAt(i)).getText())) basic = (TextView) strip.getChildAt(i);
            }
            assertTrue(AppLogin.texts(strip), basic != null && basic.isShown() && basic.getHeight() > 0);

            // a finger on 基本面: the menu lists 公司簡介 and 每月營收 (no 籌碼面 entry), 基本面 lit in white
            ShowModeStockPageTest.tap(app, basic);
            View menu = info.findViewById(R.id.recycler_view);
            AppLogin.idleUntil(() -> AppLogin.texts(menu).contains("每月營收"), 120000);
            StockDetailFrameTest.layOutAndDraw(app);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            List<String> entries = new ArrayList<>();
            for (Map.Entry<String, Integer> text : AppLogin.drawn(menu)) entries.add(text.getKey());
            assertTrue(String.valueOf(entries), entries.contains("公司簡介") && entries.contains("每月營收")
                    && !entries.contains("三大法人") && !entries.contains("融資融券"));
            assertEquals(String.valueOf(AppLogin.drawn(basic)), "基本面=-1", String.valueOf(AppLogin.drawn(basic).get(0)));

            // a finger on 每月營收: its report over the tabs' pages, the stand-in's revenue table for 2330
            ArrayList<View> found = new ArrayList<>();
            menu.findViewsWithText(found, "每月營收", View.FIND_VIEWS_WITH_TEXT);
            assertTrue(String.valueOf(found), !found.isEmpty() && found.get(0).isShown());
            ShowModeStockPageTest.tap(app, found.get(0));
            View panel = stockPage.getView().findViewById(R.id.stock_info_view);
            String[] shown = {""};
            AppLogin.idleUntil(() -> {
                WebView web = AppLogin.find(panel, WebView.class);
                ShadowWebView.LoadDataWithBaseURL data = web == null ? null : Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
                shown[0] = data == null ? "" : data.data;
                return shown[0].contains("<table>");
            }, 120000);
            assertTrue(shown[0], panel.isShown() && shown[0].contains(
                    "<h3>每月營收</h3><table><tr><th>月份</th><th>營收(千元)</th><th>月增率(％)</th></tr>"));
            Matcher row = Pattern.compile("<tr><td>(.*?)</td></tr>").matcher(shown[0]);
            List<String[]> months = new ArrayList<>();
            while (row.find()) months.add(row.group(1).split("</td><td>"));
            assertEquals(shown[0], 6, months.size());
            for (int i = 0; i + 1 < months.size(); i++) {
                String[] month = months.get(i), before = months.get(i + 1);
                // newest first, one month apart; the change on the month before as the table's figures give it
                int at = Integer.parseInt(month[0].replace("/", "")), was = Integer.parseInt(before[0].replace("/", ""));
                assertTrue(month[0] + " after " + before[0], at - was == 1 || at - was == 89);
                assertEquals(String.join(";", month), new BigDecimal(month[1]).subtract(new BigDecimal(before[1])).multiply(BigDecimal.valueOf(100))
                        .divide(new BigDecimal(before[1]), 2, RoundingMode.HALF_UP).toPlainString(), month[2]);
            }
            // the report's panel (its 返回, its group 基本面 and entries, the page) and the bar, as they show
            StockDetailFrameTest.layOutAndDraw(app);
            assertTrue(AppLogin.texts(panel), AppLogin.texts(panel).startsWith("返回|基本面|公司簡介|每月營收"));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            assertTrue(String.valueOf(app.page()), app.page() == stockPage);
        }
    }
}
