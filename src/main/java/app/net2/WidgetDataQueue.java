/*
 * Limits how many AsyncDataLoader requests run at once to six and holds the rest in a first-in,
 * first-out list. A loader calls release when it finishes, which frees a slot. A Handler message
 * then drains the waiting list once per second until it is empty.
 */
package app.net2;

import android.os.Handler;
import android.os.Message;

import com.drateto.appwidget.AsyncDataLoader;

import java.util.ArrayList;

public class WidgetDataQueue {
    private static WidgetDataQueue instance;
    private ArrayList<AsyncDataLoader> waitQueue = new ArrayList<AsyncDataLoader>();
    private int activeCount = 0;

    /**
     * The no-argument Handler runs handleMessage on the Looper of the thread that creates this
     * queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                return;
            }
            // Starts waiting requests up to the limit of six, then re-arms itself after 1000 ms
            // while any remain.
            while (activeCount < 6 && waitQueue.size() > 0) {
                activeCount++;
                AsyncDataLoader request = waitQueue.remove(0);
                request.execute();
                WidgetHelper.logInfo("WidgetDataControlQueue Wait mCounter=" + activeCount + " mWait.size=" + waitQueue.size());
            }
            if (waitQueue.size() > 0) {
                handler.sendEmptyMessageDelayed(0, 1000L);
            }
        }
    };

    public static WidgetDataQueue getInstance() {
        if (instance == null) {
            instance = new WidgetDataQueue();
        }
        return instance;
    }

    public void request(AsyncDataLoader request) {
        boolean shouldSchedule = false;
        // Forced requests run at once and do not take a slot.
        if (request.isForceRefresh()) {
            request.execute();
        } else if (activeCount < 6) {
            activeCount++;
            request.execute();
        } else {
            // Only the first queued request schedules the drain, so only one message is pending at
            // a time.
            if (waitQueue.size() == 0) {
                shouldSchedule = true;
            }
            waitQueue.add(request);
            if (shouldSchedule) {
                handler.sendEmptyMessageDelayed(0, 1000L);
            }
        }
    }

    public void release(AsyncDataLoader request) {
        // The check keeps the count from going below zero.
        if (activeCount > 0) {
            activeCount--;
        }
    }
}
