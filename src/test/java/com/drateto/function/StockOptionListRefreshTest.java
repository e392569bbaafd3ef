package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.EditText;
import android.widget.ListView;

import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The warrant list's 功能 → 重新整理: the reply replaces the rows only on the main thread, never under the shown list, and the header keeps one title per column. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
public class StockOptionListRefreshTest {

    @Test
    public void theRefreshedRowsChangeOnlyOnTheMainThread() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            AppLogin.idleUntil(() -> app.net.NetworkManager.getInstance().isConnected("S"), 120000);
            login.tradeLogin("a123456789", "abc123");
            StockOptionV2Test.openMenu(login.activity).performItemClick(null, 0, 0);
            login.idle(0);
            ((EditText) login.page().getView().findViewById(R.id.search_text)).setText("鴻海");
            login.page().getView().findViewById(R.id.search_button).performClick();
            StockOptionV2Test.pick(login, "鴻海");
            assertEquals(4, StockOptionV2Test.warrants(login).length);
            Object rows = ReflectionHelpers.getField(login.page(), "mRow");
            login.activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
            login.idle(0);
            ListView options = StockOptionV2Test.list();
            options.performItemClick(null, options.getCount() - 1, 0); // 重新整理
            Thread.sleep(3000); // the reply comes while the main thread does nothing
            assertSame(rows, ReflectionHelpers.getField(login.page(), "mRow"));
            AppLogin.idleUntil(() -> ReflectionHelpers.getField(login.page(), "mRow") != rows, 120000);
            assertEquals(4, StockOptionV2Test.warrants(login).length);
            login.idle(0);
            android.view.ViewGroup header = login.page().getView().findViewById(R.id.warrant_list_title_column_data);
            assertEquals(app.expandable.ColumnNames.STOCK_OPTION_COLUMNS.length, header.getChildCount());
        }
    }
}
