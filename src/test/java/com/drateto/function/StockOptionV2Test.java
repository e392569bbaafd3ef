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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/** The warrant menu lists its functions and opens the filter (a name typed in its search reads on the page, the list's 類型
 * column each warrant's kind); the calculator fills a warrant's terms from its query (WRNTINFO). */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StockOptionV2Test {

    static ListView openMenu(MyDrateto activity) {
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I18", "權證", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof StockOptionV2);
        ViewGroup root = (ViewGroup) page.getView();
        return (ListView) root.getChildAt(root.getChildCount() - 1);
    }

    /** The header's and the rows' column offsets, each once. */
    private static java.util.Set<Integer> offsets(ViewGroup list, View header) {
        java.util.Set<Integer> out = new java.util.TreeSet<>(java.util.Collections.singleton(header.getScrollX()));
        for (int i = 0; i < list.getChildCount(); i++) {
            View columns = list.getChildAt(i).findViewById(R.id.list_item_stock_warrant_list_column_data);
            if (columns != null) out.add(columns.getScrollX());
        }
        return out;
    }

    /** A finger drawn across the list's first row from x0 to x1 in 5 moves stepMs apart, lifted, then the window drawn in frames 20 ms apart for 3 s. */
    private static void swipe(AppLogin login, ViewGroup list, float x0, float x1, int stepMs) {
        float y = list.getChildAt(0).getBottom() / 2f;
        long down = android.os.SystemClock.uptimeMillis(), t = down;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, t += stepMs, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, t, android.view.MotionEvent.ACTION_UP, x1, y, 0));
        View window = login.activity.getWindow().getDecorView();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 150; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            window.draw(new android.graphics.Canvas(frame));
        }
    }

    /** Taps the row of the latest list dialog that reads text. */
    static void pick(AppLogin login, String text) throws Exception {
        AppLogin.idleUntil(() -> list() != null, 120000);
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppLogin.texts(list.getAdapter().getView(i, null, list)).equals(text)) {
                list.performItemClick(null, i, i);
                login.idle(300);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** The list of the latest dialog while it shows, else null. */
    static ListView list() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? AppLogin.find(dialog.getWindow().getDecorView(), ListView.class) : null;
    }

    /** The warrant list page's rows as drawn: the name column, then the data columns. */
    static String[][] warrants(AppLogin login) throws Exception {
        AppLogin.idleUntil(() -> login.page() instanceof BaseStockOptionList && ReflectionHelpers.getField(login.page(), "mRow") != null
                && AppLogin.find(login.page().getView(), android.widget.ExpandableListView.class).getExpandableListAdapter() != null
                && AppLogin.find(login.page().getView(), android.widget.ExpandableListView.class).getExpandableListAdapter().getGroupCount() > 0, 120000);
        android.widget.ExpandableListView list = AppLogin.find(login.page().getView(), android.widget.ExpandableListView.class);
        String[][] rows = new String[list.getExpandableListAdapter().getGroupCount()][];
        for (int i = 0; i < rows.length; i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            String[] drawn = ReflectionHelpers.getField(AppLogin.find(row, com.drateto.widget.StockWarrantTextView.class), "contentValues");
            rows[i] = drawn.clone();
            rows[i][0] = ((TextView) row.findViewById(R.id.list_item_stock_warrant_list_column_name)).getText().toString().replace("\n", "");
        }
        return rows;
    }

    @Test
    public void warrantMenuOpensTheFilterAndTheCalculatorFillsAWarrantsTerms() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            MyDrateto activity = login.activity;
            AppLogin.idleUntil(() -> app.net.NetworkManager.getInstance().isConnected("S"), 120000); // the quote session the login flow opens
            login.tradeLogin("a123456789", "abc123");

            ListView menu = openMenu(activity);
            assertEquals(4, menu.getAdapter().getCount());

            // 權證搜尋: the name 鴻海 finds that stock (2317), whose four warrants the list shows
            menu.performItemClick(null, 0, 0);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            View search = login.page().getView();
            AppLogin.assertPage(activity.getWindow().getDecorView()); // its code, button and title read
            // before the first keystroke its field's words read on the dark page; a code over 20 bytes (KEY_IN_RULE6) shows the worded error
            EditText code = search.findViewById(R.id.search_text);
            assertTrue(Integer.toHexString(code.getCurrentTextColor()), AppLogin.readsOnGround(code));
            code.setText("123456789012345678901");
            search.findViewById(R.id.search_button).performClick();
            login.idle(300);
            TextView error = search.findViewById(R.id.error_text);
            assertTrue(error.getText() + " shown " + error.isShown(), error.isShown() && "代碼或名稱格式不符".equals(error.getText().toString()));
            AppLogin.assertPage(activity.getWindow().getDecorView()); // the error reads on the page
            ((EditText) search.findViewById(R.id.search_text)).setText("鴻海");
            AppLogin.assertPage(activity.getWindow().getDecorView()); // the typed name reads on the page
            search.findViewById(R.id.search_button).performClick();
            pick(login, "鴻海");
            String[][] shownRows = warrants(login);
            assertEquals(4, shownRows.length);
            for (String[] row : shownRows) {
                assertTrue(String.join("|", row), row[0].matches("權證0[3-6]2317") && row[7].equals("2317"));
            }
            // the list's type selector shows its type, 全部, reading on its ground; the list passes the page check
            assertEquals("全部", AppLogin.texts(login.page().getView().findViewById(R.id.Stock_type_list)));
            AppLogin.assertPage(activity.getWindow().getDecorView());
            // the columns flung left, then back past the left end: each time the header and every row end at one offset, 0 at the left
            android.widget.ExpandableListView warrantList = AppLogin.find(login.page().getView(), android.widget.ExpandableListView.class);
            View header = login.page().getView().findViewById(R.id.warrant_list_title_column_data);
            swipe(login, warrantList, 900, 400, 10);
            assertTrue(String.valueOf(header.getScrollX()), header.getScrollX() > 0);
            assertEquals("[" + header.getScrollX() + "]", offsets(warrantList, header).toString());
            swipe(login, warrantList, 300, 900, 10);
            assertEquals("[0]", offsets(warrantList, header).toString());
            // 2603's warrants: the 類型 column reads each one's kind as drawn, a call (in the money at or above its strike) 認購 in red,
            // a put (in the money below it) 認售 in green
            login.activity.getSupportFragmentManager().popBackStack();
            login.idle(300);
            ((EditText) login.page().getView().findViewById(R.id.search_text)).setText("2603");
            login.page().getView().findViewById(R.id.search_button).performClick();
            pick(login, "2603");
            shownRows = warrants(login);
            assertEquals(4, shownRows.length);
            AppLogin.assertPage(activity.getWindow().getDecorView());
            android.widget.ExpandableListView shownList = AppLogin.find(login.page().getView(), android.widget.ExpandableListView.class);
            java.util.Set<String> kinds = new java.util.TreeSet<>();
            for (int i = 0; i < shownList.getChildCount(); i++) {
                View shownRow = shownList.getChildAt(i);
                TextView nameView = shownRow.findViewById(R.id.list_item_stock_warrant_list_column_name);
                String name = nameView == null ? "" : nameView.getText().toString().replace("\n", "");
                for (String[] row : shownRows) {
                    if (row[0].equals(name)) {
                        boolean call = row[12].startsWith("價內") == Double.parseDouble(row[8]) >= Double.parseDouble(row[10]);
                        java.util.Map.Entry<String, Integer> kind = AppLogin.drawn(AppLogin.find(shownRow, com.drateto.widget.StockWarrantTextView.class)).get(0);
                        assertEquals(String.join("|", row), call ? "認購" : "認售", kind.getKey());
                        assertEquals(name, call ? android.graphics.Color.RED : android.graphics.Color.GREEN, (int) kind.getValue());
                        kinds.add(kind.getKey() + name);
                    }
                }
            }
            assertEquals(kinds.toString(), 4, kinds.size()); // the four rows on screen
            assertTrue(kinds.toString(), kinds.stream().anyMatch(k -> k.startsWith("認購")) && kinds.stream().anyMatch(k -> k.startsWith("認售")));
            // a name the server doesn't hold finds nothing
            login.activity.getSupportFragmentManager().popBackStack();
            login.idle(300);
            ((EditText) login.page().getView().findViewById(R.id.search_text)).setText("華碩");
            login.page().getView().findViewById(R.id.search_button).performClick();
            AppLogin.idleUntil(() -> "查無符合的商品".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 120000);
            assertEquals("查無符合的商品", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // the 食品 row lists its stocks; one of them lists its warrants
            ListView industries = login.page().getView().findViewById(R.id.search_list);
            assertEquals("食品", industries.getAdapter().getItem(1));
            industries.performItemClick(null, 1, 1);
            pick(login, "1201");
            shownRows = warrants(login);
            assertEquals(4, shownRows.length);
            assertEquals("1201", shownRows[0][7]);

            menu = openMenu(activity);
            assertEquals("權證篩選", menu.getAdapter().getItem(1));
            menu.performItemClick(null, 1, 1);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WarrantFilterFragment);
            // 權證篩選 認售 and 價內: its rows read dark on the page, its button 篩選; the in-the-money puts listed
            View filter = login.page().getView();
            ListView filters = filter.findViewById(R.id.warrant_filter_list);
            filters.performItemClick(null, 2, 2);
            pick(login, "認售");
            filters.performItemClick(null, 3, 3);
            pick(login, "價內");
            View typeRow = filters.getAdapter().getView(2, null, filters);
            assertEquals("類型|認售", AppLogin.texts(typeRow));
            assertEquals(android.graphics.Color.BLACK, ((TextView) typeRow.findViewById(R.id.listitem4_textv01)).getCurrentTextColor());
            TextView filterButton = filter.findViewById(R.id.warrant_filter_button);
            assertEquals("篩選", filterButton.getText().toString());
            filterButton.performClick();
            shownRows = warrants(login);
            assertTrue(shownRows.length > 0);
            assertEquals("商品名稱", ((TextView) login.page().getView().findViewById(R.id.warrant_list_title_column_name)).getText().toString());
            for (String[] row : shownRows) {
                assertTrue(String.join("|", row), row[1].equals("認售") && row[12].startsWith("價內") && Double.parseDouble(row[8]) < Double.parseDouble(row[10]));
            }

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
            AppLogin.idleUntil(warrantPrice::isEnabled, 120000);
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
            // a lone decimal point for the price is refused with the price field's message
            String priceText = warrantPrice.getText().toString();
            warrantPrice.setText(".");
            page.findViewById(ViewIds.warrant_calculator_button_submit).performClick();
            login.idle(0);
            String refused = AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(refused, ShadowDialog.getLatestDialog().isShowing() && refused.contains("權證價格欄位檢核錯誤"));
            ShadowDialog.getLatestDialog().dismiss();
            warrantPrice.setText(priceText);
            page.findViewById(ViewIds.warrant_calculator_button_submit).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof WarrantCalculatorResultFragment, 120000);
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
