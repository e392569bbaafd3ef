package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import com.daltafen.MyDrateto;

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

/** Job 27: the international menu (MENU_I6) lists the foreign markets; the US row opens its exchanges, an exchange its lists, and a list its quote page. */
@RunWith(RobolectricTestRunner.class)
public class InternationalMenuFragmentTest {

    @Test
    public void theUsRowLeadsThroughAnExchangeToItsListPage() throws Exception {
        QuoteTradeServer server = new QuoteTradeServer();
        server.start();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        idle(0);
        NetworkManager network = NetworkManager.getInstance();
        network.removeAllSockets();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("InternationalMenuFragmentTest", status -> {
            if ("S".equals(status.name) && status.count == 0) connected.countDown();
        });
        network.putServerIps("S", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("S");
        try {
            assertTrue("connected", connected.await(10, TimeUnit.SECONDS));
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I6", "國際", activity, null);
            idle(300);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof InternationalMenuFragment);
            GridView markets = page.getView().findViewById(R.id.content);
            assertEquals(3, markets.getCount());
            assertEquals("美股", markets.getAdapter().getItem(1));
            assertTrue("rows drawn", markets.getHeight() > 0 && markets.getChildCount() == 3);

            markets.performItemClick(markets.getChildAt(1), 1, 1);
            idle(300);
            page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof UsQuoteTypeFragment);
            ListView exchanges = page.getView().findViewById(R.id.listview);
            assertEquals(3, exchanges.getCount());
            assertEquals("紐約證交所", ((android.widget.TextView) exchanges.getChildAt(0).findViewById(R.id.item)).getText().toString());

            exchanges.performItemClick(exchanges.getChildAt(0), 0, 0);
            idle(300);
            exchanges = page.getView().findViewById(R.id.listview);
            assertEquals(2, exchanges.getCount());
            assertEquals("紐約上市股票", exchanges.getAdapter().getItem(1));
            exchanges.performItemClick(exchanges.getChildAt(1), 1, 1);
            idle(2000);
            page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof FinanceListManagerV2);
            // its quotes come from the US quote server, which this login names none of (CommonInfo.G)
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
