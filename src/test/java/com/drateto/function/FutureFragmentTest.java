package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.FinanceListExpanableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The futures menu (MENU_I4) lists the products of the login's futures catalog; a row opens their contracts. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FutureFragmentTest {

    @Test
    public void futuresMenuListsTheCatalogAndARowOpensTheContracts() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I4", "期貨", app.activity, null);
            app.idle(300);
            Fragment page = app.page();
            assertTrue(String.valueOf(page), page instanceof FutureFragment);
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            // the catalog's lines are the tabs (title=codes); a tab lists the codes the futures
            // classes name (03_Code/03_Name)
            assertEquals("指數期貨", pager.getAdapter().getPageTitle(0));
            ListView rows = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView list = (ListView) pager.getChildAt(i);
                if (list.getAdapter().getCount() > 0 && "臺指期".equals(list.getAdapter().getItem(0))) rows = list;
            }
            assertTrue(AppLogin.texts(pager), rows != null);
            assertEquals("臺指期|小臺指|電子期|金融期", AppLogin.texts(rows).replaceAll("\\|+$", ""));
            assertTrue(AppLogin.texts(pager), AppLogin.texts(pager).contains("台積電期|鴻海期|國泰金期"));
            for (int tab = pager.getAdapter().getCount() - 1; tab >= 0; tab--) {
                pager.setCurrentItem(tab, false);
                assertPage(app);
            }

            // a code longer than the search rule allows shows the error line with its text
            ((EditText) page.getView().findViewById(ViewIds.search_edittext)).setText("TXF1234567890123456789");
            page.getView().findViewById(ViewIds.search_btn).performClick();
            TextView error = page.getView().findViewById(ViewIds.error_text);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals("代碼或名稱格式不符", error.getText().toString());
            assertPage(app);

            rows.performItemClick(rows.getChildAt(0), 0, 0);
            AppLogin.idleUntil(() -> app.page() instanceof FinanceListManagerV2 && app.page().getView() != null
                    && AppLogin.find(app.page().getView(), FinanceListExpanableListView.class) != null, 120000);
            // the contracts of TXF (GETRANGE): this month's and the next two, with their quotes, then the spreads of adjacent months
            Fragment list = app.page();
            assertTrue(String.valueOf(list), list instanceof FinanceListManagerV2);
            assertEquals("TXF", list.getArguments().getString("MarketType"));
            FinanceListExpanableListView contracts = AppLogin.find(list.getView(), FinanceListExpanableListView.class);
            for (int i = 0; i < 1200 && contracts.getExpandableListAdapter().getGroupCount() == 0; i++) {
                app.idle(100);
            }
            assertEquals(5, contracts.getExpandableListAdapter().getGroupCount());
            assertPage(app);
            assertTrue(((STKItem) contracts.getExpandableListAdapter().getGroup(3)).code.matches("TXF[A-Z]\\d/[A-Z]\\d"));
            // the months trade near one another: each is priced from TXF's level
            double near = Double.parseDouble(((STKItem) contracts.getExpandableListAdapter().getGroup(0)).deal);
            for (int i = 1; i < 3; i++) {
                double far = Double.parseDouble(((STKItem) contracts.getExpandableListAdapter().getGroup(i)).deal);
                assertTrue(near + " / " + far, Math.abs(far - near) <= near * 0.05);
            }

            // the futures menu opens again, a new page, on the tab last picked
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I4", "期貨", app.activity, null);
            app.idle(300);
            Fragment futures = app.page();
            ((ViewPager) futures.getView().findViewById(R.id.viewpager)).setCurrentItem(1, false);
            app.idle(300);
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I2", "類股", app.activity, null);
            app.idle(300);
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I4", "期貨", app.activity, null);
            app.idle(300);
            assertTrue(String.valueOf(app.page()), app.page() instanceof FutureFragment && app.page() != futures);
            assertEquals(1, ((ViewPager) app.page().getView().findViewById(R.id.viewpager)).getCurrentItem());
        }
    }

    /** The page check over the window (page and bar), laid out again. */
    private static void assertPage(AppLogin app) throws InterruptedException {
        app.activity.getWindow().getDecorView().requestLayout();
        app.idle(300);
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
    }
}
