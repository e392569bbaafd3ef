/*
 * Callback contract for ad views: menu events by name, the ad type, and closing.
 */
package ads;

public interface AdsListener {
    public void onMenu(String event);

    public int getAdType();

    public void close();
}
