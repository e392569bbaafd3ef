package com.drateto.appwidget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** Job 58: the group widgets' updater runs in the foreground and follows the screen. */
@RunWith(RobolectricTestRunner.class)
public class StkGroupUpdaterTest {

    @Test
    public void updaterRunsInTheForegroundAndWatchesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<StkGroupUpdater> controller = Robolectric.buildService(StkGroupUpdater.class).create();
        StkGroupUpdater updater = controller.get();

        assertTrue(updater.foreground);
        assertNotNull(shadowOf(updater).getLastForegroundNotification());
        assertTrue(screenReceivers(app) > 0);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
        controller.destroy();
    }

    private static int screenReceivers(Application app) {
        int count = 0;
        List<ShadowApplication.Wrapper> wrappers = shadowOf(app).getRegisteredReceivers();
        for (ShadowApplication.Wrapper wrapper : wrappers) {
            if (wrapper.broadcastReceiver instanceof ScreenReceiver) {
                count++;
            }
        }
        return count;
    }
}
