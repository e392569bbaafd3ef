package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.drateto.function.AddCustomListFragment;
import com.drateto.function.LayoutRes;
import com.drateto.function.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The group widgets' updater runs in the foreground and follows the screen; after the
 * logins, a stock the user adds to a custom group shows with its quote in a group widget set up on
 * that group, in the full and in the small group widget (the manifest's APPWIDGET_CONFIGURE
 * entries, their default group 1).
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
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

    @Test
    public void theGroupWidgetsShowTheQuotesOfTheGroupsStocks() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            // 2330 added to the first custom group, as the bottom bar's add button does it
            FunctionRouter.dispatchMenuFunction(login.activity, "BUTTOM_B4", "加入自選", login.activity, null);
            login.idle(0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.add_custom_dialog_content_edit_text)).setText("2330");
            dialog.findViewById(R.id.dialog_button_confirm).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof AddCustomListFragment, 120000);
            ListView rows = (ListView) login.page().getView();
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            login.idle(0);
            ListView groups = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
            android.view.View group = groups.getAdapter().getView(0, null, groups);
            String groupName = AppLogin.texts(group).split("\\|")[0]; // the group's name as its list shows it (before its count)
            group.performClick();
            AppLogin.idleUntil(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 120000); // the group taken, its list closes

            Application app = RuntimeEnvironment.getApplication();
            byte[] record = login.server.answers().quoteRecord("2330", "");
            String expected = field(record, 'c'); // the quote server's last deal of 2330
            // the full group widget and the small one, each set up on group 1 and laid out at the size its provider
            // declares: its first row names its stock (its name, or its code where the quote gives no market to split
            // the name by), then its last deal, its change against the previous close and that change's %
            for (String[] row : new String[][] {shownRow(login, StkGroupFullProvider.class, StkGroupFullConfig.class, expected, groupName),
                    shownRow(login, StkGroupProvider.class, StkGroupConfig.class, expected, groupName)}) {
                assertTrue(String.join("|", row), row[0].matches("(2330|台積電)(\\n.*)?"));
                assertEquals(String.join("|", row), expected, row[1]);
                StkQuoteUpdaterTest.assertChange(expected, field(record, 'g'), row[row.length - 2], row[row.length - 1]);
            }
        }
    }

    /**
     * The first row's texts in a group widget of the given provider, set up on group 1, once its row shows the deal expected;
     * its head shows the group's name and 更新 with its quotes' time (today's, Taiwan time).
     */
    private static String[] shownRow(AppLogin login, Class<? extends android.appwidget.AppWidgetProvider> provider,
            Class<? extends WidgetConfig> configPage, String expected, String groupName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, LayoutRes.appwidget_layout);
        WidgetConfig config = Robolectric.buildActivity(configPage,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        shadowOf(app).clearStartedServices(); // what an earlier widget's view started as it was shown
        config.clickOk(null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        login.idle(0);
        Intent start = shadowOf(app).getNextStartedService();
        // the widget's list, as the home screen binds it (the provider's remote adapter)
        RemoteViewsService.RemoteViewsFactory list = Robolectric.buildService(MyMTKWidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        ServiceController<StkGroupUpdater> updater = Robolectric.buildService(StkGroupUpdater.class, start).create().startCommand(0, 1);
        AppLogin.idleUntilTimed(() -> list.getCount() > 0 && AppLogin.texts(list.getViewAt(0).apply(app, null)).contains(expected), 120000);
        updater.destroy();
        String shown = list.getCount() == 0 ? "" : AppLogin.texts(list.getViewAt(0).apply(app, null));
        assertEquals(shown, 1, list.getCount());
        // the widget with its rows, as the home screen shows it at its provider's size
        android.view.View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        AppLogin.assertWidget(widget, provider, list);
        assertEquals(groupName, String.valueOf(((android.widget.TextView) widget.findViewById(com.drateto.function.ViewIds.stkgroup_info)).getText()));
        String time = String.valueOf(((android.widget.TextView) widget.findViewById(com.drateto.function.ViewIds.stkgroup_updatetime)).getText());
        java.util.Calendar session = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
        session.add(java.util.Calendar.HOUR_OF_DAY, -9); // the last session's day: the day before, before 09:00
        assertTrue(time, time.matches("更新 " + String.format("%tm/%<td", session) + " \\d\\d:\\d\\d"));
        return shown.split("\\|"); // its row: name, last deal, time, change, change %
    }

    private static String field(byte[] record, char tag) {
        for (String field : new String(record, java.nio.charset.StandardCharsets.UTF_8).split("\u0002")) {
            if (field.length() > 0 && field.charAt(0) == tag) return field.substring(1);
        }
        return null;
    }
}
