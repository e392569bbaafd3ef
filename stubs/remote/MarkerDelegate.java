// Stand-in for the Play services maps module's marker delegate (IMarkerDelegate): one marker of
// the remote map.
package remote;

import android.os.IInterface;
import android.os.RemoteException;

public interface MarkerDelegate extends IInterface {
    String getId() throws RemoteException;

    void remove() throws RemoteException;
}
