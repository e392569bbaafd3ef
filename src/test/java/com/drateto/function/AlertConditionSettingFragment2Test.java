package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.variable.utility.AppConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 45: the alerts menu opens the alert condition settings with their add button. */
@RunWith(RobolectricTestRunner.class)
public class AlertConditionSettingFragment2Test {

    @Test
    public void alertMenuOpensTheConditionSettings() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        FunctionRouter.dispatchMenuFunction(activity, "MENU_I19", "警示", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof AlertConditionSettingFragment2);
        Button add = page.getView().findViewById(R.id.androidcht_ui_alerm_setting_confirm_button);
        assertEquals(AppConfigHelper.getMessages(activity).getProperty("ALERT_SETTING_ADD_ALERT", ""), add.getText().toString());
    }
}
