package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;
import com.drateto.widget.DiagramNC;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 顯示模式三's stock page (StockDetailFrameDouble) opened from the watch-list's row of a stock other
 * than 2330: its upper 走勢 page draws the stock's day (its price scale and line).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowModeThreeTrendTest {

    @Test
    public void theUpperTrendPageDrawsTheStocksDay() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            FinanceListFragmentTest.addToFirstGroup(app, "2615");
            ShowModeStockPageTest.pickShowMode(app, 2);
            Fragment page = ShowModeStockPageTest.openStockPage(app);
            assertTrue(String.valueOf(page), page instanceof StockDetailFrameDouble);
            assertEquals("2615", ((TextView) page.getView().findViewById(R.id.comprehensive_view_text_stock_id)).getText().toString());
            TabLayout upTabs = page.getView().findViewById(R.id.slidingUpTabLayout);
            assertEquals("走勢|技術", AppLogin.texts(upTabs));
            // the upper 走勢 page (the first) draws the stock's day: beside its limits and previous close, the day's high and
            // low the line reaches (the stand-in's quote: its ticks and minutes lie between them)
            byte[] quote = app.server.answers().quoteRecord("2615", "");
            String high = ShowModeStockPageTest.field(quote, 'd'), low = ShowModeStockPageTest.field(quote, 'e');
            String tag = "android:switcher:" + R.id.comprehensive_view_page_up + ":0";
            DiagramNC[] chart = {null};
            java.util.function.BooleanSupplier drawsTheDay = () -> {
                Fragment trend = page.getChildFragmentManager().findFragmentByTag(tag);
                chart[0] = trend == null || trend.getView() == null ? null : AppLogin.find(trend.getView(), DiagramNC.class);
                if (chart[0] == null || !chart[0].isShown() || chart[0].getHeight() == 0) return false;
                java.util.List<String> texts = new java.util.ArrayList<>();
                for (java.util.Map.Entry<String, Integer> text : AppLogin.drawn(chart[0])) texts.add(text.getKey());
                return texts.contains(high) && texts.contains(low);
            };
            AppLogin.idleUntilTimed(drawsTheDay, 60000);
            StockDetailFrameTest.layOutAndDraw(app);
            assertTrue(String.valueOf(chart[0]), chart[0] != null && chart[0].isShown());
            // its line in the up and down colours (red above the previous close, green below): more than its two labels
            android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(chart[0].getWidth(), chart[0].getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            chart[0].draw(new android.graphics.Canvas(shot));
            int line = 0;
            for (int y = 0; y < shot.getHeight(); y++) {
                for (int x = 0; x < shot.getWidth(); x++) {
                    int pixel = shot.getPixel(x, y), red = android.graphics.Color.red(pixel), green = android.graphics.Color.green(pixel), blue = android.graphics.Color.blue(pixel);
                    line += blue < 60 && Math.abs(red - green) > 120 ? 1 : 0;
                }
            }
            String seen = AppLogin.drawn(chart[0]) + ", " + line + " px red or green, " + chart[0].getWidth() + "x" + chart[0].getHeight() + " px";
            assertTrue("high " + high + ", low " + low + " in " + seen, drawsTheDay.getAsBoolean() && line > 1500);
            AppLogin.assertPage(app.activity.getWindow().getDecorView());
        }
    }
}
