package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.drateto.variable.utility.AppConfigHelper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;


/** Job 38: the after-market information lists the reports of its first tab; a report asks the market's figures (GETTD) and keeps them for its page. */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoFrameTest {

    @Test
    public void afterMarketInformationListsItsReportsAndAReportGetsTheMarketsFigures() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            MyDrateto activity = login.activity;
            for (int i = 0; i < 100 && !app.net.NetworkManager.getInstance().isConnected("S"); i++) {
                login.idle(100); // the quote session the login flow opens
            }
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I9", "", activity, null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof MarketInfoFrame);
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            assertEquals("上市", pager.getAdapter().getPageTitle(0));
            ListView reports = (ListView) pager.getChildAt(0);
            assertEquals(2, reports.getAdapter().getCount());
            assertEquals("融資融券餘額", reports.getAdapter().getItem(1));
            reports.performItemClick(null, 1, 1);
            BaseWebAfterView entry = null;
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (entry == null || !entry.params.containsKey("result")); Thread.sleep(50)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                entry = shown instanceof BaseWebAfterView ? (BaseWebAfterView) shown : null;
            }
            assertTrue(String.valueOf(entry), entry instanceof WebPageFragment2);
            // five weekdays of margin and short balances, and the short balance as a percentage of the margin balance
            String[] rows = entry.params.get("result").split("<tr>");
            assertEquals("<th>日期</th><th>融資餘額</th><th>融券餘額</th><th>券資比(%)</th></tr>", rows[1]);
            assertEquals(7, rows.length);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // with no template for the page on this device (none downloaded), it names the missing page
            assertEquals(AppConfigHelper.getMessages(activity).getProperty("GetLstError").replace("[M0]", "Margin"), ShadowToast.getTextOfLatestToast());
        }
    }
}
