package app.plugin;

/**
 * Read-only status checks for a component.
 */
public interface StatusQuery {
    boolean isConnected();

    boolean isLoaded();

    boolean isActive();

    boolean isSupported();

    boolean hasPermission();
}
