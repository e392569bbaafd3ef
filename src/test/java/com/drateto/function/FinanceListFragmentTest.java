package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.customlist.CustomGroupManager;
import app.finance.list.SearchFragment;
import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.QuoteTabsFragment;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 22: after the logins, a stock the user added to the first group (the bottom bar's add) is
 * listed by the watch-list (MENU_I3) under the group's name, quoted by the stand-in, its code
 * column drawn; its mode button switches it to the grid, the stock pages and back; the stock-futures tabs (MENU_SSF)
 * open with the custom list as their first tab.
 * Job 24: their 股票期貨 tab names the catalog's stock futures (03_Code/03_Name); a row opens its quoted contracts.
 * Job 23: the watch-list's columns, reordered on the column page the settings hub (MENU_I12) opens.
 */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FinanceListFragmentTest {

    @Test
    public void theWatchListShowsTheCurrentGroupWithItsQuotes() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            MyDrateto activity = app.activity;
            FunctionRouter.dispatchMenuFunction(activity, "BUTTOM_B4", "加入自選", activity, null);
            app.idle(0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.add_custom_dialog_content_edit_text)).setText("2330");
            dialog.findViewById(R.id.dialog_button_confirm).performClick();
            for (int i = 0; i < 50 && !(app.page() instanceof AddCustomListFragment); i++) {
                app.idle(100);
            }
            ListView found = (ListView) app.page().getView();
            found.performItemClick(found.getChildAt(0), 0, 0);
            app.idle(0);
            ListView groups = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
            groups.getAdapter().getView(0, null, groups).performClick();
            for (int i = 0; i < 50 && !"2330".equals(CustomGroupManager.getGroupValue("1")); i++) {
                app.idle(100);
            }

            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            app.idle(3000);
            Fragment page = app.page();
            assertTrue(String.valueOf(page), page instanceof FinanceListManagerV2);
            // the group the login keeps as current (GID "1"), titled with its list name
            TextView title = ((FinanceListManagerV2) page).actionBarView.findViewById(R.id.actionbar_title);
            assertEquals("自選群組一", title.getText().toString());
            // light on the dark action bar
            assertTrue(Integer.toHexString(title.getCurrentTextColor()), android.graphics.Color.luminance(title.getCurrentTextColor()) > 0.5f);
            app.activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            app.idle(300);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            ExpandableListAdapter rows = ((ExpandableListView) page.getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
            assertEquals(1, rows.getGroupCount());
            STKItem first = (STKItem) rows.getGroup(0);
            assertEquals("2330", first.code);
            double deal = Double.parseDouble(first.deal);
            assertTrue(first.deal, deal >= Double.parseDouble(first.downPrice) && deal <= Double.parseDouble(first.upPrice));
            // the code column, which a row shows first (the name column scrolled off), is drawn as high as its row
            android.view.View code = page.getView().findViewById(R.id.expanablelistview).findViewById(R.id.finance_list_item_code);
            assertTrue(String.valueOf(code), code != null && code.getHeight() > 0);
            // the mode button (列表•, its dot face) switches the list as it says: the grid (3), the stock pages (4), the list (0)
            for (int mode : new int[] {3, 4, 0}) {
                android.view.View modes = ((FinanceListManagerV2) app.page()).modeButton;
                assertTrue(modes.isShown());
                StockDetailFrameTest.tap(modes);
                app.idle(2000);
                assertEquals(mode, ((FinanceListManagerV2) app.page()).listController.getListType());
                AppLogin.assertPage(activity.getWindow().getDecorView());
                assertTrue(String.valueOf(AppLogin.drawn(app.page().getView())).contains("2330="));
            }

            FunctionRouter.dispatchMenuFunction(activity, "MENU_SSF", "股期王", activity, null);
            app.idle(2000);
            page = app.page();
            assertTrue(String.valueOf(page), page instanceof QuoteTabsFragment);
            // its first tab, the custom list, shows the same group quoted
            ExpandableListAdapter custom = ((ExpandableListView) ((QuoteTabsFragment) page).stockList.getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
            assertEquals(1, custom.getGroupCount());
            assertEquals("2330", ((STKItem) custom.getGroup(0)).code);
            assertEquals(first.deal, ((STKItem) custom.getGroup(0)).deal);

            // its 股票期貨 tab lists the catalog's stock futures by name; a row opens that product's contracts, quoted
            AppLogin.find(page.getView().findViewById(R.id.CFT_tabs), LinearLayout.class).getChildAt(3).performClick();
            app.idle(300);
            Fragment search = null;
            for (Fragment f : page.getChildFragmentManager().getFragments()) if (f instanceof SearchFragment) search = f;
            ListView products = search.getView().findViewById(R.id.listView);
            assertEquals("台積電期|鴻海期|國泰金期", AppLogin.texts(products));
            products.performItemClick(products.getChildAt(0), 0, 0);
            app.idle(3000);
            ExpandableListAdapter contracts = ((ExpandableListView) app.page().getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
            assertEquals(5, contracts.getGroupCount()); // three months and the two spreads of adjacent months
            STKItem contract = (STKItem) contracts.getGroup(0);
            deal = Double.parseDouble(contract.deal);
            assertTrue(contract.code, contract.code.startsWith("CDF") && deal >= Double.parseDouble(contract.downPrice) && deal <= Double.parseDouble(contract.upPrice));

            // Job 23: the settings hub's row opens the watch-list's column page; a column dragged two rows down
            // (by the grabber, the row's right end) and saved shows there in its new place
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I12", "系統設定", activity, null);
            app.idle(0);
            app.page().getView().findViewWithTag("FinanceListColumn").performClick();
            app.idle(300);
            ListView columns = app.page().getView().findViewById(android.R.id.list);
            AppLogin.assertPage(app.page().getView());
            assertTrue(AppLogin.texts(columns), AppLogin.texts(columns).startsWith("成交|漲跌|幅度|買進|"));
            float x = columns.getWidth() - 10, row = columns.getChildAt(0).getHeight();
            for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 2}}) {
                columns.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], x, (e[1] + 0.5f) * row, 0));
            }
            activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I3", "自選", activity, null);
            app.idle(3000);
            assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).startsWith("商品|說明|股號|漲跌|幅度|成交|買進|"));
        }
    }
}
