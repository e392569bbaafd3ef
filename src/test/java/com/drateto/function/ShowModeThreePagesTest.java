package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 顯示模式三's stock page (StockDetailFrameDouble): the code line, the quote frame, the upper and the
 * lower tabbed pages stand one under the other above the labelled bottom bar, the lower pages' foot above the bar's top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowModeThreePagesTest {

    @Test
    public void theLowerPagesStandAboveTheBottomBar() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FinanceListFragmentTest.addToFirstGroup(app, "2330");
            ShowModeStockPageTest.pickShowMode(app, 2);
            Fragment page = ShowModeStockPageTest.openStockPage(app);
            assertTrue(String.valueOf(page), page instanceof StockDetailFrameDouble);
            View root = page.getView();
            int[] ids = {R.id.codeAndTimeLayout, R.id.comprehensive_view_top, R.id.slidingUpTabLayout, R.id.comprehensive_view_page_up,
                    R.id.slidingDownTabLayout, R.id.comprehensive_view_page_down, R.id.stock_detail_frame_bottom};
            int above = Integer.MIN_VALUE;
            StringBuilder seen = new StringBuilder();
            for (int id : ids) {
                View part = root.findViewById(id);
                int[] at = new int[2];
                part.getLocationInWindow(at);
                seen.append(' ').append(part.getResources().getResourceEntryName(id)).append(' ').append(at[1]).append('-').append(at[1] + part.getHeight());
                assertTrue(seen.toString(), part.isShown() && part.getHeight() > 0 && at[1] >= above);
                above = at[1] + part.getHeight();
            }
            // the quote frame's 單量 row stands under its 買進 row
            View buy = root.findViewById(R.id.buyTitle), single = root.findViewById(R.id.startDayTitle);
            int[] buyAt = new int[2], singleAt = new int[2];
            buy.getLocationInWindow(buyAt);
            single.getLocationInWindow(singleAt);
            assertTrue("買進 " + buyAt[1] + "+" + buy.getHeight() + ", 單量 " + singleAt[1], buy.isShown() && single.isShown() && singleAt[1] >= buyAt[1] + buy.getHeight());
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
        }
    }
}
