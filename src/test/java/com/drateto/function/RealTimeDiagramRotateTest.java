package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.DiagramNC;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The 走勢's rotate button turns the stock page to the landscape day chart (app.alert.RtDiagramFragment), which draws, and back to portrait.
 * After that round trip, the bar's arrow to the list's next stock and 走勢's rotate button again: the landscape chart names that stock
 * and draws its day (it read "null(2609)" and asked for nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class RealTimeDiagramRotateTest {

    @Test
    public void theChartsRotateButtonTurnsToTheLandscapeChartAndBack() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            StockDetailFrameTest.openDetail(app, "2330", "2609");
            StockDetailFrame page = (StockDetailFrame) app.page();
            RealTimeDiagramFragment chart = (RealTimeDiagramFragment) page.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":0");
            AppLogin.idleUntil(() -> ReflectionHelpers.getField(chart, "ncData") != null, 120000);
            ((ViewPager) page.getView().findViewById(R.id.stock_detail_frame_view_page)).setCurrentItem(0, false);
            StockDetailFrameTest.layOutAndDraw(app);
            // 走勢's rotate button asks for landscape; the screen turns and the landscape chart opens
            tapInWindow(app, rotateButton(chart));
            assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
            turn(app, "+land");
            assertTrue(String.valueOf(app.page()), app.page() instanceof app.alert.RtDiagramFragment);
            AppLogin.idleUntil(() -> AppLogin.find(app.page().getView(), app.alert.ProductDiagramView.class) != null, 120000);
            StockDetailFrameTest.layOutAndDraw(app);
            View landscape = app.page().getView();
            assertTrue(landscape.getWidth() > landscape.getHeight());
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            assertEquals("台積電(2330)", AppLogin.drawn(landscape.findViewWithTag("titleLayout")).get(0).getKey());
            // the day's chart drawn: its line and frame in colours other than the black ground
            View drawn = AppLogin.find(landscape, app.alert.ProductDiagramView.class);
            assertTrue(drawn.getHeight() > landscape.getHeight() / 2 && inked(drawn) > 1000);
            // back: the stock page, still turned; its rotate button asks for portrait, and the chart shows again
            app.activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            app.activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            app.idle(500);
            assertTrue(String.valueOf(app.page()), app.page() instanceof StockDetailFrame);
            RealTimeDiagramFragment back = (RealTimeDiagramFragment) app.page().getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.stock_detail_frame_view_page + ":0");
            StockDetailFrameTest.layOutAndDraw(app);
            tapInWindow(app, rotateButton(back));
            assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());
            turn(app, "+port");
            assertTrue(String.valueOf(app.page()), app.page() instanceof StockDetailFrame);
            StockDetailFrameTest.layOutAndDraw(app);
            DiagramNC portrait = AppLogin.find(back.getView(), DiagramNC.class);
            assertTrue(back.getView().isShown() && portrait.getHeight() < app.page().getView().getHeight() && StockDetailFrameTest.priceStrokes(portrait) > 0);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            // the bar's arrow to the list's next stock, then 走勢's rotate button again: 2609's landscape chart, named and drawn
            tapInWindow(app, ShowModeStockPageTest.laidOutBar(app).findViewWithTag("ImageRight"));
            AppLogin.idleUntil(() -> "2609".equals(((android.widget.TextView) app.page().getView().findViewById(R.id.stock_detail_frame_text_stock_id)).getText().toString()), 120000);
            app.idle(1000);
            StockDetailFrameTest.layOutAndDraw(app);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
            RtDiagramStepNextTest.turnToLandscape(app);
            RtDiagramStepNextTest.assertTitle(app, "2609");
            assertEquals(ShowModeStockPageTest.field(app.server.answers().quoteRecord("2609", ""), '3') + "(2609)",
                    AppLogin.drawn(app.page().getView().findViewWithTag("titleLayout")).get(0).getKey());
        }
    }

    /** The chart page's rotate button (RotateBtn). */
    private static View rotateButton(RealTimeDiagramFragment chart) {
        ArrayList<View> found = new ArrayList<>();
        chart.getView().findViewsWithText(found, "RotateBtn", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** A finger's tap (down, then up) on the window at the middle of the view. */
    static void tapInWindow(AppLogin app, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            app.activity.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        app.idle(300);
    }

    /** The screen turned as the system turns it for the orientation the program asked for (the activity handles the change). */
    static void turn(AppLogin app, String orientation) throws InterruptedException {
        org.robolectric.RuntimeEnvironment.setQualifiers(orientation);
        app.controller.configurationChange(new android.content.res.Configuration(org.robolectric.RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        app.idle(1000);
    }

    /** The pixels the view draws that are neither its black ground nor clear. */
    static int inked(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int inked = 0;
        for (int y = 0; y < shot.getHeight(); y += 2) {
            for (int x = 0; x < shot.getWidth(); x += 2) inked += Color.alpha(shot.getPixel(x, y)) > 0 && (shot.getPixel(x, y) & 0xffffff) != 0 ? 1 : 0;
        }
        return inked;
    }
}
