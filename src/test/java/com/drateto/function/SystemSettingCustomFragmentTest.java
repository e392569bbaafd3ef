package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import app.prefs.PrefKeys;
import app.prefs2.EncryptedPreferences;
import com.daltafen.MyDrateto;
import com.drateto.variable.utility.AppConfigHelper;
import com.google.android.material.tabs.TabLayout;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 53: the settings hub (MENU_I12) lists the server's rows; a skin chosen there is stored and shown back. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingCustomFragmentTest {

    @Test
    public void skinChosenFromTheHubIsStoredAndShownOnTheHub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (OutputStream out = app.openFileOutput("INFO.txt", 0)) {
            out.write("APP_SET_Code;SkinSetting,AutoLogout\r\nAPP_SET_Name;Skin,Auto logout\r\n".getBytes(StandardCharsets.UTF_8));
        }
        AppConfigHelper.clearCaches();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment hub = openHub(activity);
        assertTrue(hub instanceof SystemSettingCustomFragment);
        View skinRow = hub.getView().findViewWithTag("SkinSetting");
        assertEquals("Skin", ((TextView) skinRow.findViewById(ViewIds.item)).getText().toString());
        skinRow.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment skinPage = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(skinPage instanceof SkinSettingFragment);

        // The second tab of SKIN_SETTING_ENABLE "2,1,3,0" is skin 1.
        ((TabLayout) skinPage.getView().findViewById(ViewIds.tabs)).getTabAt(1).select();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        EncryptedPreferences prefs = new EncryptedPreferences(activity);
        prefs.initDefault();
        assertEquals(1, prefs.getInt(PrefKeys.SKIN_KEY, -1));

        View hint = openHub(activity).getView().findViewWithTag("SkinSetting").findViewById(ViewIds.hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(AppConfigHelper.getMessages(activity).getProperty("SKIN_SETTING_1"), ((TextView) hint).getText().toString());
    }

    private static Fragment openHub(MyDrateto activity) {
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I12", "Settings", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
