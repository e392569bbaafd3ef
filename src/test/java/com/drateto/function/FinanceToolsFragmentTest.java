package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDialog;

/** Job 42, from the start: the investment calculators menu, and the ex-dividend reference price it computes or refuses. */
@RunWith(RobolectricTestRunner.class)
public class FinanceToolsFragmentTest {

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theExDividendCalculatorRoundsTheReferencePriceToTheTickAndTheProfitCalculatorOpensItsTabs() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            exDividendCalculator(login.activity);
            profitCalculator(login.activity);
        }
    }

    private void exDividendCalculator(MyDrateto activity) {
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I22", "投資試算", activity, null);
        idle();
        Fragment tools = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(tools), tools instanceof FinanceToolsFragment);
        GridView menu = tools.getView().findViewById(R.id.content);
        assertEquals(2, menu.getAdapter().getCount());

        menu.performItemClick(null, 0, 0);
        idle();
        Fragment calculator = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(calculator), calculator instanceof StockGroupAdapter);
        View tab = calculator.getView();
        ((EditText) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_last_closing_price)).setText("100");
        ((EditText) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_stock_dividends)).setText("1");
        ((EditText) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_cash_dividends)).setText("2");
        tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating).performClick();
        // (100 - 2) / 1.1 = 89.09..., on the 0.1 tick of the 50-100 band: 89.1
        TextView price = tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_reference_price);
        assertEquals("89.1", price.getText().toString());

        // A cash dividend above the last close is refused with the input error, and no price.
        ((EditText) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_cash_dividends)).setText("120");
        tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating).performClick();
        idle();
        assertEquals("", price.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "現金股利輸入錯誤"));
        dialog.dismiss();
        // an empty last close asks for it, in words
        ((EditText) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_last_closing_price)).setText("");
        tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating).performClick();
        idle();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "請輸入除權息前收盤價"));
        // the fields are labelled and the button named
        assertTrue(shows(tab, "除權息前收盤價") && shows(tab, "現金股利（元）"));
        assertEquals("試算", ((TextView) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating)).getText().toString());
    }

    private void profitCalculator(MyDrateto activity) {
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I22", "投資試算", activity, null);
        idle();
        GridView menu = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.content);
        menu.performItemClick(null, 1, 1);
        idle();
        Fragment calculator = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(calculator), calculator instanceof InvestCalculatingFragment);
        androidx.viewpager.widget.ViewPager pager = calculator.getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("庫存損益", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("已實現損益", pager.getAdapter().getPageTitle(1).toString());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
