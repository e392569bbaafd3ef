package app.trade.order;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.trade.order.TradeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 16: the futures and options order pages open for the logged-in futures account with the first configured product. */
@RunWith(RobolectricTestRunner.class)
public class FoOrderFuturePageTest {

    @Test
    public void futuresOrderPageOpensOnTheFirstProduct() throws Exception {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "FO_Order_Future");
            activity.loadState(open);
            TradeSession.idle(1000);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof FoOrderFuturePage);
            // 03_Code/03_Name list the products after a leading entry the page skips
            String shown = TradeSession.texts(page.getView());
            assertTrue(shown, shown.contains("|小臺指|") && shown.contains("|買|") && shown.contains("|賣|"));

            // the options page: its product and the open/close kinds of the trade login (#O1OTRADE)
            open.putString("FunctionEvent", "FO_Order_Option");
            activity.loadState(open);
            TradeSession.idle(1000);
            page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof FoOrderOptionPage);
            shown = TradeSession.texts(page.getView());
            assertTrue(shown, shown.contains("|臺指選擇權|") && shown.contains("|新倉|") && shown.contains("|平倉|") && shown.contains("|自動|"));
        }
    }
}
