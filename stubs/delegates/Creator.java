// Stand-in for the Play services maps module's creator (ICreator): the entry point that hands out
// the module's factory delegates.
package delegates;

import android.os.IInterface;
import android.os.RemoteException;

public interface Creator extends IInterface {
    CameraUpdateFactoryDelegate newCameraUpdateFactoryDelegate() throws RemoteException;

    /** The delegate that makes marker icons (bitmap descriptors). */
    IInterface newDescriptorFactoryDelegate() throws RemoteException;
}
