package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.drateto.function.object.PhoneReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After the start and the login, with the watch-list open (MENU_I3), the phone's call-state broadcast
 * reaches the manifest's PhoneReceiver, which watches the calls: a call in progress mutes the
 * list's spoken quotes and its end turns them on again.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {

    @Test
    public void aCallMutesTheWatchListsSpokenQuotesUntilItEnds() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123"); // the app session keeps the user's watch-list groups
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I3", "自選", login.activity, null);
            AppLogin.idleUntil(() -> login.page() instanceof FinanceListManagerV2 && login.page().getView() != null, 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof FinanceListManagerV2);
            FinanceListManagerV2 list = (FinanceListManagerV2) login.page();

            Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            assertEquals(PhoneReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(phoneState, 0).get(0).activityInfo.name);
            app.sendBroadcast(phoneState);
            login.idle(0);
            TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0912345678");
            login.idle(0);
            assertTrue(list.soundManager.muted);
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
            login.idle(0);
            assertTrue(!list.soundManager.muted);
        }
    }
}
