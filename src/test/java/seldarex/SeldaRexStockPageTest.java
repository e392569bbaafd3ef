package seldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.daltafen.CSCTPLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginOption;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.trade.order.TradeSession;
import com.drateto.trade.seldarex.model.Price;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: the speed-order choice lists the markets of the trade login and opens the stock price ladder,
 * whose rows step by the stock's price scale; a tap on a price asks for the certificate this device lacks. */
@RunWith(RobolectricTestRunner.class)
public class SeldaRexStockPageTest {

    @Test
    public void speedOrderChoiceOpensTheStockLadderForTheLoggedInAccount() throws Exception {
        UserGroup.resetInstance(); // no trade login left by another test
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            ACCInfo.getInstance().setActivity(activity);
            ACCInfo.loadMessages("acc_message.properties");
            // the trade login, its reply read by LoginController as the login page does
            LoginOption option = new LoginOption();
            option.userId = "A123456789";
            TPLibAdapter adapter = TPLibAdapter.getInstanceFor(activity);
            adapter.setActivity(activity);
            option.notification = option.tpLogin = new TPLogin(adapter.loginHelper, new TPLoginInfo(), adapter.loginCallback);
            adapter.loginHelper.updateUserData(new LoginController(adapter.loginHelper, option, new TPLoginInfo()),
                    CSCTPLogin.buildLoginTelegram("A123456789", "", "", "pw", "0", "", "", "", "1", "imei", 0, "DRT", "", "", "", "", "", "", ""));
            TradeSession.idle(1500);

            activity.openSeldaRex(0);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog choice = ShadowDialog.getLatestDialog();
            ListView list = TradeSession.find(choice.getWindow().getDecorView(), ListView.class);
            assertEquals("證券閃電下單", list.getAdapter().getItem(0));

            list.performItemClick(null, 0, 0);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // the speed-order notice comes first; the ladder opens once it is confirmed
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TradeSession.idle(1000);
            Object page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(page + " / " + ShadowDialog.getLatestDialog(), page instanceof SeldaRexStockPage);

            // 2330 picked in the product list: the stand-in's quote (reference 130, limits 117 to 143)
            STKItem item = new STKItem();
            item.code = "2330";
            ((SeldaRexStockPage) page).onItemSelected2(item, null);
            TradeSession.idle(1500);
            ListView ladder = ((SeldaRexStockPage) page).getView().findViewById(R.id.seldarex_main_price_list);
            assertEquals(53, ladder.getAdapter().getCount()); // 143.00 down to 117.00 by 0.50
            assertEquals("143.00", ((Price) ladder.getAdapter().getItem(0)).displayPrice);
            assertEquals("142.50", ((Price) ladder.getAdapter().getItem(1)).displayPrice);
            View row = ladder.getAdapter().getView(26, null, ladder);
            assertEquals("130.00", ((Price) ladder.getAdapter().getItem(26)).displayPrice);

            // a tap on the row's bid volume orders at that price: the account needs a certificate first
            row.findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            TradeSession.idle(500);
            String shown = TradeSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.contains(ACCInfo.getMessage("CA_NOT_EXIT")));
        }
    }
}
