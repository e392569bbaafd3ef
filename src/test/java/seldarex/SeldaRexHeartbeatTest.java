package seldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.net.MessageListener;
import app.net.NetworkManager;
import app.net.Record;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.trade.seldarex.model.Price;
import cyrenor.SeldaRexFinanceListEditFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * On 證券閃電下單 a working lot's count stays on its ladder row ("1(1)") as the quote connection's
 * heartbeat is answered (its session reply, a network record of count 7): the page asks no quote for it, so the row is
 * not rebuilt without its orders; once the quote connection drops and comes back up (count 0) the page asks for the
 * quote again. A delete whose trade connection drops before its answer ends there: once the connection is
 * back, the row's cancel deletes the lot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeldaRexHeartbeatTest {

    @Test
    public void aWorkingCountStaysAcrossAHeartbeatAndTheQuoteIsAskedOnAReconnect() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            Object page = SeldaRexStockPageTest.openSpeedOrder(login, 0);
            View pageView = ((SeldaRexStockPage) page).getView();
            // a new user's list: 2330 added through the list editor's product search, then laddered from the list
            pageView.findViewById(R.id.seldarex_main_product_name).performClick();
            View products = SeldaRexStockPageTest.window(login, R.id.text02);
            products.findViewById(R.id.text02).performClick();
            login.idle(0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof SeldaRexFinanceListEditFragment, 120000);
            login.page().getView().findViewById(R.id.seldarex_finance_edit_add_button).performClick();
            View search = SeldaRexStockPageTest.window(login, R.id.edittext_search);
            ((TextView) search.findViewById(R.id.edittext_search)).setText("2330");
            search.findViewById(R.id.button_search_confirm).performClick();
            ListView found = search.findViewById(R.id.search_listview);
            AppLogin.idleUntil(() -> found.getChildCount() > 0 && !AppLogin.texts(found.getChildAt(0)).isEmpty(), 120000);
            found.getChildAt(0).performClick();
            AppLogin.idleUntil(() -> AppLogin.texts(activity.getWindow().getDecorView()).contains("台積電"), 120000);
            activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_order_back).performClick();
            AppLogin.idleUntil(() -> login.page() == page && ((SeldaRexStockPage) page).getView() != null, 120000);
            View shownPage = ((SeldaRexStockPage) page).getView(); // the page's view made anew as it comes back
            shownPage.findViewById(R.id.seldarex_main_product_name).performClick();
            View offered = SeldaRexStockPageTest.window(login, R.id.text02);
            AppLogin.idleUntil(() -> AppLogin.texts(offered).startsWith("台積電|"), 120000);
            ListView offer = offered.findViewById(R.id.listview01);
            offer.performItemClick(offer.getChildAt(0), 0, 0);
            ListView ladder = shownPage.findViewById(R.id.seldarex_main_price_list);
            AppLogin.idleUntil(() -> ladder.getAdapter().getCount() > 26 && "130.00".equals(((Price) ladder.getAdapter().getItem(26)).displayPrice), 120000);
            login.idle(1000);
            AppLogin.assertPage(activity.getWindow().getDecorView());

            // a lot bid at 130.00: confirmed, it works on its row
            ((TextView) shownPage.findViewById(R.id.seldarex_function_order_counts)).setText("1");
            ladder.getAdapter().getView(26, null, ladder).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(1000);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Supplier<String> at130 = () -> AppLogin.texts(ladder.getAdapter().getView(26, null, ladder));
            AppLogin.idleUntil(() -> at130.get().startsWith("1(1)|") && SeldaRexStockPageTest.popups(login).contains("W1001 order "), 120000);
            login.idle(1000);
            assertTrue(at130.get() + " / " + login.server.answers().orders().size(), at130.get().startsWith("1(1)|"));

            // the network records the app hears from now on, as the page hears them
            List<String> heard = new CopyOnWriteArrayList<>();
            MessageListener listener = new MessageListener() {
                @Override
                public void onMessage(Record record) {
                    heard.add(record.name + record.count);
                }
            };
            NetworkManager.getInstance().addNetworkListener("SeldaRexHeartbeatTest", listener);
            try {
                // the quote connection's next heartbeat is answered (at most 15 s on): its session reply (S, count 7), then 2 s
                // more; the row reads its working lot all the while, drawn and as its adapter gives it, and no quote is asked
                int asked = login.server.answers().quotesAsked().size();
                long end = 0, start = System.currentTimeMillis();
                while (end == 0 || System.currentTimeMillis() < end) {
                    login.idle(0);
                    if (end == 0 && heard.contains("S7")) end = System.currentTimeMillis() + 2000;
                    String row = at130.get(), drawn = SeldaRexStockPageTest.drawnRow(ladder, 26);
                    assertTrue(heard + " " + row + " / " + drawn, row.startsWith("1(1)|") && (drawn.isEmpty() || drawn.startsWith("1(1)|")));
                    assertTrue(heard.toString(), end != 0 || System.currentTimeMillis() - start < 60000);
                }
                assertEquals(heard.toString(), "[]", login.server.answers().quotesAsked().subList(asked, login.server.answers().quotesAsked().size()).toString());
                AppLogin.assertPage(activity.getWindow().getDecorView());

                // the quote connection drops and the app connects it again: as it is up (S, count 0) the page asks 2330's quote
                NetworkManager.getInstance().disconnectServer("S");
                AppLogin.idleUntil(() -> heard.contains("S1") && heard.lastIndexOf("S0") > heard.indexOf("S1")
                        && login.server.answers().quotesAsked().subList(asked, login.server.answers().quotesAsked().size()).contains("2330"), 120000);
                assertTrue(heard.toString(), heard.lastIndexOf("S0") > heard.indexOf("S1"));
                assertTrue(login.server.answers().quotesAsked().toString(),
                        login.server.answers().quotesAsked().subList(asked, login.server.answers().quotesAsked().size()).contains("2330"));
                AppLogin.idleUntil(() -> ladder.getAdapter().getCount() > 26 && "130.00".equals(((Price) ladder.getAdapter().getItem(26)).displayPrice), 120000);
                assertEquals("130.00", ((Price) ladder.getAdapter().getItem(26)).displayPrice);

                // the lot's count asks to delete it; confirmed, the stand-in drops the trade connection (p) before it
                // answers, and the app connects it again (p, count 1, then 0); the row's cancel then sends the delete again and
                // the lot ends 已刪單, the row no longer showing it
                List<String[]> orders = login.server.answers().orders();
                String number = orders.get(orders.size() - 1)[1];
                AppLogin.idleUntil(() -> at130.get().startsWith("1(1)|"), 120000);
                heard.clear();
                login.server.dropOn = "FUN=S2001";
                ladder.getAdapter().getView(26, null, ladder).findViewById(R.id.seldarex_listitem_bid_view).performClick();
                login.idle(1100);
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AppLogin.idleUntil(() -> heard.contains("p1") && heard.lastIndexOf("p0") > heard.indexOf("p1"), 120000);
                login.idle(1000);
                assertTrue(heard + " " + login.server.answers().speedDeletes(), login.server.dropOn == null
                        && heard.lastIndexOf("p0") > heard.indexOf("p1") && login.server.answers().speedDeletes().isEmpty());
                ladder.getAdapter().getView(26, null, ladder).findViewById(R.id.seldarex_listitem_bid_view).performClick();
                login.idle(1100);
                android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
                String shown = AppLogin.texts(confirm.getWindow().getDecorView());
                assertTrue(confirm.isShowing() + " " + shown, confirm.isShowing() && shown.contains("刪單(買進)　130.00\r\n可刪筆數：1"));
                confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AppLogin.idleUntil(() -> "已刪單".equals(login.server.answers().orders().get(orders.size() - 1)[6]) && !at130.get().startsWith("1("), 120000);
                assertEquals("[S2001 " + number + " 000]|已刪單", login.server.answers().speedDeletes() + "|" + login.server.answers().orders().get(orders.size() - 1)[6]);
                assertTrue(at130.get(), !at130.get().startsWith("1("));
                AppLogin.assertPage(activity.getWindow().getDecorView());
            } finally {
                NetworkManager.getInstance().removeNetworkListener("SeldaRexHeartbeatTest");
            }
        }
    }
}
