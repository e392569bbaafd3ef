package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.GridView;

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

/** Job 37: the decision tools show their tabs and tools; a tool asks the market's figures (GETTD) and keeps them for its page. */
@RunWith(RobolectricTestRunner.class)
public class DecisionFrameFragmentTest {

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
    public void decisionToolsShowTheirToolsAndAToolGetsTheMarketsFigures() throws Exception {
        server.start();
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        NetworkManager network = NetworkManager.getInstance();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("DecisionFrameFragmentTest", status -> {
            if ("S".equals(status.name) && status.count == 0) connected.countDown();
        });
        network.putServerIps("S", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("S");
        assertTrue("connected", connected.await(10, TimeUnit.SECONDS));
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
        // with no template for the page on this device (none downloaded), it names the missing page
        assertEquals(AppConfigHelper.getMessages(activity).getProperty("GetLstError").replace("[M0]", "LegalPerson"), ShadowToast.getTextOfLatestToast());
    }
}
