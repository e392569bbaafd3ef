package monitor;

/**
 * Tells whether a chart page is on screen: a page marks itself inactive when it pauses.
 */
public final class ScreenMonitor {
    private static final ScreenMonitor INSTANCE = new ScreenMonitor();

    private volatile boolean active;

    private ScreenMonitor() {
    }

    public static ScreenMonitor getInstance() {
        return INSTANCE;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
