package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the start: the investment calculators menu, the ex-dividend reference price it computes or refuses, and the
 * profit calculator's holding of a product found through its search, valued at the quote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FinanceToolsFragmentTest {

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theExDividendCalculatorRoundsTheReferencePriceToTheTickAndTheProfitCalculatorOpensItsTabs() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            exDividendCalculator(login.activity);
            profitCalculator(login);
        }
    }

    private void exDividendCalculator(MyDrateto activity) {
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I22", "投資試算", activity, null);
        idle();
        Fragment tools = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(tools), tools instanceof FinanceToolsFragment);
        assertEquals("理財工具", String.valueOf(((com.drateto.widget.DratetoTextView) activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_title)).getText()));
        GridView menu = tools.getView().findViewById(R.id.content);
        assertEquals(2, menu.getAdapter().getCount());

        menu.performItemClick(null, 0, 0);
        idle();
        Fragment calculator = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(calculator), calculator instanceof StockGroupAdapter);
        View tab = calculator.getView();
        ((EditText) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_last_closing_price)).setText("100");
        ((EditText) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_stock_dividends)).setText("1");
        ((EditText) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_cash_dividends)).setText("2");
        tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating).performClick();
        // (100 - 2) / 1.1 = 89.09..., on the 0.1 tick of the 50-100 band: 89.1
        TextView price = tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_reference_price);
        assertEquals("89.1", price.getText().toString());

        // A cash dividend above the last close is refused with the input error, and no price.
        ((EditText) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_cash_dividends)).setText("120");
        tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating).performClick();
        idle();
        assertEquals("", price.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "現金股利輸入錯誤"));
        dialog.dismiss();
        // an empty last close asks for it, in words
        ((EditText) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_last_closing_price)).setText("");
        tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating).performClick();
        idle();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "請輸入除權息前收盤價"));
        // the fields are labelled and the button named
        assertTrue(shows(tab, "除權息前收盤價") && shows(tab, "現金股利（元）"));
        assertEquals("試算", ((TextView) tab.findViewById(R.id.androidcht_ui_calculating_tabcontent1_calculating)).getText().toString());
    }

    private void profitCalculator(AppLogin login) throws Exception {
        MyDrateto activity = login.activity;
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I22", "投資試算", activity, null);
        idle();
        GridView menu = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.content);
        menu.performItemClick(null, 1, 1);
        idle();
        Fragment calculator = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(calculator), calculator instanceof InvestCalculatingFragment);
        androidx.viewpager.widget.ViewPager pager = calculator.getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("庫存損益", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("已實現損益", pager.getAdapter().getPageTitle(1).toString());
        ShadowDialog.getLatestDialog().dismiss(); // the start notice
        for (int i = 0; i < 1200 && !app.net.NetworkManager.getInstance().isConnected("S"); i++) {
            login.idle(100); // the quote session the login flow opens
        }

        // 新增: the product is searched by market, industry and stock
        assertTrue(click(activity.getWindow().getDecorView(), "新增"));
        login.idle(0);
        View add = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        add.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput).performClick();
        login.idle(0);
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(search), search instanceof InvestSearchFragment);
        ListView products = search.getView().findViewById(R.id.content_listview);
        assertEquals("上市", products.getAdapter().getItem(0));
        products.performItemClick(null, 0, 0);
        assertEquals("水泥工業", products.getAdapter().getItem(0));
        products.performItemClick(null, 0, 0); // the industry's stocks, as the quote server lists them
        for (int i = 0; i < 1200 && !"1101".equals(code(products)); i++) login.idle(100);
        assertEquals("1101", code(products));
        products.performItemClick(null, 0, 0);
        login.idle(0);
        add = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals("1101", ((TextView) add.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput)).getText().toString());

        // the form's bar is titled 新增; the form and its bar as drawn: the labels on the buy side's light red
        assertEquals("新增", String.valueOf(((com.drateto.widget.DratetoTextView) activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_title)).getText()));
        AppLogin.assertPage(activity.getWindow().getDecorView());
        // a price without a share count asks for the 股數
        ((EditText) add.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).setText("50");
        add.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button).performClick();
        assertEquals("股數", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // bought 1000 shares at 50: the holding is valued at the quote's last deal
        ((EditText) add.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText("1000");
        add.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button).performClick();
        String quote = new String(login.server.answers().quoteRecord("1101", ""), java.nio.charset.StandardCharsets.UTF_8);
        double deal = Double.parseDouble(quote.replaceFirst("(?s).*\u0002c([^\u0002]*)\u0002.*", "$1"));
        // cost 50000 plus a fee of 0.1425 %; the sale's value less 0.3 % tax and its fee
        long cost = 50000 + Math.max(20, Math.round(50000 * 0.001425));
        long profit = Math.round(1000 * deal * (1 - 0.003) - Math.max(20, Math.round(1000 * deal * 0.001425)) - cost);
        // the holding valued once the quote's reply has come
        String valued = java.text.NumberFormat.getNumberInstance(java.util.Locale.US).format(profit);
        AppLogin.idleUntil(() -> {
            Fragment shownPage = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!(shownPage instanceof InvestCalculatingFragment) || shownPage.getView() == null) return false;
            androidx.viewpager.widget.ViewPager tabs = shownPage.getView().findViewById(R.id.viewpager);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                if (valued.equals(String.valueOf(((com.drateto.widget.DratetoTextView) tabs.getChildAt(i).findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss)).getText()))) return true;
            }
            return false;
        }, 120000);
        calculator = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(calculator), calculator instanceof InvestCalculatingFragment);
        pager = calculator.getView().findViewById(R.id.viewpager);
        java.util.List<String> totals = new java.util.ArrayList<>(); // the holdings' and the closed positions' (none: 0)
        for (int i = 0; i < pager.getChildCount(); i++) {
            totals.add(((com.drateto.widget.DratetoTextView) pager.getChildAt(i).findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss)).getText());
        }
        java.util.Collections.sort(totals);
        assertEquals("deal " + deal, Arrays.asList("0", java.text.NumberFormat.getNumberInstance(java.util.Locale.US).format(profit)), totals);
        // the bar's 返回, 投資損益試算 and 新增 show on the phone's screen (the holdings' totals and their labels below)
        activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        View bar = activity.getSupportActionBar().getCustomView();
        AppLogin.assertPage(calculator.getView().findViewById(R.id.tabs));
        AppLogin.assertShows(bar.findViewById(R.id.actionbar_left), bar.findViewById(R.id.actionbar_title), bar.findViewById(R.id.actionbar_right));
        // the holding's row under the column titles: long (多), 1000 shares, the deal, the 50 paid, the profit
        View holdings = pager.findViewById(R.id.title_column_data).getRootView();
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.widget.ExpandableListView list = pager.getChildAt(i).findViewById(R.id.expanablelistview);
            if (list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1) holdings = pager.getChildAt(i);
        }
        assertEquals("多空|股數|現價|成交均價|成本|損益|報酬率", AppLogin.texts(holdings.findViewById(R.id.title_column_data)));
        AppLogin.assertShows(holdings.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitloss), holdings.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitloss),
                holdings.findViewById(R.id.androidcht_ui_invest_calculating_title_totalprofitlossrate), holdings.findViewById(R.id.androidcht_ui_invest_calculating_totalprofitlossrate));
        android.widget.ExpandableListView list = holdings.findViewById(R.id.expanablelistview);
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        String[] cells = org.robolectric.util.ReflectionHelpers.getField(AppLogin.find(row, com.drateto.widget.InvestCalculatingTextView.class), "contentValues");
        assertEquals(Arrays.asList("多", "1000", String.valueOf(deal), "50.0", (profit > 0 ? "+" : "") + profit),
                Arrays.asList(cells[0], cells[1], String.valueOf(Double.parseDouble(cells[2])), cells[3], cells[5]));
        // the row's 平倉: the close page shows the holding at its cost per share (fee included), to the cent
        row.performClick();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "平倉"));
        login.idle(300);
        View close = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals("買進 1000 @ " + String.format(java.util.Locale.US, "%.2f", cost / 1000.0), ((TextView) close.findViewById(R.id.invest_close_holding)).getText().toString());

        // back to the holdings, two more entered (1104 bought 2000 @40.1, 1106 sold 1000 @18.3); a sideways
        // drag across a row, on the window, moves every row's data columns and the title's together
        activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_left).performClick();
        login.idle(300);
        add(login, "1104", "買進", "40.1", "2000");
        add(login, "1106", "賣出", "18.3", "1000");
        AppLogin.idleUntil(() -> holdings(login, 3) != null, 120000);
        activity.getWindow().getDecorView().requestLayout();
        login.idle(300);
        holdings = holdings(login, 3);
        list = holdings.findViewById(R.id.expanablelistview);
        View title = holdings.findViewById(R.id.title_column_data);
        assertEquals(0, title.getScrollX());
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View last = list.getChildAt(list.getChildCount() - 1);
        float y = at[1] + last.getTop() + last.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        for (int step = 0; step <= 6; step++) {
            int action = step == 0 ? android.view.MotionEvent.ACTION_DOWN : step == 6 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100 * step + (step == 6 ? 1000 : 0), action, at[0] + 900 - 80 * Math.min(step, 5), y, 0));
        }
        AppLogin.settle();
        java.util.List<Integer> offsets = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View data = list.getChildAt(i).findViewById(R.id.right_data);
            if (data != null) offsets.add(data.getScrollX());
        }
        assertEquals(3, offsets.size());
        assertTrue("title " + title.getScrollX() + ", rows " + offsets, title.getScrollX() > 0 && offsets.equals(java.util.Collections.nCopies(3, title.getScrollX())));
        AppLogin.assertPage(activity.getWindow().getDecorView());
    }

    /** The calculator's page whose list holds rows rows, or null. */
    private static View holdings(AppLogin login, int rows) {
        if (!(login.page() instanceof InvestCalculatingFragment) || login.page().getView() == null) return null;
        ViewGroup pager = login.page().getView().findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.widget.ExpandableListView list = pager.getChildAt(i).findViewById(R.id.expanablelistview);
            if (list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == rows) return pager.getChildAt(i);
        }
        return null;
    }

    /** 新增 on the calculator's bar: the code picked through the search (上市, 水泥工業), bought or sold, its price and shares typed, 確定. */
    private static void add(AppLogin login, String code, String side, String price, String shares) throws Exception {
        MyDrateto activity = login.activity;
        assertTrue(click(activity.getSupportActionBar().getCustomView(), "新增"));
        login.idle(0);
        View add = login.page().getView();
        add.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput).performClick();
        login.idle(0);
        ListView products = login.page().getView().findViewById(R.id.content_listview);
        products.performItemClick(null, 0, 0);
        products.performItemClick(null, 0, 0);
        AppLogin.idleUntil(() -> "1101".equals(code(products)), 120000);
        int row = 0;
        while (!AppLogin.texts(products.getAdapter().getView(row, null, products)).startsWith("(" + code + ")")) row++;
        products.performItemClick(null, row, row);
        login.idle(0);
        add = login.page().getView();
        assertEquals(code, ((TextView) add.findViewById(R.id.androidcht_ui_invest_calculating_add_product_prodinput)).getText().toString());
        assertTrue(click(add, side));
        ((EditText) add.findViewById(R.id.androidcht_ui_invest_calculating_add_product_price)).setText(price);
        ((EditText) add.findViewById(R.id.androidcht_ui_invest_calculating_add_product_stock_amount)).setText(shares);
        add.findViewById(R.id.androidcht_ui_invest_calculating_add_product_confirm_button).performClick();
        login.idle(300);
    }

    /** The code of a search row, "(code) name". */
    private static String code(ListView products) {
        if (products.getAdapter().getCount() == 0) return "";
        View row = products.getAdapter().getView(0, null, products);
        String text = AppLogin.texts(row);
        return text.startsWith("(") ? text.substring(1, text.indexOf(')')) : "";
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
