/*
 * Runs every registered task on one background thread, in the order they were added, about every
 * 300 milliseconds until stop is called. If a task throws, the error is printed and the rest of
 * that pass is skipped, but the loop carries on.
 */
package app.net;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NetworkMonitor implements Runnable {

    private Thread monitorThread;
    private boolean stopped;

    boolean debugEnabled;

    private ArrayList<Task> listeners = new ArrayList<Task>(5);

    public void addListener(Task listener) {
        listeners.add(listener);
    }

    public void start() {
        if (monitorThread == null) {
            stopped = false;
            monitorThread = new Thread(this);
            monitorThread.start();
        }
    }

    public void stop() {
        stopped = true;
        monitorThread = null;
    }

    @Override
    public void run() {
        debugEnabled = AppLog.level > 0;
        // The loop also ends once monitorThread no longer refers to this thread. After stop clears
        // it, a new start can launch a fresh thread while the old one exits at its next check.
        while (!stopped && monitorThread == Thread.currentThread()) {
            try {

                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).run();
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
                if (debugEnabled) {
                    AppLog.log("NetworkMonitor Error!");
                }
            }

            try {
                TimeUnit.MILLISECONDS.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
