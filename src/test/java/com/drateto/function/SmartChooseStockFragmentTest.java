package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.drateto.variable.utility.AppConfigHelper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;


/** Job 39: the screening page shows its groups and screens; a screen asks its stocks (GETTD with the screen's code) and keeps them for its page. */
@RunWith(RobolectricTestRunner.class)
public class SmartChooseStockFragmentTest {

    @Test
    public void screeningShowsItsScreensAndAScreenGetsItsStocks() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            MyDrateto activity = login.activity;
            for (int i = 0; i < 100 && !app.net.NetworkManager.getInstance().isConnected("S"); i++) {
                login.idle(100); // the quote session the login flow opens
            }
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I25", "", activity, null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof SmartChooseStockFragment);
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            assertEquals("技術面", pager.getAdapter().getPageTitle(0));
            ExpandableListView list = pager.getChildAt(0).findViewById(R.id.myExpandableListView);
            assertEquals("價格", list.getExpandableListAdapter().getGroup(0));
            assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
            android.view.View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
            assertEquals("創新高", ((TextView) row.findViewById(R.id.smart_choose_stock_text_1)).getText().toString());
            assertEquals("創新低", ((TextView) row.findViewById(R.id.smart_choose_stock_text_2)).getText().toString());
            row.findViewById(R.id.smart_choose_stock_area_1).performClick();
            BaseWebAfterView entry = null;
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (entry == null || !entry.params.containsKey("result")); Thread.sleep(50)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                entry = shown instanceof BaseWebAfterView ? (BaseWebAfterView) shown : null;
            }
            assertTrue(String.valueOf(entry), entry instanceof WebNewsFragment);
            assertEquals("HIGH", entry.getArguments().getString("functionID"));
            // the stocks whose last deal is above the reference, each at its day's high
            String[] rows = entry.params.get("result").split("<tr>");
            assertEquals("<th>代號</th><th>成交價</th><th>漲跌</th><th>最高價</th></tr>", rows[1]);
            assertTrue(rows.length > 2);
            for (int i = 2; i < rows.length; i++) {
                String[] cells = rows[i].replaceAll("</td></tr>.*", "").replace("<td>", "").split("</td>");
                assertTrue(rows[i], Double.parseDouble(cells[2]) > 0 && cells[1].equals(cells[3]));
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // with no template for the page on this device (none downloaded), it names the missing page
            assertEquals(AppConfigHelper.getMessages(activity).getProperty("GetLstError").replace("[M0]", "HIGH"), ShadowToast.getTextOfLatestToast());
        }
    }
}
