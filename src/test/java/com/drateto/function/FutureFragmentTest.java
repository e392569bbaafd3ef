package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import com.daltafen.MyDrateto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 29: the futures quote page (MENU_I4) and its product search. */
@RunWith(RobolectricTestRunner.class)
public class FutureFragmentTest {

    @Test
    public void menuOpensTheFuturesPageWhoseSearchOpensTheFuturesSearch() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        FunctionRouter.dispatchMenuFunction(activity, "MENU_I4", "期貨", activity, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof FutureFragment);
        Button search = page.getView().findViewById(R.id.search_btn);
        // the skin's button background is a drawable resource
        assertNotNull(search.getBackground());

        ((EditText) page.getView().findViewById(R.id.search_edittext)).setText("TXF");
        search.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment found = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(found), found instanceof StockSearchFragment);
        assertEquals("03", found.getArguments().getString("MarketType"));
        assertEquals("TXF", found.getArguments().getString("in"));
    }
}
