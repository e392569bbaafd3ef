package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 5, change password: from the account page the change-password dialog opens and refuses a password under 6 characters. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordDialogTest {

    @After
    public void tearDown() {
        // the users this test put in the group stay in the app's singleton otherwise
        UserGroup.resetInstance();
    }

    @Test
    public void aShortOldPasswordIsRefused() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ACCInfo.getInstance().setTPProdID("DRT");
        UserInfo user = new UserInfo();
        user.setId("A123456789");
        UserGroup.getInstance().addUser(user);
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "PersonalInfo");
        Bundle config = new Bundle();
        config.putParcelable("parcelableUserInfo", user);
        open.putBundle("Config", config);
        activity.loadState(open);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.button_PWCHANGE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("變更登入密碼", String.valueOf(Shadows.shadowOf(dialog).getTitle()));
        ((EditText) dialog.findViewById(R.id.ET_Oldpw)).setText("ab123");
        ((EditText) dialog.findViewById(R.id.ET_Newpw)).setText("abc1234");
        ((EditText) dialog.findViewById(R.id.ET_Comfirmpw)).setText("abc1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert != dialog && alert.isShowing());
        assertEquals("密碼長度需為6~12位，請重新輸入！", String.valueOf(Shadows.shadowOf(alert).getMessage()));
    }
}
