package com.drateto.function;

import static org.junit.Assert.assertEquals;

import app.navigation.FunctionRouter;
import app.prefs2.EncryptedPreferences;
import com.daltafen.AppLogin;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The hub's 主動回報停留時間 row (listed in APP_SET_Code): its picker opened and cancelled keeps the duration chosen before. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SystemSettingDurationCancelTest {

    @Test
    public void cancellingThePickerKeepsTheChosenDuration() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            Properties config = AppConfigHelper.getConfig(login.activity);
            config.setProperty("APP_SET_Code", config.getProperty("APP_SET_Code") + ",WelmeTraMsgDurationSystem");
            config.setProperty("APP_SET_Name", config.getProperty("APP_SET_Name") + ",主動回報停留時間");
            EncryptedPreferences prefs = new EncryptedPreferences(login.activity);
            prefs.initDefault();
            prefs.putString("WelmeTraMsgDurationSystem", "10000");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I12", "系統設定", login.activity, null);
            login.idle(0);
            login.page().getView().findViewWithTag("WelmeTraMsgDurationSystem").performClick();
            login.idle(0);
            ShadowDialog.getLatestDialog().cancel();
            login.idle(0);
            assertEquals("10000", prefs.getString("WelmeTraMsgDurationSystem", null));
        }
    }
}
