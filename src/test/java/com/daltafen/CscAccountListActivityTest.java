package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import app.navigation.FunctionRouter;
import com.drateto.trade.account.AccountPasswordFragment;
import com.drateto.trade.account.AccountRowView;
import com.drateto.trade.account.AccountSequenceFragment;
import com.drateto.trade.account.WatchAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * After the trade login, the account manager's order button opens the account order page,
 * which lists the login's accounts by kind and keeps the only account of a kind shown; the settings
 * hub's watch accounts row lists the login's ID for a watch PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {CscAccountListActivityTest.FrameworkTabHost.class, CscAccountListActivityTest.FrameworkTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CscAccountListActivityTest {

    /**
     * Leaves TabHost (the order page's tabs) to the framework's code, as on a device: Robolectric's own shadow adds the
     * tab words over the tab host's content and shows every tab's list at once.
     */
    @org.robolectric.annotation.Implements(android.widget.TabHost.class)
    public static class FrameworkTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @org.robolectric.annotation.Implements(android.widget.TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    @Test
    public void theAccountOrderPageListsTheLoginsAccountsByKind() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("A123456789", "pw1234");
            // as a user reaches it: the trading hub, its account manager button, the order button
            FunctionRouter.dispatchMenuFunction(app.activity, "BUTTOM_B11", "trade", app.activity, null);
            app.idle(300);
            app.activity.getWindow().getDecorView().findViewById(R.id.account_manager_btn).performClick();
            app.idle(300);
            assertTrue(String.valueOf(app.page()), app.page() instanceof CscAccountListActivity);
            // the row's 憑證正常 and ID, and the ★ hint under the rows, read on their ground
            AccountRowView row = AppLogin.find(app.page().getView(), AccountRowView.class);
            TableLayout table = app.page().getView().findViewById(R.id.account_table);
            app.activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            AppLogin.assertPage(app.page().getView());
            // the row's status and 登入 stand beside its ID, under their columns' titles
            for (int[] pair : new int[][] {{R.id.caLayout, R.id.account_ca_state}, {R.id.loginLayout, R.id.account_sign_in_button}}) {
                int[] title = new int[2], cell = new int[2];
                table.findViewById(pair[0]).getLocationOnScreen(title);
                row.findViewById(pair[1]).getLocationOnScreen(cell);
                assertEquals(title[0], cell[0]);
            }
            TextView hint = (TextView) table.getChildAt(table.getChildCount() - 1);
            assertEquals("憑證正常", ((TextView) row.findViewById(R.id.account_ca_state)).getText().toString());
            assertTrue(hint.getText().toString(), hint.getText().toString().startsWith("★"));
            for (TextView text : new TextView[] {row.findViewById(R.id.account_ca_state), row.findViewById(R.id.account_number), hint}) {
                assertTrue(text.getText().toString(), AppLogin.readsOnGround(text));
            }
            // the bar's 編輯 opens the account editor: its rows' names and account numbers read on the rows' ground
            app.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
            app.idle(300);
            assertTrue(String.valueOf(app.page()), app.page() instanceof com.drateto.trade.account.AccountEditFragment);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).contains("A123456789"));
            app.activity.onBackPressed();
            app.idle(300);
            assertTrue(String.valueOf(app.page()), app.page() instanceof CscAccountListActivity);
            Button order = app.page().getView().findViewById(R.id.button_sequence);
            assertEquals(View.VISIBLE, order.getVisibility());
            assertEquals("下單帳號設定", order.getText().toString());
            order.performClick();
            app.idle(300);
            assertTrue(String.valueOf(app.page()), app.page() instanceof AccountSequenceFragment);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            String shown = AppLogin.texts(app.page().getView());
            // a tab per kind of account the login brought, the stock accounts listed, each shown
            assertTrue(shown, shown.startsWith("證券|") && shown.contains("|顯示|9800-"));
            AppLogin.find(app.page().getView(), CheckBox.class).performClick();
            app.idle(0);
            assertEquals("至少須保留一個帳號顯示，無法再隱藏！", ShadowToast.getTextOfLatestToast());

            // the settings hub's watch accounts row, its add page for the login's ID
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I12", "系統設定", app.activity, null);
            app.idle(0);
            app.page().getView().findViewWithTag("WatchTradeAccount").performClick();
            app.idle(300);
            assertTrue(String.valueOf(app.page()), app.page() instanceof WatchAccountFragment);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            View bar = app.activity.getSupportActionBar().getCustomView();
            assertEquals(AppLogin.texts(bar), View.VISIBLE, bar.findViewWithTag("BtnRight").getVisibility());
            bar.findViewWithTag("BtnRight").performClick();
            app.idle(300);
            assertTrue(String.valueOf(app.page()), app.page() instanceof AccountPasswordFragment);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            View page = app.page().getView();
            assertTrue(AppLogin.texts(page), AppLogin.texts(page).contains("A123456789"));
            ((EditText) page.findViewById(R.id.ED_UserPW)).setText("pw1234");
            ((EditText) page.findViewById(R.id.ED_WatchPW)).setText("2468");
            ((EditText) page.findViewById(R.id.ED_CWatchPW)).setText("2468");
            app.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
            AppLogin.idleUntil(() -> "新增成功！".equals(ShadowToast.getTextOfLatestToast()), 120000);
            assertEquals("新增成功！", ShadowToast.getTextOfLatestToast());
            assertTrue(String.valueOf(app.page()), app.page() instanceof WatchAccountFragment);
            assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).contains("A123456789"));
            // the watch accounts' row (its delete's 刪除) passes the page check
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
        }
    }
}
