package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5: the trade login page; without a certificate on this device the login is refused (the check stays). */
@RunWith(RobolectricTestRunner.class)
public class CSCTPLoginTest {

    @Test
    public void loginWithoutACertificateIsRefusedWithTheNoCertificateNotice() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "CustomTpLogin");
        activity.loadState(open);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CSCTPLogin);

        ((EditText) activity.findViewById(R.id.login_ID)).setText("a123456789");
        ((EditText) activity.findViewById(R.id.login_password_ID)).setText("abc123");
        activity.findViewById(R.id.btn_login).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice != null && notice.isShowing());
        assertEquals("【無憑證】", String.valueOf(Shadows.shadowOf(notice).getTitle()));
        // the ID is upper-cased in the field before it is used
        assertEquals("A123456789", ((EditText) activity.findViewById(R.id.login_ID)).getText().toString());
    }
}
