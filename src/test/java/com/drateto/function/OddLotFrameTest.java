package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.MyDrateto;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 32: a stock's odd-lot page shows its four views, best five first, and a tab switches the view. */
@RunWith(RobolectricTestRunner.class)
public class OddLotFrameTest {

    @Test
    public void oddLotPageShowsBestFiveAndSwitchesToTheTicks() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // As the quote page's function list opens it for the chosen stock.
        Bundle config = new Bundle();
        config.putParcelable("stkItem", new STKItem("2330"));
        Bundle state = new Bundle();
        state.putString("FunctionType", "EventManager");
        state.putString("FunctionEvent", "OddLotDetail");
        state.putBundle("Config", config);
        activity.loadState(state);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof OddLotFrame);
        LinearLayout tabs = page.getView().findViewById(R.id.tabs);
        assertEquals(4, tabs.getChildCount());
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.fragment) instanceof OddLotBestFiveFragment);

        TextView ticks = (TextView) tabs.getChildAt(1);
        assertEquals("明細", ticks.getText().toString());
        ticks.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.fragment) instanceof TransactionDetailFragment);
    }
}
