package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** In 顯示模式四 a sector's list (食品工業), quoted: a tap on its 成交 header sorts the rows by deal, high to low. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FinanceListSortTest {

    @Test
    public void aTapOnTheDealHeaderSortsTheRows() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            ShowModeStockPageTest.pickShowMode(app, 3);
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I2", "類股", app.activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof TypeQuoteV3Fragment && app.page().getView() != null
                    && app.page().getView().findViewById(R.id.itemName) != null, 120000);
            ShowModeStockPageTest.laidOutBar(app);
            android.view.ViewGroup sectors = (android.view.ViewGroup) TypeQuoteFrame2Test.shown(app.page().getView().findViewById(R.id.viewpager));
            ShowModeStockPageTest.tap(app, sectors.getChildAt(2));
            AppLogin.idleUntil(() -> app.page() instanceof FinanceListFragment && app.page().getView() != null && quoted(app) > 1
                    && app.page().getView().findViewWithTag("DEAL") != null, 120000);
            ShowModeStockPageTest.laidOutBar(app);
            ShowModeStockPageTest.tap(app, app.page().getView().findViewWithTag("DEAL"));
            ExpandableListAdapter rows = ((ExpandableListView) app.page().getView().findViewById(R.id.expanablelistview)).getExpandableListAdapter();
            String deals = "";
            boolean highToLow = true;
            for (int i = 0; i < rows.getGroupCount(); i++) {
                deals += ((STKItem) rows.getGroup(i)).deal + " ";
                if (i > 0) highToLow &= Double.parseDouble(((STKItem) rows.getGroup(i - 1)).deal) >= Double.parseDouble(((STKItem) rows.getGroup(i)).deal);
            }
            assertTrue(deals, highToLow && rows.getGroupCount() == 10);
        }
    }

    private static int quoted(AppLogin app) {
        ExpandableListView list = app.page().getView().findViewById(R.id.expanablelistview);
        int count = 0;
        for (int i = 0; list.getExpandableListAdapter() != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (((STKItem) list.getExpandableListAdapter().getGroup(i)).deal != null) count++;
        }
        return count;
    }
}
