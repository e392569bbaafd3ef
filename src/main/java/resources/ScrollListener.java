/*
 * Callback interface that receives one int through onScrollChanged.
 */
package resources;

public interface ScrollListener {
    public void onScrollChanged(int paramInt);
}
