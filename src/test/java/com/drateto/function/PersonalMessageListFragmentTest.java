package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;
import com.daltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 46: the message centre opens from its menu. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMessageListFragmentTest {

    @Test
    public void messageCentreMenuOpensTheMessageList() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        FunctionRouter.dispatchMenuFunction(activity, "MENU_I30", "訊息中心", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof PersonalMessageListFragment);
        assertTrue(page.getView().findViewById(R.id.personal_message_listview) != null);
    }
}
