package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltafen.AppLogin;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.BestFiveView;
import com.drateto.widget.DiagramNC;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** A finger held on a stock's 走勢 (its own class: each test class starts the app in a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
// the phone screen
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class TrendQueryLineTest {

    /** A finger held on a stock's 走勢 turns its query line on: beside the scale, a yellow box with the close at the minute under the finger. */
    @Test
    public void aFingerHeldOnTheTrendShowsTheQueryLinesPriceBox() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            DiagramNC chart = StockDetailFrameTest.openTrend(app, "2454");
            NCData day = ReflectionHelpers.getField(chart, "data");
            int minute = day.indexes.size() / 2;
            float left = ReflectionHelpers.getField(ReflectionHelpers.getField(chart, "bounds"), "left");
            float x = (float) ReflectionHelpers.getField(ReflectionHelpers.getField(chart, "bounds"), "bottomLeftX") + day.indexes.get(minute) * (float) ReflectionHelpers.getField(chart, "pixelsPerMinute");
            // the finger put down there and held past the long-press time
            long down = android.os.SystemClock.uptimeMillis();
            chart.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
            String price = com.drateto.variable.utility.PriceFormatUtils.formatByMarket(((STKItem) ReflectionHelpers.getField(chart, "stockItem")).marketType, day.dates.get(minute));
            java.util.List<java.util.Map.Entry<String, Integer>> texts = AppLogin.drawn(chart);
            assertTrue(price + " in " + texts, texts.stream().anyMatch(t -> t.getKey().equals(price) && t.getValue() == Color.BLACK));
            Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
            chart.draw(new Canvas(drawn));
            int box = 0;
            for (int y = 0; y < drawn.getHeight(); y++) {
                for (int px = 0; px < left; px++) box += drawn.getPixel(px, y) == 0xFFFFB600 ? 1 : 0;
            }
            assertTrue(box + " px of the box", box > 20);
        }
    }
}
