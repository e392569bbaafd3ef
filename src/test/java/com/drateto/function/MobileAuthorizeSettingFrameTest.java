package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltafen.MyDrateto;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: the mobile-password authorisation page, opened as the settings page opens it. */
@RunWith(RobolectricTestRunner.class)
public class MobileAuthorizeSettingFrameTest {

    @Test
    public void withNoNumberStoredDeleteIsOffAndAuthoriseOpensTheNumberPage() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "MobileAuthorize");
        Bundle config = new Bundle();
        config.putString("functionName", "行動授權");
        config.putString("functionID", "MobileAuthorize");
        open.putBundle("Config", config);
        activity.loadState(open);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MobileAuthorizeSettingFrame);

        assertFalse(activity.findViewById(R.id.mobile_authorize_setting_left_button).isEnabled());
        activity.findViewById(R.id.mobile_authorize_setting_right_button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MobileAuthorizeChangePage);
        assertEquals("手機號碼", ((TextView) activity.findViewById(R.id.subTitle)).getText().toString());

        // a number too short for a mobile number is refused on the page, before anything is sent
        ((EditText) activity.findViewById(R.id.mobile)).setText("091234");
        activity.findViewById(R.id.send).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手機號碼格式錯誤，請重新輸入！"));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
