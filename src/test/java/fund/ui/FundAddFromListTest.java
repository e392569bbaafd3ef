package fund.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;
import com.drateto.function.fondation.FondationListFragment;
import com.drateto.function.fondation.FondationListFragment2;
import com.drateto.function.fondation.FundQueryFragment;
import fund.FundParserFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 我的基金's 新增基金 opens the query page on its own (its bar 新增基金, its line and its 取消 and 查詢 buttons on the
 * screen), a query by 基金公司 lists that company's funds, the one tapped is added, and 我的基金 lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FundAddFromListTest {

    @After
    public void emptyTheFundLists() {
        // the parsers keep their lists for the process; emptied, the next page asks again
        FundParserFactory.forCompanies().parse("{\"root\":{}}");
        FundParserFactory.forAreas().parse("{\"root\":{}}");
    }

    @Test
    public void addFundOpensTheQueryAndTheChosenFundIsListed() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("S"), 120000);
            login.tradeLogin("a123456789", "abc123");
            // the main menu's 基金: 我的基金 (基金自選), empty for a new user, its 新增基金 under the list
            FundListFragmentTest.openFunds(login);
            Fragment funds = login.page();
            assertTrue(String.valueOf(funds), funds instanceof FundListFragment);
            RecyclerView own = ownList(funds);
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("braum"), 120000); // the list's server, then its (empty) list
            login.idle(1000);
            login.activity.getWindow().getDecorView().requestLayout();
            AppLogin.settle();
            AppLogin.idleUntil(() -> own.getChildCount() > 0 && own.getChildAt(own.getChildCount() - 1).findViewById(ViewIds.btn).isShown()
                    && own.getChildAt(own.getChildCount() - 1).findViewById(ViewIds.btn).getWidth() > 0, 120000);
            View add = own.getChildAt(own.getChildCount() - 1).findViewById(ViewIds.btn);
            assertEquals("新增基金", ((TextView) add).getText().toString());
            FundQueryRowsTest.tap(login, add);

            // the query page on its own: its bar 新增基金, the line under it, 取消 and 查詢 in place of the tab's 查詢
            AppLogin.idleUntil(() -> login.page() instanceof FundQueryFragment && login.page().getView() != null, 120000);
            Fragment query = login.page();
            AppLogin.idleUntil(() -> !FundParserFactory.forAreas().needsFetch(), 120000);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertEquals("新增基金", ((TextView) login.activity.getSupportActionBar().getCustomView().findViewById(ViewIds.title_txt)).getText().toString());
            View line = query.getView().findViewById(ViewIds.titleLine);
            assertTrue(line.isShown() && line.getWidth() > 0 && line.getHeight() > 0);
            assertTrue(!query.getView().findViewById(ViewIds.query_bt).isShown());
            TextView cancel = query.getView().findViewById(ViewIds.btn_cancel), submit = query.getView().findViewById(ViewIds.btn_sumit);
            AppLogin.assertShows(cancel, submit);
            assertEquals("取消|查詢", cancel.getText() + "|" + submit.getText());
            assertTrue(cancel.getRight() <= submit.getLeft() && Math.abs(cancel.getWidth() - submit.getWidth()) <= 10);
            for (TextView button : new TextView[] {cancel, submit}) {
                assertTrue(AppLogin.drawn(button).toString(), AppLogin.drawn(button).toString().contains(button.getText().toString()));
            }

            // 基金公司 基金公司A03 picked by taps, then 查詢: the company's four funds on the screen
            ListView filters = query.getView().findViewById(ViewIds.listview);
            FundQueryRowsTest.pick(login, filters, 1, "基金公司A03");
            assertEquals("國內外|不限|基金公司|基金公司A03|基金性質|不限|投資地區|不限", AppLogin.texts(filters));
            FundQueryRowsTest.tap(login, submit);
            AppLogin.idleUntil(() -> login.page() instanceof FondationListFragment2 && login.page().getView() != null, 120000);
            Fragment found = login.page();
            RecyclerView list = AppLogin.find(found.getView(), RecyclerView.class);
            AppLogin.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 4, 120000);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertEquals("[基金公司A03 第1號基金, 基金公司A03 第2號基金, 基金公司A03 第3號基金, 基金公司A03 第4號基金]",
                    FundQueryRowsTest.shownNames(list).toString());

            // the second fund tapped: added (the "braum" server keeps the list), back on 我的基金, which lists it with its net value
            View second = list.getChildAt(1);
            assertEquals("基金公司A03 第2號基金", AppLogin.texts(second).split("\\|")[0]);
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("braum"), 120000);
            FundQueryRowsTest.tap(login, second);
            AppLogin.idleUntil(() -> login.page() instanceof FundListFragment && ownList(login.page()) != null
                    && ownList(login.page()).getChildCount() > 1, 120000);
            assertEquals("新增自選完成！", ShadowToast.getTextOfLatestToast());
            RecyclerView listed = ownList(login.page());
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertEquals(2, listed.getAdapter().getItemCount());
            assertEquals("[基金公司A03 第2號基金, 新增基金]", FundQueryRowsTest.shownNames(listed).toString());
            String row = AppLogin.texts(listed.getChildAt(0));
            assertTrue(row, row.matches("基金公司A03 第2號基金\\|(TWD|USD)\\|\\d+\\.\\d\\d\\|\\d{4}/\\d\\d/\\d\\d"));
            assertTrue(AppLogin.drawn(listed.getChildAt(0)).toString(), AppLogin.drawn(listed.getChildAt(0)).toString().contains("基金公司A03 第2號基金"));
        }
    }

    /** 我的基金's list (the fund pages' first tab), once its view stands, else null. */
    static RecyclerView ownList(Fragment funds) {
        for (Fragment child : funds.getChildFragmentManager().getFragments()) {
            if (child instanceof FondationListFragment && child.getView() != null) return AppLogin.find(child.getView(), RecyclerView.class);
        }
        return null;
    }
}
