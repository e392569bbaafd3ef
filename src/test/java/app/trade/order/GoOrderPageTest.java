package app.trade.order;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.order.TradeSession;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: the foreign order page looks up the item (W6600) and confirms the order with its estimate
 * (sending it needs the account's certificate, CA required, which stays in force). */
@RunWith(RobolectricTestRunner.class)
public class GoOrderPageTest {

    /** The foreign order's signed text in the CSC form (kind 14): broker, login, account, item and side. */
    @Test
    public void foreignOrderRequestCarriesTheItemAndSide() {
        com.drateto.securities.object.OrderParams params = new com.drateto.securities.object.OrderParams();
        params.setUserId("A123456789");
        params.setBranchCode("9800");
        params.setAccount("1234567");
        params.setStockId("0700");
        params.setSideCode(66); // as GoOrderPage.prepareOrderParams: 65 buy, 66 sell
        com.drateto.securities.object.OrderRequestBuilder.currentOrder = params;
        String[] request = com.drateto.securities.object.OrderRequestBuilder.buildRequests(
                org.robolectric.RuntimeEnvironment.getApplication(), "CSC", "14", 0L);
        assertTrue(String.join("/", request), request.length == 2 && request[0].startsWith("00=1|07=G|08=980|09=0|")
                && request[0].contains("|16=A123456789|17=123456|18=7|") && request[0].endsWith("|29=0700|32=S"));
    }

    @Test
    public void foreignOrderIsLookedUpEstimatedAndConfirmed() throws Exception {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Hashtable<String, String> markets = new Hashtable<>(); // the broker config's markets
        markets.put("09", "HK");
        markets.put("11", "US");
        String broker = ACCInfo.getInstance().getBrokerId();
        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            ACCInfo.getInstance().setTPProdID("CSC"); // this app's broker: its foreign-order layout
            UserGroup.getInstance().getCurrentUser().setMp("pw"); // kept by the login page
            TPParameters.getInstance().setMARKET(markets);
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "GO_Order"); // as FunctionRouter opens it
            activity.loadState(open);
            TradeSession.idle(1000);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof OrderEstimatePage);
            View root = page.getView();
            EditText code = root.findViewById(R.id.ET_ITEMID_INPUT);
            code.setText("0700");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            TradeSession.idle(1500);
            ((EditText) root.findViewById(R.id.ET_Price2)).setText("100");
            ((EditText) root.findViewById(R.id.ET_VOL)).setText("200");
            ((RadioButton) root.findViewById(R.id.g_rb_buy)).setChecked(true);
            root.findViewById(R.id.But_Confirm).performClick();
            TradeSession.idle(500);
            String confirm = TradeSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // the first market of the login (#MARK: US): 200 shares at USD 100 plus the US fee (100);
            // the item as the page shows it (code and name), and the cancel button's label
            assertTrue(confirm, confirm.contains("市場：美股") && confirm.contains("代碼：0700") && confirm.contains("商品：0700 ")
                    && confirm.contains("股數：200股") && confirm.contains("USD:20,100") && confirm.contains("買價：100") && confirm.contains("|取消|"));
        } finally {
            ACCInfo.getInstance().setTPProdID(broker);
            TPParameters.getInstance().setMARKET(null);
        }
    }
}
