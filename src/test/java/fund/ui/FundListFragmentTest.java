package fund.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.function.fondation.FondationListFragment;
import com.drateto.widget.DratetoViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 41: the funds menu opens the fund pages (own list, query, ranking, profit calculator). */
@RunWith(RobolectricTestRunner.class)
public class FundListFragmentTest {

    @Test
    public void fundMenuShowsTheFourFundTabsStartingWithTheOwnList() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        FunctionRouter.dispatchMenuFunction(activity, "MENU_I16", "基金", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof FundListFragment);
        DratetoViewPager pager = page.getView().findViewById(R.id.viewPage);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("基金自選", pager.getAdapter().getPageTitle(0).toString().replace("\u3000", ""));
        assertEquals("損益試算", pager.getAdapter().getPageTitle(3).toString().replace("\u3000", ""));
        assertTrue(page.getChildFragmentManager().getFragments().get(0) instanceof FondationListFragment);
    }
}
