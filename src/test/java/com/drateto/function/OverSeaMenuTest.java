package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.daltafen.AppLogin;
import com.drateto.widget.FinanceListExpanableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Overseas futures (MENU_I201) need an overseas account; after the trade login the overseas menu lists the catalog's exchanges, an exchange its products, a product its contracts. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class OverSeaMenuTest {

    @Test
    public void overseasFuturesAskForAnAccountAndTheMenuShowsItsTabs() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            MyDrateto activity = app.activity;
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I201", "Overseas futures", activity, null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // No overseas futures account is signed in: the notice, and no overseas page.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("尚未開立海外期貨帳戶"));
            assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MenuFragment);

            // After the trade login, whose accounts include an overseas futures one, the menu opens the overseas page.
            app.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I201", "海外期貨", activity, null);
            app.idle(300);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof MenuFragment);
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals("選擇權", pager.getAdapter().getPageTitle(1));

            // the futures tab lists the exchanges of the overseas catalog (GETFILE ELIST from
            // server "E"); an exchange lists its products, a product its contracts (GETRANGE)
            ListView exchanges = null;
            for (int i = 0; i < 1200 && exchanges == null; i++) {
                app.idle(100);
                for (int p = 0; p < pager.getChildCount(); p++) {
                    ListView list = (ListView) pager.getChildAt(p);
                    if (list.getAdapter().getCount() > 0) exchanges = list;
                }
            }
            assertEquals("芝加哥商業交易所(CME)|新加坡交易所(SGX)", names(exchanges));
            assertPage(app);
            exchanges.performItemClick(exchanges.getChildAt(1), 1, 1);
            app.idle(300);
            Fragment products = app.page();
            assertTrue(String.valueOf(products), products instanceof OverSeaSubMenuFragment);
            ListView productRows = products.getView().findViewById(R.id.listview);
            assertEquals("摩台指|富時中國A50", names(productRows));
            assertPage(app);
            productRows.performItemClick(productRows.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2 && app.page().getView() != null
                    && AppLogin.find(app.page().getView(), FinanceListExpanableListView.class) != null, 120000);
            Fragment contracts = app.page();
            assertTrue(String.valueOf(contracts), contracts instanceof FinanceListManagerV2);
            assertEquals("TW.IF", contracts.getArguments().getString("MarketType"));
            FinanceListExpanableListView months = AppLogin.find(contracts.getView(), FinanceListExpanableListView.class);
            for (int i = 0; i < 1200 && months.getExpandableListAdapter().getGroupCount() == 0; i++) app.idle(100);
            assertEquals(3, months.getExpandableListAdapter().getGroupCount());
            assertPage(app);

            // the 選擇權 tab (GETFILE PLIST): an exchange lists its option products, a product opens
            // its T quote (GETOPTEX from server E), strikes with a call and a put, not futures months
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I201", "海外期貨", activity, null);
            app.idle(300);
            page = app.page();
            ((ViewPager) page.getView().findViewById(R.id.viewpager)).setCurrentItem(1, false);
            ListView optionExchanges = (ListView) ((List<?>) ReflectionHelpers.getField(page, "pageViews")).get(1);
            for (int i = 0; i < 1200 && optionExchanges.getAdapter().getCount() == 0; i++) app.idle(100);
            assertEquals("芝加哥商業交易所", names(optionExchanges));
            assertPage(app);
            optionExchanges.performItemClick(optionExchanges.getChildAt(0), 0, 0);
            app.idle(300);
            ListView optionProducts = app.page().getView().findViewById(R.id.listview);
            assertEquals("S&P500選擇權|那斯達克選擇權", names(optionProducts));
            assertPage(app);
            optionProducts.performItemClick(optionProducts.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> app.page() instanceof OptionTFrameFragment2 && app.page().getView() != null, 120000);
            Fragment series = app.page();
            assertTrue(String.valueOf(series), series instanceof OptionTFrameFragment2);
            FinanceListExpanableListView strikes = series.getView().findViewById(R.id.option_t_frame_expanablelistview);
            for (int i = 0; i < 1200 && (strikes.getExpandableListAdapter() == null || strikes.getExpandableListAdapter().getGroupCount() == 0); i++) app.idle(100);
            assertEquals(11, strikes.getExpandableListAdapter().getGroupCount());
            assertPage(app);

            // 歐台選 (MENU_I204): the T quote of FTXO asks server E, which the login connects for the overseas account
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I204", "歐台選", activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof OptionTFrame && app.page().getView() != null, 120000);
            Fragment tQuote = app.page();
            assertTrue(String.valueOf(tQuote), tQuote instanceof OptionTFrame);
            FinanceListExpanableListView table = tQuote.getView().findViewById(R.id.option_t_frame_expanablelistview);
            for (int i = 0; i < 1200 && (table.getExpandableListAdapter() == null || table.getExpandableListAdapter().getGroupCount() == 0); i++) app.idle(100);
            assertEquals(11, table.getExpandableListAdapter().getGroupCount());
            assertPage(app);
        }
    }

    private static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(i == 0 ? "" : "|").append(list.getAdapter().getItem(i));
        return out.toString();
    }

    /** The page check over the window (page and bar), laid out again. */
    static void assertPage(AppLogin app) throws InterruptedException {
        app.activity.getWindow().getDecorView().requestLayout();
        app.idle(300);
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }
}
