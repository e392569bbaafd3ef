package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import com.daltafen.MyDrateto;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.QuoteTradeServer;

/** Job 26: the sector menu (MENU_I2) lists the Taiwan sector groups; a group lists its sectors (TypeQuoteList) and a sector shows its stocks quoted by the quote server (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class TypeQuoteFrame2Test {

    @Test
    public void aSectorShowsItsStocksQuoted() throws Exception {
        QuoteTradeServer server = new QuoteTradeServer();
        server.start();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle(0);
        NetworkManager network = NetworkManager.getInstance();
        network.removeAllSockets();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("TypeQuoteFrame2Test", status -> {
            if ("S".equals(status.name) && status.count == 0) connected.countDown();
        });
        network.putServerIps("S", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("S");
        try {
            assertTrue("connected", connected.await(10, TimeUnit.SECONDS));
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I2", "類股", activity, null);
            idle(300);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof TypeQuoteFrame2);
            GridView groups = (GridView) ((ViewPager) page.getView().findViewById(R.id.viewpager)).getChildAt(0);
            assertEquals(2, groups.getCount());
            assertEquals("上市類股", groups.getAdapter().getItem(0));

            groups.performItemClick(groups.getChildAt(0), 0, 0);
            idle(300);
            page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof TypeQuoteListFragment);
            GridView sectors = page.getView().findViewById(R.id.content);
            assertEquals(9, sectors.getCount());
            assertEquals("水泥工業", sectors.getAdapter().getItem(1));
            assertTrue("rows drawn", sectors.getHeight() > 0);

            sectors.performItemClick(sectors.getChildAt(1), 1, 1);
            idle(300);
            page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof FinanceListManagerV2);
            ExpandableListView list = page.getView().findViewById(R.id.expanablelistview);
            for (int i = 0; i < 100 && (list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0); i++) {
                idle(100);
            }
            ExpandableListAdapter rows = list.getExpandableListAdapter();
            // the cement sector (market 01, type 01): ten stocks, each quoted from its code
            assertEquals(10, rows.getGroupCount());
            STKItem first = (STKItem) rows.getGroup(0);
            assertEquals("1101", first.code);
            assertEquals("01", first.marketType);
            double deal = Double.parseDouble(first.deal);
            assertTrue(first.deal, deal >= Double.parseDouble(first.downPrice) && deal <= Double.parseDouble(first.upPrice));
        } finally {
            network.disconnectAll2();
            network.removeServer("S");
            server.stop();
        }
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
