package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.widget.DratetoTextView;
import com.drateto.variable.utility.AppConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 43: the IPO subscription area opens with its title, an empty list and the alarm off until data came. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPrefectureFragmentTest {

    @Test
    public void subscriptionAreaOpensEmptyWithItsAlarmDisabled() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        FunctionRouter.dispatchMenuFunction(activity, "MENU_I29", "申購專區", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof SubscriptionPrefectureFragment);
        ListView list = page.getView().findViewById(R.id.listview);
        assertEquals(0, list.getAdapter().getCount());
        android.view.View bar = activity.getSupportActionBar().getCustomView();
        assertEquals(AppConfigHelper.getMessages(activity).getProperty("SUBSCRIPTION_PREFECTURE_TITLE"),
                ((DratetoTextView) bar.findViewById(R.id.actionbar_title)).getText());
        assertFalse(bar.findViewById(R.id.actionbar_right).isEnabled());
    }
}
