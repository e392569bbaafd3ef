package com.drateto.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pull to refresh: a pull past the header and release refreshes, and the header hides again after. */
@RunWith(RobolectricTestRunner.class)
public class RefreshableViewTest {

    private final int[] refreshes = {0};

    @Test
    public void aReleasedPullRefreshesAndTheNextPullWorksAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshableView view = new RefreshableView(activity, null);
        ListView list = new ListView(activity);
        view.addView(list);
        view.setTouchListener(list);
        view.setRefreshCallback(() -> refreshes[0]++);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);

        pull(view, list);
        waitFor(() -> refreshes[0] == 1);
        view.finishRefreshing();
        waitFor(() -> view.getCurrentStatus() == 3);

        pull(view, list);
        waitFor(() -> refreshes[0] == 2);
        view.finishRefreshing();
        waitFor(() -> view.getCurrentStatus() == 3);
    }

    private static void pull(RefreshableView view, ListView list) {
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 500},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            MotionEvent event = MotionEvent.obtain(t, t, step[0], 10, step[1], 0);
            view.onTouch(list, event);
            event.recycle();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
