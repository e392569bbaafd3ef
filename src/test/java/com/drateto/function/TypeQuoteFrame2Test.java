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

/** Job 26: the sector quotes menu (MENU_I2) lists the Taiwan markets the app session names; a market lists its sectors, a sector its stocks quoted by the stand-in. */
@RunWith(RobolectricTestRunner.class)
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
            GridView markets = AppLogin.find(page.getView(), GridView.class);
            assertEquals(2, markets.getCount());
            assertEquals("上市類股", markets.getAdapter().getItem(0));

            markets.performItemClick(null, 0, 0);
            login.idle(1000);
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
            for (int i = 0; i < 100 && (list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0); i++) {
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
        }
    }
}
