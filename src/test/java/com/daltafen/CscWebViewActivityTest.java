package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.navigation.FunctionRouter;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.variable.object.DeviceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The broker area page (MENU_CSC_AREA) signs on with the login date and time of the
 * session, the install's id and the check code computed from the ID, that time and the sign key
 * the trade login gave the account (its line's S field).
 */
@RunWith(RobolectricTestRunner.class)
public class CscWebViewActivityTest {

    @Test
    public void brokerAreaSignsOnWithTheSessionTime() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_CSC_AREA", "專區", login.activity, null);
            login.idle(500);

            assertTrue(String.valueOf(login.page()), login.page() instanceof CscWebViewActivity);
            String signOn = AppLogin.find(login.page().getView(), DratetoWebViewExt.class).getHttpPostData();
            java.util.regex.Matcher sent = java.util.regex.Pattern.compile("^idno=(\\w{10})&.*&logindate=\\d{4}(\\d\\d)(\\d\\d)"
                    + "&logintime=\\d\\d(\\d\\d)(\\d\\d)&code=(\\w*)&").matcher(signOn);
            assertTrue(signOn, sent.find());
            String[] key = com.drateto.securities.object.ACCInfo.getInstance().getSignKey().split("\\.");
            int check = 0; // each of the key's four numbers times an ID digit (7th-10th) times month, day, minute and second
            for (int i = 0; i < 4; i++) {
                check += Integer.parseInt(key[i]) * (sent.group(1).charAt(6 + i) - '0') * Integer.parseInt(sent.group(2 + i));
            }
            assertEquals(signOn, new app.util.PasswordEncryptor().encrypt(sent.group(1) + check), sent.group(6));
            assertTrue(signOn, signOn.contains("&svcType=VENDOR_04"));
            // from this install: its id (hid), the one its orders carry as UCODE
            assertTrue(signOn, signOn.contains("&hid=" + DeviceConfig.imei + "&") && DeviceConfig.imei.length() > 8);
        }
    }
}
