package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 27: the international menu (MENU_I6) lists the foreign markets of the settings; job 28: a row opens its market's quotes. */
@RunWith(RobolectricTestRunner.class)
public class InternationalMenuFragmentTest {

    @Test
    public void menuListsTheMarketsAndTheUsRowOpensTheUsQuotes() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I6", "國際", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof InternationalMenuFragment);
        GridView markets = page.getView().findViewById(R.id.content);
        assertEquals(3, markets.getCount());
        assertEquals("港股", markets.getAdapter().getItem(0));
        assertEquals("美股", markets.getAdapter().getItem(1));

        markets.performItemClick(null, 1, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment us = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(us), us instanceof UsQuoteTypeFragment);
        assertTrue(us.getView().isShown());
    }
}
