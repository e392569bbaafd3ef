package observer;

/**
 * Marks an object that ACCInfo keeps as the observer of the trade login.
 */
public interface LoginObserver {
}
