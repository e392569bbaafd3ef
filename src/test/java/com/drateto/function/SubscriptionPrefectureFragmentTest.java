package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.widget.DratetoTextView;
import com.drateto.variable.utility.AppConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the start: the IPO subscription area opens with its title; its query is the first
 * commit's empty one (AccountsPagerAdapter, QueryBuilder.buildEmpty), which the server does not
 * serve, so the list stays empty and the alarm off. Opened after the alert page, which clears the bar's ground, its bar
 * and page show on a phone screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SubscriptionPrefectureFragmentTest {

    @Test
    public void subscriptionAreaOpensEmptyWithItsAlarmDisabled() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            for (int i = 0; i < 1200 && !NetworkManager.getInstance().isConnected("S"); i++) {
                login.idle(100); // the quote session the login flow opens
            }
            login.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I19", "警示", login.activity, null);
            login.idle(500);
            // the main menu (the bottom bar's menu button) and its entry, as a user taps it
            FunctionRouter.dispatchMenuFunction(login.activity, "BUTTOM_B1", "menu", login.activity, null);
            login.idle(0);
            android.widget.GridView menu = AppLogin.find(login.page().getView(), android.widget.GridView.class);
            int at = 0;
            while (!"申購專區".equals(((com.drateto.widget.DratetoTextView) menu.getAdapter().getView(at, null, menu).findViewById(com.drateto.function.ViewIds.item)).getText())) at++;
            menu.performItemClick(null, at, at);
            AppLogin.idleUntil(() -> login.page() instanceof SubscriptionPrefectureFragment && login.page().getView() != null, 120000);

            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof SubscriptionPrefectureFragment);
            ListView list = page.getView().findViewById(R.id.listview);
            assertEquals(0, list.getAdapter().getCount());
            android.view.View bar = login.activity.getSupportActionBar().getCustomView();
            assertEquals(AppConfigHelper.getMessages(login.activity).getProperty("SUBSCRIPTION_PREFECTURE_TITLE"),
                    ((DratetoTextView) bar.findViewById(R.id.actionbar_title)).getText());
            assertFalse(bar.findViewById(R.id.actionbar_right).isEnabled());
            login.idle(300);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
        }
    }
}
