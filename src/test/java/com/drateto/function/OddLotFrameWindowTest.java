package com.drateto.function;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.events.SettingsStore;
import com.daltafen.AppLogin;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The stock detail's odd-lot page (零股) hears window changes while it has a view, not once its view is gone, and again when the view is made anew (as the pager detaches and attaches it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OddLotFrameWindowTest {

    @Test
    public void theOddLotPageListensOnlyWhileItHasAView() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            StockDetailFrameTest.openDetail(app, "2882");
            ViewPager pages = app.page().getView().findViewById(R.id.stock_detail_frame_view_page);
            int oddTab = 0;
            while (!String.valueOf(pages.getAdapter().getPageTitle(oddTab)).contains("零股")) oddTab++;
            pages.setCurrentItem(oddTab, false);
            String tag = "android:switcher:" + R.id.stock_detail_frame_view_page + ":" + oddTab;
            FragmentManager children = app.page().getChildFragmentManager();
            AppLogin.idleUntil(() -> children.findFragmentByTag(tag) != null && children.findFragmentByTag(tag).getView() != null, 120000);
            Fragment odd = children.findFragmentByTag(tag);
            assertTrue(String.valueOf(odd), odd instanceof OddLotFrame);
            List<?> listening = ReflectionHelpers.getField(SettingsStore.notifier, "windowChangeObservers");
            assertTrue(listening.contains(odd));
            children.beginTransaction().detach(odd).commitNow();
            assertFalse(listening.contains(odd));
            children.beginTransaction().attach(odd).commitNow();
            assertTrue(odd.getView() != null && listening.contains(odd));
        }
    }
}
