package com.drateto.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tick row of the transaction detail pages. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTickViewTest {

    @Test
    public void aChangeIsDrawnBeforeTheStockIsSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FinanceTickView view = new FinanceTickView(activity, null);
        view.setColumnKey("UPDN_PRICE");
        view.setTickData(new String[]{"093000", "100", "0", "1.5", "10", "1", "1", "1.5"});
        view.setTextSize(20);
        view.layout(0, 0, 600, 60);
        view.draw(new Canvas(Bitmap.createBitmap(600, 60, Bitmap.Config.ARGB_8888)));
    }
}
