package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.colors.ThemeColors;
import com.daltafen.AppLogin;
import com.drateto.variable.object.STKItem;
import app.navigation.FunctionRouter;
import com.drateto.widget.BestFiveView;
import com.drateto.widget.DratetoTextView;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The odd-lot 走勢's 整股成交價 and 價差 (its own class: each test class starts the app in a JVM of its own). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
public class OddLotTrendTest {

    /**
     * The odd-lot 走勢 in its full mode: 整股成交價 draws the board lots' line (gold) over it, 價差 the spread's
     * scale (its top the day's widest spread, its second row half of it) and caption, each drawn without a throw.
     */
    @Test
    public void theOddLotTrendDrawsTheBoardLotLineAndTheSpread() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("a123456789", "abc123");
            StockDetailFrameTest.openDetail(app, "2882");
            androidx.viewpager.widget.ViewPager pages = app.page().getView().findViewById(R.id.stock_detail_frame_view_page);
            int oddTab = 0;
            while (!String.valueOf(pages.getAdapter().getPageTitle(oddTab)).contains("零股")) oddTab++;
            pages.setCurrentItem(oddTab, false);
            String oddTag = "android:switcher:" + R.id.stock_detail_frame_view_page + ":" + oddTab;
            AppLogin.idleUntil(() -> app.page().getChildFragmentManager().findFragmentByTag(oddTag) != null
                    && app.page().getChildFragmentManager().findFragmentByTag(oddTag).getView() != null, 120000);
            Fragment page = app.page().getChildFragmentManager().findFragmentByTag(oddTag);
            TextView trend = (TextView) ((LinearLayout) page.getView().findViewById(R.id.tabs)).getChildAt(2);
            assertEquals("走勢", trend.getText().toString());
            trend.performClick();
            app.idle(300);
            Fragment odd = page.getChildFragmentManager().findFragmentById(R.id.fragment).getChildFragmentManager().findFragmentByTag(OddLotRtDiagram.class.getName());
            View chart = odd.getView().findViewById(R.id.diagram_nc);
            // the odd lots' minutes and the board lots' (which 整股成交價 draws) came
            AppLogin.idleUntil(() -> {
                com.drateto.variable.object.NCData day = ReflectionHelpers.getField(chart, "data"), board = ReflectionHelpers.getField(chart, "compareData");
                return day != null && day.count > 0 && board != null && board.indexes != null && board.indexes.size() > 0;
            }, 120000);
            app.activity.getWindow().getDecorView().requestLayout();
            app.idle(300);
            assertEquals(0, strokes(chart, 0xffe6b150));
            StockDetailFrameTest.tap(odd.getView().findViewById(R.id.board_deal_btn_layout));
            app.idle(300);
            assertTrue(strokes(chart, 0xffe6b150) > 0);
            // 價差: its caption and scale drawn right of the chart
            com.drateto.variable.object.NCData day = ReflectionHelpers.getField(chart, "data");
            BigDecimal top = new BigDecimal(Math.max(day.maxValueOd, -day.minValueOd)).setScale(2, java.math.RoundingMode.HALF_DOWN);
            List<String> before = new ArrayList<>();
            for (Map.Entry<String, Integer> text : AppLogin.drawn(chart)) before.add(text.getKey());
            StockDetailFrameTest.tap(odd.getView().findViewById(R.id.spread_btn_layout));
            app.idle(300);
            List<String> after = new ArrayList<>();
            for (Map.Entry<String, Integer> text : AppLogin.drawn(chart)) after.add(text.getKey());
            assertTrue(top + " in " + after, !before.contains("價 差") && after.contains("價 差") && top.signum() > 0 && after.contains(top.toPlainString())
                    && after.contains(top.divide(BigDecimal.valueOf(2)).setScale(2, java.math.RoundingMode.DOWN).toPlainString()));
        }
    }

    /** The path strokes the chart draws in the colour. */
    private static int strokes(View chart, int colour) {
        int[] strokes = {0};
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(android.graphics.Path path, android.graphics.Paint paint) {
                strokes[0] += paint.getStyle() == android.graphics.Paint.Style.STROKE && paint.getColor() == colour ? 1 : 0;
                super.drawPath(path, paint);
            }
        });
        return strokes[0];
    }
}
