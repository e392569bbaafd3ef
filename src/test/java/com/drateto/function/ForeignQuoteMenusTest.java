package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** After the login, whose reply opens the foreign quotes, the US menu leads to a quoted list, and the HK and China pages search their market. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ForeignQuoteMenusTest {

    @Test
    public void foreignMenusListQuotesAndSearchResults() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");

            // US (MENU_I203): exchanges, then the NYSE's lists, then its listed stocks quoted
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I203", "美股", app.activity, null);
            app.idle(300);
            Fragment page = app.page();
            assertTrue(String.valueOf(page), page instanceof UsQuoteTypeFragment);
            ListView rows = page.getView().findViewById(R.id.listview);
            assertEquals("紐約證交所|那斯達克|美國證交所|美股ETF", AppLogin.texts(rows));
            assertPage(app);
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            app.idle(300);
            rows = page.getView().findViewById(R.id.listview);
            rows.performItemClick(rows.getChildAt(1), 1, 1);
            // the list's quotes come with the quote server's reply
            AppLogin.idleUntil(() -> {
                if (!(app.page() instanceof FinanceListManagerV2) || app.page().getView() == null) return false;
                ExpandableListAdapter shown = ((ExpandableListView) app.page().getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
                return shown != null && shown.getGroupCount() >= 10 && ((STKItem) shown.getGroup(0)).deal != null;
            }, 120000);
            page = app.page();
            assertTrue(String.valueOf(page), page instanceof FinanceListManagerV2);
            assertEquals("1101", page.getArguments().getString("MarketType"));
            ExpandableListAdapter quotes = ((ExpandableListView) page.getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
            assertEquals(10, quotes.getGroupCount());
            STKItem first = (STKItem) quotes.getGroup(0);
            assertTrue(first.code, first.code.endsWith(".US"));
            assertTrue(String.valueOf(first.deal), first.deal != null && Double.parseDouble(first.deal) >= Double.parseDouble(first.downPrice)
                    && Double.parseDouble(first.deal) <= Double.parseDouble(first.upPrice));

            // HK (MENU_I202): its market types (config 09_Code), and a type's stocks quoted
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I202", "港股", app.activity, null);
            app.idle(300);
            rows = app.page().getView().findViewById(R.id.listview);
            assertEquals("港股指數|香港主板|香港創業板", AppLogin.texts(rows));
            assertPage(app);
            rows.performItemClick(rows.getChildAt(1), 1, 1);
            app.idle(300);
            page = app.page();
            assertTrue(String.valueOf(page), page instanceof FinanceListManagerV2);
            ExpandableListView hk = page.getView().findViewById(R.id.expanablelistview);
            for (int i = 0; i < 1200 && (hk.getExpandableListAdapter() == null || hk.getExpandableListAdapter().getGroupCount() == 0); i++) {
                app.idle(100);
            }
            assertEquals(10, hk.getExpandableListAdapter().getGroupCount());
            assertEquals("1101.HK", ((STKItem) hk.getExpandableListAdapter().getGroup(0)).code);
            assertPage(app);

            // HK and China (MENU_I206): a code searched comes back as the market's result row (the
            // HK code without its suffix too); a name or code that no product has finds nothing, which the page says
            assertEquals("0700.HK", search(app, "MENU_I202", SubBrokerageOrderPage.class, "0700"));
            assertEquals("查無符合的商品", search(app, "MENU_I202", SubBrokerageOrderPage.class, "騰訊"));
            assertEquals("600000.SH", search(app, "MENU_I206", TypeQuoteCnFragment.class, "600000.SH"));
            assertEquals("查無符合的商品", search(app, "MENU_I206", TypeQuoteCnFragment.class, "600519.SS"));
            // an empty HK search asks for a code or name
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I202", "MENU_I202", app.activity, null);
            app.idle(300);
            app.page().getView().findViewById(R.id.search_btn).performClick();
            app.idle(100);
            assertEquals("請輸入商品代碼或名稱", String.valueOf(ShadowToast.getTextOfLatestToast()));
        }
    }

    private static String search(AppLogin app, String menu, Class<?> type, String code) throws Exception {
        FunctionRouter.dispatchMenuFunction(app.activity, menu, menu, app.activity, null);
        app.idle(300);
        Fragment page = app.page();
        assertTrue(String.valueOf(page), type.isInstance(page));
        ((android.widget.EditText) page.getView().findViewById(R.id.search_edittext)).setText(code);
        page.getView().findViewById(R.id.search_btn).performClick();
        RecyclerView results = page.getView().findViewById(R.id.Recyclerview);
        // until the results or the page's no-match line show
        View noMatch = page.getView().findViewById(R.id.no_match_result);
        for (int i = 0; i < 1200 && results.getChildCount() == 0 && noMatch.getVisibility() != View.VISIBLE; i++) {
            app.idle(100);
        }
        assertPage(app);
        // none found: the page's no-match line as drawn
        return results.getChildCount() == 0 ? AppLogin.drawn(noMatch).get(0).getKey() : AppLogin.find(results.getChildAt(0), DratetoTextView.class).getText();
    }

    /** The page check over the window (page and bar), laid out again. */
    private static void assertPage(AppLogin app) throws InterruptedException {
        app.activity.getWindow().getDecorView().requestLayout();
        app.idle(300);
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }
}
