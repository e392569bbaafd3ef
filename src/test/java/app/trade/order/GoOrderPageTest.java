package app.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The foreign order page (the bar's order slot, 複委託下單) refuses 確認 with no code in words, looks up the item (W6600) and confirms the order with its estimate; confirmed,
 * it goes out (W1601) in its market, signed with the login's certificate over its ID and account, and its reply shows; 股數's steps held
 * step by the item's trading unit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoOrderPageTest {

    @Test
    public void foreignOrderIsLookedUpEstimatedAndConfirmed() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            // the bar's order slot and its chooser: 複委託下單
            activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B51").performClick();
            login.idle(300);
            ListView list = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
            int at = names.indexOf("複委託下單");
            assertTrue(names.toString(), at >= 0);
            list.performItemClick(list.getChildAt(at), at, at);
            login.idle(1000);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof OrderEstimatePage);
            View root = page.getView();
            // 確認 with the code empty (no item looked up) is refused in words, not the setting's name (GO_NO_GITEM)
            root.findViewById(R.id.But_Confirm).performClick();
            login.idle(500);
            View refusal = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(AppLogin.texts(refusal), ShadowDialog.getLatestDialog().isShowing() && AppLogin.texts(refusal).contains("請先輸入商品代碼並查詢商品。"));
            assertTrue(click(refusal, "確定"));
            login.idle(1000);
            EditText code = root.findViewById(R.id.ET_ITEMID_INPUT);
            code.setText("0700");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // the quote of the item's quote code (W6600's K: 0700.US), which the page shows once the item is looked up
            String quote = new String(login.server.answers().quoteRecord("0700.US", ""), java.nio.charset.StandardCharsets.UTF_8);
            String prices = "|買價|" + quote.replaceAll("(?s).*\u0002b([^\u0002]*).*", "$1") + "|賣價|" + quote.replaceAll("(?s).*\u0002a([^\u0002]*).*", "$1")
                    + "|成交價|" + quote.replaceAll("(?s).*\u0002c([^\u0002]*).*", "$1") + "|";
            // 交割幣別: the item's settlement currencies by name (W6600)
            android.widget.Spinner currencies = root.findViewById(R.id.go_sp_curr);
            AppLogin.idleUntil(() -> currencies.getAdapter() != null && currencies.getAdapter().getCount() > 1 && ("|" + AppLogin.texts(root)).contains(prices), 120000);
            assertEquals("美元|新台幣", currencies.getAdapter().getItem(0) + "|" + currencies.getAdapter().getItem(1));
            assertTrue(AppLogin.texts(root), AppLogin.texts(root).contains("|美元|"));
            // 買進, then price and shares: the page estimates the amount as they are typed
            ((RadioButton) root.findViewById(R.id.g_rb_buy)).setChecked(true);
            // a price takes no sign and a share count is whole: a typed "-" (and ".") goes nowhere
            type(root.findViewById(R.id.ET_Price2), KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_5);
            type(root.findViewById(R.id.ET_VOL), KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5);
            assertEquals("5|25", ((TextView) root.findViewById(R.id.ET_Price2)).getText() + "|" + ((TextView) root.findViewById(R.id.ET_VOL)).getText());
            ((EditText) root.findViewById(R.id.ET_Price2)).setText("100");
            ((EditText) root.findViewById(R.id.ET_VOL)).setText("200");
            assertEquals("預估金額 USD:20,100", ((TextView) root.findViewById(R.id.tv_custom)).getText().toString());
            // a price begun with its point is no number yet: the estimate stays, and the page with it
            type(root.findViewById(R.id.ET_Price2), KeyEvent.KEYCODE_PERIOD);
            assertEquals(".|預估金額 USD:20,100", ((TextView) root.findViewById(R.id.ET_Price2)).getText() + "|" + ((TextView) root.findViewById(R.id.tv_custom)).getText());
            ((EditText) root.findViewById(R.id.ET_Price2)).setText("100");
            // the price's step buttons take a real touch (down, then up): a tick up, then back down
            EditText price = root.findViewById(R.id.ET_Price2);
            touch(root.findViewById(R.id.Price_In2));
            assertEquals("100.01", price.getText().toString());
            touch(root.findViewById(R.id.Price_Dec2));
            assertEquals("100", price.getText().toString());
            // 股數's steps held (down, the repeat, up): a trading unit of the item (W6600's unit: one share in the US) on, then back
            EditText shares = root.findViewById(R.id.ET_VOL);
            assertEquals("201", hold(root.findViewById(R.id.IV_VOL_ADD), shares));
            assertEquals("200", hold(root.findViewById(R.id.IV_VOL_DEC), shares));
            // each field under its label, in light text on the page's dark background
            String form = "|" + AppLogin.texts(root);
            assertTrue(form, form.contains("|買賣別|買進|賣出|") && form.contains("|價格|100|") && form.contains("|股數|200|") && form.contains("|商品代碼|0700|"));
            assertTrue(Color.luminance(((TextView) root.findViewById(R.id.ET_VOL)).getCurrentTextColor()) > 0.5f);
            // no button without its word; the order kind (買進) reads on its ground
            assertTrue(form, !(form + "|").contains("|選擇|"));
            TextView buy = root.findViewById(R.id.g_rb_buy);
            assertTrue(AppLogin.readsOnGround(buy));
            // the quote of the item's quote code (W6600's K: 0700.US) under its labels, the close's label only with its row (hidden
            // here); the currency dialog's and pop-ups' views only in their own layouts
            assertTrue(form + " " + prices, form.contains(prices) && !form.contains("收盤價") && root.findViewById(R.id.SP_CURR) == null
                    && root.findViewById(R.id.listView1) == null);
            login.idle(1000);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            root.findViewById(R.id.But_Confirm).performClick();
            login.idle(500);
            String confirm = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // the first market of the login (#MARK: US): 200 shares at USD 100 plus the US fee (100);
            // the item as the page shows it (code and name), and the cancel button's label
            assertTrue(confirm, confirm.contains("市場：美股") && confirm.contains("代碼：0700") && confirm.contains("商品：0700 ")
                    && confirm.contains("股數：200股") && confirm.contains("USD:20,100") && confirm.contains("買價：100") && confirm.contains("|取消|"));
            // its black lines read on the buy confirmation's ground
            AppLogin.assertPage(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            // OK: it goes out (W1601), which the stand-in takes only with its market (MARK) and, as the account needs a
            // certificate, with a signature that verifies with the login's, over a text that names the login's ID and account
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ACCInfo.getMessage("OK")));
            AppLogin.idleUntil(() -> windows(activity).contains("W1601 accepted"), 120000);
            String shown = windows(activity);
            assertTrue(shown, shown.matches("(?s).*W1601 accepted, order S\\d{5}: 98001234567 B 0700 200 @ 100\\b.*"));
            assertEquals("true", login.server.answers().ca.orders().get(0)[2]);
            // 市場 tapped: its pop-up lists the login's markets; 港股 chosen, 0700 is looked up there and 股數 steps from its board lot
            TextView market = root.findViewById(R.id.go_market_and_currency_market_text);
            market.performClick();
            AppLogin.idleUntil(() -> window(activity, "美股|港股") != null, 120000);
            View markets = window(activity, "美股|港股");
            assertEquals("美股|港股", AppLogin.texts(markets));
            AppLogin.assertPage(markets);
            assertTrue(click(markets, "港股"));
            code.setText("0700");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            TextView lot = root.findViewById(R.id.TV_UNIT_INTERVAL);
            AppLogin.idleUntil(() -> lot.getText().length() > 0 && !lot.getText().toString().equals("1"), 120000);
            // the stand-in's board lot for 0700 in Hong Kong: 100 shares
            assertEquals("港股|100|100", market.getText() + "|" + lot.getText() + "|" + shares.getText());
            assertEquals("200", hold(root.findViewById(R.id.IV_VOL_ADD), shares));
        }
    }

    private static void touch(View view) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /**
     * Holds the step button down until the field it steps changes (the page's repeat), then lets go: the first value the field
     * took. Repeats a loaded machine landed before the let-go are typed back over, so the field holds that value.
     */
    private static String hold(View button, TextView field) throws InterruptedException {
        List<String> values = new ArrayList<>();
        android.text.TextWatcher watcher = new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence text, int start, int before, int count) { }
            @Override public void afterTextChanged(android.text.Editable text) { values.add(text.toString()); }
        };
        field.addTextChangedListener(watcher);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppLogin.idleUntil(() -> !values.isEmpty(), 120000);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppLogin.idleUntil(() -> true, 0);
        field.removeTextChangedListener(watcher);
        field.setText(values.get(0));
        return values.get(0);
    }

    /** Clears the field and types the keys into it, as on a hardware keyboard. */
    private static void type(TextView field, int... keys) {
        field.setText("");
        for (int key : keys) for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) field.dispatchKeyEvent(new KeyEvent(action, key));
    }

    private static String windows(MyDrateto activity) {
        String shown = "";
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            shown += AppLogin.texts(window) + "|";
        }
        return shown;
    }

    /** The window (a pop-up's) on screen whose texts hold these, or null. */
    private static View window(MyDrateto activity, String texts) {
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (AppLogin.texts(window).contains(texts)) return window;
        }
        return null;
    }

    private static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick() || ((View) root.getParent()).performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
