package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.FunctionRouter;
import app.navigation.StockAppUtils;
import app.net.NetworkManager;
import com.daltafen.AppLogin;
import com.daltafen.MyDrateto;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/** From the start: a quote row's chart icon opens the technical chart, its bars arrive and are drawn under the named periods; its indicator setting changes the panel and is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelChartFragmentTest {

    @Test
    public void theChartIconOpensTheChartAndAnIndicatorChoiceIsShownAndKept() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            MyDrateto activity = login.activity;
            Bundle event = open(login, "2330");

            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof PanelChartFragment);
            View chart = page.getView();
            for (int i = 0; i < 1200 && ((TextView) chart.findViewById(R.id.txt_header)).length() == 0; i++) login.idle(100); // the stock's name
            assertEquals("台積電", ((TextView) chart.findViewById(R.id.txt_header)).getText().toString());
            // the bars the page asks for (GETCHART2) arrive and the main chart's averages show their prices
            TextView average = (TextView) ((ViewGroup) chart.findViewById(R.id.pnl_chart_main_value)).getChildAt(0);
            for (int i = 0; i < 1200 && !average.getText().toString().matches(".+:\\d+\\.\\d+"); i++) {
                login.idle(100);
            }
            assertTrue(average.getText().toString(), average.getText().toString().matches(".+:\\d+\\.\\d+"));
            // laid out on a phone's screen, the charts get the room under the header and the bars
            layOut(login);
            assertTrue(String.valueOf(chart.findViewById(R.id.chart_main).getHeight()), chart.findViewById(R.id.chart_main).getHeight() > 300); // in portrait the lower panel takes half the screen (resizeChartLayout)
            assertTrue(chart.findViewById(R.id.chart_sub1).getHeight() > 100);
            // drawn, the main chart shows its candles and lines (the up and down colours, the averages') on the black ground
            View main = chart.findViewById(R.id.chart_main);
            Map<Integer, Integer> colours = colours(main);
            assertTrue(String.valueOf(colours), colours.size() >= 4);
            // the period bar names its eight periods
            assertTrue(AppLogin.texts(chart), AppLogin.texts(chart).contains("1分|5分|15分|30分|60分|日線|週線|月線"));
            // once its delayed messages ran, the page and its bar show on the phone's screen
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            // the settings button opens the settings with their four tabs
            chart.findViewById(R.id.pnl_setup).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            PopupWindow settings = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertEquals("版面", ((TextView) settings.getContentView().findViewById(R.id.tab_layout)).getText().toString());
            assertEquals("更新頻率", ((TextView) settings.getContentView().findViewById(R.id.tab_frequency)).getText().toString());
            settings.dismiss();
            Button indicatorButton = chart.findViewById(R.id.btn_chart_sub1);
            String shown = indicatorButton.getText().toString();
            assertTrue(!shown.isEmpty() && !((Button) chart.findViewById(R.id.btn_chart_main)).getText().toString().isEmpty());

            // the indicator button opens the indicator list; choosing another one renames the panel and is stored
            indicatorButton.performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            ListView list = chart.findViewById(R.id.lst_layer_list);
            View row = null;
            for (int i = 0; row == null && i < list.getCount(); i++) {
                View candidate = list.getAdapter().getView(i, null, list);
                if (!((TextView) candidate.findViewById(R.id.txt_name)).getText().toString().equals(shown)) row = candidate;
            }
            String chosen = ((TextView) row.findViewById(R.id.txt_name)).getText().toString();
            // the choice is saved as it is made, with no exception printed (the save read settings the page never loaded)
            java.io.PrintStream err = System.err;
            java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
            System.setErr(new java.io.PrintStream(printed, true));
            try {
                row.performClick();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            } finally {
                System.setErr(err);
            }
            assertTrue(printed.toString(), !printed.toString().contains("Exception"));
            assertNotEquals(shown, chosen);
            assertEquals(chosen, indicatorButton.getText().toString());
            // left for another page and opened again, the chart keeps the chosen indicator
            FunctionRouter.dispatchMenuFunction(activity, "MENU_I2", "", activity, null);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            activity.loadState(event);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Fragment again = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(again != page && again instanceof PanelChartFragment);
            assertEquals(chosen, ((Button) again.getView().findViewById(R.id.btn_chart_sub1)).getText().toString());
        }
    }

    /** Opens the technical chart of code as a quote list row's chart icon does, once the quote session is up; returns the event sent. */
    private static Bundle open(AppLogin login, String code) throws Exception {
        for (int i = 0; i < 1200 && !NetworkManager.getInstance().isConnected("S"); i++) {
            login.idle(100); // the quote session the login flow opens
        }
        // the event and composite item a quote list row's chart icon sends (FinanceListFragment)
        Bundle event = new Bundle();
        event.putString("FunctionType", "EventManager");
        event.putString("FunctionEvent", "TechniqueDiagram");
        Bundle config = new Bundle();
        STKItem stock = new STKItem(code);
        config.putParcelableArrayList("ItemSet", new ArrayList<>(Arrays.asList(stock)));
        config.putParcelable("stkItem", stock);
        config.putInt("ItemPosition", 0);
        config.putBoolean("IsStockDetailFrame", true);
        config.putInt("CompositeKey", 34);
        StockAppUtils.addCompositeItem(34, config);
        event.putBundle("Config", config);
        login.activity.loadState(event);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // its first frame lays the page out
        return event;
    }

    /** Lays the window out on the phone's screen (1080 x 1920 px). */
    private static void layOut(AppLogin login) {
        View decor = login.activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** 設定 then 儲存 leaves the sub-charts their height; a finger held on a bar fills the data bar with that bar's date and prices. */
    @Test
    public void afterSavingTheSettingsAHeldFingerFillsTheDataBarWithTheBar() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            open(login, "1402");
            View chart = login.page().getView();
            TextView average = (TextView) ((ViewGroup) chart.findViewById(R.id.pnl_chart_main_value)).getChildAt(0);
            AppLogin.idleUntil(() -> average.getText().toString().matches(".+:\\d+\\.\\d+"), 120000); // the bars came
            layOut(login);
            int sub1 = chart.findViewById(R.id.chart_sub1).getHeight(), sub2 = chart.findViewById(R.id.chart_sub2).getHeight();
            assertTrue(sub1 + " " + sub2, sub1 > 100 && sub2 > 100);
            // 設定, then 儲存: the page lays its charts out again, the sub-charts keep their room
            chart.findViewById(R.id.pnl_setup).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            PopupWindow settings = Shadows.shadowOf(login.activity.getApplication()).getLatestPopupWindow();
            Button save = settings.getContentView().findViewById(R.id.btn_confirm);
            assertEquals("儲存", save.getText().toString());
            save.performClick();
            login.idle(1000);
            AppLogin.settle();
            layOut(login);
            sub1 = chart.findViewById(R.id.chart_sub1).getHeight();
            sub2 = chart.findViewById(R.id.chart_sub2).getHeight();
            assertTrue(sub1 + " " + sub2, sub1 > 100 && sub2 > 100); // 0 px when the reserve passed the lower panel's height

            // a finger held on the main chart's middle picks that bar; the data bar shows its date, open, high, low, close and volume
            // (儲存 asks for the bars again: on a busy machine they may come later, and the finger is held again then)
            View main = chart.findViewById(R.id.chart_main);
            TextView date = chart.findViewById(R.id.txt_time);
            long end = System.currentTimeMillis() + 120000;
            for (int held = 0; held == 0 || !date.getText().toString().matches(".*\\d.*") && System.currentTimeMillis() < end; held++) {
                if (held > 0) login.idle(500);
                main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, main.getWidth() / 2f, main.getHeight() / 2f, 0));
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
                main.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, main.getWidth() / 2f, main.getHeight() / 2f, 0));
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                layOut(login);
            }
            String[] shown = new String[6];
            int[] ids = {R.id.txt_time, R.id.txt_open, R.id.txt_hi, R.id.txt_low, R.id.txt_close, R.id.txt_vol};
            for (int i = 0; i < ids.length; i++) shown[i] = ((TextView) chart.findViewById(ids[i])).getText().toString();
            // the bar's day (MM/dd shown) in the last year, on Taiwan's calendar; the stand-in's day bar of that date
            java.util.Calendar today = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
            String md = shown[0].replaceAll("[^0-9]", ""), day = (today.get(java.util.Calendar.YEAR) - (md.compareTo(String.format("%02d%02d", today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH))) > 0 ? 1 : 0)) + md;
            String bar = new String(login.server.answers().answer("FUN=GETCHART2;ID=1402;TYPE=D;EDATE=" + day + ";COUNT=1").content, java.nio.charset.StandardCharsets.UTF_8);
            String[] data = bar.substring(bar.indexOf("D=") + 2, bar.indexOf('\u0003')).split(",");
            assertEquals(day, data[0]);
            for (int i = 1; i < 5; i++) assertEquals(bar + " " + Arrays.toString(shown), 0, new java.math.BigDecimal(data[i]).compareTo(new java.math.BigDecimal(shown[i])));
            assertEquals(data[5], shown[5].replace(",", ""));
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
        }
    }

    /** The colours the view draws over 200 of its sampled pixels (every second one each way), with their counts. */
    static Map<Integer, Integer> colours(View main) {
        Bitmap drawn = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
        main.draw(new Canvas(drawn));
        Map<Integer, Integer> colours = new HashMap<>();
        for (int x = 0; x < drawn.getWidth(); x += 2) {
            for (int y = 0; y < drawn.getHeight(); y += 2) {
                colours.merge(drawn.getPixel(x, y), 1, Integer::sum);
            }
        }
        colours.values().removeIf(count -> count < 200);
        return colours;
    }
}
