package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import com.daltafen.MyDrateto;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.QuoteTradeServer;

/** Job 38: the after-market information lists the reports of its first tab; a report asks the market's figures (GETTD) and keeps them for its page. */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoFrameTest {

    private ActivityController<MyDrateto> controller;
    private final QuoteTradeServer server = new QuoteTradeServer();

    @After
    public void closeTheApp() {
        controller.pause().stop().destroy(); // the pages leave the network listeners they registered
        NetworkManager.getInstance().disconnectAll2();
        NetworkManager.getInstance().removeServer("S");
        server.stop();
    }

    @Test
    public void afterMarketInformationListsItsReportsAndAReportGetsTheMarketsFigures() throws Exception {
        server.start();
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        NetworkManager network = NetworkManager.getInstance();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("MarketInfoFrameTest", status -> {
            if ("S".equals(status.name) && status.count == 0) connected.countDown();
        });
        network.putServerIps("S", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("S");
        assertTrue("connected", connected.await(10, TimeUnit.SECONDS));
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
        // with no template for the page on this device (none downloaded), it names the missing page
        assertEquals(AppConfigHelper.getMessages(activity).getProperty("GetLstError").replace("[M0]", "Margin"), ShadowToast.getTextOfLatestToast());
    }
}
