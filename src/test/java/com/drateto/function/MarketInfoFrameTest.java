package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * The after-market information (MENU_I9) lists the listed market's reports; the margin
 * report shows each day's margin and short balances and the short-to-margin ratio.
 */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MarketInfoFrameTest {

    @Test
    public void theMarginReportShowsTheBalancesAndTheirRatio() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I9", "盤後資訊", login.activity, null);
            login.idle(0);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof MarketInfoFrame);
            assertEquals("盤後資訊", String.valueOf(((com.drateto.widget.DratetoTextView) login.activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_title)).getText()));
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            assertEquals("上市", pager.getAdapter().getPageTitle(0));
            login.activity.getWindow().getDecorView().requestLayout();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            ListView reports = (ListView) pager.getChildAt(0);
            assertEquals("融資融券餘額", reports.getAdapter().getItem(1));

            reports.performItemClick(null, 1, 1);
            String shown = shownPage(login);
            AppLogin.assertPage(login.activity.getWindow().getDecorView()); // the report's title (WebPageFragment2) reads
            assertTrue(shown, shown.contains("<h3>融資融券</h3><table><tr><th>日期</th><th>融資餘額</th><th>融券餘額</th><th>券資比(％)</th></tr>"));
            Matcher row = Pattern.compile("<tr><td>(.*?)</td></tr>").matcher(shown);
            int days = 0;
            for (; row.find(); days++) {
                String[] cells = row.group(1).split("</td><td>");
                assertEquals(row.group(1), new BigDecimal(cells[2]).multiply(BigDecimal.valueOf(100))
                        .divide(new BigDecimal(cells[1]), 2, RoundingMode.HALF_UP).toPlainString(), cells[3]);
            }
            assertEquals(5, days);
            // a link in the report to a quote page that names no stock (…/02) leaves the report open
            WebView web = AppLogin.find(login.page().getView(), WebView.class);
            assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///web/02"));
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof WebPageFragment2);
        }
    }

    /** The HTML the page's web view shows once its reply has come (at most 2 min, a busy machine). */
    static String shownPage(AppLogin login) throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            login.idle(100);
            WebView web = AppLogin.find(login.page().getView(), WebView.class);
            ShadowWebView.LoadDataWithBaseURL data = web == null ? null : Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
            if (data != null && data.data.contains("<table>")) {
                return data.data;
            }
        }
        return "";
    }
}
