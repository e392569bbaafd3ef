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
import org.robolectric.Shadows;


/**
 * Job 41: the funds menu opens the fund pages (own list, query, ranking, profit calculator); the query page's choices
 * come from AFQuery, and a keyword query lists the matching funds (AFList).
 */
@RunWith(RobolectricTestRunner.class)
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
            for (int i = 0; i < 100 && !NetworkManager.getInstance().isConnected("S"); i++) {
                login.idle(100); // the quote session the login flow opens
            }

            login.tradeLogin("a123456789", "abc123");
            // the main menu (the bottom bar's menu button) and its entry, as a user taps it
            FunctionRouter.dispatchMenuFunction(login.activity, "BUTTOM_B1", "menu", login.activity, null);
            login.idle(0);
            android.widget.GridView menu = AppLogin.find(login.page().getView(), android.widget.GridView.class);
            int at = 0;
            while (!"基金".equals(((com.drateto.widget.DratetoTextView) menu.getAdapter().getView(at, null, menu).findViewById(com.drateto.function.ViewIds.item)).getText())) at++;
            menu.performItemClick(null, at, at);
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof FundListFragment);
            DratetoViewPager pager = page.getView().findViewById(R.id.viewPage);
            assertEquals(4, pager.getAdapter().getCount());
            assertEquals("基金自選", pager.getAdapter().getPageTitle(0).toString().replace("\u3000", ""));
            assertEquals("損益試算", pager.getAdapter().getPageTitle(3).toString().replace("\u3000", ""));
            assertTrue(page.getChildFragmentManager().getFragments().get(0) instanceof FondationListFragment);

            // the query page asks the fund companies (AFQuery type 1), then the investment areas (type 2)
            pager.setCurrentItem(1);
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && FundParserFactory.forAreas().needsFetch(); Thread.sleep(50)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertArrayEquals(new String[] {"基金公司A01", "基金公司A02", "基金公司A03", "基金公司A04", "基金公司A05", "基金公司A06"},
                    FundParserFactory.forCompanies().getNames());
            assertArrayEquals(new String[] {"投資地區R1", "投資地區R2", "投資地區R3", "投資地區R4"}, FundParserFactory.forAreas().getNames());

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
            for (int i = 0; i < 100 && (funds.getAdapter() == null || funds.getAdapter().getItemCount() == 0); i++) {
                login.idle(100);
            }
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
            RecyclerView ranks = null;
            for (int i = 0; i < 100 && (ranks == null || ranks.getAdapter() == null || ranks.getAdapter().getItemCount() == 0); i++) {
                login.idle(100);
                Fragment shown = login.page() instanceof com.drateto.function.fondation.FundationRankFragment
                        && !login.page().getChildFragmentManager().getFragments().isEmpty() ? login.page().getChildFragmentManager().getFragments().get(0) : null;
                ranks = shown == null || shown.getView() == null ? null : AppLogin.find(shown.getView(), RecyclerView.class);
            }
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
        }
    }
}
