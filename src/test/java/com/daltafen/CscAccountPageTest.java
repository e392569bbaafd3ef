package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import app.navigation.FunctionRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding an account: after the first ID's trade login, the account manager's 編輯 opens the
 * account editor (CscAccountPage), whose 加入帳號 opens the login page: the ID already on the phone
 * logs in again there, signed; another ID goes through its OTP, certificate and login, and the
 * account manager then lists both IDs.
 */
@RunWith(RobolectricTestRunner.class)
public class CscAccountPageTest {

    @Test
    public void anAccountAddedThroughTheEditorIsListedBesideTheFirst() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("M156789012", "pw1234");
            // the ID already on the phone, typed again through 編輯 → 加入帳號: its login goes through, signed
            Dialog notice = ShadowDialog.getLatestDialog();
            addAccount(app);
            app.tradeLogin("M156789012", "pw1234");
            String[] again = app.server.answers().ca.logins().get(1);
            assertEquals("M156789012 true", again[0] + " " + again[2]);
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals("", shown == notice || !shown.isShowing() ? "" : AppLogin.texts(shown.getWindow().getDecorView()));
            addAccount(app);
            // the new ID through its OTP and certificate, then its login
            app.tradeLogin("K135792468", "pw5678");
            openAccountManager(app);
            String rows = AppLogin.texts(app.page().getView());
            // a row per ID, the first keeping its own
            assertTrue(rows, rows.contains("|M156789012|憑證正常|") && rows.contains("|K135792468|憑證正常|"));
        }
    }

    private static void addAccount(AppLogin app) throws InterruptedException {
        openAccountManager(app);
        // its 編輯, then the editor's 加入帳號, which opens the login page for the new ID
        View bar = app.activity.getSupportActionBar().getCustomView();
        assertEquals("編輯", ((Button) bar.findViewWithTag("BtnRight")).getText().toString());
        bar.findViewWithTag("BtnRight").performClick();
        app.idle(300);
        bar = app.activity.getSupportActionBar().getCustomView();
        assertEquals("加入帳號", ((Button) bar.findViewWithTag("BtnLeft")).getText().toString());
        bar.findViewWithTag("BtnLeft").performClick();
        for (int i = 0; i < 1200 && !(app.page() instanceof CSCTPLogin && app.page().getView() != null
                && app.page().getView().findViewById(R.id.login_ID) != null); i++) app.idle(100);
    }

    private static void openAccountManager(AppLogin app) throws InterruptedException {
        FunctionRouter.dispatchMenuFunction(app.activity, "BUTTOM_B11", "trade", app.activity, null);
        app.idle(300);
        app.activity.getWindow().getDecorView().findViewById(R.id.account_manager_btn).performClick();
        app.idle(300);
        assertTrue(String.valueOf(app.page()), app.page() instanceof CscAccountListActivity);
    }
}
