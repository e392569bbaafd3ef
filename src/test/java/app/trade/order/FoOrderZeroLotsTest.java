package app.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * On 期貨下單 the 限價/市價 picker is titled in words (MSG_FUNC), and 0 lots with 確認 is refused in
 * words (FO_Q_IS_ZERO), not with the keys themselves; nothing goes out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoOrderZeroLotsTest {

    @Test
    public void zeroLotsOnTheFuturesPageAreRefusedInWords() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B51", "下單", activity, null);
            login.idle(300);
            FoOrderFuturePageTest.pick("期貨下單");
            AppLogin.idleUntil(() -> login.page() instanceof FoOrderFuturePage && FoOrderFuturePageTest.text(login.page().getView(), R.id.ET_Price).length() > 0, 120000);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof FoOrderFuturePage);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // the price kind's picker: its title in words, its kinds 限價 and 市價; 限價 picked again
            page.getView().findViewById(R.id.btn_f_setprice).performClick();
            login.idle(300);
            Dialog picker = ShadowDialog.getLatestDialog();
            String title = picker instanceof android.app.AlertDialog ? String.valueOf(Shadows.shadowOf((android.app.AlertDialog) picker).getTitle()) : "";
            String shown = title + "|" + AppLogin.texts(picker.getWindow().getDecorView());
            assertTrue(shown, picker.isShowing() && shown.contains("請選擇") && !shown.contains("MSG_FUNC") && shown.contains("限價") && shown.contains("市價"));
            AppLogin.assertPage(picker.getWindow().getDecorView());
            FoOrderFuturePageTest.pick("限價");
            login.idle(300);
            // 0 lots, a buy, 確認: the page refuses it in words, and sends nothing
            int sent = login.server.answers().orders().size();
            ((TextView) page.getView().findViewById(R.id.ET_VOL)).setText("0");
            page.getView().findViewById(R.id.f_rb_buy).performClick();
            assertTrue(FoOrderFuturePageTest.click(page.getView(), "確認"));
            login.idle(1000);
            Dialog refused = FoOrderFuturePageTest.showing("口數必須大於零。");
            assertTrue(FoOrderFuturePageTest.dialogs(), refused != null && !FoOrderFuturePageTest.dialogs().contains("FO_Q_IS_ZERO"));
            AppLogin.assertPage(refused.getWindow().getDecorView());
            assertEquals(sent, login.server.answers().orders().size());
        }
    }
}
