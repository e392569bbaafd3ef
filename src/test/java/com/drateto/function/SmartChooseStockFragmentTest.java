package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.R;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import android.os.Looper;

/**
 * Smart screening (MENU_I25), after the login: the technical tab's price group and its
 * "new high" and "new low" screens; "new high" lists the stocks dealt above their reference, each
 * at its day's high.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartChooseStockFragmentTest {

    @Test
    public void screeningShowsItsGroupsAndScreens() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");
            // the main menu (the bottom bar's menu button) and its entry, as a user taps it
            FunctionRouter.dispatchMenuFunction(login.activity, "BUTTOM_B1", "menu", login.activity, null);
            login.idle(0);
            android.widget.GridView menu = AppLogin.find(login.page().getView(), android.widget.GridView.class);
            int at = 0;
            while (!"智慧選股".equals(((com.drateto.widget.DratetoTextView) menu.getAdapter().getView(at, null, menu).findViewById(com.drateto.function.ViewIds.item)).getText())) at++;
            menu.performItemClick(null, at, at);
            login.idle(0);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof SmartChooseStockFragment);
            assertEquals("智慧選股", String.valueOf(((com.drateto.widget.DratetoTextView) login.activity.getSupportActionBar().getCustomView().findViewById(ViewIds.actionbar_title)).getText()));
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            assertEquals("技術面", pager.getAdapter().getPageTitle(0));
            ExpandableListView list = pager.getChildAt(0).findViewById(R.id.myExpandableListView);
            assertEquals("價格", list.getExpandableListAdapter().getGroup(0));
            // once its delayed messages ran, the page and its bar show on the phone's screen
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
            TextView high = row.findViewById(R.id.smart_choose_stock_text_1);
            assertEquals("創新高", high.getText().toString());
            assertEquals("創新低", ((TextView) row.findViewById(R.id.smart_choose_stock_text_2)).getText().toString());

            row.findViewById(R.id.smart_choose_stock_area_1).performClick();
            String shown = MarketInfoFrameTest.shownPage(login);
            assertTrue(shown, shown.contains("<h3>創新高</h3><table><tr><th>代號</th><th>成交價</th><th>漲跌</th><th>最高價</th></tr>"));
            Matcher stock = Pattern.compile("<tr><td>(.*?)</td></tr>").matcher(shown);
            int stocks = 0;
            for (; stock.find(); stocks++) {
                String[] cells = stock.group(1).split("</td><td>");
                assertTrue(stock.group(1), new BigDecimal(cells[2]).signum() > 0);
                assertEquals(stock.group(1), cells[1], cells[3]);
            }
            assertTrue(shown, stocks > 0);
        }
    }
}
