package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 37: the decision tools (MENU_I15) show the funds-flow tab and its tools. */
@RunWith(RobolectricTestRunner.class)
public class DecisionFrameFragmentTest {

    @Test
    public void decisionToolsShowTheirTabsAndTools() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I15", "Decision", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof DecisionFrameFragment);
        ViewPager pager = page.getView().findViewById(R.id.viewpager);
        assertEquals("資金流向", pager.getAdapter().getPageTitle(0));
        GridView tools = (GridView) pager.getChildAt(0);
        assertEquals(2, tools.getAdapter().getCount());
        assertEquals("三大法人", tools.getAdapter().getItem(0));
    }
}
