package seldarex;

import static org.junit.Assert.assertEquals;
import static seldarex.SeldaRexStockPageTest.openSpeedOrder;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltafen.AppLogin;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** On the futures, options and overseas speed orders, + at the order limit (FO_F_LIMIT 100, FO_O_LIMIT 200,
 * EO_ORDER_LIMIT 100) leaves the count at the limit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SeldaRexCountLimitTest {

    @Test
    public void increaseStopsAtTheOrderLimit() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            String[] limits = {"100", "200", "100"};
            String shown = "";
            for (int market = 1; market <= 3; market++) {
                if (market > 1) login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft").performClick();
                openSpeedOrder(login, market);
                View page = login.page().getView();
                page.findViewById(R.id.seldarex_main_product_name).performClick();
                Dialog search = ShadowDialog.getLatestDialog();
                if (market == 2) {
                    ListView strikes = search.findViewById(R.id.listview01);
                    AppLogin.idleUntil(() -> strikes.getChildCount() > 0, 120000);
                    strikes.getChildAt(0).findViewById(R.id.seldarex_option_search_listitem_call_radiobutton).performClick();
                    search.findViewById(R.id.button01).performClick();
                } else {
                    AppLogin.idleUntil(() -> ((TextView) search.findViewById(R.id.select3)).length() > 0, 120000);
                    search.findViewById(R.id.button1).performClick();
                }
                ListView ladder = page.findViewById(R.id.seldarex_main_price_list);
                AppLogin.idleUntil(() -> ladder.getAdapter() != null && ladder.getAdapter().getCount() > 0, 120000);
                TextView count = page.findViewById(R.id.seldarex_function_order_counts);
                count.setText(limits[market - 1]);
                page.findViewById(R.id.seldarex_function_increase).performClick();
                shown += count.getText() + "|";
            }
            assertEquals("100|200|100|", shown);
        }
    }
}
