package app.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 19: the overseas futures order page loads the exchanges and products from server E (ELIST) and
 * offers the product's contract months (GETRANGE). */
@RunWith(RobolectricTestRunner.class)
public class EoOrderFuturePageTest {

    @Test
    public void overseasFuturesOrderPageOffersTheCatalogAndMonths() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "EO_Order_Future");
            activity.loadState(open);
            login.idle(3000);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof EoOrderFuturePage);
            String shown = AppLogin.texts(activity.getWindow().getDecorView());
            assertTrue(shown, shown.contains("海外期權交易|") && shown.contains("|芝加哥商業交易所(CME)|") && shown.contains("|小那斯達克[NQ]|")
                    && shown.contains("|限價|") && shown.contains("|買|") && shown.contains("|賣|"));

            // the months come with the GETRANGE reply; until then a tap on the month opens nothing
            ListView list = null;
            for (int i = 0; i < 50 && list == null; i++) {
                page.getView().findViewById(R.id.tv_month).performClick();
                login.idle(200);
                Dialog months = ShadowDialog.getLatestDialog();
                list = months == null ? null : AppLogin.find(months.getWindow().getDecorView(), ListView.class);
            }
            assertTrue(list != null);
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
