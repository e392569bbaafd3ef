package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TabHost;

import app.navigation.StockAppUtils;
import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 35: the stock info menu, opened from the start for the stock shown in the detail page: the
 * fundamentals tab first, and the chips tab lists the chip entries once chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class StockInfoMenuFragmentTest {

    @Test
    public void theChipsTabListsTheChipEntries() throws Exception {
        try (AppLogin login = AppLogin.start()) {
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
            FragmentNavigator.showFragment(login.activity, login.activity.getSupportFragmentManager(), EnumSet.EventType.STOCK_INFO_MENU, event, R.id.content_frame);
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof StockInfoMenuFragment);
            TabHost tabs = login.page().getView().findViewById(android.R.id.tabhost);
            assertEquals("基本面", tabs.getCurrentTabTag());
            tabs.setCurrentTab(1);
            login.idle(0);
            assertEquals("籌碼面", tabs.getCurrentTabTag());
            ListView rows = tabs.findViewById(ViewIds.tabcontent_02).findViewById(ViewIds.list);
            assertEquals("三大法人", AppLogin.texts(rows.getAdapter().getView(0, null, rows)));
            // its page (WebAfterViewV2) is made once the app session has set CommonInfo.osVersion
            // (LoginHandler), which the start does not reach yet
        }
    }
}
