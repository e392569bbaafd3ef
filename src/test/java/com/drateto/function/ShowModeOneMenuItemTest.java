package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.drateto.widget.DratetoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * In 顯示模式一 (the mode a new install starts in) the stock page a watch-list row opens has
 * 功能's eight items; its 五檔 turns the page to its 五檔 tab, drawn with the stand-in's quote (a tab of the page's
 * own shows there, ShowModeOneFunctionTabsTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShowModeOneMenuItemTest {

    @Test
    public void aMenuItemOfTheFirstModesStockPageOpensItsPage() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FinanceListFragmentTest.addToFirstGroup(app, "2330");
            Fragment stockPage = ShowModeStockPageTest.openStockPage(app);
            assertTrue(String.valueOf(stockPage), stockPage instanceof StockDetailFrame);
            View menuButton = ShowModeStockPageTest.laidOutBar(app).findViewWithTag("BtnMenu");
            assertEquals("功能", ((TextView) menuButton).getText().toString());

            // 功能: its eight items
            ShowModeStockPageTest.tap(app, menuButton);
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            ListView items = AppLogin.find(menu.getWindow().getDecorView(), ListView.class);
            assertEquals("報價|五檔|明細|分價|技術|個股資訊|零股|新聞", AppLogin.texts(items));

            // 五檔: the stock page turns to its 五檔 tab, the stock's best five drawn, the menu gone
            View bestFive = null;
            for (int i = 0; i < items.getChildCount(); i++) {
                if ("五檔".equals(AppLogin.texts(items.getChildAt(i)))) bestFive = items.getChildAt(i);
            }
            FinanceListFragmentTest.touch(bestFive);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            app.idle(300);
            ShowModeOneFunctionTabsTest.shownTab(app, stockPage, "五檔", BestFiveFrame.class, ShowModeOneMenuItemTest::quoted, true);
            assertTrue(!menu.isShowing());
            // the wait the menu item showed has ended
            assertTrue(!app.activity.isReady());

            // 技術 turns to the chart tab; 功能's 明細 from there to the stock's ticks tab
            ShowModeOneFunctionTabsTest.tab(app, stockPage, "技術", PanelChartFragment.class, v -> true, false);
            ShowModeOneFunctionTabsTest.tab(app, stockPage, "明細", TransactionDetailFragment.class, v -> true, false);
        }
    }

    /** The bar's 功能, its item with the word, touched. */
    static void pick(AppLogin app, String word) throws Exception {
        ShowModeStockPageTest.tap(app, ShowModeStockPageTest.laidOutBar(app).findViewWithTag("BtnMenu"));
        ListView items = AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (word.equals(AppLogin.texts(items.getChildAt(i)))) FinanceListFragmentTest.touch(items.getChildAt(i));
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        app.idle(300);
    }

    /** Whether a laid-out quote field under view draws 2330's quote (its deal). */
    static boolean quoted(View view) {
        if (view instanceof DratetoTextView && view.isShown() && ((DratetoTextView) view).getStkItem() != null
                && "2330".equals(((DratetoTextView) view).getStkItem().code) && ((DratetoTextView) view).getStkItem().deal != null) return true;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (quoted(((android.view.ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }
}
