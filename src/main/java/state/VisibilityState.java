package state;

/**
 * Whether the stock detail screen is on display: the detail frames set it when they come to the
 * front and clear it when they leave.
 */
public final class VisibilityState {
    private static final VisibilityState INSTANCE = new VisibilityState();

    private volatile boolean visible;

    private VisibilityState() {
    }

    public static VisibilityState getInstance() {
        return INSTANCE;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
