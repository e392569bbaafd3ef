package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daltafen.AppLogin;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The voice-play widget confirmed on its configuration page (its default stock POW00) shows the stand-in's
 * quote; the first tap on its sound button turns the spoken quotes on, and the second tap turns them off again
 * (each tap carries the state the widget shows, not the first tap's).
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class StkSoundPlayOffTest {

    @Test
    public void secondTapTurnsTheVoiceOff() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            Application app = RuntimeEnvironment.getApplication();
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            int widgetId = shadowOf(manager).createWidget(StkSoundPlayProvider.class, LayoutRes.stkchart_sound_widget_layout);
            Robolectric.buildActivity(StkSoundPlayConfig.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get().clickOk(null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(0);
            ServiceController<StkQuoteUpdater> updater = Robolectric.buildService(StkQuoteUpdater.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            String expected = field(login.server.answers().quoteRecord("POW00", ""), 'c'); // the quote server's last deal of POW00
            View shown = waitFor(manager, widgetId, () -> expected.equals(String.valueOf(
                    ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(ViewIds.price)).getText())));
            assertEquals(View.VISIBLE, shown.findViewById(ViewIds.voice_off).getVisibility());

            login.idle(1000); // the updater's redraw in hand done: the widget as it shows, its button's tap the state shown
            shadowOf(manager).getViewFor(widgetId).findViewById(ViewIds.the_soundplay_layout).performClick(); // on
            updater.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            shown = waitFor(manager, widgetId, () -> voice(manager, widgetId, ViewIds.voice_open) && !voice(manager, widgetId, ViewIds.voice_off));
            assertEquals(View.GONE, shown.findViewById(ViewIds.voice_off).getVisibility());

            login.idle(1000);
            shadowOf(manager).getViewFor(widgetId).findViewById(ViewIds.the_soundplay_layout).performClick(); // and off again
            updater.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
            AppLogin.idleUntilTimed(() -> voice(manager, widgetId, ViewIds.voice_off) && !voice(manager, widgetId, ViewIds.voice_open), 30000);
            shown = shadowOf(manager).getViewFor(widgetId);
            updater.destroy();
            assertEquals(View.VISIBLE, shown.findViewById(ViewIds.voice_off).getVisibility());
            assertEquals(View.GONE, shown.findViewById(ViewIds.voice_open).getVisibility());
            AppLogin.assertWidget(shown, StkSoundPlayProvider.class, null);
        }
    }

    private static View waitFor(AppWidgetManager manager, int widgetId, BooleanSupplier shows) throws Exception {
        AppLogin.idleUntilTimed(() -> shadowOf(manager).getViewFor(widgetId) != null && shows.getAsBoolean(), 120000);
        if (shadowOf(manager).getViewFor(widgetId) == null || !shows.getAsBoolean()) throw new AssertionError("the widget never showed it");
        return shadowOf(manager).getViewFor(widgetId);
    }

    /** Whether the widget, as the updater's thread last drew it, shows that voice icon. */
    private static boolean voice(AppWidgetManager manager, int widgetId, int icon) {
        return shadowOf(manager).getViewFor(widgetId).findViewById(icon).getVisibility() == View.VISIBLE;
    }

    private static String field(byte[] record, char tag) {
        for (String field : new String(record, java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
            if (field.length() > 0 && field.charAt(0) == tag) return field.substring(1);
        }
        return null;
    }
}
