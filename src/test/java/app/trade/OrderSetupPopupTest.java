package app.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import app.navigation.FunctionRouter;
import app.trade.order.SplitOrderFragment;
import com.daltafen.AppLogin;
import com.daltafen.R;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 下單設定 from the settings hub after a trade login: 預設買賣別 買進 chosen and OK shows again on
 * reopening (the login gives the page's defaults, ORDER_SETUP_PARAM, which the saved choice is merged into), as does
 * 預設價格 賣出價, which the stock order page then follows: a code's price is its quote's 賣出.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OrderSetupPopupTest {

    @Test
    public void orderSetupChoiceIsKeptAndTheStockOrderPageFollowsIt() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            View setup = open(login);
            ((RadioButton) setup.findViewById(R.id.RB_DefaultBS_BUY)).performClick();
            ((RadioButton) setup.findViewById(R.id.RB_DefaultPrice_SELL)).performClick();
            setup.findViewById(R.id.back_ordersetup).performClick();
            login.idle(300);
            // reopened: 買進 and 賣出價 chosen, 下單確認 開啟 (the default); the 委託確認畫面 switch, not offered, not shown
            setup = open(login);
            AppLogin.assertPage(setup);
            assertTrue(((RadioButton) setup.findViewById(R.id.RB_DefaultBS_BUY)).isChecked()
                    && ((RadioButton) setup.findViewById(R.id.RB_DefaultPrice_SELL)).isChecked()
                    && ((RadioButton) setup.findViewById(R.id.ComfirmOpen)).isChecked());
            assertTrue(AppLogin.texts(setup), !AppLogin.texts(setup).contains("委託確認畫面"));
            // on the black ground an option not chosen (不預設) shows its light ring, empty inside; the chosen one (買進) its dot
            int[] off = circle((RadioButton) setup.findViewById(R.id.RB_DefaultBS_NO)), on = circle((RadioButton) setup.findViewById(R.id.RB_DefaultBS_BUY));
            assertTrue("ring " + off[0] + " middle " + off[1] + ", chosen middle " + on[1], off[0] > 40 && off[1] < 10 && on[1] > 15);
            setup.findViewById(R.id.back_ordersetup).performClick();
            login.idle(300);
            // the stock order page prices 2317 at its quote's 賣出 (the stand-in's field a), not its deal
            Bundle order = new Bundle();
            order.putString("FunctionType", "EventManager");
            order.putString("FunctionEvent", "SO_Order");
            login.activity.loadState(order);
            AppLogin.idleUntil(() -> login.page() instanceof SplitOrderFragment && login.page().getView() != null
                    && login.page().getView().findViewById(R.id.ET_ITEMID_INPUT) != null, 120000);
            EditText code = login.page().getView().findViewById(R.id.ET_ITEMID_INPUT);
            code.setText("2317");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            EditText price = login.page().getView().findViewById(R.id.ET_Price);
            AppLogin.idleUntil(() -> price.getText().length() > 0, 120000);
            String quote = new String(login.server.answers().quoteRecord("2317", ""), StandardCharsets.UTF_8);
            String sell = quote.replaceFirst("(?s).*\u0002a([^\u0002]*)\u0002.*", "$1");
            assertTrue(sell, !sell.equals(quote.replaceFirst("(?s).*\u0002c([^\u0002]*)\u0002.*", "$1")));
            assertEquals(sell, price.getText().toString());
        }
    }

    /** A radio button drawn on the black ground: the lightest luminance (in %) of its circle, and that of the circle's middle. */
    private static int[] circle(RadioButton button) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(button.getWidth(), button.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.BLACK);
        button.draw(canvas);
        android.graphics.Rect box = androidx.core.widget.CompoundButtonCompat.getButtonDrawable(button).getBounds();
        float lightest = 0;
        for (int x = box.left; x < box.right; x++) {
            for (int y = box.top; y < box.bottom; y++) lightest = Math.max(lightest, android.graphics.Color.luminance(bitmap.getPixel(x, y)));
        }
        return new int[] {Math.round(lightest * 100), Math.round(android.graphics.Color.luminance(bitmap.getPixel(box.centerX(), box.centerY())) * 100)};
    }

    /** The hub's 下單設定 row tapped: the order setup pop-up's view once it shows. */
    private static View open(AppLogin login) throws Exception {
        FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I12", "系統設定", login.activity, null);
        login.idle(0);
        login.page().getView().findViewWithTag("OrderSetup").performClick();
        AppLogin.idleUntil(() -> {
            PopupWindow popup = Shadows.shadowOf(login.activity.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && AppLogin.texts(popup.getContentView()).contains("|預設買賣別|");
        }, 120000);
        return Shadows.shadowOf(login.activity.getApplication()).getLatestPopupWindow().getContentView();
    }
}
