package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;

import com.daltafen.AppLogin;
import com.daltafen.CSCTPLogin;
import com.daltafen.R;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.SqliteCacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Broker choice (MENU_I28): after 登出 on the broker row, its 登入 starts the trade login flow
 * again (TPLogin.restartFlow(0)), which asks the server list over HTTPS at the saved server list host
 * (ServerListLoader: https://<appVersion_GETSERVER_IP>/M/s2.asp). With that setting pointed at the stand-in, and the
 * test run's JVM trusting the stand-in's own certificate (javax.net.ssl.trustStore, the app's trust unchanged), the
 * list comes, the login page shows, the user signs in again, the login page closes and the app goes on as after the
 * first login (the biometric offer, 略過, the menu), and the broker page's row offers 登出 with the trade link up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecuritiesManageReloginTest {

    @Test
    public void loginOnTheBrokerRowAfterLogoutLogsInAgain() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I282", "語音下單", app.activity, null);
            app.idle(300);
            ListView service = app.page().getView().findViewById(R.id.SERVICE_LIST);
            ((CheckBox) service.getChildAt(0).findViewById(R.id.securitiesCheck)).performClick();
            app.idle(300);
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I28", "券商管理", app.activity, null);
            app.idle(300);
            SecuritiesManageFragment manage = (SecuritiesManageFragment) app.page();
            ListView often = manage.getView().findViewById(R.id.OFTEN_LIST);
            SecuritiesManageFragmentTest.clickText(often.getChildAt(0), "登出");
            app.idle(300);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.idle(1000);
            often = manage.getView().findViewById(R.id.OFTEN_LIST);
            assertEquals("德拉特托證券|登入", AppLogin.texts(often.getChildAt(0)));
            assertFalse(NetworkManager.getInstance().isConnected("p"));

            // the run points the saved server list host at this machine (as the test IP page, TestIpEditor, saves it) and
            // its JVM trusts the stand-in's certificate
            SqliteCacheUtil.saveString(RuntimeEnvironment.getApplication(), CommonInfo.appVersion + "_GETSERVER_IP", app.server.address());
            System.setProperty("javax.net.ssl.trustStore", app.server.trustStore());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            try {
                int checked = app.server.answers().ca.logins().size();
                SecuritiesManageFragmentTest.clickText(often.getChildAt(0), "登入");
                AppLogin.idleUntil(() -> app.page() instanceof CSCTPLogin && app.page().getView() != null
                        && app.page().getView().findViewById(R.id.login_ID) != null, 60000);
                assertTrue("the login page after 登入: " + app.page(), app.page() instanceof CSCTPLogin);
                AppLogin.assertPage(app.page().getView());
                assertEquals("A123456789", ((EditText) app.page().getView().findViewById(R.id.login_ID)).getText().toString());
                app.fillAndTapLogin("a123456789", "abc123");
                AppLogin.idleUntil(() -> app.server.answers().ca.logins().size() > checked && NetworkManager.getInstance().isConnected("p"), 120000);
                assertEquals(checked + 1, app.server.answers().ca.logins().size());
                assertEquals("A123456789|true", app.server.answers().ca.logins().get(checked)[0] + "|" + app.server.answers().ca.logins().get(checked)[2]);

                // the login done, the login page closes (TPLogin's multi-broker login, TPLibAdapter.handleServerResponse:
                // 6, the page's app login, CustomLoginPageFragment 61594) and the app goes on as after the first login:
                // the offer of the biometric login, then the menu
                AppLogin.idleUntil(() -> !(app.page() instanceof CSCTPLogin), 60000);
                assertTrue("the page after the login: " + app.page(), app.page() instanceof com.drateto.trade.view.MiriRexDialogFragment);
                AppLogin.assertPage(app.page().getView());
                assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).contains("|略過|"));
                app.activity.findViewById(R.id.dialog_finger_touch_button_ignore).performClick();
                AppLogin.idleUntil(() -> app.page() instanceof com.drateto.function.Menu, 30000);
                assertTrue("the page after 略過: " + app.page(), app.page() instanceof com.drateto.function.Menu);
                app.idle(1000);
                AppLogin.assertPage(app.page().getView());
                for (androidx.fragment.app.Fragment shown : app.activity.getSupportFragmentManager().getFragments()) {
                    assertFalse("the login page left behind: " + shown, shown instanceof CSCTPLogin && shown.isVisible());
                }
                android.widget.GridView grid = AppLogin.find(app.page().getView(), android.widget.GridView.class);
                assertTrue(grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0 && grid.getHeight() > 0);
                android.view.View bar = app.activity.findViewById(R.id.content_bottom_menu);
                assertTrue(bar.isShown());
                AppLogin.assertPage(bar);

                // the broker page from the menu: its row offers 登出, the trade link is up
                FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I28", "券商管理", app.activity, null);
                app.idle(300);
                assertTrue(String.valueOf(app.page()), app.page() instanceof SecuritiesManageFragment);
                AppLogin.assertPage(app.page().getView());
                often = app.page().getView().findViewById(R.id.OFTEN_LIST);
                assertEquals("德拉特托證券|登出", AppLogin.texts(often.getChildAt(0)));
                assertTrue(NetworkManager.getInstance().isConnected("p"));
            } finally {
                System.clearProperty("javax.net.ssl.trustStore");
                System.clearProperty("javax.net.ssl.trustStoreType");
                System.clearProperty("javax.net.ssl.trustStorePassword");
            }
        }
    }
}
