package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.drateto.widget.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The side menu (MenuView) shows over the page. In 顯示模式三 the stock page's 功能 shows
 * the right menu's rows, a finger beside its panel closes it, and a row opens its page; a page's menu button
 * shows the side menu, a tap beside it closes it;
 * 顯示模式二's 功能 shows the V1 right menu's rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SideMenuTest {

    @Test
    public void theStockPagesMenuShowsItsRowsAndOpensTheirPages() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FinanceListFragmentTest.addToFirstGroup(app, "2330");
            ShowModeStockPageTest.pickShowMode(app, 2);
            Fragment stockPage = ShowModeStockPageTest.openStockPage(app);
            assertTrue(String.valueOf(stockPage), stockPage instanceof StockDetailFrameDouble);
            View bar = ShowModeStockPageTest.laidOutBar(app);
            View menuButton = bar.findViewWithTag("BtnMenu");
            assertEquals("功能", ((android.widget.TextView) menuButton).getText().toString());
            AppLogin.assertPage(app.activity.getWindow().getDecorView());

            // 功能: the menu's panel over the page, its rows worded
            ShowModeStockPageTest.tap(app, menuButton);
            StockDetailFrameTest.layOutAndDraw(app);
            MenuView menu = (MenuView) app.activity.getTitleView();
            assertTrue(menu.isShown());
            ListView rows = (ListView) menu.findViewWithTag("ListView");
            assertTrue(rows.isShown() && rows.getChildCount() == 3);
            assertEquals("技術分析|個股資訊|警示設定", AppLogin.texts(rows));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            // a finger beside the panel (the strip the panel leaves on its left) closes the menu: the page shows again
            View panel = (View) rows.getParent();
            while (panel.getParent() != menu) panel = (View) panel.getParent();
            int[] at = new int[2];
            menu.getLocationInWindow(at);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                app.activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + panel.getLeft() / 2f, at[1] + menu.getHeight() / 2f, 0));
            }
            app.idle(300);
            assertTrue(panel.getLeft() > 0 && !menu.isShown() && stockPage.getView().isShown());
            ShowModeStockPageTest.tap(app, menuButton);
            StockDetailFrameTest.layOutAndDraw(app);
            assertTrue(menu.isShown() && rows.isShown());

            // its 技術分析: the stock's technical chart, the menu gone
            FinanceListFragmentTest.touch(rows.getChildAt(0));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            AppLogin.idleUntil(() -> app.page() instanceof PanelChartFragment && app.page().getView() != null
                    && "台積電".equals(((android.widget.TextView) app.page().getView().findViewById(R.id.txt_header)).getText().toString()), 60000);
            assertTrue(String.valueOf(app.page()), app.page() instanceof PanelChartFragment);
            assertEquals("台積電", ((android.widget.TextView) app.page().getView().findViewById(R.id.txt_header)).getText().toString());
            assertTrue(!menu.isShown());
            StockDetailFrameTest.layOutAndDraw(app);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());

            // 新聞's 選單: the side menu over the page
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I7", "新聞", app.activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof NewsFragment && app.page().getView() != null, 30000);
            bar = ShowModeStockPageTest.laidOutBar(app);
            ShowModeStockPageTest.tap(app, bar.findViewById(ViewIds.left));
            StockDetailFrameTest.layOutAndDraw(app);
            // its panel, the user's head: the ID logged in
            assertTrue(menu.isShown());
            assertEquals("我|A123456789", AppLogin.texts(menu));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            // a tap beside the panel closes the menu: the page shows again
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, menu.getWidth() - 30, menu.getHeight() / 2f, 0));
            }
            app.idle(300);
            assertTrue(!menu.isShown());
            assertTrue(bar.isShown());

            // 顯示模式二's stock page (StockDetailFrameOld): its 功能 shows the V1 right menu's rows
            ShowModeStockPageTest.pickShowMode(app, 1);
            stockPage = ShowModeStockPageTest.openStockPage(app);
            assertTrue(String.valueOf(stockPage), stockPage instanceof StockDetailFrameOld);
            // its header: the name and the quote's time; its day chart draws its price line
            String time = ((android.widget.TextView) stockPage.getView().findViewWithTag("TextStockTime")).getText().toString();
            assertTrue(time, time.matches("\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            assertEquals("台積電(2330)", ((android.widget.TextView) stockPage.getView().findViewWithTag("TextStockID")).getText().toString());
            View chart = AppLogin.find(stockPage.getView(), com.drateto.widget.DiagramNC.class);
            assertTrue(chart.isShown() && chart.getHeight() > stockPage.getView().getHeight() / 2 && StockDetailFrameTest.priceStrokes(chart) > 0);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            ShowModeStockPageTest.tap(app, ShowModeStockPageTest.laidOutBar(app).findViewWithTag("BtnMenu"));
            StockDetailFrameTest.layOutAndDraw(app);
            rows = (ListView) menu.findViewWithTag("ListView");
            assertTrue(menu.isShown() && rows.isShown());
            assertEquals("技術分析|個股資訊|警示設定", AppLogin.texts(rows));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
        }
    }
}
