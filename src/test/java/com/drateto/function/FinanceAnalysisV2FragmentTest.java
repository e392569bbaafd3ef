package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.net.Message2;
import app.net.NetworkManager;
import com.daltafen.MyDrateto;
import com.drateto.variable.object.STKItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.QuoteTradeServer;
import standin.RdxFrames;

/**
 * Job 36: the finance analysis page shows its analysis titles, switches panels by tab and shows the figures the RDX D2Q
 * service answers for the stock's code; the trend page shows its forecast rows.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceAnalysisV2FragmentTest {

    private ActivityController<MyDrateto> controller;

    @After
    public void closeTheApp() {
        controller.pause().stop().destroy(); // the pages leave the network listeners they registered
    }

    private View open(String functionEvent, Class<?> pageClass) {
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        Bundle event = new Bundle();
        event.putString("FunctionType", "EventManager");
        event.putString("FunctionEvent", functionEvent);
        event.putBundle("Config", new Bundle());
        activity.loadState(event);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), pageClass.isInstance(page));
        return page.getView();
    }

    @Test
    public void theAnalysisPageSwitchesPanelsByTabAndShowsTheFiguresTheServiceAnswersForTheCode() throws Exception {
        View root = open("FinanceAnalysisV2", FinanceAnalysisV2Fragment.class);
        assertEquals("獲利能力", ((TextView) root.findViewById(ViewIds.line_one_left_title)).getText().toString());
        assertEquals("--", ((TextView) root.findViewById(ViewIds.line_one_left_value)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.content_analysis).getVisibility());
        assertEquals(View.GONE, root.findViewById(ViewIds.content_finance).getVisibility());

        QuoteTradeServer server = new QuoteTradeServer(); // the RDX D2Q service, on this machine
        server.useRdx();
        server.start();
        NetworkManager network = NetworkManager.getInstance();
        CountDownLatch connected = new CountDownLatch(1), loggedIn = new CountDownLatch(1);
        network.addNetworkListener("FinanceAnalysisV2FragmentTest", status -> {
            if ("RDXQueryPush".equals(status.name) && status.count == 2) connected.countDown();
            if ("RDXQueryPush".equals(status.name) && status.count == 0) loggedIn.countDown();
        });
        network.putServerIps("RDXQueryPush", new ArrayList<>(Arrays.asList(server.address())));
        try {
            network.connectSocket("RDXQueryPush", "RDX_PUSH_MERGE_SERVICE", Boolean.FALSE); // as LoginManager does for VIPs
            assertTrue("connected", connected.await(10, TimeUnit.SECONDS));
            Message2 login = new Message2(); // as MainActivity's network listener logs in
            login.token = "RDXQueryPush";
            login.topic = "RDX_AUTH_SERVICE";
            login.host = "99";
            network.sendRequest(login);
            assertTrue("logged in", loggedIn.await(10, TimeUnit.SECONDS));

            ((FinanceAnalysisV2Fragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)).showItem(new STKItem("2330"));
            ((ViewGroup) root.findViewById(ViewIds.tab_layout)).getChildAt(1).performClick(); // the finance tab asks "ADDiag?type=22330"
            ListView finance = root.findViewById(ViewIds.finance_listview);
            String[] figures = RdxFrames.figures("2330");
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !figures[4].equals(rowValue(finance, 4)); Thread.sleep(50)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.GONE, root.findViewById(ViewIds.content_analysis).getVisibility());
            assertEquals(View.VISIBLE, root.findViewById(ViewIds.content_finance).getVisibility());
            assertEquals(5, finance.getAdapter().getCount());
            for (int i = 0; i < figures.length; i++) {
                assertEquals(figures[i], rowValue(finance, i));
            }
            ((ViewGroup) root.findViewById(ViewIds.tab_layout)).getChildAt(0).performClick(); // back on the analysis tab, it asks "ADDiag?type=12330"
            JSONObject ability = new JSONObject("{" + RdxFrames.abilities("2330").substring(1) + "}");
            TextView profit = root.findViewById(ViewIds.line_one_left_value);
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !ability.getString("b").equals(profit.getText().toString()); Thread.sleep(50)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(ability.getString("b"), profit.getText().toString());
            assertEquals(ability.getString("c"), ((TextView) root.findViewById(ViewIds.line_two_left_value)).getText().toString());
            int total = 0; // the stock's four scores (f..i) and the industry's (j..m)
            for (char key = 'f'; key <= 'm'; key++) total += ability.getInt(String.valueOf(key));
            assertTrue(com.daltafen.AppLogin.texts(root), com.daltafen.AppLogin.texts(root).contains("總分：" + total));
        } finally {
            network.removeNetworkListener("FinanceAnalysisV2FragmentTest");
            network.removeServer("RDXQueryPush");
            network.clearServerIps("RDXQueryPush");
            server.stop();
        }
    }

    private static String rowValue(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(ViewIds.content)).getText().toString();
    }

    @Test
    public void theTrendPageShowsItsForecastRows() {
        View root = open("TrendAnalysisV2", TrendAnalysisV2Fragment.class);
        assertEquals("趨勢預測", ((TextView) root.findViewById(ViewIds.up_title)).getText().toString());
        assertEquals(3, ((ListView) root.findViewById(ViewIds.up_trend_listview)).getAdapter().getCount());
    }
}
