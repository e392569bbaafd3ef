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
import com.daltafen.MyDrateto;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Job 35: the stock info menu, opened for the stock shown in the detail page, lists its fundamentals and chip entries. */
@RunWith(RobolectricTestRunner.class)
public class StockInfoMenuFragmentTest {

    private ActivityController<MyDrateto> controller;

    @After
    public void closeTheApp() {
        controller.pause().stop().destroy(); // the pages leave the network listeners they registered
    }

    @Test
    public void theMenuShowsTheStocksInfoTabsAndEntries() {
        controller = Robolectric.buildActivity(MyDrateto.class).setup();
        MyDrateto activity = controller.get();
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
    }

    private static String rowText(ListView rows, int pos) {
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(pos, null, rows);
        return ((TextView) row.getChildAt(0)).getText().toString();
    }
}
