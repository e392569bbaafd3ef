package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * In 顯示模式二 the stock page a quote row opens (the StockDetail event with the row's code,
 * not the watch list's) shows its own 功能 menu, its rows worded once the quote has come, and its 技術分析 opens the
 * stock's technical chart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class QuoteRowStockPageMenuTest {

    @Test
    public void theMenuOfAPageOpenedFromAQuoteRowOpensTheChart() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            ShowModeStockPageTest.pickShowMode(app, 1);
            // a quote row's event: the stock by its code
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "StockDetail");
            Bundle config = new Bundle();
            config.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(new STKItem("2891"))));
            config.putInt("ItemPosition", 0);
            event.putBundle("Config", config);
            app.activity.loadState(event);
            // the page, once the quote has named the stock in its header
            AppLogin.idleUntil(() -> app.page() instanceof StockDetailFrameOld && app.page().getView() != null
                    && ((TextView) app.page().getView().findViewWithTag("TextStockID")).getText().toString().matches(".+\\(2891\\)")
                    && !((TextView) app.page().getView().findViewWithTag("TextStockID")).getText().toString().startsWith("null"), 120000);
            String header = ((TextView) app.page().getView().findViewWithTag("TextStockID")).getText().toString();
            String name = header.substring(0, header.indexOf('('));
            StockDetailFrameTest.layOutAndDraw(app);
            View menuButton = ShowModeStockPageTest.laidOutBar(app).findViewWithTag("BtnMenu");
            assertEquals("功能", ((TextView) menuButton).getText().toString());
            AppLogin.assertPage(app.activity.getWindow().getDecorView());

            // 功能: the page's own panel, its rows worded
            ShowModeStockPageTest.tap(app, menuButton);
            StockDetailFrameTest.layOutAndDraw(app);
            MenuView menu = (MenuView) app.activity.getTitleView();
            assertTrue(menu.isShown());
            ListView rows = null;
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i).isShown()) rows = (ListView) menu.getChildAt(i).findViewWithTag("ListView");
            }
            assertTrue(rows != null && rows.isShown() && rows.getChildCount() == 3);
            assertEquals("技術分析|個股資訊|警示設定", AppLogin.texts(rows));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());

            // its 技術分析: the stock's technical chart, the menu gone
            FinanceListFragmentTest.touch(rows.getChildAt(0));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            AppLogin.idleUntil(() -> app.page() instanceof PanelChartFragment && app.page().getView() != null
                    && name.equals(((TextView) app.page().getView().findViewById(R.id.txt_header)).getText().toString()), 60000);
            assertTrue(String.valueOf(app.page()), app.page() instanceof PanelChartFragment);
            assertEquals(name, ((TextView) app.page().getView().findViewById(R.id.txt_header)).getText().toString());
            assertTrue(!menu.isShown());
            StockDetailFrameTest.layOutAndDraw(app);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
        }
    }
}
