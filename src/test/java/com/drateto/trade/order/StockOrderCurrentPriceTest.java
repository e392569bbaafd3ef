package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** On 零股下單 (StockOrderPage) the enabled 現價 button puts the odd lot's deal back as the price. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StockOrderCurrentPriceTest {

    @Test
    public void currentPriceButtonSetsTheDeal() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I10", "下單", activity, null);
            AppLogin.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null, 120000);
            ListView kinds = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            kinds.performItemClick(kinds.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> dialogShows("零股下單"), 120000);
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "零股下單"));
            AppLogin.idleUntil(() -> login.page() instanceof StockOrderPage && dialogShows("我知道了"), 120000);
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了"));
            AppLogin.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 120000);
            Fragment page = login.page();
            EditText price = page.getView().findViewById(R.id.ET_Price);
            EditText code = page.getView().findViewById(R.id.ET_ITEMID_INPUT);
            code.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            login.idle(0);
            code.setText("2330");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            AppLogin.idleUntil(() -> price.getText().length() > 0, 120000);
            String deal = price.getText().toString();
            // a typed price, then 現價: the button puts the odd lot's deal back
            price.setText("1");
            View current = page.getView().findViewById(R.id.btn_current_price);
            assertTrue(current.isEnabled());
            current.performClick();
            login.idle(0);
            assertEquals(deal, price.getText().toString());
        }
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && AppLogin.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    private static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
