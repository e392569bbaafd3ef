package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import app.db.model.ListItem;
import app.net2.WidgetHelper;
import com.drateto.function.LayoutRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The single-stock widget starts its quote updater once the widget is set up. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class StkQuoteProviderTest {

    @Test
    public void updateStartsTheQuoteUpdaterForConfiguredWidgetsOnly() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        int configured = widgets.createWidget(StkQuoteProvider.class, LayoutRes.appwidget_layout);
        int fresh = widgets.createWidget(StkQuoteProvider.class, LayoutRes.appwidget_layout);
        assertTrue(WidgetHelper.saveWidgetConfig(app, configured, new ListItem()));
        shadowOf(app).clearStartedServices();

        new StkQuoteProvider().onUpdate(app, manager, new int[] {configured, fresh});

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StkQuoteUpdater.class.getName(), started.getComponent().getClassName());
        assertEquals(configured, started.getIntExtra("appWidgetId", -1));
        assertEquals(2, started.getIntExtra("appWidgetType", -1));
        assertNull(shadowOf(app).getNextStartedService());
        com.daltafen.AppLogin.assertWidget(widgets.getViewFor(fresh), StkQuoteProvider.class, null); // the widget not yet set up: its loading word shows at its size
    }
}
