package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TabHost;

import app.navigation.StockAppUtils;
import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.Shadows;
import android.os.Looper;

/**
 * The stock info menu, opened after the login for the stock shown in the detail page: the
 * fundamentals tab first, the chips tab lists the chip entries, and its institutional entry shows
 * the stock's net buys of the last five weekdays (GETTD), each day's total the sum of the three.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {StockInfoMenuFragmentTest.RealTabHost.class, StockInfoMenuFragmentTest.RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockInfoMenuFragmentTest {

    @Test
    public void theChipsTabListsTheChipEntries() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            // the stock detail registers its stock under its composite key; the menu it opens reads it there
            STKItem stock = new STKItem("2330");
            stock.marketType = "01";
            stock.type = "ST";
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(stock)));
            bundle.putInt("ItemPosition", 0);
            StockAppUtils.addCompositeItem(4711, bundle);
            Bundle event = new Bundle();
            event.putBoolean("Composite", true);
            event.putInt("CompositeKey", 4711);
            FragmentNavigator.showFragment(login.activity, login.activity.getSupportFragmentManager(), EnumSet.EventType.STOCK_INFO_MENU, event, R.id.content_frame);
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof StockInfoMenuFragment);
            TabHost tabs = login.page().getView().findViewById(android.R.id.tabhost);
            assertEquals("基本面", tabs.getCurrentTabTag());
            tabs.setCurrentTab(1);
            login.idle(0);
            assertEquals("籌碼面", tabs.getCurrentTabTag());
            ListView rows = tabs.findViewById(ViewIds.tabcontent_02).findViewById(ViewIds.list);
            assertEquals("三大法人", AppLogin.texts(rows.getAdapter().getView(0, null, rows)));
            // once its delayed messages ran, the page and its bar show on the phone's screen
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());

            // a finger on the row opens its report (no empty third tab's frame lies over the lists)
            ShowModeStockPageTest.tap(login, rows.getChildAt(0));
            String shown = MarketInfoFrameTest.shownPage(login);
            AppLogin.assertPage(login.activity.getWindow().getDecorView()); // the report page and its title
            assertTrue(shown, shown.contains("<h3>三大法人</h3><table><tr><th>日期</th><th>外資</th><th>投信</th><th>自營商</th><th>合計</th></tr>"));
            assertEquals(5, sumRows(shown));

            // the stock page's 個股資訊 tab, its 融資融券 row
            theStockPagesMarginRowOpensItsReport(login);
        }
    }

    /**
     * The stock page's 個股資訊 tab (2330): a real tap on its 融資融券 row opens that report over the
     * tabs' pages (IS_NATIVE_STOCK_INFO names the web pages the settings list), the stand-in's margin rows for 2330 shown.
     */
    private static void theStockPagesMarginRowOpensItsReport(AppLogin login) throws Exception {
        StockDetailFrameTest.openDetail(login, "2330");
        androidx.fragment.app.Fragment page = login.page();
        ((androidx.viewpager.widget.ViewPager) page.getView().findViewById(R.id.stock_detail_frame_view_page)).setCurrentItem(4, false);
        AppLogin.idleUntil(() -> {
            androidx.fragment.app.Fragment info = page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":4");
            return info != null && info.getView() != null && AppLogin.texts(info.getView()).contains("融資融券");
        }, 120000);
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        android.view.View info = page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":4").getView();
        ArrayList<android.view.View> rows = new ArrayList<>();
        info.findViewsWithText(rows, "融資融券", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue(AppLogin.texts(info), !rows.isEmpty() && rows.get(0).isShown());
        ShowModeStockPageTest.tap(login, rows.get(0));
        android.view.View panel = page.getView().findViewById(R.id.stock_info_view);
        String[] shown = {""};
        AppLogin.idleUntil(() -> {
            android.webkit.WebView web = AppLogin.find(panel, android.webkit.WebView.class);
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = web == null ? null : Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
            shown[0] = data == null ? "" : data.data;
            return shown[0].contains("<table>");
        }, 120000);
        assertTrue(shown[0], panel.isShown() && shown[0].contains("<h3>融資融券</h3>") && shown[0].contains("<table>"));
        // the report's panel (its 返回, its group and rows, the page) over the tabs' pages, and the bar, as they show
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        assertTrue(AppLogin.texts(panel), AppLogin.texts(panel).startsWith("返回|籌碼面|"));
        AppLogin.assertPage(panel);
        AppLogin.assertPage(login.activity.getSupportActionBar().getCustomView());
        android.view.View web = AppLogin.find(panel, android.webkit.WebView.class);
        // (a WebView's frame is set by its web engine: the size it measured is the one it draws at)
        assertTrue(web.getMeasuredWidth() + "x" + web.getMeasuredHeight() + " in " + panel.getWidth() + "x" + panel.getHeight(),
                web.getMeasuredWidth() == panel.getWidth() && web.getMeasuredHeight() > panel.getHeight() / 2);
    }

    /** Robolectric's default TabHost shadow adds the labels to the host itself and never hides a tab's frame: the framework's own tabs run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Checks each table row's last cell is the sum of the figures before it; returns the rows. */
    static int sumRows(String html) {
        Matcher row = Pattern.compile("<tr><td>(.*?)</td></tr>").matcher(html);
        int rows = 0;
        for (; row.find(); rows++) {
            String[] cells = row.group(1).split("</td><td>");
            long sum = 0;
            for (int c = 1; c < cells.length - 1; c++) sum += Long.parseLong(cells[c]);
            assertEquals(row.group(1), String.valueOf(sum), cells[cells.length - 1]);
        }
        return rows;
    }
}
