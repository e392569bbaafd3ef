package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.GridView;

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


/** Job 37: the decision tools show their tabs and tools; a tool asks the market's figures (GETTD) and keeps them for its page. */
@RunWith(RobolectricTestRunner.class)
public class DecisionFrameFragmentTest {

    @Test
    public void decisionToolsShowTheirToolsAndAToolGetsTheMarketsFigures() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            MyDrateto activity = login.activity;
            for (int i = 0; i < 100 && !app.net.NetworkManager.getInstance().isConnected("S"); i++) {
                login.idle(100); // the quote session the login flow opens
            }
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I15", "", activity, null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof DecisionFrameFragment);
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            assertEquals("資金流向", pager.getAdapter().getPageTitle(0));
            GridView tools = (GridView) pager.getChildAt(0);
            assertEquals(2, tools.getAdapter().getCount());
            assertEquals("三大法人", tools.getAdapter().getItem(0));
            tools.performItemClick(null, 0, 0);
            BaseWebAfterView entry = null;
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (entry == null || !entry.params.containsKey("result")); Thread.sleep(50)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                entry = shown instanceof BaseWebAfterView ? (BaseWebAfterView) shown : null;
            }
            assertTrue(String.valueOf(entry), entry instanceof WebNewsFragment);
            // five weekdays of the three institutions' net buys, and their sum in the last column
            String[] rows = entry.params.get("result").split("<tr>");
            assertEquals("<th>日期</th><th>外資</th><th>投信</th><th>自營商</th><th>合計</th></tr>", rows[1]);
            assertEquals(7, rows.length);
            for (int i = 2; i < rows.length; i++) {
                String[] cells = rows[i].replaceAll("</td></tr>.*", "").replace("<td>", "").split("</td>");
                assertEquals(Long.parseLong(cells[1]) + Long.parseLong(cells[2]) + Long.parseLong(cells[3]), Long.parseLong(cells[4]));
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // with no template for the page on this device (none downloaded), it names the missing page
            assertEquals(AppConfigHelper.getMessages(activity).getProperty("GetLstError").replace("[M0]", "LegalPerson"), ShadowToast.getTextOfLatestToast());
        }
    }
}
