package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltafen.AppLogin;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 59: after the start and the login, the voice-play widget confirmed on its configuration page
 * (its default stock POW00) shows the stand-in's quote of the stock and the day's chart, which ends
 * at that price, and its sound button turns the spoken quotes on.
 */
@RunWith(RobolectricTestRunner.class)
public class StkSoundPlayProviderTest {

    @Test
    public void soundButtonTurnsTheSpokenQuoteOn() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            Application app = RuntimeEnvironment.getApplication();
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            int widgetId = shadowOf(manager).createWidget(StkSoundPlayProvider.class, LayoutRes.stkchart_sound_widget_layout);
            StkSoundPlayConfig config = Robolectric.buildActivity(StkSoundPlayConfig.class,
                    new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
            config.clickOk(null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(0);
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(3, start.getIntExtra("appWidgetType", -1));
            ServiceController<StkQuoteUpdater> updater = Robolectric.buildService(StkQuoteUpdater.class, start).create().startCommand(0, 1);

            String expected = field(login.server.answers().quoteRecord("POW00", ""), 'c'); // the quote server's last deal of POW00
            View shown = waitFor(manager, widgetId, () -> expected.equals(String.valueOf(
                    ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(ViewIds.price)).getText())));
            assertEquals(View.VISIBLE, shown.findViewById(ViewIds.voice_off).getVisibility());
            WidgetSTKData data = null; // the chart the updater keeps for the widget (AAstrends from the widgets' host)
            for (int i = 0; i < 300 && (data == null || data.getChartData() == null || data.getChartData().getData() == null); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                data = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(updater.get(), "findAction",
                        ReflectionHelpers.ClassParameter.from(int.class, widgetId)), "getData");
            }
            java.util.List<Float> closes = data.getChartData().getData().close;
            assertEquals(Float.parseFloat(expected), closes.get(closes.size() - 1), 0.001f);

            shown.findViewById(ViewIds.the_soundplay_layout).performClick();
            updater.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            waitFor(manager, widgetId, () -> shadowOf(manager).getViewFor(widgetId)
                    .findViewById(ViewIds.voice_open).getVisibility() == View.VISIBLE);
            updater.destroy();
        }
    }

    /** The widget's view once the condition holds. */
    private static View waitFor(AppWidgetManager manager, int widgetId, BooleanSupplier shows) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (shadowOf(manager).getViewFor(widgetId) != null && shows.getAsBoolean()) {
                return shadowOf(manager).getViewFor(widgetId);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        throw new AssertionError("the widget never showed it");
    }

    private static String field(byte[] record, char tag) {
        for (String field : new String(record, java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
            if (field.length() > 0 && field.charAt(0) == tag) return field.substring(1);
        }
        return null;
    }
}
