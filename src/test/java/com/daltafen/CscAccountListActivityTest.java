package com.daltafen;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drateto.trade.account.AccountSequenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: after the trade login, the account order page lists the login's accounts by kind. */
@RunWith(RobolectricTestRunner.class)
public class CscAccountListActivityTest {

    @Test
    public void theAccountOrderPageListsTheLoginsAccountsByKind() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("A123456789", "pw1234");
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "AccountSequence");
            open.putBundle("Config", new Bundle());
            app.activity.loadState(open);
            app.idle(0);
            assertTrue(String.valueOf(app.page()), app.page() instanceof AccountSequenceFragment);
            String shown = AppLogin.texts(app.page().getView());
            // a tab per kind of account the login brought, the stock accounts listed, each shown
            assertTrue(shown, shown.startsWith("顯示|9800-") && shown.contains("|證券|"));
        }
    }
}
