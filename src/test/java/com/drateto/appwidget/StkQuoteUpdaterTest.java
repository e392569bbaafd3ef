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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import widget2.PageHelper;

/**
 * Job 57: the quote widget's updater asks the quote host for its stock and shows the answer.
 * A local HTTP server stands for the quote host: it answers each SpStks request for the codes asked.
 */
@RunWith(RobolectricTestRunner.class)
public class StkQuoteUpdaterTest {

    private HttpServer server;
    private final List<String> requested = new ArrayList<>();

    @Before
    public void startQuoteHost() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            requested.add(exchange.getRequestURI().getPath() + "?" + query);
            Matcher stks = Pattern.compile("stks=([^&]*)").matcher(query == null ? "" : query);
            String code = stks.find() ? stks.group(1) : "";
            byte[] body = ("{\"root\":{\"rc\":\"0\",\"time\":\"\",\"stk\":{\"sid\":\"" + code
                    + "\",\"n\":\"Quote " + code + "\",\"d\":\"101.5\",\"c\":\"100\",\"chg\":\"1.5\",\"chgp\":\"1.50%\"}}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopQuoteHost() {
        server.stop(0);
    }

    @Test
    public void configuredWidgetShowsTheQuoteOfItsStock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(StkQuoteProvider.class, LayoutRes.appwidget_layout);
        ListItem config = new ListItem();
        config.setIconUrl("2330");
        assertTrue(WidgetHelper.saveWidgetConfig(app, widgetId, config));

        Intent start = new Intent(app, StkQuoteUpdater.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("appWidgetType", 2)
                .putExtra("appWidgetAction", 1);
        ServiceController<StkQuoteUpdater> updater = Robolectric.buildService(StkQuoteUpdater.class, start).create();
        // The updater lists its quote hosts when it starts; this machine's host takes their place.
        ArrayList<String> hosts = new ArrayList<>();
        hosts.add("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        PageHelper.urlBundle.putStringArrayList(PageHelper.ipBundleKey, hosts);
        updater.startCommand(0, 1);

        String price = null;
        for (int i = 0; i < 100 && !"101.5".equals(price); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            View shown = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
            TextView priceView = shown.findViewById(ViewIds.price);
            price = priceView == null ? null : String.valueOf(priceView.getText());
        }
        updater.destroy();

        assertEquals("101.5", price);
        assertTrue(requested.get(0), requested.get(0).startsWith("/SpStks_mtk?stks=2330&fields="));
    }
}
