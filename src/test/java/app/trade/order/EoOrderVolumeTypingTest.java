package app.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The overseas order page's 口數 (eo_et_vol), which the page reads as a whole number (Integer.parseInt),
 * takes whole numbers as a user types them: the keys '.' and '-' put nothing in it, so "1.5" reads 15 and "-3" reads 3,
 * and the order confirmed and sent is of 3 lots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EoOrderVolumeTypingTest {

    @Test
    public void volumeTakesOnlyDigitsAsTyped() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            // the bar's order slot and its chooser: 海外期貨下單, once its exchanges and products (ELIST) came
            activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B51").performClick();
            login.idle(300);
            FoOrderFuturePageTest.pick("海外期貨下單");
            AppLogin.idleUntil(() -> login.page() instanceof EoOrderFuturePage && AppLogin.texts(activity.getWindow().getDecorView()).contains("|商品|小那斯達克[NQ]|"), 120000);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof EoOrderFuturePage);
            // a month (GETRANGE's first), bought, then its price comes
            ListView months = null;
            for (int i = 0; i < 600 && months == null; i++) {
                page.getView().findViewById(R.id.tv_month).performClick();
                login.idle(200);
                Dialog shown = ShadowDialog.getLatestDialog();
                months = shown == null || !shown.isShowing() ? null : AppLogin.find(shown.getWindow().getDecorView(), ListView.class);
            }
            assertTrue(months != null);
            AppLogin.find(months.getAdapter().getView(0, null, months), Button.class).performClick();
            assertTrue(FoOrderFuturePageTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "確認"));
            AppLogin.idleUntil(() -> ((EditText) page.getView().findViewById(R.id.eo_et_price)).length() > 0, 120000);

            // the user taps 口數 (scrolled to it), wipes its 1 with the delete key and types "1.5": the point does not go in
            EditText lots = page.getView().findViewById(R.id.eo_et_vol);
            ScrollView scroll = AppLogin.find(page.getView(), ScrollView.class);
            scroll.scrollTo(0, lots.getTop());
            login.idle(0);
            AppLogin.assertShows(lots);
            lots.requestFocus();
            lots.setSelection(lots.length());
            type(lots, "1.5");
            login.idle(0);
            assertEquals("15", lots.getText().toString());
            // wiped again, "-3": the sign does not go in either
            type(lots, "-3");
            login.idle(0);
            assertEquals("3", lots.getText().toString());
            AppLogin.assertShows(lots);

            // 確認: the confirmation reads 3 lots; OK sends them and the stand-in's reply shows 3
            scroll.scrollTo(0, 0);
            page.getView().findViewById(R.id.But_Confirm).performClick();
            login.idle(1500);
            String shown = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.contains("數量：3口"));
            assertTrue(FoOrderFuturePageTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ACCInfo.getText("OK")));
            AppLogin.idleUntil(() -> EoOrderFuturePageTest.windows(activity).contains("W1701 accepted"), 120000);
            shown = EoOrderFuturePageTest.windows(activity);
            assertTrue(shown, shown.matches("(?s).*W1701 accepted, order E\\d{5}: \\S+ [BS] \\S+ 3 @ .*"));
        }
    }

    /** Wipes the field with the delete key, then types keys: each a key down and up through the field's own key listener. */
    public static void type(EditText field, String keys) {
        while (field.length() > 0) {
            int before = field.length();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) field.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DEL));
            assertTrue(field.getText().toString(), field.length() < before);
        }
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray())) field.dispatchKeyEvent(key);
    }
}
