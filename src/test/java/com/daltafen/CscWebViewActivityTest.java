package com.daltafen;

import static org.junit.Assert.assertTrue;

import app.navigation.FunctionRouter;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.variable.object.DeviceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 48: the broker area page (MENU_CSC_AREA) signs on with the login date and time of the
 * session, also when no sign key has been given (its check code then stays empty), and the install's id.
 */
@RunWith(RobolectricTestRunner.class)
public class CscWebViewActivityTest {

    @Test
    public void brokerAreaSignsOnWithTheSessionTime() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_CSC_AREA", "專區", login.activity, null);
            login.idle(500);

            assertTrue(String.valueOf(login.page()), login.page() instanceof CscWebViewActivity);
            String signOn = AppLogin.find(login.page().getView(), DratetoWebViewExt.class).getHttpPostData();
            assertTrue(signOn, signOn.matches(".*&logindate=\\d{8}&logintime=\\d{6}&code=&.*"));
            assertTrue(signOn, signOn.contains("&svcType=VENDOR_04"));
            // from this install: its id (hid), the one its orders carry as UCODE
            assertTrue(signOn, signOn.contains("&hid=" + DeviceConfig.imei + "&") && DeviceConfig.imei.length() > 8);
        }
    }
}
