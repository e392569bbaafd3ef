package com.drateto.loginflow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import app.auth.ProgressListener;
import app.auth.ProgressState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The start-up flow of the RDX build tells its listener why it stops. */
@RunWith(RobolectricTestRunner.class)
public class FlowManagerRDXTest {

    @Test
    public void withoutNetworkTheListenerGetsTheNetworkMessage() {
        FlowManagerRDX flow = new FlowManagerRDX();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Shadows.shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        flow.getSettings().activity = activity;
        flow.getSettings().messages = new Properties();
        flow.getSettings().messages.setProperty("NO_APN_SETTING", "請檢查網路設定");
        final List<String> messages = new ArrayList<>();
        flow.setFlowListener(new ProgressListener() {
            public void onStateChanged(ProgressState state) {
            }

            public void onMessage(String message) {
                messages.add(message);
            }

            public void onFinished(ProgressState state) {
            }

            public void handleEvent(Bundle bundle) {
            }
        });

        flow.setFlowState(66002);
        flow.run();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("請檢查網路設定"), messages);
    }
}
