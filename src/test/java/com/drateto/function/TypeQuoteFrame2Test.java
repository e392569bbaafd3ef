package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 26: the sector quotes menu (MENU_I2) opens the sector page. */
@RunWith(RobolectricTestRunner.class)
public class TypeQuoteFrame2Test {

    @Test
    public void menuOpensTheSectorQuotesPage() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I2", "類股", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof TypeQuoteFrame2);
        assertTrue(page.getView().isShown());
    }
}
