package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.StockAppUtils;
import com.daltafen.MyDrateto;
import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 34: a point list row opens the point chart (TechniqueDiagramAfter) with its own layout. */
@RunWith(RobolectricTestRunner.class)
public class StockChartPageTest {

    @Test
    public void aPointRowOpensThePointChart() throws Exception {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // the event a point list row sends (CmPointFragment)
        Bundle event = new Bundle();
        event.putString("FunctionType", "EventManager");
        event.putString("FunctionEvent", "TechniqueDiagramAfter");
        Bundle config = new Bundle();
        STKItem stock = new STKItem("2330");
        config.putParcelable("stkItem", stock);
        config.putParcelableArrayList("ItemSet", new java.util.ArrayList<>(java.util.Arrays.asList(stock)));
        config.putInt("ItemPosition", 0);
        config.putInt("d_type", 0);
        config.putInt("f_type", 0);
        config.putString("point", "");
        config.putBoolean("NewStockDetail", true);
        config.putInt("CompositeKey", 341);
        StockAppUtils.addCompositeItem(341, config);
        event.putBundle("Config", config);
        activity.loadState(event);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof StockChartPage);
        // the chart page's own layout (its setup bar shows the type the row was opened with)
        String type = ((TextView) page.getView().findViewById(R.id.pnl_ftype_text)).getText().toString();
        assertTrue(type, !type.isEmpty());
    }
}
