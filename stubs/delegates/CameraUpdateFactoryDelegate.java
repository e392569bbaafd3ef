// Stand-in for the Play services maps module's camera update factory delegate: makes camera
// updates, handed back as wrapped objects (IObjectWrapper) of the caller's wrapper type.
package delegates;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface CameraUpdateFactoryDelegate extends IInterface {
    <W extends IInterface> W newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;
}
