/*
 * Receives the ready map, passed as a Marker that wraps its delegate.
 */
package maps;

public interface OnMapReadyCallback {
    void onMapReady(Marker googleMap);
}
