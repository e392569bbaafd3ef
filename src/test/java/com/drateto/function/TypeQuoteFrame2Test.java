package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DratetoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sector quotes menu (MENU_I2) lists the Taiwan markets the app session names; a market lists its sectors, a sector its stocks quoted by the stand-in.
 * Its tabs are the markets whose quotes the session switches on; the 美股 tab lists the US markets and the ETF list, whose members are quoted.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TypeQuoteFrame2Test {

    @Test
    public void menuLeadsThroughAMarketToASectorsQuotes() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I2", "類股", login.activity, null);
            login.idle(300);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof TypeQuoteFrame2);
            assertEquals("類股報價", ((DratetoTextView) login.activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title)).getText());
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            GridView markets = (GridView) shown(page.getView().findViewById(R.id.viewpager));
            assertEquals(3, markets.getCount());
            assertEquals("上市類股", markets.getAdapter().getItem(0));

            Fragment marketsPage = page;
            markets.performItemClick(null, 0, 0);
            AppLogin.idleUntil(() -> login.page() != marketsPage && login.page() != null && login.page().getView() != null
                    && AppLogin.find(login.page().getView(), AbsListView.class) != null
                    && AppLogin.find(login.page().getView(), AbsListView.class).getAdapter().getCount() > 0, 120000);
            page = login.page();
            AbsListView sectors = AppLogin.find(page.getView(), AbsListView.class);
            // the listed market's sectors as the settings name them (TSE_Name)
            assertEquals(9, sectors.getAdapter().getCount());
            assertEquals("水泥工業", sectors.getAdapter().getItem(1));
            sectors.performItemClick(null, 1, 1);
            login.idle(300);
            page = login.page();
            assertTrue(String.valueOf(page), page instanceof FinanceListManagerV2);
            ExpandableListView list = page.getView().findViewById(R.id.expanablelistview);
            for (int i = 0; i < 1200 && (list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0
                    || ((STKItem) list.getExpandableListAdapter().getGroup(0)).deal == null); i++) {
                login.idle(100);
            }
            ExpandableListAdapter rows = list.getExpandableListAdapter();
            // the cement sector (0101) of the listed market: ten members 1101-1110, each quoted from
            // its code: the last deal within the day's limits, which are the reference price +-10 %
            assertEquals(10, rows.getGroupCount());
            for (int i = 0; i < 10; i++) {
                STKItem row = (STKItem) rows.getGroup(i);
                assertEquals(String.valueOf(1101 + i), row.code);
                double deal = Double.parseDouble(row.deal);
                double reference = Double.parseDouble(row.yClose);
                assertTrue(row.deal, deal >= Double.parseDouble(row.downPrice) && deal <= Double.parseDouble(row.upPrice));
                assertEquals(reference * 1.1, Double.parseDouble(row.upPrice), 0.5);
                assertEquals(reference * 0.9, Double.parseDouble(row.downPrice), 0.5);
            }
            login.idle(500);
            // the first row drawn: its code cell draws the first member's quote
            android.view.View code = list.findViewById(R.id.finance_list_item_code);
            assertTrue(String.valueOf(code), code instanceof DratetoTextView && code.getHeight() > 0);
            assertEquals("1101", ((DratetoTextView) code).getStkItem().code);

            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I2", "類股", login.activity, null);
            login.idle(300);
            android.view.View tabs = login.page().getView().findViewById(R.id.tabs);
            assertEquals("台股|陸股|港股|美股", AppLogin.texts(tabs));
            AppLogin.find(tabs, android.widget.LinearLayout.class).getChildAt(3).performClick();
            login.idle(500);
            androidx.viewpager.widget.ViewPager pager = login.page().getView().findViewById(R.id.viewpager);
            assertEquals(3, pager.getCurrentItem());
            GridView us = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView grid = (GridView) pager.getChildAt(i);
                us = grid.getCount() > 0 && "紐約證交所".equals(grid.getAdapter().getItem(0)) ? grid : us;
            }
            String entries = "";
            for (int i = 0; i < us.getCount(); i++) entries += (i == 0 ? "" : "|") + us.getAdapter().getItem(i);
            assertEquals("紐約證交所|那斯達克|美國證交所|美股ETF", entries);
            us.performItemClick(null, 3, 3);
            login.idle(300);
            ExpandableListView etf = login.page().getView().findViewById(R.id.expanablelistview);
            for (int i = 0; i < 1200 && (etf.getExpandableListAdapter() == null || etf.getExpandableListAdapter().getGroupCount() == 0); i++) {
                login.idle(100);
            }
            // the ETF list (US_EXTEND_ETF_CODE 1130): its members quoted
            assertEquals(10, etf.getExpandableListAdapter().getGroupCount());
            assertEquals("4001.US", ((STKItem) etf.getExpandableListAdapter().getGroup(0)).code);
        }
    }

    /** The page a pager shows. */
    static android.view.View shown(androidx.viewpager.widget.ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }
}
