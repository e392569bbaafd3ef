package app.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.trade.order.StockOrderPriceWarningTest;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 15, issue 157: on 證券下單 (B51) a buy of 2002 at its bid is accepted and waits (not dealt); 3 s later the user
 * touches the code field and types 3008: the page opens 3008's quote (its code, name, last deal as the price and its
 * 成交明細), without a throw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockOrderNextCodeTest {

    @Test
    public void aCodeTypedAfterAnOrderOpensItsQuote() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            MyDrateto activity = login.activity;
            Fragment page = StockOrderPriceWarningTest.openOrderPage(login, "2002");
            EditText code = page.getView().findViewById(R.id.ET_ITEMID_INPUT);
            EditText price = page.getView().findViewById(R.id.ET_Price);
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("個股狀態提示") != null, 120000);
            for (Dialog open : ShadowDialog.getShownDialogs()) open.dismiss();
            // a buy of a lot at the bid: accepted, it waits for a seller
            String bid = StockOrderDealTicksTest.tag(StockOrderDealTicksTest.quote(login, "2002"), "b");
            page.getView().findViewById(R.id.s_rb_buy).performClick();
            ((EditText) page.getView().findViewById(R.id.ET_VOL)).setText("1");
            price.setText(bid);
            page.getView().findViewById(R.id.But_Confirm).performClick();
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("確認下單") != null, 120000);
            login.idle(1000);
            assertTrue(FoOrderFuturePageTest.click(FoOrderFuturePageTest.showing("確認下單").getWindow().getDecorView(), "確認下單"));
            AppLogin.idleUntil(() -> !login.server.answers().orders().isEmpty(), 120000);
            String number = login.server.answers().orders().get(0)[1];
            AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing(number) != null, 120000);
            assertEquals("98001234567|B|2002|1000|" + bid, String.join("|", login.server.answers().orders().get(0)[0], login.server.answers().orders().get(0)[2],
                    login.server.answers().orders().get(0)[3], login.server.answers().orders().get(0)[4], login.server.answers().orders().get(0)[5]));
            assertTrue(login.server.answers().orders().get(0)[6], !login.server.answers().orders().get(0)[6].equals("全部成交"));

            // 3 s later: a touch on the code field (the page clears its form on it, 下單設定 slot 5, by a message it queues), then 3008
            // typed and entered before that clear runs: its quote's reply crosses the clear
            login.idle(3000);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) code.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
            code.setText("3008");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Thread.sleep(3000); // the main thread still busy: the quote's reply lands (its refresh queued behind the clear)
            String[] quote = StockOrderDealTicksTest.quote(login, "3008");
            AppLogin.idleUntil(() -> price.getText().toString().equals(StockOrderDealTicksTest.tag(quote, "c")), 120000);
            AppLogin.settle();
            for (Dialog open : ShadowDialog.getShownDialogs()) open.dismiss();
            AppLogin.settle();
            assertEquals("3008", code.getText().toString());
            assertEquals(StockOrderDealTicksTest.tag(quote, "c"), price.getText().toString());
            assertTrue(AppLogin.texts(page.getView()), ("|" + AppLogin.texts(page.getView()) + "|").contains("|" + StockOrderDealTicksTest.tag(quote, "3") + "|"));
            RecyclerView ticks = page.getView().findViewById(R.id.PriceView);
            ViewGroup first = (ViewGroup) ticks.getChildAt(0);
            assertEquals(AppLogin.texts(ticks), "13:30|" + StockOrderDealTicksTest.tag(quote, "c"), ((TextView) first.getChildAt(0)).getText() + "|" + ((TextView) first.getChildAt(1)).getText());
            AppLogin.assertPage(activity.findViewById(R.id.activity_root));
        }
    }
}
