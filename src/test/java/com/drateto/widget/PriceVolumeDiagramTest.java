package com.drateto.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The five-day diagram before its item arrives: only the frame is drawn. */
@RunWith(RobolectricTestRunner.class)
public class PriceVolumeDiagramTest {

    @Test
    public void theFrameWithoutAnItemFillsTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PriceVolumeDiagram diagram = new PriceVolumeDiagram(activity);
        diagram.layout(0, 0, 400, 300);

        diagram.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));

        assertTrue("plot " + diagram.plotBounds.x1 + ".." + diagram.plotBounds.x2,
                diagram.plotBounds.x2 > diagram.plotBounds.x1 + 200);
    }
}
