package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.customlist.CustomGroupManager;
import app.login.LoginHandler;
import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import com.daltafen.MyDrateto;
import com.drateto.variable.object.BundleListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.QuoteTradeServer;

/** Job 22: after the app login (stand-in quote server) MENU_I3 opens the current custom group with its stocks quoted, their code column drawn. */
@RunWith(RobolectricTestRunner.class)
public class FinanceListFragmentTest {

    @Test
    public void theWatchListShowsTheCurrentGroupWithItsQuotes() throws Exception {
        QuoteTradeServer server = new QuoteTradeServer();
        server.start();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // a device's network has a type name (the login sends it); Robolectric's default one has none
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // the groups kept from an earlier session (group 1: 2330, 2317); no cached copy from another test
        CustomGroupManager.setCustomStockData(null);
        CustomGroupManager.saveGroupRaw(activity, "1", "1:2330,2317@2:@3:@4:@5:@", "1:A@2:B@3:C@4:D@5:E@");
        NetworkManager network = NetworkManager.getInstance();
        network.removeAllSockets(); // a connection an earlier test left would not be made again
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("FinanceListFragmentTest", status -> {
            if ("S".equals(status.name) && status.count == 0) connected.countDown();
        });
        network.putServerIps("S", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("S");
        try {
            assertTrue("connected", connected.await(10, TimeUnit.SECONDS));
            new LoginHandler(activity, AppConfigHelper.getMessages(activity), AppConfigHelper.getConfig(activity), new BundleListener() {
                public void onResult(int type, android.os.Bundle data) { }
                public void onUpdate(int code, android.os.Bundle data) { }
            }).startLogin();
            idle(2000);
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            idle(3000);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof FinanceListManagerV2);
            // the group the login keeps as current (GID "1"), titled with the login's list name
            assertEquals("自選群組一", ((TextView) ((FinanceListManagerV2) page).actionBarView.findViewById(R.id.actionbar_title)).getText().toString());
            ExpandableListAdapter rows = ((ExpandableListView) page.getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
            assertEquals(2, rows.getGroupCount());
            STKItem first = (STKItem) rows.getGroup(0);
            assertEquals("2330", first.code);
            assertEquals("2317", ((STKItem) rows.getGroup(1)).code);
            double deal = Double.parseDouble(first.deal);
            assertTrue(first.deal, deal >= Double.parseDouble(first.downPrice) && deal <= Double.parseDouble(first.upPrice));
            // the code column, which a row shows first (the name column scrolled off), is drawn as high as its row
            android.view.View code = page.getView().findViewById(R.id.expanablelistview).findViewById(R.id.finance_list_item_code);
            assertTrue(String.valueOf(code), code != null && code.getHeight() > 0);
        } finally {
            network.disconnectAll2();
            network.removeServer("S");
            server.stop();
        }
    }

    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
