package com.drateto.function.kernal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import app.trade.order.SplitOrderFragment;

import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 56: a stock-order link that names another user than the one who logs in opens no order; the program says why. */
@RunWith(RobolectricTestRunner.class)
public class StockOrderLinkOtherUserTest {

    @Test
    public void aLinkForAnotherUserOpensNoOrderAfterTheLogin() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(login.activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(login.activity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("drateto://open?DratetoAction=SO&STOCKID=2330&VOL=1&BS=B&PRICE=600&USERID=B223456789")));
            ReflectionHelpers.callInstanceMethod(Activity.class, login.activity, "performResume",
                    ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "newIntent"));
            login.idle(0);

            login.tradeLogin("a123456789", "abc123");
            login.idle(1000);
            assertFalse(String.valueOf(login.page()), login.page() instanceof SplitOrderFragment);
            String shown = "";
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) shown += AppLogin.texts(dialog.getWindow().getDecorView()) + "\n";
            }
            assertTrue(shown, shown.contains("訊息通知|下單連結的身分證字號與目前登入的不同，不開啟此筆下單。|確定"));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();

            // after the login, a link naming another ID (the trade login made, the app is authorized): the order page
            // does not open over the menu; the link's order waits for the login's check of its ID
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(login.activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(login.activity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("drateto://open?DratetoAction=SO&STOCKID=2330&VOL=1&BS=B&PRICE=600&USERID=Q298765431")));
            ReflectionHelpers.callInstanceMethod(Activity.class, login.activity, "performResume",
                    ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "newIntent"));
            login.idle(1000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof com.drateto.function.Menu);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(AppLogin.texts(dialog.getWindow().getDecorView()), dialog.isShowing());
        }
    }
}
