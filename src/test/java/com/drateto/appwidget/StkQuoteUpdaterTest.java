package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 57: after the start and the login (trade login, then the app session), a quote widget added to the home screen and confirmed on its
 * configuration page (the manifest's APPWIDGET_CONFIGURE entry, its default stock POW00) shows the
 * quote the stand-in computes for that stock: the product settings of the login downloads name the
 * widgets' query host (WIDGET_QUERY_URL), the stand-in on this machine.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class StkQuoteUpdaterTest {

    @Test
    public void configuredWidgetShowsTheQuoteOfItsStock() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123"); // the app session (SYSLOGIN) keeps the user's id for the widgets
            Application app = RuntimeEnvironment.getApplication();
            int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(StkQuoteProvider.class, LayoutRes.appwidget_layout);
            StkQuoteConfig config = Robolectric.buildActivity(StkQuoteConfig.class,
                    new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
            config.clickOk(null);
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(0);
            Intent start = shadowOf(app).getNextStartedService();
            ServiceController<StkQuoteUpdater> updater = Robolectric.buildService(StkQuoteUpdater.class, start).create().startCommand(0, 1);

            String expected = field(login.server.answers().quoteRecord("POW00", ""), 'c'); // the quote server's last deal of POW00
            String price = null;
            String name = null;
            for (int i = 0; i < 100 && !expected.equals(price); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                View shown = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
                TextView priceView = shown.findViewById(ViewIds.price);
                price = priceView == null ? null : String.valueOf(priceView.getText());
                TextView nameView = shown.findViewById(ViewIds.name);
                name = nameView == null ? null : String.valueOf(nameView.getText());
            }
            updater.destroy();
            assertEquals(expected, price);
            assertEquals(field(login.server.answers().quoteRecord("POW00", ""), '3'), name); // its name (加權指數), not its code
            AppLogin.assertWidget(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId));
        }
    }

    private static String field(byte[] record, char tag) {
        for (String field : new String(record, java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
            if (field.length() > 0 && field.charAt(0) == tag) return field.substring(1);
        }
        return null;
    }
}
