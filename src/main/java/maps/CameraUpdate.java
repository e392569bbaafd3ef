/*
 * Holds the non-null ObjectWrapper produced by the camera-update delegate, so Marker.moveCamera
 * can pass it back.
 */
package maps;

import app.lifecycle.delegate.ObjectWrapper;

import checks.Preconditions;

public final class CameraUpdate {

  private final ObjectWrapper cameraUpdate;

  CameraUpdate(ObjectWrapper iObjectWrapper) {
    this.cameraUpdate = Preconditions.checkNotNull(iObjectWrapper);
  }

  public final ObjectWrapper getCameraUpdate() {
    return cameraUpdate;
  }
}
