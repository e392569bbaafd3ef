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
            GridView markets = AppLogin.find(page.getView(), GridView.class);
            assertEquals(2, markets.getCount());
            assertEquals("上市類股", markets.getAdapter().getItem(0));

            markets.performItemClick(null, 0, 0);
            login.idle(1000);
            page = login.page();
            AbsListView sectors = AppLogin.find(page.getView(), AbsListView.class);
            sectors.performItemClick(null, 1, 1);
            login.idle(300);
            page = login.page();
            assertTrue(String.valueOf(page), page instanceof FinanceListManagerV2);
            ExpandableListView list = page.getView().findViewById(R.id.expanablelistview);
            for (int i = 0; i < 100 && (list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0); i++) {
                login.idle(100);
            }
            ExpandableListAdapter rows = list.getExpandableListAdapter();
            // the cement sector (0101) of the listed market: ten members, each quoted from its code
            assertEquals(10, rows.getGroupCount());
            STKItem first = (STKItem) rows.getGroup(0);
            assertEquals("1101", first.code);
            double deal = Double.parseDouble(first.deal);
            assertTrue(first.deal, deal >= Double.parseDouble(first.downPrice) && deal <= Double.parseDouble(first.upPrice));
        }
    }
}
