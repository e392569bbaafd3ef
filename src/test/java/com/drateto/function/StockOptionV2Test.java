package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


/** Job 40: the warrant menu lists its functions and opens the filter; the calculator fills a warrant's terms from its query (WRNTINFO). */
@RunWith(RobolectricTestRunner.class)
public class StockOptionV2Test {

    private ListView openMenu(MyDrateto activity) {
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I18", "權證", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof StockOptionV2);
        ViewGroup root = (ViewGroup) page.getView();
        return (ListView) root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void warrantMenuOpensTheFilterAndTheCalculatorFillsAWarrantsTerms() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            MyDrateto activity = login.activity;
            for (int i = 0; i < 100 && !app.net.NetworkManager.getInstance().isConnected("S"); i++) {
                login.idle(100); // the quote session the login flow opens
            }

            ListView menu = openMenu(activity);
            assertEquals(4, menu.getAdapter().getCount());
            assertEquals("權證篩選", menu.getAdapter().getItem(1));
            menu.performItemClick(null, 1, 1);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WarrantFilterFragment);

            menu = openMenu(activity);
            assertEquals("權證試算", menu.getAdapter().getItem(3));
            menu.performItemClick(null, 3, 3);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Fragment calculator = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(calculator), calculator instanceof WarrantCalculatorFragment);
            View page = calculator.getView();
            EditText warrantPrice = page.findViewById(ViewIds.warrant_calculator_input_edit1);
            assertFalse(warrantPrice.isEnabled()); // nothing to calculate before a warrant is found
            ((EditText) page.findViewById(ViewIds.warrant_calculator_search_title_edit)).setText("030001");
            page.findViewById(ViewIds.warrant_calculator_search_button).performClick();
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !warrantPrice.isEnabled(); Thread.sleep(50)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            // the reply's "_"-joined terms go to their fields: code and name, price, strike, ratio, underlying, volatility, rate
            assertTrue(warrantPrice.isEnabled());
            String found = ((TextView) page.findViewById(ViewIds.warrant_calculator_search_title_edit)).getText().toString();
            assertTrue(found, found.matches("030001[ \n]權證030001"));
            int[] fields = {ViewIds.warrant_calculator_input_edit1, ViewIds.warrant_calculator_input_edit2, ViewIds.warrant_calculator_input_edit3,
                    ViewIds.warrant_calculator_input_edit4, ViewIds.warrant_calculator_input_edit5, ViewIds.warrant_calculator_input_edit6};
            for (int field : fields) {
                String value = ((TextView) page.findViewById(field)).getText().toString();
                assertTrue(value, value.matches("\\d+(\\.\\d+)?"));
            }
            assertTrue(((TextView) page.findViewById(ViewIds.warrant_calculator_input_edit6)).isEnabled());
        }
    }
}
