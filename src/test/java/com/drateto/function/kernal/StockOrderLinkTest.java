package com.drateto.function.kernal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import app.trade.order.SplitOrderFragment;

import com.daltafen.AppLogin;
import com.daltafen.CSCTPLogin;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A stock-order link from another app opens the stock order page with the link's stock, side,
 * volume and price. One that comes on a fresh install while the program asks for its trade login
 * waits for it (through the certificate apply, after which the login starts again) and opens when
 * the login completes; one that comes after the login opens at once.
 */
@RunWith(RobolectricTestRunner.class)
public class StockOrderLinkTest {

    @Test
    public void anOrderLinkOpensItsOrderPageBeforeAndAfterTheTradeLogin() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            assertTrue(String.valueOf(login.page()), login.page() instanceof CSCTPLogin);
            deliver(login, "drateto://open?DratetoAction=SO&STOCKID=2330&VOL=1&BS=B&PRICE=600&USERID=A123456789");
            assertTrue(String.valueOf(login.page()), login.page() instanceof CSCTPLogin); // it waits for the login

            login.tradeLogin("a123456789", "abc123");
            assertEquals(Arrays.asList("2330", "1", "600", "B"), orderPage(login));
            assertEquals("", ACCInfo.getInstance().getUrlOrderType()); // handled once

            // logged in: a link with the user's own ID opens its order at once
            login.activity.onBackPressed();
            login.idle(500);
            deliver(login, "drateto://open?DratetoAction=SO&STOCKID=2454&VOL=1&BS=B&PRICE=1210&USERID=A123456789");
            assertEquals(Arrays.asList("2454", "1", "1210", "B"), orderPage(login));
        }
    }

    /** The link as Android hands it to the running singleTask activity: paused, the new intent, resumed. */
    private static void deliver(AppLogin login, String link) throws InterruptedException {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login.activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(login.activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        ReflectionHelpers.callInstanceMethod(Activity.class, login.activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "newIntent"));
        login.idle(0);
    }

    /** The stock order page's code, volume, price and checked side, once it shows. */
    private static java.util.List<String> orderPage(AppLogin login) throws InterruptedException {
        Fragment page = login.page();
        for (int i = 0; i < 1200 && !(page instanceof SplitOrderFragment); i++) {
            login.idle(100);
            page = login.page();
        }
        assertTrue(String.valueOf(page), page instanceof SplitOrderFragment);
        // the code's quote comes in
        Fragment shown = page;
        AppLogin.idleUntil(() -> {
            com.drateto.variable.object.STKItem quoted = ReflectionHelpers.getField(shown, "currentItem");
            return quoted != null && quoted.code != null && quoted.code.equals(text(shown.getView(), R.id.ET_ITEMID_INPUT));
        }, 120000);
        View view = page.getView();
        return Arrays.asList(text(view, R.id.ET_ITEMID_INPUT), text(view, R.id.ET_VOL), text(view, R.id.ET_Price),
                ((RadioButton) view.findViewById(R.id.s_rb_buy)).isChecked() ? "B"
                        : ((RadioButton) view.findViewById(R.id.s_rb_sell)).isChecked() ? "S" : "");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
