package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.drateto.function.R;
import com.drateto.function.ViewIds;
import com.drateto.function.mtkeasy.PriceTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The easy-mode menu's prices tab (PriceTabFragment) on a dense screen: the market strength page's
 * fund row writes its texts at 8 dp, sized once for the screen's density.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi", shadows = {HomeFragmentTest.FrameworkTabHost.class, HomeFragmentTest.FrameworkTabSpec.class})
public class MarketStrengthFragmentTest {

    @Test
    public void theFundRowTextIsSizedOnceForTheDensity() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", "NewEasyMenu");
            event.putBundle("Config", new Bundle());
            login.activity.loadState(event);
            login.idle(0);
            Fragment menu = login.page();
            TabWidget tabs = menu.getView().findViewById(android.R.id.tabs);
            tabs.getChildTabViewAt(2).performClick();
            login.idle(0);
            Fragment tab = menu.getChildFragmentManager().findFragmentByTag(((TabHost) menu.getView().findViewById(android.R.id.tabhost)).getCurrentTabTag());
            Fragment page = tab.getChildFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof PriceTabFragment);
            MarketStrengthFragment strength = ReflectionHelpers.getField(page, "stockFragment");
            AppLogin.idleUntil(() -> strength.getView() != null, 10000);
            ListView funds = ReflectionHelpers.getField(strength, "marketFundsList");
            TextView name = funds.getAdapter().getView(0, null, funds).findViewById(ViewIds.fundeasy_productname);
            assertEquals(8 * funds.getResources().getDisplayMetrics().density, name.getTextSize(), 0.5f);
        }
    }
}
