package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import app.navigation.FunctionRouter;

import com.daltafen.AppLogin;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Broker choice (MENU_I28): with the broker made a frequent one (on the voice-order page,
 * MENU_I282) after the trade login, its row on the broker page offers 登出; confirmed, the program
 * logs out and the row offers 登入.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecuritiesManageLogoutTest {

    @Test
    public void logoutOnTheBrokerRowLogsOut() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            logOutOnTheBrokerRow(app);
        }
    }

    /**
     * As a user logs out after the trade login: the broker made a frequent one on the voice-order page (MENU_I282), its
     * row on the broker page (MENU_I28) offers 登出; confirmed, the row offers 登入.
     */
    static void logOutOnTheBrokerRow(AppLogin app) throws Exception {
        FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I282", "語音下單", app.activity, null);
        app.idle(300);
        assertTrue(String.valueOf(app.page()), app.page() instanceof SecuritiesManageFragment2);
        ListView service = app.page().getView().findViewById(R.id.SERVICE_LIST);
        ((CheckBox) service.getChildAt(0).findViewById(R.id.securitiesCheck)).performClick();
        app.idle(300);

        FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I28", "券商管理", app.activity, null);
        app.idle(300);
        assertTrue(String.valueOf(app.page()), app.page() instanceof SecuritiesManageFragment);
        AppLogin.assertPage(app.page().getView());
        ListView often = app.page().getView().findViewById(R.id.OFTEN_LIST);
        assertEquals("德拉特托證券|登出", AppLogin.texts(often.getChildAt(0)));
        SecuritiesManageFragmentTest.clickText(often.getChildAt(0), "登出");
        app.idle(300);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        AppLogin.assertPage(ask.getWindow().getDecorView());
        assertTrue(AppLogin.texts(ask.getWindow().getDecorView()), AppLogin.texts(ask.getWindow().getDecorView()).startsWith("登出|確定要登出「"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(1000);

        assertTrue(String.valueOf(app.page()), app.page() instanceof SecuritiesManageFragment);
        AppLogin.assertPage(app.page().getView());
        often = app.page().getView().findViewById(R.id.OFTEN_LIST);
        assertEquals("德拉特托證券|登入", AppLogin.texts(often.getChildAt(0)));
    }
}
