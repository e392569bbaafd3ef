package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.StockAppUtils;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;


/**
 * Job 35: the stock info menu, opened for the stock shown in the detail page, lists its fundamentals and chip entries;
 * an entry's page asks the stock's figures (GETTD) and keeps the reply for its page template.
 */
@RunWith(RobolectricTestRunner.class)
public class StockInfoMenuFragmentTest {

    @Test
    public void theMenuShowsTheStocksInfoTabsAndAnEntryGetsTheStocksFigures() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            MyDrateto activity = login.activity;
            for (int i = 0; i < 100 && !app.net.NetworkManager.getInstance().isConnected("S"); i++) {
                login.idle(100); // the quote session the login flow opens
            }
            // the stock detail registers its stock under its composite key; the menu it opens reads it there
            STKItem stock = new STKItem("2330");
            stock.marketType = "01";
            stock.type = "ST";
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(stock)));
            bundle.putInt("ItemPosition", 0);
            StockAppUtils.addCompositeItem(4711, bundle);
            Bundle event = new Bundle();
            event.putBoolean("Composite", true);
            event.putInt("CompositeKey", 4711);
            FragmentNavigator.showFragment(activity, activity.getSupportFragmentManager(), EnumSet.EventType.STOCK_INFO_MENU, event, R.id.content_frame);
            Shadows.shadowOf(Looper.getMainLooper()).idle();

            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof StockInfoMenuFragment);
            TabHost tabs = page.getView().findViewById(android.R.id.tabhost);
            assertEquals("基本面", tabs.getCurrentTabTag());
            ListView rows = tabs.findViewById(ViewIds.tabcontent_01).findViewById(ViewIds.list);
            assertEquals(2, rows.getAdapter().getCount());
            assertEquals("公司簡介", rowText(rows, 0));
            // the chips tab shows its own entries; tapping one opens its page for the stock
            tabs.setCurrentTabByTag("籌碼面");
            ListView chips = tabs.findViewById(ViewIds.tabcontent_02).findViewById(ViewIds.list);
            assertEquals("融資融券", rowText(chips, 1));
            chips.performItemClick(null, 1, 1);
            WebPageFragment2 entry = null;
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (entry == null || !entry.params.containsKey("result")); Thread.sleep(50)) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                entry = shown instanceof WebPageFragment2 ? (WebPageFragment2) shown : null;
            }
            assertEquals("Margin", entry.getArguments().getString("functionID"));
            // the reply's table (five weekdays of margin and short balances, the ratio of the two) is kept for the template
            String result = entry.params.get("result");
            assertTrue(result, result.startsWith("<table><tr><th>日期</th><th>融資餘額</th><th>融券餘額</th>"));
            assertEquals(6, result.split("<tr>").length - 1);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // with no template for the page on this device (none downloaded), it names the missing page
            assertEquals(AppConfigHelper.getMessages(activity).getProperty("GetLstError").replace("[M0]", "Margin"), ShadowToast.getTextOfLatestToast());
        }
    }

    private static String rowText(ListView rows, int pos) {
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(pos, null, rows);
        return ((TextView) row.getChildAt(0)).getText().toString();
    }
}
