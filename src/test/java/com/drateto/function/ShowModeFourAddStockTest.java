package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.customlist.CustomGroupManager;
import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * In 顯示模式四 a stock is added to a group as in the other modes (加入自選, its code typed, the found
 * row): the groups' pop-up (AddCustomViewV4) opens, its rows and its bottom 關閉 on screen; a tap on the first group adds
 * the stock there, 關閉 closes the pop-up, and 自選 lists the stock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShowModeFourAddStockTest {

    @Test
    public void showModeFourAddsAStockToAGroup() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            ShowModeStockPageTest.pickShowMode(app, 3);

            // the groups' pop-up, laid out and drawn as its window shows
            PopupWindow popup = FinanceListFragmentTest.addPopup(app, "2317");
            assertTrue(popup.isShowing());
            View content = popup.getContentView();
            View window = content.getRootView();
            window.requestLayout();
            app.idle(300);
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            ListView groups = content.findViewById(R.id.listview);
            assertTrue(groups.getChildCount() > 0);
            assertEquals("關閉", ((Button) content.findViewById(R.id.bottom_close_button)).getText().toString());
            AppLogin.assertShows(groups.getChildAt(0), content.findViewById(R.id.bottom_close_button_layout_underline), content.findViewById(R.id.bottom_close_button));
            AppLogin.assertPage(window);

            // a tap on the first group's row adds the stock there; the bottom 關閉 closes the pop-up
            FinanceListFragmentTest.touch(groups.getChildAt(0));
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            AppLogin.idleUntil(() -> "2317".equals(CustomGroupManager.getGroupValue("1")), 120000);
            assertEquals("2317", CustomGroupManager.getGroupValue("1"));
            StockDetailFrameTest.tap(content.findViewById(R.id.bottom_close_button));
            app.idle(300);
            assertTrue(!popup.isShowing());

            // 自選 (FinanceListFragment in this mode) lists it
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I3", "自選", app.activity, null);
            AppLogin.idleUntil(() -> app.page() instanceof FinanceListFragment && app.page().getView() != null
                    && app.page().getView().findViewById(R.id.expanablelistview) != null
                    && String.valueOf(AppLogin.drawn(app.page().getView().findViewById(R.id.expanablelistview))).contains("2317="), 120000);
            ShowModeStockPageTest.laidOutBar(app);
            assertTrue(String.valueOf(AppLogin.drawn(app.page().getView().findViewById(R.id.expanablelistview))),
                    String.valueOf(AppLogin.drawn(app.page().getView().findViewById(R.id.expanablelistview))).contains("2317="));
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
        }
    }
}
