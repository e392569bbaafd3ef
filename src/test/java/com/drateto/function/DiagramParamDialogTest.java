package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltafen.AppLogin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** On the point chart in portrait, a tap on the main chart's value scale opens its parameter dialog, whose rows show inside the window; a value changed there and 確定 relabel the chart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagramParamDialogTest {

    @Test
    public void theParameterDialogShowsItsRowsAndAChangedValueRelabelsTheChart() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            StockChartPageTest.openPointChart(app, "2454");
            Fragment page = app.page();
            assertTrue(String.valueOf(page), page instanceof StockChartPage);
            TextView average = (TextView) ((ViewGroup) page.getView().findViewById(R.id.pnl_chart_main_value)).getChildAt(0);
            AppLogin.idleUntil(() -> average.getText().toString().matches("5T:[\\d.]+"), 120000);
            StockDetailFrameTest.layOutAndDraw(app);
            String before = AppLogin.texts(page.getView().findViewById(R.id.pnl_chart_main_value));

            // a tap on the main chart's value scale (its right edge) opens the dialog
            View chart = page.getView().findViewById(R.id.chart_main);
            float x = chart.getWidth() - 10, y = chart.getHeight() / 2f;
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            app.idle(300);
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(String.valueOf(popup), popup != null && popup.isShowing());
            View dialog = popup.getContentView();
            dialog.getRootView().requestLayout();
            app.idle(300);
            assertEquals("取消", ((TextView) dialog.findViewById(R.id.dialog_button_cancel)).getText().toString());
            assertEquals("確定", ((TextView) dialog.findViewById(R.id.dialog_button_confirm)).getText().toString());

            // its rows lie in its scroll area, which lies inside the window; scrolled to, each row's field shows whole in it
            android.widget.ScrollView scroll = dialog.findViewById(R.id.pnl_param_scroll);
            int[] area = new int[2];
            scroll.getLocationOnScreen(area);
            int height = app.activity.getWindow().getDecorView().getHeight();
            assertTrue(area[1] + "+" + scroll.getHeight() + " of " + height, area[1] >= 0 && area[1] + scroll.getHeight() <= height && scroll.getHeight() > 0);
            List<EditText> fields = new ArrayList<>();
            collect(dialog.findViewById(R.id.pnl_param), fields);
            assertEquals("MA|預設|參數1|5|參數2|10|參數3|20|參數4|60|參數5|120|參數6|240", AppLogin.texts(dialog.findViewById(R.id.pnl_param)));
            for (EditText field : fields) {
                int[] at = new int[2], rows = new int[2];
                field.getLocationOnScreen(at);
                scroll.getChildAt(0).getLocationOnScreen(rows);
                scroll.scrollTo(0, Math.max(0, at[1] - rows[1] + field.getHeight() - scroll.getHeight()));
                app.idle(100);
                field.getLocationOnScreen(at);
                assertTrue(field.getText() + " at " + at[1] + "+" + field.getHeight() + " in " + area[1] + "+" + scroll.getHeight(),
                        field.isShown() && field.getHeight() > 0 && at[1] >= area[1] && at[1] + field.getHeight() <= area[1] + scroll.getHeight());
            }
            scroll.scrollTo(0, 0);
            app.idle(100);
            AppLogin.assertPage(dialog.getRootView());

            // the first average's 5 typed as 20; 確定 saves it and the chart's first label shows the 20-bar average, the value its
            // third (20T) shows
            EditText first = fields.get(0);
            String typed = "20";
            first.requestFocus();
            first.setText(typed);
            StockDetailFrameTest.tap(dialog.findViewById(R.id.dialog_button_confirm));
            app.idle(500);
            assertTrue(!popup.isShowing());
            AppLogin.idleUntil(() -> average.getText().toString().startsWith(typed + "T:"), 60000);
            StockDetailFrameTest.layOutAndDraw(app);
            String after = AppLogin.texts(page.getView().findViewById(R.id.pnl_chart_main_value));
            String[] labels = before.split("\\|");
            assertEquals(before + " -> " + after, labels[2] + "|" + labels[1] + "|" + labels[2], after);
        }
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) fields.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }
}
