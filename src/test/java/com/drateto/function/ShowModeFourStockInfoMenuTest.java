package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.alert.ClassicalQuotedMainFragment;
import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * In 顯示模式四 the stock page's 盤後 opens the stock's info menu (StockDetailMenuFragment2): its bar (返回, 個股資訊,
 * 上一檔, 下一檔), its tabs and the shown tab's rows; a tap on the other tab shows that tab's rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShowModeFourStockInfoMenuTest {

    @Test
    public void theStockPagesAfterMarketButtonOpensTheInfoMenu() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FinanceListFragmentTest.addToFirstGroup(app, "2330");
            ShowModeStockPageTest.pickShowMode(app, 3);
            androidx.fragment.app.Fragment stock = ShowModeStockPageTest.openStockPage(app);
            assertTrue(String.valueOf(stock), stock instanceof ClassicalQuotedMainFragment);
            ShowModeStockPageTest.tap(app, stock.getView().findViewWithTag("btn_after"));
            AppLogin.idleUntil(() -> app.page() instanceof StockDetailMenuFragment2 && app.page().getView() != null, 60000);
            assertTrue(String.valueOf(app.page()), app.page() instanceof StockDetailMenuFragment2);
            View bar = ShowModeStockPageTest.laidOutBar(app);
            assertEquals("返回|個股資訊|上一檔|下一檔", AppLogin.texts(bar));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            View page = app.page().getView();
            ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(ViewIds.tabs)).getChildAt(0);
            assertEquals("基本面|籌碼面", AppLogin.texts(tabs));
            ViewPager pager = page.findViewById(ViewIds.viewpager);
            assertEquals("公司簡介|每月營收", AppLogin.texts(TypeQuoteFrame2Test.shown(pager)));
            // a tap on 籌碼面 shows its rows
            ShowModeStockPageTest.tap(app, tabs.getChildAt(1));
            for (int i = 0; i < 3; i++) {
                AppLogin.settle();
                View root = app.activity.getWindow().getDecorView();
                root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
            }
            assertEquals(1, pager.getCurrentItem());
            assertEquals("三大法人|融資融券", AppLogin.texts(TypeQuoteFrame2Test.shown(pager)));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
        }
    }
}
