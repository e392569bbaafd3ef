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

import java.util.Collections;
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

    @Test
    public void foreignOrderIsLookedUpEstimatedAndConfirmed() throws Exception {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Hashtable<String, String> markets = new Hashtable<>(Collections.singletonMap("09", "HK")); // the broker config's markets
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
            // 200 shares at HKD 100 plus the Hong Kong fees (60 + 0.54 + 26 + 1 + 2)
            assertTrue(confirm, confirm.contains("代碼：0700") && confirm.contains("股數：200股")
                    && confirm.contains("20,089.54") && confirm.contains("買價：100"));
        } finally {
            ACCInfo.getInstance().setTPProdID(broker);
            TPParameters.getInstance().setMARKET(null);
        }
    }
}
