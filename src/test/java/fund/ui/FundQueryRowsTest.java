package fund.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;
import com.drateto.function.fondation.FondationListFragment2;
import com.drateto.function.fondation.FundQueryFragment;
import com.drateto.widget.DratetoViewPager;
import fund.FundParserFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 基金查詢's keyword query lists its funds on the screen: each fund the stand-in holds under 第3號 (one a
 * company) stands as a row that shows its name under the column titles; a keyword that no fund holds shows 查無資料; one that
 * more funds hold than a page lists pages on to the rest (下一頁); the filter panel's 基金公司 and 國內外, picked by taps,
 * list that company's funds in that currency (國外: none, the stand-in's funds all being domestic); 績效排行's
 * rows show the same way; each page passes the page check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FundQueryRowsTest {

    @After
    public void emptyTheFundLists() {
        // the parsers keep their lists for the process; emptied, the next page asks again
        FundParserFactory.forCompanies().parse("{\"root\":{}}");
        FundParserFactory.forAreas().parse("{\"root\":{}}");
    }

    @Test
    public void aKeywordQueryShowsItsFundsRowsOnTheScreen() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            AppLogin.idleUntil(() -> NetworkManager.getInstance().isConnected("S"), 120000);
            login.tradeLogin("a123456789", "abc123");
            // the main menu's 基金, its 基金查詢 tab
            FundListFragmentTest.openFunds(login);
            Fragment page = login.page();
            DratetoViewPager pager = page.getView().findViewById(com.daltafen.R.id.viewPage);
            pager.setCurrentItem(1);
            AppLogin.idleUntil(() -> !FundParserFactory.forAreas().needsFetch(), 120000);
            Fragment query = null;
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof FundQueryFragment) query = child;
            }
            query.getView().findViewById(ViewIds.right_bt).performClick();
            ((EditText) query.getView().findViewById(ViewIds.editText)).setText("第3號");
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            query.getView().findViewById(ViewIds.query_bt).performClick();
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof FondationListFragment2);
            RecyclerView funds = AppLogin.find(login.page().getView(), RecyclerView.class);
            AppLogin.idleUntil(() -> funds.getAdapter() != null && funds.getAdapter().getItemCount() > 0, 120000);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());

            // the column titles, then one row on the screen for each of the six companies' 第3號 funds, its name shown
            assertTrue(AppLogin.texts(login.page().getView()), AppLogin.texts(login.page().getView()).startsWith("基金名稱|幣別|淨值|日期|"));
            assertEquals(6, funds.getAdapter().getItemCount());
            assertEquals(6, funds.getChildCount());
            assertEquals("[基金公司A01 第3號基金, 基金公司A02 第3號基金, 基金公司A03 第3號基金, 基金公司A04 第3號基金, 基金公司A05 第3號基金, 基金公司A06 第3號基金]",
                    shownNames(funds).toString());

            // a keyword no fund holds: the page says so
            login.activity.onBackPressed();
            login.idle(0);
            ((EditText) query.getView().findViewById(ViewIds.editText)).setText("A12");
            query.getView().findViewById(ViewIds.query_bt).performClick();
            login.idle(0);
            Fragment none = login.page();
            assertTrue(String.valueOf(none), none instanceof FondationListFragment2 && none.getView() != null);
            AppLogin.idleUntil(() -> none.getView().findViewById(ViewIds.noDataTxt).isShown(), 120000);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertEquals("基金名稱|幣別|淨值|日期|查無資料", AppLogin.texts(none.getView()));

            // a keyword that more funds hold than a page lists (all 24 of the stand-in's hold "A0"): page 1 of 2 lists 20,
            // 下一頁 brings the other four on the screen
            login.activity.onBackPressed();
            login.idle(0);
            ((EditText) query.getView().findViewById(ViewIds.editText)).setText("A0");
            query.getView().findViewById(ViewIds.query_bt).performClick();
            login.idle(0);
            Fragment many = login.page();
            assertTrue(String.valueOf(many), many instanceof FondationListFragment2 && many.getView() != null);
            RecyclerView all = AppLogin.find(many.getView(), RecyclerView.class);
            android.widget.TextView pageNum = many.getView().findViewById(ViewIds.pageNum);
            AppLogin.idleUntil(() -> all.getAdapter() != null && all.getAdapter().getItemCount() > 0 && pageNum.length() > 0, 120000);
            assertEquals(pageNum.getText() + " " + shownNames(all), "1/2 20", pageNum.getText() + " " + all.getAdapter().getItemCount());
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            many.getView().findViewById(ViewIds.img_next).performClick();
            AppLogin.idleUntil(() -> "2/2".equals(pageNum.getText().toString()), 120000);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertEquals("[基金公司A06 第1號基金, 基金公司A06 第2號基金, 基金公司A06 第3號基金, 基金公司A06 第4號基金]", shownNames(all).toString());

            // the filter panel (篩選): 基金公司 基金公司A03 and 國內外 國內外幣計價 picked by taps, then 查詢: A03's USD funds on the screen
            login.activity.onBackPressed();
            login.idle(0);
            tap(login, query.getView().findViewById(ViewIds.left_bt));
            ListView filters = query.getView().findViewById(ViewIds.listview);
            pick(login, filters, 1, "基金公司A03");
            pick(login, filters, 0, "國內外幣計價");
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertEquals("國內外|國內外幣計價|基金公司|基金公司A03|基金性質|不限|投資地區|不限", AppLogin.texts(filters));
            tap(login, query.getView().findViewById(ViewIds.query_bt));
            Fragment picked = login.page();
            assertTrue(String.valueOf(picked), picked instanceof FondationListFragment2 && picked.getView() != null);
            RecyclerView theirs = AppLogin.find(picked.getView(), RecyclerView.class);
            AppLogin.idleUntil(() -> theirs.getAdapter() != null && theirs.getAdapter().getItemCount() > 0 || picked.getView().findViewById(ViewIds.noDataTxt).isShown(), 120000);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            assertEquals(AppLogin.texts(picked.getView()), "[基金公司A03 第1號基金, 基金公司A03 第4號基金]", shownNames(theirs).toString());
            for (int i = 0; i < theirs.getChildCount(); i++) assertEquals("USD", AppLogin.texts(theirs.getChildAt(i)).split("\\|")[1]);

            // 國外 with it: none of the company's funds, 查無資料
            login.activity.onBackPressed();
            login.idle(0);
            pick(login, query.getView().findViewById(ViewIds.listview), 0, "國外");
            tap(login, query.getView().findViewById(ViewIds.query_bt));
            Fragment foreign = login.page();
            assertTrue(String.valueOf(foreign), foreign instanceof FondationListFragment2 && foreign != picked && foreign.getView() != null);
            AppLogin.idleUntil(() -> foreign.getView().findViewById(ViewIds.noDataTxt).isShown(), 120000);
            assertEquals("基金名稱|幣別|淨值|日期|查無資料", AppLogin.texts(foreign.getView()));

            // 績效排行's 一個月: the ranked funds' rows on the screen under their titles
            login.activity.onBackPressed();
            login.idle(0);
            pager.setCurrentItem(2);
            login.idle(0);
            Fragment periods = null;
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof FundRankFragment) periods = child;
            }
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            ((android.widget.ListView) periods.getView().findViewById(ViewIds.listview)).performItemClick(null, 0, 0);
            AppLogin.idleUntil(() -> ranks(login) != null && ranks(login).getChildCount() > 0, 120000);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            RecyclerView ranks = ranks(login);
            assertTrue(AppLogin.texts((View) ranks.getParent()), AppLogin.texts((View) ranks.getParent()).startsWith("基金名稱|淨值|漲跌幅|日期|"));
            assertTrue(shownNames(ranks).toString(), shownNames(ranks).size() >= Math.min(10, ranks.getAdapter().getItemCount()));
            for (String name : shownNames(ranks)) assertTrue(name, name.matches("基金公司A0\\d 第\\d號基金"));
        }
    }

    /** The names of the list's rows that lie within it, each drawn whole on the screen. */
    static java.util.Set<String> shownNames(RecyclerView list) {
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < list.getChildCount() && list.getChildAt(i).getBottom() <= list.getHeight(); i++) {
            View row = list.getChildAt(i);
            Rect shown = new Rect();
            assertTrue("row " + i + " is drawn " + row.getWidth() + "x" + row.getHeight(), row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight());
            names.add(AppLogin.texts(row).split("\\|")[0]);
        }
        return names;
    }

    /** A finger's tap (down, then up) on the view's window at the view's middle, then the click its list or button makes. */
    static void tap(AppLogin login, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        login.idle(300);
    }

    /** Taps the filter row, then in the options it pops up (once measured and shown again) the one that reads word. */
    static void pick(AppLogin login, ListView filters, int row, String word) throws InterruptedException {
        tap(login, filters.getChildAt(row));
        AppLogin.idleUntil(() -> popup() != null && popup().isShowing() && options().getChildCount() > 1, 120000);
        PopupWindow shown = popup();
        AppLogin.assertPage(shown.getContentView().getRootView());
        ListView options = options();
        int at = 0;
        while (at < options.getChildCount() && !word.equals(AppLogin.texts(options.getChildAt(at)))) at++;
        assertTrue(word + " in " + AppLogin.texts(options), at < options.getChildCount());
        tap(login, options.getChildAt(at));
        AppLogin.idleUntil(() -> !shown.isShowing(), 120000);
        assertEquals(word, AppLogin.texts(filters.getChildAt(row)).split("\\|")[1]);
    }

    private static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView options() {
        return popup().getContentView().findViewById(ViewIds.popup_listview);
    }

    /** 績效排行's shown period page's list, else null. */
    private static RecyclerView ranks(AppLogin login) {
        Fragment shown = login.page() instanceof com.drateto.function.fondation.FundationRankFragment
                && !login.page().getChildFragmentManager().getFragments().isEmpty() ? login.page().getChildFragmentManager().getFragments().get(0) : null;
        return shown == null || shown.getView() == null ? null : AppLogin.find(shown.getView(), RecyclerView.class);
    }
}
