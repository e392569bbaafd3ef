/*
 * Wraps a MapDelegate and forwards marker and camera calls to it, turning RemoteException into the
 * unchecked RuntimeRemoteException.
 */
package maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import checks.Preconditions;

import delegates.MapDelegate;

import markers.MapMarker;

import remote.MarkerDelegate;

public final class Marker {

  private final MapDelegate delegate;

  public Marker(MapDelegate iMapViewDelegate) {
    this.delegate = Preconditions.checkNotNull(iMapViewDelegate);
  }

  public final MapMarker addMarker(MarkerOptions markerOptions) {
    try {
      MarkerDelegate iMarkerDelegate = this.delegate.addMarker(markerOptions);
      // When the delegate returns no marker, null is returned instead of a wrapper.
      return iMarkerDelegate != null ? new MapMarker(iMarkerDelegate) : null;
    } catch (RemoteException remoteException) {
      throw new RuntimeRemoteException(remoteException);
    }
  }

  public final void moveCamera(CameraUpdate iCameraUpdate) {
    try {
      // Only the wrapped object is passed on, so the update must come from CameraUpdateFactory.
      this.delegate.moveCamera(iCameraUpdate.getCameraUpdate());
    } catch (RemoteException remoteException) {
      throw new RuntimeRemoteException(remoteException);
    }
  }
}
