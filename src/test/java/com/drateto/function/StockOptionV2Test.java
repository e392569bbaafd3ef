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
            login.tradeLogin("a123456789", "abc123");

            ListView menu = openMenu(activity);
            assertEquals(4, menu.getAdapter().getCount());
            assertEquals("權證篩選", menu.getAdapter().getItem(1));
            menu.performItemClick(null, 1, 1);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WarrantFilterFragment);

            // 熱門權證 lists its rankings; 成交量排行 shows the ten warrants most traded today (GETTD), most first
            menu = openMenu(activity);
            assertEquals("熱門權證", menu.getAdapter().getItem(2));
            menu.performItemClick(null, 2, 2);
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof WarrantPopularRankFragment);
            ViewGroup groups = login.page().getView().findViewById(ViewIds.androidcht_ui_popular_stock_warrant_rank_content_list);
            assertEquals("權證排行", ((TextView) groups.getChildAt(0).findViewById(ViewIds.stock_item_title)).getText().toString());
            ListView ranks = groups.getChildAt(0).findViewById(ViewIds.stock_item_listview);
            assertEquals("成交量排行", AppLogin.texts(ranks.getAdapter().getView(0, null, ranks)));
            ranks.performItemClick(null, 0, 0);
            String shown = MarketInfoFrameTest.shownPage(login);
            assertTrue(shown, shown.contains("<h3>成交量排行</h3><table><tr><th>代號</th><th>名稱</th><th>成交價</th><th>成交量</th></tr>"));
            java.util.regex.Matcher ranked = java.util.regex.Pattern.compile("<tr><td>(\\d{6})</td><td>權證\\1</td><td>[\\d.]+</td><td>(\\d+)</td></tr>").matcher(shown);
            long before = Long.MAX_VALUE;
            int rows = 0;
            for (; ranked.find(); rows++) {
                assertTrue(ranked.group(), Long.parseLong(ranked.group(2)) <= before);
                before = Long.parseLong(ranked.group(2));
            }
            assertEquals(shown, 10, rows);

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

            // its calculation (CALCWRNT) for those terms and today: the warrant's terms, then its theoretical value and risk figures
            double price = Double.parseDouble(warrantPrice.getText().toString());
            double strike = Double.parseDouble(((TextView) page.findViewById(ViewIds.warrant_calculator_input_edit2)).getText().toString());
            double underlying = Double.parseDouble(((TextView) page.findViewById(ViewIds.warrant_calculator_input_edit4)).getText().toString());
            double volatility = Double.parseDouble(((TextView) page.findViewById(ViewIds.warrant_calculator_input_edit5)).getText().toString());
            page.findViewById(ViewIds.warrant_calculator_button_submit).performClick();
            for (int i = 0; i < 100 && !(login.page() instanceof WarrantCalculatorResultFragment); i++) {
                login.idle(100);
            }
            assertTrue(String.valueOf(login.page()), login.page() instanceof WarrantCalculatorResultFragment);
            ViewGroup lists = (ViewGroup) login.page().getView().findViewById(ViewIds.androidcht_ui_popular_stock_warrant_rank_content_list);
            ListView terms = lists.getChildAt(0).findViewById(ViewIds.stock_item_listview);
            ListView risks = lists.getChildAt(1).findViewById(ViewIds.stock_item_listview);
            assertEquals("權證名稱：|030001權證030001", AppLogin.texts(terms.getAdapter().getView(0, null, terms)));
            assertEquals("履約價：|" + ((TextView) page.findViewById(ViewIds.warrant_calculator_input_edit2)).getText(),
                    AppLogin.texts(terms.getAdapter().getView(3, null, terms)));
            String[] figures = new String[11];
            for (int i = 0; i < 11; i++) {
                String[] row = AppLogin.texts(risks.getAdapter().getView(i, null, risks)).split("\\|");
                assertTrue(row[0], !row[0].equals("："));
                figures[i] = row[1];
            }
            // its value at the queried volatility is the queried price, so the implied volatility is that volatility
            assertEquals(price, Double.parseDouble(figures[0]), price * 0.05 + 0.01);
            assertEquals(volatility, Double.parseDouble(figures[8]), 1);
            assertEquals((underlying >= strike ? "價內" : "價外") + String.format("%.2f%%", Math.abs(underlying - strike) * 100 / strike), figures[1]);
            // intrinsic and time value make up the price
            assertEquals(price, Double.parseDouble(figures[9]) + Double.parseDouble(figures[10]), 0.001);
            assertTrue(figures[2], Double.parseDouble(figures[2]) > 0);
        }
    }
}
