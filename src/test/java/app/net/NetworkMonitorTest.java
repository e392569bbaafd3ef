package app.net;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class NetworkMonitorTest {

    @Test
    public void startAfterStopRunsTheListenersAgainOnOneThread() throws Exception {
        NetworkMonitor monitor = new NetworkMonitor();
        Set<Thread> runners = ConcurrentHashMap.newKeySet();
        monitor.addListener(() -> runners.add(Thread.currentThread()));
        monitor.start();
        Thread.sleep(500);
        monitor.stop();
        monitor.start(); // started again at once, as the old thread still sleeps
        Thread.sleep(500);
        runners.clear();
        Thread.sleep(1000);
        monitor.stop();
        assertEquals(1, runners.size());
    }
}
