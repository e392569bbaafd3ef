package app.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.function.mtkeasy.PriceTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Job 55: the easy-mode pages (home, my stocks, prices, news) open from the events the easy menu's
 * tabs send. (Robolectric's TabHost shadow adds no tab views, so the tabs are not clicked here.)
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void easyModeEventsOpenHomeMyStocksPricesAndNews() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        String[] events = {"HomePage", "SelfChoose", "EasyPrice", "EasyInformation"};
        Class<?>[] pages = {HomeFragment.class, SelfChooseFragment.class, PriceTabFragment.class, InfoNewsFragment.class};
        for (int i = 0; i < events.length; i++) {
            Bundle event = new Bundle();
            event.putString("FunctionType", "EventManager");
            event.putString("FunctionEvent", events[i]);
            event.putBundle("Config", new Bundle());
            activity.loadState(event);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(events[i], pages[i].isInstance(page));
            assertNotNull(events[i], page.getView());
        }
    }
}
