package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daltafen.AppLogin;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * After the start and the login (trade login, then the app session), a quote widget added to the home screen and confirmed on its
 * configuration page (the manifest's APPWIDGET_CONFIGURE entry, its default stock POW00) shows the
 * quote the stand-in computes for that stock: the product settings of the login downloads name the
 * widgets' query host (WIDGET_QUERY_URL), the stand-in on this machine: its name, price, change and % at the size
 * its provider declares.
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

            byte[] record = login.server.answers().quoteRecord("POW00", "");
            String expected = field(record, 'c'); // the quote server's last deal of POW00
            AppLogin.idleUntilTimed(() -> {
                View shown = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
                TextView priceView = shown == null ? null : shown.findViewById(ViewIds.price);
                return priceView != null && expected.equals(String.valueOf(priceView.getText()));
            }, 120000);
            View shown = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
            updater.destroy();
            assertEquals(expected, String.valueOf(((TextView) shown.findViewById(ViewIds.price)).getText()));
            assertEquals(field(record, '3'), String.valueOf(((TextView) shown.findViewById(ViewIds.name)).getText())); // its name (加權指數), not its code
            // at the size its provider declares, the widget shows its name, price, change and %, the change against the previous close
            AppLogin.assertWidget(shown, StkQuoteProvider.class, null);
            String change = String.valueOf(((TextView) shown.findViewById(ViewIds.price_change)).getText());
            String percent = String.valueOf(((TextView) shown.findViewById(ViewIds.price_change_percent)).getText());
            assertChange(expected, field(record, 'g'), change, percent);
            assertTrue(AppLogin.texts(shown), AppLogin.texts(shown).startsWith(field(record, '3') + "|" + expected + "|" + change + "|" + percent));
        }
    }

    /** The change the widget shows is the deal less the previous close, signed ("--" when even), and its % that change over the close. */
    static void assertChange(String deal, String close, String change, String percent) {
        java.math.BigDecimal difference = new java.math.BigDecimal(deal).subtract(new java.math.BigDecimal(close));
        assertEquals(change, 0, difference.compareTo(number(change)));
        assertEquals(change, difference.signum() > 0, change.startsWith("+"));
        double expectedPercent = difference.doubleValue() * 100 / Double.parseDouble(close);
        assertEquals(percent, Math.abs(expectedPercent), number(percent).abs().doubleValue(), 0.01);
    }

    private static java.math.BigDecimal number(String shown) {
        return shown.equals("--") ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(shown.replace("%", "").replace("+", ""));
    }

    private static String field(byte[] record, char tag) {
        for (String field : new String(record, java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
            if (field.length() > 0 && field.charAt(0) == tag) return field.substring(1);
        }
        return null;
    }
}
