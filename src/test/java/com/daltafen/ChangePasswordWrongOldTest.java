package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Change password: an old password that is not the logged-in one is told in a dialog, whose
 * 確定 brings the change dialog back, where the right one goes through.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordWrongOldTest {

    @Test
    public void aWrongOldPasswordIsToldAndTheUserCanTryAgain() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            View page = ChangePasswordDialogTest.openAccountPage(login);
            ChangePasswordDialogTest.fill(login, page, "abc999", "abc456", "abc456")
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(300);
            AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(told.isShowing());
            AppLogin.assertPage(told.getWindow().getDecorView());
            assertEquals("訊息通知|舊密碼輸入錯誤，請重新輸入！|確定", AppLogin.texts(told.getWindow().getDecorView()));
            told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(300);

            // the change dialog is there again; with the right old password the change goes through
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(again != told && again.isShowing());
            assertEquals("變更登入密碼", String.valueOf(Shadows.shadowOf(again).getTitle()));
            ((EditText) again.findViewById(R.id.ET_Oldpw)).setText("abc123");
            ((EditText) again.findViewById(R.id.ET_Newpw)).setText("abc456");
            ((EditText) again.findViewById(R.id.ET_Comfirmpw)).setText("abc456");
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Dialog answer = null;
            for (int i = 0; i < 1200 && answer == null; i++) {
                login.idle(100);
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest.isShowing() && AppLogin.texts(latest.getWindow().getDecorView()).contains("密碼變更")) answer = latest;
            }
            assertTrue(String.valueOf(answer), answer != null
                    && AppLogin.texts(answer.getWindow().getDecorView()).contains("A123456789 密碼變更成功"));
        }
    }
}
