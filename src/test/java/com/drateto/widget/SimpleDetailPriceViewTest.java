package com.drateto.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The simple quote page's price view (QuotePriceFragment). */
@RunWith(RobolectricTestRunner.class)
public class SimpleDetailPriceViewTest {

    @Test
    public void aStockWithNoDealYetIsDrawn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDetailPriceView view = new SimpleDetailPriceView(activity, null);
        STKItem item = new STKItem();
        item.yClose = "100";
        item.deal = "--";
        view.setStkItem(item);
        view.layout(0, 0, 600, 200);
        view.draw(new Canvas(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888)));
    }
}
