// Stand-in for the Play services maps module's map delegate (IGoogleMapDelegate under the name the
// shrunk code gives it): the remote map that markers are added to and whose camera is moved. No
// map module exists on this machine, so nothing implements it here.
package delegates;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.MarkerOptions;

import remote.MarkerDelegate;

public interface MapDelegate extends IInterface {
    MarkerDelegate addMarker(MarkerOptions options) throws RemoteException;

    /** cameraUpdate is the wrapped camera update object (an IObjectWrapper). */
    void moveCamera(IInterface cameraUpdate) throws RemoteException;
}
