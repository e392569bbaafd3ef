package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.daltafen.AppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job 31: overseas futures (MENU_I201) need an overseas account; after the trade login the overseas menu shows its futures and options tabs. */
@RunWith(RobolectricTestRunner.class)
public class OverSeaMenuTest {

    @Test
    public void overseasFuturesAskForAnAccountAndTheMenuShowsItsTabs() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            MyDrateto activity = app.activity;
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I201", "Overseas futures", activity, null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // No overseas futures account is signed in: the notice, and no overseas page.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("尚未開立海外期貨帳戶"));
            assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MenuFragment);

            // After the trade login, whose accounts include an overseas futures one, the menu opens the overseas page.
            app.tradeLogin("a123456789", "abc123");
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I201", "海外期貨", activity, null);
            app.idle(300);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof MenuFragment);
            ViewPager pager = page.getView().findViewById(R.id.viewpager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals("選擇權", pager.getAdapter().getPageTitle(1));
        }
    }
}
