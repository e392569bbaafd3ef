package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.drateto.function.R;
import com.drateto.function.ViewIds;
import com.drateto.function.mtkeasy.PriceTabFragment;
import com.drateto.widget.DratetoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The easy-mode menu (the NewEasyMenu event, the start of product 100016) shows its five
 * tabs; a tab opens its page (home, my stocks, prices, news). Robolectric's own TabHost shadow adds
 * no tab views, so the framework's TabHost runs here, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeFragmentTest.FrameworkTabHost.class, HomeFragmentTest.FrameworkTabSpec.class})
public class HomeFragmentTest {

    /** Leaves TabHost and its tab specs to the framework's code. */
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    @Test
    public void easyMenuTabsOpenHomeMyStocksPricesAndNews() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "NewEasyMenu");
            event.putBundle("Config", new Bundle());
            login.activity.loadState(event);
            login.idle(0);
            Fragment menu = login.page();
            assertTrue(String.valueOf(menu), menu instanceof MainTabFragment);
            TabWidget tabs = menu.getView().findViewById(android.R.id.tabs);
            assertEquals(5, tabs.getTabCount());
            assertEquals("自選", ((DratetoTextView) tabs.getChildTabViewAt(1).findViewById(ViewIds.text)).getText());

            Class<?>[] pages = {HomeFragment.class, SelfChooseFragment.class, PriceTabFragment.class, InfoNewsFragment.class};
            for (int i = 0; i < pages.length; i++) {
                tabs.getChildTabViewAt(i).performClick();
                login.idle(0);
                Fragment tab = menu.getChildFragmentManager().findFragmentByTag(((TabHost) menu.getView().findViewById(android.R.id.tabhost)).getCurrentTabTag());
                Fragment page = tab.getChildFragmentManager().findFragmentById(R.id.content_frame);
                assertTrue(pages[i] + " " + page, pages[i].isInstance(page));
                // the chosen tab's label is highlighted, the others white (updateTabColors)
                for (int j = 0; j < 5; j++) {
                    Paint label = ReflectionHelpers.getField(tabs.getChildTabViewAt(j).findViewById(ViewIds.text), "paint");
                    assertEquals(j == i ? 0xFF0C8BCF : 0xFFFFFFFF, label.getColor());
                }
            }
        }
    }
}
