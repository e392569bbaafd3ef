package app.customlist2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.daltafen.MyDrateto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A list page sets its list's pull-down refresh through its FinanceListManager, as the odd-lot list (FinanceListManagerV22) does in onCreate, before the list is built. */
@RunWith(RobolectricTestRunner.class)
public class FinanceListManagerRefreshTest {

    @Test
    public void refreshTurnedOnThroughTheManagerReachesTheList() {
        Activity activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        FinanceListManager manager = new FinanceListManager(activity, false);
        manager.getView().init(activity, null);
        manager.setRefreshEnabled(true);
        Bundle state = new Bundle();
        manager.getView().saveState(state);
        assertTrue("the list's pull-down refresh is on", state.getBoolean("enablePullDown"));
    }
}
