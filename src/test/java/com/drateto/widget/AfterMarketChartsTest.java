package com.drateto.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.drateto.variable.object.IndicatorPoint;
import com.drateto.variable.object.IndicatorSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The after-market index charts of the securities index page (SecuritiesIndexFragment). */
@RunWith(RobolectricTestRunner.class)
public class AfterMarketChartsTest {

    /** A canvas on a bitmap that keeps the texts drawn on it. */
    static class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();

        TextCanvas() {
            super(Bitmap.createBitmap(1080, 800, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    /** An indicator set whose every level series holds the given value for all four periods. */
    static IndicatorSet levels(float value) throws Exception {
        IndicatorSet set = new IndicatorSet();
        for (Field f : IndicatorSet.class.getFields()) {
            if (f.getType() == float[].class) f.set(set, new float[]{value, value, value, value});
        }
        set.points = new ArrayList<>();
        return set;
    }

    @Test
    public void aVolumeLevelOfTenMillionIsLabelledInFull() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AfterMarketSecuritiesOffset chart = new AfterMarketSecuritiesOffset(activity, null);
        chart.setPriceType(AfterMarketSecuritiesStock.typeCodes[1], false);
        IndicatorSet set = levels(10000000f);
        set.enabled = false;
        chart.setData(set, AfterMarketSecuritiesStock.periodOptions[0]);

        TextCanvas canvas = new TextCanvas();
        chart.drawGridLines(canvas);
        assertTrue(canvas.texts.toString(), canvas.texts.contains("10000000"));
        assertTrue(canvas.texts.toString(), !canvas.texts.contains("1"));
    }

    @Test
    public void anIndexWithFewerDaysThanThePeriodIsDrawn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AfterMarketSecuritiesIndex chart = new AfterMarketSecuritiesIndex(activity, null);
        IndicatorSet set = levels(100f);
        for (int day = 5; day >= 1; day--) {
            IndicatorPoint point = new IndicatorPoint();
            point.label = "2024/01/0" + day;
            point.price = "1" + day + "0";
            point.volume = "2000";
            set.points.add(point);
        }
        chart.setData(set, AfterMarketSecuritiesIndex.PERIODS[0]);
        chart.layout(0, 0, 1080, 800);

        TextCanvas canvas = new TextCanvas();
        chart.draw(canvas);
        assertTrue(canvas.texts.toString(), canvas.texts.contains("2024/01/05"));
    }

    @Test
    public void aValueHalfwayBetweenTheMiddleAndUpperLevelsIsPlottedHalfwayBetweenTheirRows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AfterMarketSecuritiesProportion chart = new AfterMarketSecuritiesProportion(activity, null);
        chart.setPriceType(AfterMarketSecuritiesStock.typeCodes[3], false);
        IndicatorSet set = levels(40f);
        set.priceMax = new float[]{80, 80, 80, 80};
        set.priceUpper = new float[]{60, 60, 60, 60};
        set.priceLower = new float[]{20, 20, 20, 20};
        set.priceMin = new float[]{0, 0, 0, 0};
        chart.setData(set, AfterMarketSecuritiesStock.periodOptions[0]);
        chart.layout(0, 0, 1080, 800);
        chart.draw(new TextCanvas());

        // 60 is drawn on row 3 and the middle, 40, on row 5
        ArrayList<Float> xs = new ArrayList<>(), ys = new ArrayList<>();
        chart.computePricePath(0, 0, 50f, xs, ys, 0f, new Path());
        assertTrue(ys + " near row 4 at " + chart.gridY[4], Math.abs(ys.get(0) - chart.gridY[4]) <= 1);
    }
}
