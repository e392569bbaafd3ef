package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.MyDrateto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 36: the finance analysis page shows its analysis titles and switches panels by tab; the trend page shows its forecast rows. */
@RunWith(RobolectricTestRunner.class)
public class FinanceAnalysisV2FragmentTest {

    private static View open(String functionEvent, Class<?> pageClass) {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Bundle event = new Bundle();
        event.putString("FunctionType", "EventManager");
        event.putString("FunctionEvent", functionEvent);
        event.putBundle("Config", new Bundle());
        activity.loadState(event);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), pageClass.isInstance(page));
        return page.getView();
    }

    @Test
    public void theAnalysisPageShowsItsPanelsTabByTab() {
        View root = open("FinanceAnalysisV2", FinanceAnalysisV2Fragment.class);
        assertEquals("Profitability", ((TextView) root.findViewById(ViewIds.line_one_left_title)).getText().toString());
        assertEquals("--", ((TextView) root.findViewById(ViewIds.line_one_left_value)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.content_analysis).getVisibility());
        assertEquals(View.GONE, root.findViewById(ViewIds.content_finance).getVisibility());

        ((ViewGroup) root.findViewById(ViewIds.tab_layout)).getChildAt(1).performClick(); // the finance tab
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, root.findViewById(ViewIds.content_analysis).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.content_finance).getVisibility());
        ListView finance = root.findViewById(ViewIds.finance_listview);
        assertEquals(5, finance.getAdapter().getCount());
    }

    @Test
    public void theTrendPageShowsItsForecastRows() {
        View root = open("TrendAnalysisV2", TrendAnalysisV2Fragment.class);
        assertEquals("Trend forecast", ((TextView) root.findViewById(ViewIds.up_title)).getText().toString());
        assertEquals(3, ((ListView) root.findViewById(ViewIds.up_trend_listview)).getAdapter().getCount());
    }
}
