/*
 * Creates CameraUpdate objects through a delegate that must be installed first, which
 * MapsInitializer.initialize does. setFactory rejects null.
 */
package maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import checks.Preconditions;

import delegates.CameraUpdateFactoryDelegate;

public final class CameraUpdateFactory {

    private static CameraUpdateFactoryDelegate factory;

    public static void setFactory(CameraUpdateFactoryDelegate iCameraUpdateFactoryDelegate) {
        factory = Preconditions.checkNotNull(iCameraUpdateFactoryDelegate);
    }

    private static CameraUpdateFactoryDelegate getFactory() {
        // Until setFactory has run, every factory call fails here with the "not initialized"
        // message.
        return Preconditions.checkNotNull(factory, "CameraUpdateFactory is not initialized");
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {

        try {
            return new CameraUpdate(getFactory().newLatLngZoom(latLng, zoom));
        } catch (RemoteException remoteException) {
            // Rethrown as an unchecked RuntimeRemoteException, so callers need no checked
            // handling.
            throw new RuntimeRemoteException(remoteException);
        }
    }

}
