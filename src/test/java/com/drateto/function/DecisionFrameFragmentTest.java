package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The decision tools (MENU_I15), after the login: the funds-flow tab and its tools; the
 * institutional tool shows the market's net buys of the last five weekdays (GETTD), each day's
 * total the sum of the three.
 */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class DecisionFrameFragmentTest {

    @Test
    public void decisionToolsShowTheirTabsAndTools() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I15", "決策工具", login.activity, null);
            login.idle(0);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof DecisionFrameFragment);
            assertTrue(AppLogin.texts(login.activity.getSupportActionBar().getCustomView()).contains("決策工具"));
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            assertEquals("資金流向", pager.getAdapter().getPageTitle(0));
            login.activity.getWindow().getDecorView().requestLayout();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            GridView tools = (GridView) pager.getChildAt(0);
            assertEquals("三大法人", tools.getAdapter().getItem(0));

            tools.performItemClick(null, 0, 0);
            String shown = MarketInfoFrameTest.shownPage(login);
            assertTrue(shown, shown.contains("<h3>三大法人</h3><table><tr><th>日期</th><th>外資</th><th>投信</th><th>自營商</th><th>合計</th></tr>"));
            assertEquals(5, StockInfoMenuFragmentTest.sumRows(shown));
        }
    }
}
