package app.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.order.StockOrderPriceWarningTest;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * On 證券下單 (B51) a buy of 2002 at its bid is accepted and waits (not dealt); 3 s later the user
 * touches the code field and types 3008: the page opens 3008's quote (its code, name, last deal as the price and its
 * 成交明細), without a throw. With TPWD and KPTPWD 1, two orders through the trade-password dialog, the second
 * opening with the password kept by the first's 記住密碼.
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

            // the trade server asks the trade password and lets it be kept (TPWD, KPTPWD 1, as a trade login reply sets them):
            // 確認下單 opens the password dialog with its 記住密碼; typed and ticked, the order goes; the next order's dialog opens with
            // the password filled in and the box ticked, and it goes; the dialog's title, field and box read on its navy ground
            TPParameters.getInstance().setTPWD(1);
            TPParameters.getInstance().setKPTPWD(1);
            try {
                for (int round = 0; round < 2; round++) {
                    for (Dialog open : ShadowDialog.getShownDialogs()) open.dismiss();
                    int sent = login.server.answers().orders().size();
                    String at = StockOrderDealTicksTest.tag(quote, "b");
                    page.getView().findViewById(R.id.s_rb_buy).performClick();
                    ((EditText) page.getView().findViewById(R.id.ET_VOL)).setText("1");
                    price.setText(at);
                    page.getView().findViewById(R.id.But_Confirm).performClick();
                    AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("確認下單") != null, 120000);
                    login.idle(1000);
                    assertTrue(FoOrderFuturePageTest.click(FoOrderFuturePageTest.showing("確認下單").getWindow().getDecorView(), "確認下單"));
                    AppLogin.idleUntil(() -> FoOrderFuturePageTest.showing("交易密碼") != null, 120000);
                    Dialog password = FoOrderFuturePageTest.showing("交易密碼");
                    EditText typed = password.findViewById(R.id.ET_TPWD);
                    CheckBox keep = password.findViewById(R.id.CB_TPWD);
                    assertTrue(FoOrderFuturePageTest.dialogs(), keep != null && keep.isShown() && "記住密碼".contentEquals(keep.getText()));
                    assertEquals(FoOrderFuturePageTest.dialogs(), round == 0 ? "|false" : "abc123|true", typed.getText() + "|" + keep.isChecked());
                    // its body (its OK's label is a hidden key, ACCInfo.getMessage(""), left as it is: an empty button)
                    AppLogin.assertPage(password.findViewById(R.id.order_tppwd));
                    AppLogin.assertShows(password.findViewById(R.id.dialog_button_cancel));
                    assertTrue("the box's square and the field's line read on the ground", reads(keep, keep.getButtonDrawable()) && reads(typed, typed.getBackground()));
                    if (round == 0) {
                        typed.setText("abc123");
                        keep.performClick();
                    }
                    password.findViewById(R.id.dialog_button_confirm).performClick();
                    AppLogin.idleUntil(() -> login.server.answers().orders().size() > sent, 120000);
                    assertEquals("98001234567|B|3008|1000|" + at, String.join("|", login.server.answers().orders().get(sent)[0], login.server.answers().orders().get(sent)[2],
                            login.server.answers().orders().get(sent)[3], login.server.answers().orders().get(sent)[4], login.server.answers().orders().get(sent)[5]));
                }
            } finally {
                TPParameters.getInstance().setTPWD(0);
                TPParameters.getInstance().setKPTPWD(0);
            }
        }
    }

    /** Whether the face as drawn (a box's square, a field's line), on the ground behind view, has a pixel of at least 3:1 to that ground. */
    private static boolean reads(android.view.View view, android.graphics.drawable.Drawable face) {
        int ground = ReflectionHelpers.callStaticMethod(AppLogin.class, "ground", ReflectionHelpers.ClassParameter.from(android.view.View.class, view));
        if (face.getBounds().isEmpty()) face.setBounds(0, 0, face.getIntrinsicWidth() > 0 ? face.getIntrinsicWidth() : view.getWidth(), face.getIntrinsicHeight() > 0 ? face.getIntrinsicHeight() : view.getHeight());
        android.graphics.Rect box = face.getBounds();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(box.right, box.bottom, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(drawn);
        canvas.drawColor(ground);
        face.draw(canvas);
        double back = luminance(ground);
        for (int x = box.left; x < box.right; x++)
            for (int y = box.top; y < box.bottom; y++) {
                double light = luminance(drawn.getPixel(x, y));
                if ((Math.max(light, back) + 0.05) / (Math.min(light, back) + 0.05) >= 3) return true;
            }
        return false;
    }

    private static double luminance(int colour) {
        return ReflectionHelpers.callStaticMethod(AppLogin.class, "luminance", ReflectionHelpers.ClassParameter.from(int.class, colour));
    }
}
