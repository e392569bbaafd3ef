package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 45: the alerts menu (MENU_I19) opens the alert condition settings with their add button. */
@RunWith(RobolectricTestRunner.class)
public class AlertConditionSettingFragment2Test {

    @Test
    public void alertMenuOpensTheConditionSettings() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I19", "警示", login.activity, null);
            login.idle(500);

            assertTrue(String.valueOf(login.page()), login.page() instanceof AlertConditionSettingFragment2);
            Button add = login.page().getView().findViewById(R.id.androidcht_ui_alerm_setting_confirm_button);
            assertEquals("新增警示", add.getText().toString());
        }
    }
}
