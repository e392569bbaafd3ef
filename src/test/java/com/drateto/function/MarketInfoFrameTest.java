package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 38: the after-market information (MENU_I9) lists the market's reports by tab. */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoFrameTest {

    @Test
    public void afterMarketInformationListsTheReportsOfTheFirstTab() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I9", "After market", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof MarketInfoFrame);
        ViewPager pager = page.getView().findViewById(R.id.viewpager);
        assertEquals("上市", pager.getAdapter().getPageTitle(0));
        ListView reports = (ListView) pager.getChildAt(0);
        assertEquals(2, reports.getAdapter().getCount());
        assertEquals("融資融券餘額", reports.getAdapter().getItem(1));
    }
}
