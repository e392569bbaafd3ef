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
 * Job 37: the decision tools (MENU_I15), from the start: the funds-flow tab and its tools.
 */
@RunWith(RobolectricTestRunner.class)
public class DecisionFrameFragmentTest {

    @Test
    public void decisionToolsShowTheirTabsAndTools() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_I15", "決策工具", login.activity, null);
            login.idle(0);
            Fragment page = login.page();
            assertTrue(String.valueOf(page), page instanceof DecisionFrameFragment);
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            assertEquals("資金流向", pager.getAdapter().getPageTitle(0));
            GridView tools = (GridView) pager.getChildAt(0);
            assertEquals("三大法人", tools.getAdapter().getItem(0));
            // its page (WebAfterView) is made once the app session has set CommonInfo.osVersion
            // (LoginHandler), which the start does not reach yet
        }
    }
}
