package fund.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.function.ViewIds;
import com.drateto.function.fondation.FondationListFragment;
import com.drateto.function.fondation.FondationListFragment2;
import com.drateto.function.fondation.FundQueryFragment;
import com.drateto.widget.DratetoViewPager;
import fund.FundParserFactory;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;


/**
 * The funds menu opens the fund pages (own list, query, ranking, profit calculator); the query page's choices
 * come from AFQuery, and a keyword query lists the matching funds (AFList). Its bar reads after 新聞 cleared the bar's ground.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FundListFragmentTest {

    @After
    public void emptyTheFundLists() {
        // the parsers keep their lists for the process; emptied, the next page asks again
        FundParserFactory.forCompanies().parse("{\"root\":{}}");
        FundParserFactory.forAreas().parse("{\"root\":{}}");
    }

    @Test
    public void fundMenuShowsTheFourFundTabsAndTheQueryPageGetsItsChoices() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            MyDrateto activity = login.activity;
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("S"), 120000); // the quote session the login flow opens

            login.tradeLogin("a123456789", "abc123");
            // 新聞 first: it clears the action bar's ground (NewsFragment), which the fund bar then stands on
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I7", "新聞", activity, null);
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof com.drateto.function.NewsFragment);
            // the main menu (the bottom bar's menu button) and its entry, as a user taps it
            openFunds(login);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof FundListFragment);
            assertEquals("基金", ((android.widget.TextView) activity.getSupportActionBar().getCustomView().findViewById(ViewIds.title_txt)).getText().toString());
            DratetoViewPager pager = page.getView().findViewById(R.id.viewPage);
            assertEquals(4, pager.getAdapter().getCount());
            assertEquals("基金自選", pager.getAdapter().getPageTitle(0).toString().replace("\u3000", ""));
            assertEquals("損益試算", pager.getAdapter().getPageTitle(3).toString().replace("\u3000", ""));
            assertTrue(page.getChildFragmentManager().getFragments().get(0) instanceof FondationListFragment);
            // once its delayed messages ran, the page and its bar show on the phone's screen
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());

            // the query page asks the fund companies (AFQuery type 1), then the investment areas (type 2): its choices, 不限 first
            pager.setCurrentItem(1);
            AppLogin.idleUntil(() -> !FundParserFactory.forAreas().needsFetch(), 120000);
            assertArrayEquals(new String[] {"不限", "基金公司A01", "基金公司A02", "基金公司A03", "基金公司A04", "基金公司A05", "基金公司A06"},
                    FundParserFactory.forCompanies().getNames());
            assertArrayEquals(new String[] {"不限", "投資地區R1", "投資地區R2", "投資地區R3", "投資地區R4"}, FundParserFactory.forAreas().getNames());

            // a keyword query lists the funds whose code or name holds it (AFList), with their currency and net value
            Fragment query = null;
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof FundQueryFragment) query = child;
            }
            query.getView().findViewById(ViewIds.right_bt).performClick();
            // a one-letter keyword is refused with a message
            ((EditText) query.getView().findViewById(ViewIds.editText)).setText("A");
            query.getView().findViewById(ViewIds.query_bt).performClick();
            android.app.Dialog refused = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(refused.isShowing());
            assertEquals("請輸入至少兩個字的關鍵字!!|確定", AppLogin.texts(refused.getWindow().getDecorView()));
            refused.findViewById(ViewIds.left_button).performClick();
            ((EditText) query.getView().findViewById(ViewIds.editText)).setText("A03");
            query.getView().findViewById(ViewIds.query_bt).performClick();
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof FondationListFragment2);
            RecyclerView funds = AppLogin.find(login.page().getView(), RecyclerView.class);
            AppLogin.idleUntil(() -> funds.getAdapter() != null && funds.getAdapter().getItemCount() > 0, 120000);
            assertEquals(4, funds.getAdapter().getItemCount());
            for (int i = 0; i < 4; i++) {
                RecyclerView.ViewHolder holder = funds.getAdapter().createViewHolder(funds, funds.getAdapter().getItemViewType(i));
                funds.getAdapter().bindViewHolder(holder, i);
                String row = AppLogin.texts(holder.itemView);
                assertTrue(row, row.matches("基金公司A03 第" + (i + 1) + "號基金\\|(TWD|USD)\\|\\d+\\.\\d\\d\\|.+"));
            }

            // back on the fund pages, 績效排行's 一個月 lists the domestic funds (AFRank) by their return, best first
            activity.onBackPressed();
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof FundListFragment);
            pager.setCurrentItem(2);
            login.idle(0);
            FundRankFragment periods = null;
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof FundRankFragment) periods = (FundRankFragment) child;
            }
            android.widget.ListView periodList = periods.getView().findViewById(ViewIds.listview);
            periodList.performItemClick(null, 0, 0);
            AppLogin.idleUntil(() -> ranks(login) != null && ranks(login).getAdapter() != null && ranks(login).getAdapter().getItemCount() > 0, 120000);
            RecyclerView ranks = ranks(login);
            assertTrue(String.valueOf(login.page()), ranks != null && ranks.getAdapter().getItemCount() > 0);
            java.math.BigDecimal before = null;
            for (int i = 0; i < ranks.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = ranks.getAdapter().createViewHolder(ranks, ranks.getAdapter().getItemViewType(i));
                ranks.getAdapter().bindViewHolder(holder, i);
                String row = AppLogin.texts(holder.itemView);
                assertTrue(row, row.matches("基金公司A0\\d 第\\d號基金\\|\\d+\\.\\d{4}\\|-?\\d+\\.\\d\\d%\\|\\d\\d/\\d\\d"));
                java.math.BigDecimal change = new java.math.BigDecimal(row.split("\\|")[2].replace("%", ""));
                assertTrue(row, before == null || before.compareTo(change) >= 0);
                before = change;
            }

            // 損益試算: a purchase added in the calculator (kept by the "braum" server) is listed with its
            // profit against the fund's latest net value (AFList)
            activity.onBackPressed();
            login.idle(0);
            pager.setCurrentItem(3);
            login.idle(0);
            Fragment calculator = null;
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof com.drateto.function.fondation.FondationRealizedProfitCalculatorManager) calculator = child;
            }
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("braum"), 120000);
            calculator.getView().findViewById(R.id.add_btn).performClick();
            login.idle(0);
            Fragment form = login.page();
            assertTrue(String.valueOf(form), form instanceof com.drateto.function.fondation.FondationProfitCalculatorPage);
            // sent empty, the form names each missing choice: the fund company and the fund
            form.getView().findViewById(ViewIds.btn_sumit).performClick();
            login.idle(0);
            String missing = AppLogin.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(missing, missing.contains("請選擇[基金公司]") && missing.contains("請選擇[基金名稱]"));
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
            android.widget.ListView choices = null;
            // the fund companies (AFQuery) came before the picker is asked for: each tap opens a popup, and one still measuring races the next
            AppLogin.idleUntil(() -> !((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(form, "buyCompanies")).isEmpty(), 120000);
            for (int i = 0; i < 1200 && (choices == null || "查無資料".equals(AppLogin.texts(choices.getAdapter().getView(0, null, choices)))); i++) {
                login.idle(100); // the fund companies (AFQuery), then the company picker
                form.getView().findViewById(ViewIds.row1_select).performClick();
                choices = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ViewIds.popup_listview);
            }
            assertEquals("01 基金公司A01", AppLogin.texts(choices.getAdapter().getView(0, null, choices)));
            choices.performItemClick(null, 2, 2);
            android.widget.PopupWindow companies = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            AppLogin.idleUntil(() -> Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != companies, 120000); // the company's funds (AFQuery type 3), then the fund picker
            choices = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ViewIds.popup_listview);
            assertEquals("基金公司A03 第1號基金", AppLogin.texts(choices.getAdapter().getView(0, null, choices)));
            choices.performItemClick(null, 0, 0);
            assertEquals("基金公司A03|基金公司A03 第1號基金", ((android.widget.TextView) form.getView().findViewById(ViewIds.row1_company_txt)).getText()
                    + "|" + ((android.widget.TextView) form.getView().findViewById(ViewIds.row2_fondation_txt)).getText());
            ((EditText) form.getView().findViewById(ViewIds.row3_edittext)).setText("100");
            ((EditText) form.getView().findViewById(ViewIds.row4_edittext)).setText("10");
            ((EditText) form.getView().findViewById(ViewIds.row6_edittext)).setText("15");
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("braum"), 120000); // the page's own "braum" connection
            form.getView().findViewById(ViewIds.btn_sumit).performClick();
            // saved, back on the list: the purchases, then their funds' net values (the net value's date with them)
            AppLogin.idleUntil(() -> purchases(page) != null && purchases(page).getAdapter() != null && purchases(page).getAdapter().getItemCount() > 0
                    && purchase(purchases(page)).matches("(?s).*\\d{4}/\\d\\d/\\d\\d.*\\d{4}/\\d\\d/\\d\\d.*"), 120000);
            RecyclerView rows = purchases(page);
            assertTrue(String.valueOf(login.page()), login.page() instanceof FundListFragment);
            assertEquals(1, rows.getAdapter().getItemCount());
            String[] row = purchase(rows).split("\\|");
            // name, currency, buy date, units, buy price, net value and its date, cost (100 x 10 + 15), value, profit, return
            assertEquals("基金公司A03 第1號基金", row[0]);
            assertEquals("100.0000|10.0000", row[3] + "|" + row[4]);
            assertTrue(row[2] + " " + row[6], (row[2] + " " + row[6]).matches("\\d{4}/\\d\\d/\\d\\d \\d{4}/\\d\\d/\\d\\d"));
            java.math.BigDecimal value = new java.math.BigDecimal("100").multiply(new java.math.BigDecimal(row[5])).setScale(2, java.math.RoundingMode.HALF_UP);
            java.math.BigDecimal profit = value.subtract(new java.math.BigDecimal("1015"));
            assertEquals("1015|" + value + "|" + profit + "|" + profit.multiply(new java.math.BigDecimal("100")).divide(new java.math.BigDecimal("1015"), 2, java.math.RoundingMode.HALF_UP) + "%",
                    row[7] + "|" + row[8] + "|" + row[9] + "|" + row[10]);
        }
    }

    /** The ranking's list (績效排行's period page) once it shows, else null. */
    /** The main menu (the bottom bar's menu button) and its 基金 entry, tapped as a user does. */
    public static void openFunds(AppLogin login) throws InterruptedException {
        FunctionRouter.dispatchMenuFunction(login.activity, "BUTTOM_B1", "menu", login.activity, null);
        login.idle(0);
        android.widget.GridView menu = AppLogin.find(login.page().getView(), android.widget.GridView.class);
        int at = 0;
        while (!"基金".equals(((com.drateto.widget.DratetoTextView) menu.getAdapter().getView(at, null, menu).findViewById(com.drateto.function.ViewIds.item)).getText())) at++;
        menu.performItemClick(null, at, at);
        login.idle(0);
    }

    private static RecyclerView ranks(AppLogin login) {
        Fragment shown = login.page() instanceof com.drateto.function.fondation.FundationRankFragment
                && !login.page().getChildFragmentManager().getFragments().isEmpty() ? login.page().getChildFragmentManager().getFragments().get(0) : null;
        return shown == null || shown.getView() == null ? null : AppLogin.find(shown.getView(), RecyclerView.class);
    }

    /** The calculator's list of purchases (損益試算) while it shows, else null. */
    private static RecyclerView purchases(Fragment page) {
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof com.drateto.function.fondation.FondationRealizedProfitCalculatorManager && child.getView() != null) {
                return child.getView().findViewById(R.id.fondation_recyclerView);
            }
        }
        return null;
    }

    /** The first purchase's row as shown, its texts '|'-joined. */
    private static String purchase(RecyclerView rows) {
        RecyclerView.ViewHolder bought = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        rows.getAdapter().bindViewHolder(bought, 0);
        return AppLogin.texts(bought.itemView);
    }
}
