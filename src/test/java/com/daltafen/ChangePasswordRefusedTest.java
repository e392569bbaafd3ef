package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Change password: a change the server refuses (the new password the same as the old one)
 * shows the server's words in a dialog, on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePasswordRefusedTest {

    @Test
    public void aChangeTheServerRefusesShowsItsWords() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            View page = ChangePasswordDialogTest.openAccountPage(login);
            Dialog change = ChangePasswordDialogTest.fill(login, page, "abc123", "abc123", "abc123");
            AppLogin.assertPage(change.getWindow().getDecorView());
            ((android.app.AlertDialog) change).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Dialog answer = null;
            for (int i = 0; i < 1200 && answer == null; i++) {
                login.idle(100);
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != change && latest.isShowing() && AppLogin.texts(latest.getWindow().getDecorView()).startsWith("訊息通知")) answer = latest;
            }
            assertTrue("no dialog after the refused change", answer != null);
            View shown = answer.getWindow().getDecorView();
            AppLogin.assertPage(shown);
            // the server's answer to a new password equal to the old one (W7004, CODE=2)
            assertEquals("訊息通知|新密碼不可與舊密碼相同|確　定", AppLogin.texts(shown));
            ((android.app.AlertDialog) answer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(300);
            assertTrue(!answer.isShowing());
        }
    }
}
