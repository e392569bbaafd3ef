package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 39: smart stock screening (MENU_I25) shows its screens grouped, two to a row. */
@RunWith(RobolectricTestRunner.class)
public class SmartChooseStockFragmentTest {

    @Test
    public void screeningShowsItsGroupsAndScreens() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I25", "Screening", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof SmartChooseStockFragment);
        ViewPager pager = page.getView().findViewById(R.id.viewpager);
        assertEquals("技術面", pager.getAdapter().getPageTitle(0));
        ExpandableListView list = pager.getChildAt(0).findViewById(R.id.myExpandableListView);
        assertEquals("價格", list.getExpandableListAdapter().getGroup(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        android.view.View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("創新高", ((TextView) row.findViewById(R.id.smart_choose_stock_text_1)).getText().toString());
        assertEquals("創新低", ((TextView) row.findViewById(R.id.smart_choose_stock_text_2)).getText().toString());
    }
}
