package com.drateto.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The best-five ladder (BestFiveView) in the classic layout of the quote page. */
@RunWith(RobolectricTestRunner.class)
public class BestFiveViewTest {

    static BestFiveView ladder(STKItem item) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        BestFiveView five = new BestFiveView(activity, null);
        frame.addView(five, 640, 600);
        frame.measure(640, 600);
        frame.layout(0, 0, 640, 600);
        five.setItemData(item);
        five.draw(new Canvas(Bitmap.createBitmap(640, 600, Bitmap.Config.ARGB_8888)));
        return five;
    }

    static STKItem quote() {
        STKItem item = new STKItem();
        item.code = "2330";
        item.marketType = "01";
        item.type = "01";
        item.buyPrice5 = new String[]{"100", "99.9", "99.8", "99.7", "99.6"};
        item.sellPrice5 = new String[]{"100.5", "101", "101.5", "102", "102.5"};
        return item;
    }

    @Test
    public void aTapOnTheSecondBidReportsItsPrice() {
        BestFiveView five = ladder(quote());
        List<String> taps = new ArrayList<>();
        five.setOnBuySellClick(new BestFiveView.OnBuySellClickListener() {
            public void onBuyClick(STKItem item, int index, String price) {
                taps.add("buy " + index + " " + price);
            }

            public void onSellClick(STKItem item, int index, String price) {
                taps.add("sell " + index + " " + price);
            }
        });
        float top = ReflectionHelpers.getField(five, "topHeight");
        float row = ReflectionHelpers.getField(five, "rowHeight");
        float y = top + row * 1.5f;
        long t = SystemClock.uptimeMillis();
        FrameLayout frame = (FrameLayout) five.getParent();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
        assertEquals("[buy 1 99.9]", taps.toString());
    }

    @Test
    public void aQuoteWithNoInsideVolumeYetIsDrawn() {
        STKItem item = quote();
        item.volume = "0";
        item.insideVolume = "";
        BestFiveView five = ladder(item);
        assertEquals(item, ReflectionHelpers.getField(five, "stockItem"));
    }
}
