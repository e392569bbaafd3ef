package fund.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.function.fondation.FondationListFragment;
import com.drateto.widget.DratetoViewPager;
import fund.FundParserFactory;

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

import standin.QuoteTradeServer;

/** Job 41: the funds menu opens the fund pages (own list, query, ranking, profit calculator); the query page's choices come from AFQuery. */
@RunWith(RobolectricTestRunner.class)
public class FundListFragmentTest {

    private ActivityController<MyDrateto> controller;
    private final QuoteTradeServer server = new QuoteTradeServer();

    @After
    public void closeTheApp() {
        controller.pause().stop().destroy(); // the pages leave the network listeners they registered
        NetworkManager.getInstance().disconnectAll2();
        NetworkManager.getInstance().removeServer("S");
        server.stop();
        // the parsers keep their lists for the process; emptied, the next page asks again
        FundParserFactory.forCompanies().parse("{\"root\":{}}");
        FundParserFactory.forAreas().parse("{\"root\":{}}");
    }

    @Test
    public void fundMenuShowsTheFourFundTabsAndTheQueryPageGetsItsChoices() throws Exception {
        server.start();
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
        NetworkManager network = NetworkManager.getInstance();
        CountDownLatch connected = new CountDownLatch(1);
        network.addNetworkListener("FundListFragmentTest", status -> {
            if ("S".equals(status.name) && status.count == 0) connected.countDown();
        });
        network.putServerIps("S", new ArrayList<>(Arrays.asList(server.address())));
        network.connectServer("S");
        assertTrue("connected", connected.await(10, TimeUnit.SECONDS));

        FunctionRouter.dispatchMenuFunction(activity, "MENU_I16", "基金", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof FundListFragment);
        DratetoViewPager pager = page.getView().findViewById(R.id.viewPage);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("基金自選", pager.getAdapter().getPageTitle(0).toString().replace("\u3000", ""));
        assertEquals("損益試算", pager.getAdapter().getPageTitle(3).toString().replace("\u3000", ""));
        assertTrue(page.getChildFragmentManager().getFragments().get(0) instanceof FondationListFragment);

        // the query page asks the fund companies (AFQuery type 1), then the investment areas (type 2)
        pager.setCurrentItem(1);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && FundParserFactory.forAreas().needsFetch(); Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(new String[] {"基金公司A01", "基金公司A02", "基金公司A03", "基金公司A04", "基金公司A05", "基金公司A06"},
                FundParserFactory.forCompanies().getNames());
        assertArrayEquals(new String[] {"投資地區R1", "投資地區R2", "投資地區R3", "投資地區R4"}, FundParserFactory.forAreas().getNames());
    }
}
