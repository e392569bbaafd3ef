package com.drateto.appwidget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.daltafen.AppLogin;
import com.drateto.function.LayoutRes;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 58: after the start and the login, a group widget confirmed on its configuration page (the
 * manifest's APPWIDGET_CONFIGURE entry, the user's first watch-list group) asks the widgets' query
 * host, which the product settings of the login downloads point at the stand-in, for the group's
 * stocks and shows their quotes.
 */
@RunWith(RobolectricTestRunner.class)
public class StkGroupUpdaterTest {

    @Test
    public void configuredGroupWidgetShowsTheQuotesOfTheGroupsStocks() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            Application app = RuntimeEnvironment.getApplication();
            int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(StkGroupProvider.class, LayoutRes.appwidget_layout);
            StkGroupConfig config = Robolectric.buildActivity(StkGroupConfig.class,
                    new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
            config.clickOk(null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(0);
            Intent start = shadowOf(app).getNextStartedService();
            ServiceController<StkGroupUpdater> updater = Robolectric.buildService(StkGroupUpdater.class, start).create().startCommand(0, 1);

            String expected = field(login.server.answers().quoteRecord("2330", ""), 'c'); // the quote server's last deal of 2330
            String shown = "";
            for (int i = 0; i < 100 && !shown.contains(expected); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                shown = AppLogin.texts(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId));
            }
            updater.destroy();
            assertTrue(shown, shown.contains("2330") && shown.contains(expected));
        }
    }

    private static String field(byte[] record, char tag) {
        for (String field : new String(record, java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
            if (field.length() > 0 && field.charAt(0) == tag) return field.substring(1);
        }
        return null;
    }
}
