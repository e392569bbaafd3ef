package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.accounts.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The trading hub (bottom bar BUTTOM_B11) lists the menu the trade login's reply brought. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsFragmentTest {

    @Test
    public void theHubShowsTheTradeFunctionsAndTheServersAccountMenu() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            MyDrateto activity = login.activity;
            // the bottom bar's 帳務 button, showing its art (the stand-in's, not the black square of a missing file)
            ImageView hub = activity.findViewById(R.id.content_bottom_menu).findViewWithTag("BUTTOM_B11");
            assertTrue(String.valueOf(hub.getDrawable()), hub.getDrawable() instanceof BitmapDrawable);
            hub.performClick();
            login.idle(300);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof AccountsFragment);
            ViewPager tabs = AppLogin.find(page.getView(), ViewPager.class);
            // the 證券/期權 tab strip above the pager, and the bar's account on its ground
            AppLogin.assertPage(activity.getWindow().getDecorView());
            assertTrue(AppLogin.texts(page.getView().findViewById(R.id.tabs)), AppLogin.texts(page.getView().findViewById(R.id.tabs)).contains("期權"));
            assertEquals("證券", tabs.getAdapter().getPageTitle(0));
            assertEquals("期權", tabs.getAdapter().getPageTitle(1));
            // the stock tab: its trading functions with the server's trading-area item (TLIST), then
            // the account queries the server's LIST named; the futures tab: its FOLIST queries
            ExpandableListView rows = null;
            String stock = "";
            String futures = "";
            for (int i = 0; i < tabs.getChildCount(); i++) {
                String shown = AppLogin.texts(tabs.getChildAt(i));
                if (shown.contains("證券下單")) {
                    stock = shown;
                    rows = AppLogin.find(tabs.getChildAt(i), ExpandableListView.class);
                } else {
                    futures = shown;
                    // its last rows scrolled to on the phone screen
                    ExpandableListView more = AppLogin.find(tabs.getChildAt(i), ExpandableListView.class);
                    more.setSelection(more.getCount() - 1);
                    login.idle(300);
                    futures += "|" + AppLogin.texts(more);
                }
            }
            assertTrue(stock, stock.contains("委託刪改") && stock.contains("庫存查詢") && stock.contains("交割款查詢"));
            assertTrue(futures, futures.contains("期貨下單") && futures.contains("期權委託查詢") && futures.contains("期權未平倉查詢"));

            // a tap on a row of that menu opens the query page of its item
            for (int i = 0; i < rows.getChildCount(); i++) {
                if ((AppLogin.texts(rows.getChildAt(i)) + "|").startsWith("庫存查詢|")) rows.getChildAt(i).performClick();
            }
            AppLogin.idleUntil(() -> login.page() instanceof AccountsDetail
                    && AppLogin.texts(activity.getWindow().getDecorView()).contains("庫存查詢"), 120000);
            Fragment detail = login.page();
            assertTrue(String.valueOf(detail), detail instanceof AccountsDetail);
            // titled with the item (in the action bar)
            assertTrue(AppLogin.texts(activity.getWindow().getDecorView()).contains("庫存查詢"));
        }
    }

    @Test
    public void eachTabReadsTheGroupsOfItsOwnKindFromTheMenu() {
        // the tab titles buildTabs gives -> the account and trade groups of the server's menu
        assertEquals("LIST", AccountHelper.getGroupListName("證券"));
        assertEquals("TFOLIST", AccountHelper.getTradeListName("期權"));
        assertEquals("ILIST", AccountHelper.getGroupListName("基金"));
    }
}
