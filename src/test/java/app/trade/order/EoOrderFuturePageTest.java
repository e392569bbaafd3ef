package app.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.net.NetworkManager;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.order.TradeSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: the overseas futures order page loads the exchanges and products from server E (ELIST) and
 * offers the product's contract months (GETRANGE). */
@RunWith(RobolectricTestRunner.class)
public class EoOrderFuturePageTest {

    @Test
    public void overseasFuturesOrderPageOffersTheCatalogAndMonths() throws Exception {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            // the overseas futures server, as a server list names it
            NetworkManager.getInstance().putServerIps("E", new ArrayList<>(Arrays.asList(session.server.address())));
            NetworkManager.getInstance().connectServer("E");
            ACCInfo.getInstance().setActivity(activity);
            ACCInfo.loadMessages("acc_message.properties");
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "EO_Order_Future");
            activity.loadState(open);
            TradeSession.idle(3000);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof EoOrderFuturePage);
            String shown = TradeSession.texts(activity.getWindow().getDecorView());
            assertTrue(shown, shown.contains("海外期權交易|") && shown.contains("|芝加哥商業交易所(CME)|") && shown.contains("|小那斯達克[NQ]|")
                    && shown.contains("|限價|") && shown.contains("|買|") && shown.contains("|賣|"));

            page.getView().findViewById(R.id.tv_month).performClick();
            TradeSession.idle(200);
            Dialog months = ShadowDialog.getLatestDialog();
            ListView list = TradeSession.find(months.getWindow().getDecorView(), ListView.class);
            assertEquals(3, list.getAdapter().getCount());
            Calendar month = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
            format.setTimeZone(month.getTimeZone());
            for (int i = 0; i < 3; i++) {
                TextView date = list.getAdapter().getView(i, null, list).findViewById(R.id.fo_item_date);
                assertEquals(format.format(month.getTime()), date.getText().toString());
                month.add(Calendar.MONTH, 1);
            }
        }
    }
}
