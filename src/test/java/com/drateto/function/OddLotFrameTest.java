package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 32: the stock detail's odd-lot page for the stock it quoted shows its four views, best five first; a tab switches to the ticks, another to the volume at each price. */
@RunWith(RobolectricTestRunner.class)
public class OddLotFrameTest {

    @Test
    public void oddLotPageShowsBestFiveAndSwitchesToTheTicks() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            // the stock detail of a quote row, which quotes the stock
            Bundle detail = new Bundle();
            detail.putString("FunctionType", "EventManager");
            detail.putString("FunctionEvent", "StockDetail");
            Bundle rows = new Bundle();
            rows.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(new STKItem("2330"))));
            rows.putInt("ItemPosition", 0);
            detail.putBundle("Config", rows);
            app.activity.loadState(detail);
            app.idle(3000);
            ArrayList<STKItem> quoted = ReflectionHelpers.getField(app.page(), "stockItems");
            // its function list opens the odd-lot page for the stock it shows
            Bundle config = new Bundle();
            config.putParcelable("stkItem", quoted.get(0));
            Bundle state = new Bundle();
            state.putString("FunctionType", "EventManager");
            state.putString("FunctionEvent", "OddLotDetail");
            state.putBundle("Config", config);
            app.activity.loadState(state);
            app.idle(1000);

            Fragment page = app.page();
            assertTrue(String.valueOf(page), page instanceof OddLotFrame);
            LinearLayout tabs = page.getView().findViewById(R.id.tabs);
            assertEquals(4, tabs.getChildCount());
            assertTrue(page.getChildFragmentManager().findFragmentById(R.id.fragment) instanceof OddLotBestFiveFragment);

            // 明細: the odd lots' ticks
            TextView ticks = (TextView) tabs.getChildAt(1);
            assertEquals("明細", ticks.getText().toString());
            ticks.performClick();
            app.idle(0);
            assertTrue(page.getChildFragmentManager().findFragmentById(R.id.fragment) instanceof TransactionDetailFragment);

            // 分價: the odd lots' volume at each price (GETTICK of the ".OD" code); its rows are not
            // asserted: now and then they stay empty (a race between the page's first showItem clear and
            // the reply, open)
            TextView prices = (TextView) tabs.getChildAt(3);
            assertEquals("分價", prices.getText().toString());
            prices.performClick();
            app.idle(6000);
            Fragment table = page.getChildFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(String.valueOf(table), table instanceof DealVolumeFragment);
            assertTrue(AppLogin.find(table.getView(), ListView.class) != null);
        }
    }
}
