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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 39: smart screening (MENU_I25), from the start: the technical tab's price group and its
 * "new high" and "new low" screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartChooseStockFragmentTest {

    @Test
    public void screeningShowsItsGroupsAndScreens() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I25", "智慧選股", login.activity, null);
            login.idle(0);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof SmartChooseStockFragment);
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            assertEquals("技術面", pager.getAdapter().getPageTitle(0));
            ExpandableListView list = pager.getChildAt(0).findViewById(R.id.myExpandableListView);
            assertEquals("價格", list.getExpandableListAdapter().getGroup(0));
            View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
            TextView high = row.findViewById(R.id.smart_choose_stock_text_1);
            assertEquals("創新高", high.getText().toString());
            assertEquals("創新低", ((TextView) row.findViewById(R.id.smart_choose_stock_text_2)).getText().toString());
            // its page (WebAfterView) is made once the app session has set CommonInfo.osVersion
            // (LoginHandler), which the start does not reach yet
        }
    }
}
