package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.alert.AlertNotificationFragment;
import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 45: the alerts menu (MENU_I19) opens the alert condition settings with their add button; a
 * stock picked there (AlertNotification) gets the stock alert page, whose condition selector lists
 * the conditions of the stock's condition file (login download), and an alert set there is kept
 * by the quote server (SETALERTS) and listed back (GETALERT).
 */
@RunWith(RobolectricTestRunner.class)
public class AlertConditionSettingFragment2Test {

    @Test
    public void anAlertSetOnAStockIsListedBack() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I19", "警示", login.activity, null);
            login.idle(500);

            assertTrue(String.valueOf(login.page()), login.page() instanceof AlertConditionSettingFragment2);
            Button add = login.page().getView().findViewById(R.id.androidcht_ui_alerm_setting_confirm_button);
            assertEquals("新增警示", add.getText().toString());

            // the stock picked in the add button's search: its alert page
            STKItem stock = new STKItem();
            stock.code = "2330";
            stock.name = "2330";
            stock.marketType = "01";
            stock.type = "01";
            Bundle config = new Bundle();
            config.putParcelable("stkItem", stock);
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "AlertNotification");
            event.putBundle("Config", config);
            login.activity.loadState(event);
            login.idle(1500);
            assertTrue(String.valueOf(login.page()), login.page() instanceof AlertNotificationFragment);
            View page = login.page().getView();
            ListView alerts = (ListView) page.findViewWithTag("Listview");
            assertEquals(0, alerts.getAdapter().getCount());

            page.findViewWithTag("TextConditionSelect").performClick();
            login.idle(500);
            assertTrue(String.valueOf(login.page()), login.page() instanceof AlertConditionFragment);
            ListView choices = (ListView) login.page().getView();
            assertEquals(4, choices.getAdapter().getCount());
            assertEquals("成交價大於等於", choices.getAdapter().getItem(0));
            choices.performItemClick(null, 0, 0);
            login.idle(500);

            assertTrue(String.valueOf(login.page()), login.page() instanceof AlertNotificationFragment);
            page = login.page().getView();
            assertEquals("成交價大於等於", ((TextView) page.findViewWithTag("TextConditionSelect")).getText().toString());
            ((EditText) page.findViewWithTag("EditConditionValue")).setText("600");
            page.findViewWithTag("BtnJoin").performClick();
            alerts = (ListView) page.findViewWithTag("Listview");
            for (int i = 0; i < 50 && alerts.getAdapter().getCount() == 0; i++) {
                login.idle(100);
            }
            assertEquals(1, alerts.getAdapter().getCount());
            String row = AppLogin.texts(alerts.getAdapter().getView(0, null, alerts));
            assertTrue(row, row.contains("成交價大於等於") && row.contains("600"));
        }
    }
}
