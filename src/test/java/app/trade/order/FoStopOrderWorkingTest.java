package app.trade.order;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.trade.account.AccountsDetail;
import com.drateto.trade.order.FoStopOrderPage;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A buy stop (期權停損下單) triggered at the ask, above the market's last deal, with its limit at that ask: the
 * market has not reached its trigger, so the order stays working, and 期權委託查詢 lists it 委託成功, not dealt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoStopOrderWorkingTest {

    @Test
    public void aStopOrderWhoseTriggerTheMarketHasNotReachedStaysWorking() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            FoOrderFuturePageTest.pick("期權停損下單");
            AppLogin.idleUntil(() -> login.page() instanceof FoStopOrderPage && !((List<?>) ReflectionHelpers.getField(login.page(), "contracts")).isEmpty(), 120000);
            Fragment page = login.page();
            page.getView().findViewById(R.id.tv_month).performClick();
            login.idle(300);
            ListView months = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            months.performItemClick(months.getChildAt(0), 0, 0);
            View stop = page.getView();
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.text(stop, R.id.TV_PriceDeal).matches("\\d+(\\.\\d+)?") && FoOrderFuturePageTest.text(stop, R.id.TV_PriceSell).matches("\\d+(\\.\\d+)?"), 120000);
            // the market: its last deal, under its ask
            String deal = FoOrderFuturePageTest.text(stop, R.id.TV_PriceDeal);
            String ask = FoOrderFuturePageTest.text(stop, R.id.TV_PriceSell);
            assertTrue(deal + " " + ask, new BigDecimal(ask).compareTo(new BigDecimal(deal)) > 0);
            // a buy of 1 lot: triggered at the ask (停損價), then at a limit of that ask, which a plain order would deal at once
            ((TextView) stop.findViewById(R.id.ET_VOL)).setText("1");
            ((TextView) stop.findViewById(R.id.ET_PRICE_FUTURE)).setText(ask);
            ((TextView) stop.findViewById(R.id.ET_Price)).setText(ask);
            stop.findViewById(R.id.f_rb_buy).performClick();
            FoOrderFuturePageTest.click(stop, "新倉");
            FoOrderFuturePageTest.click(stop, "確認");
            login.idle(1500);
            Dialog confirm = FoOrderFuturePageTest.showing("委託確認");
            String shown = confirm == null ? FoOrderFuturePageTest.dialogs() : AppLogin.texts(confirm.getWindow().getDecorView());
            assertTrue(shown, confirm != null && shown.contains("停損價：" + ask));
            int sent = login.server.answers().orders().size();
            assertTrue(FoOrderFuturePageTest.click(confirm.getWindow().getDecorView(), "確認下單"));
            AppLogin.idleUntil(() -> login.server.answers().orders().size() > sent, 120000);
            String[] order = login.server.answers().orders().get(sent);
            login.idle(1000); // its reports (an order report; a deal report would follow at once)

            // the hub (帳務)'s 期權 tab: 期權委託查詢 lists it still working
            activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11").performClick();
            login.idle(300);
            ViewPager tabs = AppLogin.find(login.page().getView(), ViewPager.class);
            tabs.setCurrentItem(1);
            login.idle(300);
            View query = null;
            for (int i = 0; i < tabs.getChildCount() && query == null; i++) {
                ExpandableListView rows = AppLogin.find(tabs.getChildAt(i), ExpandableListView.class);
                for (int at = 0; rows != null && at < rows.getCount() && query == null; at++) {
                    rows.setSelection(at);
                    login.idle(0);
                    for (int j = 0; j < rows.getChildCount(); j++) if ((AppLogin.texts(rows.getChildAt(j)) + "|").startsWith("期權委託查詢|")) query = rows.getChildAt(j);
                }
            }
            assertTrue("期權委託查詢", query != null);
            query.performClick();
            String row = "<td>B</td><td>" + order[3] + "</td><td>1</td><td>" + order[5] + "</td><td>";
            AppLogin.idleUntil(() -> String.valueOf(loaded(login)).contains(row), 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof AccountsDetail);
            String listed = loaded(login);
            assertTrue(listed, order[3].matches("TXF\\d{6}") && new BigDecimal(order[5]).compareTo(new BigDecimal(ask)) == 0);
            assertTrue(listed, listed.contains(row + "委託成功</td>") && !listed.contains("全部成交"));
            assertTrue(AppLogin.texts(activity.getWindow().getDecorView()).contains("期權委託查詢"));
        }
    }

    /** The HTML the page's web view last loaded (null without one). */
    private static String loaded(AppLogin login) {
        Fragment page = login.page();
        WebView web = page == null || page.getView() == null ? null : AppLogin.find(page.getView(), WebView.class);
        return web == null || Shadows.shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
