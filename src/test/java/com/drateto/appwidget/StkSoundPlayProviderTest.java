package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.db.model.ListItem;
import app.net2.WidgetHelper;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import widget2.PageHelper;

/** Job 59: the voice-play widget shows its stock, and its sound button turns the spoken quotes on. */
@RunWith(RobolectricTestRunner.class)
public class StkSoundPlayProviderTest {

    @Test
    public void soundButtonTurnsTheSpokenQuoteOn() throws Exception {
        // A local quote host answers every request with a quote of 2330.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"root\":{\"rc\":\"0\",\"time\":\"\",\"stk\":{\"sid\":\"2330\",\"n\":\"Quote 2330\",\"d\":\"101.5\","
                    + "\"c\":\"100\",\"chg\":\"1.5\",\"chgp\":\"1.50%\"}}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(StkSoundPlayProvider.class, LayoutRes.stkchart_sound_widget_layout);
        ListItem config = new ListItem();
        config.setIconUrl("2330");
        assertTrue(WidgetHelper.saveWidgetConfig(app, widgetId, config));

        new StkSoundPlayProvider().onUpdate(app, manager, new int[] {widgetId});
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(3, start.getIntExtra("appWidgetType", -1));
        ServiceController<StkQuoteUpdater> updater = Robolectric.buildService(StkQuoteUpdater.class, start).create();
        ArrayList<String> hosts = new ArrayList<>();
        hosts.add("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        PageHelper.urlBundle.putStringArrayList(PageHelper.ipBundleKey, hosts);
        updater.startCommand(0, 1);
        View shown = waitFor(manager, widgetId, () -> "101.5".equals(String.valueOf(
                ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(ViewIds.price)).getText())));
        assertEquals(View.VISIBLE, shown.findViewById(ViewIds.voice_off).getVisibility());

        shown.findViewById(ViewIds.the_soundplay_layout).performClick();
        updater.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitFor(manager, widgetId, () -> shadowOf(manager).getViewFor(widgetId)
                .findViewById(ViewIds.voice_open).getVisibility() == View.VISIBLE);
        updater.destroy();
        server.stop(0);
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
}
