package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** 權證篩選's list is as tall as its rows, laid out on the screen, and their dividers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarrantFilterListHeightTest {

    @Test
    public void theFilterListIsAsTallAsItsRows() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I18", "權證", login.activity, null);
            login.idle(0);
            android.view.ViewGroup menu = (android.view.ViewGroup) login.page().getView();
            ((ListView) menu.getChildAt(menu.getChildCount() - 1)).performItemClick(null, 1, 1); // 權證篩選
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof WarrantFilterFragment);
            assertRowsFill(login, login.page().getView().findViewById(R.id.warrant_filter_list));
        }
    }

    /** The list, once laid out, is as tall as its rows and the dividers between them. */
    static void assertRowsFill(AppLogin login, ListView filters) throws InterruptedException {
        login.activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        int rows = filters.getDividerHeight() * (filters.getChildCount() - 1);
        for (int i = 0; i < filters.getChildCount(); i++) rows += filters.getChildAt(i).getHeight();
        assertEquals(filters.getAdapter().getCount(), filters.getChildCount());
        assertEquals(rows, filters.getHeight());
    }
}
