package com.drateto.function.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import app.events.SettingsStore;
import app.events.StockObserver;
import com.drateto.variable.object.EnumSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 60: the manifest's phone receiver hands each call-state change to the observer registry. */
@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {

    @Test
    public void callStateChangesReachTheRegisteredObservers() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(phoneState, 0);
        assertEquals(PhoneReceiver.class.getName(), receivers.get(0).activityInfo.name);

        final List<Integer> states = new ArrayList<>();
        StockObserver observer = new StockObserver() {
            @Override
            public void onObserved(EnumSet.ObserverType type, Bundle params, Bundle data) {
                states.add(params.getInt("CALL_STATUS_TYPE"));
            }
        };
        SettingsStore.helper.register(observer, EnumSet.ObserverType.CALL_CHANGE);
        try {
            new PhoneReceiver().onReceive(app, phoneState);
            TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0912345678");

            assertTrue(states.contains(TelephonyManager.CALL_STATE_RINGING));
        } finally {
            SettingsStore.helper.unregister(observer, EnumSet.ObserverType.CALL_CHANGE);
        }
    }
}
