package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.navigation.FunctionRouter;
import com.drateto.trade.account.AccountRowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Change password: after the trade login, from the account's page (the trading hub's
 * account manager, the account's row) the change-password dialog refuses a confirmation that
 * differs on the device, then sends the change (W7004) for the logged-in ID, which the server
 * accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordDialogTest {

    @Test
    public void theServerChangesTheLoggedInIdsPasswordOnceTheConfirmationMatches() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            View page = openAccountPage(login);
            // the login's #7004 lets the user change the password: its button shows
            android.widget.Button change = page.findViewById(R.id.button_PWCHANGE);
            assertEquals(View.VISIBLE, change.getVisibility());
            assertEquals("變更登入密碼", change.getText().toString());

            AlertDialog dialog = fill(login, page, "abc123", "abc456", "abc457");
            assertEquals("變更登入密碼", String.valueOf(Shadows.shadowOf(dialog).getTitle()));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(300);
            String refused = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertEquals("訊息通知|新密碼與確認密碼不一致，請重新輸入！|確定", refused);
            ShadowDialog.getLatestDialog().dismiss();

            fill(login, page, "abc123", "abc456", "abc456").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Dialog answer = null;
            for (int i = 0; i < 1200 && answer == null; i++) {
                login.idle(100);
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest.isShowing() && AppLogin.texts(latest.getWindow().getDecorView()).contains("密碼變更")) answer = latest;
            }
            // the server's answer, computed from the request's ID
            assertTrue(String.valueOf(answer), answer != null
                    && AppLogin.texts(answer.getWindow().getDecorView()).contains("A123456789 密碼變更成功"));
        }
    }

    /** The change-password dialog of the account's page, its three fields filled. */
    static AlertDialog fill(AppLogin login, View page, String old, String next, String confirm) throws InterruptedException {
        page.findViewById(R.id.button_PWCHANGE).performClick();
        login.idle(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ET_Oldpw)).setText(old);
        ((EditText) dialog.findViewById(R.id.ET_Newpw)).setText(next);
        ((EditText) dialog.findViewById(R.id.ET_Comfirmpw)).setText(confirm);
        return dialog;
    }

    /** As a user reaches it: the trading hub (BUTTOM_B11), its account manager button, the account's row. */
    static View openAccountPage(AppLogin login) throws InterruptedException {
        FunctionRouter.dispatchMenuFunction(login.activity, "BUTTOM_B11", "trade", login.activity, null);
        login.idle(300);
        login.activity.getWindow().getDecorView().findViewById(R.id.account_manager_btn).performClick();
        login.idle(300);
        assertTrue(String.valueOf(login.page()), login.page() instanceof CscAccountListActivity);
        AppLogin.find(login.page().getView(), AccountRowView.class).performClick();
        login.idle(300);
        assertTrue(String.valueOf(login.page()), login.page() instanceof CscOtpAccountActivity);
        return login.page().getView();
    }
}
