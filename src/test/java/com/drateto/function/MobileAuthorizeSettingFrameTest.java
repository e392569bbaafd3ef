package com.drateto.function;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import com.daltafen.MyDrateto;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
    }
}
