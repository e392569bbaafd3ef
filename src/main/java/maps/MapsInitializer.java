/*
 * Installs the delegates that CameraUpdateFactory and DescriptorFactory need, once. initialize is
 * synchronized, so concurrent first calls do not both load the creator. It returns 0 when
 * initialization is already done or succeeds. When the creator cannot be loaded, it returns the
 * error code from GooglePlayServicesNotAvailableException and leaves initialized false, so a later
 * call tries again.
 */
package maps;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import checks.Preconditions;

import delegates.Creator;
import delegates.CreatorLoader;

import markers.DescriptorFactory;

public final class MapsInitializer {
    private static boolean initialized = false;

    public static synchronized int initialize(Context context) {

        Preconditions.checkNotNull(context, "Context is null");
        if (initialized) {
            return 0;
        } else {
            Creator iCreator = null;

            try {
                iCreator = CreatorLoader.getCreator(context);
            } catch (GooglePlayServicesNotAvailableException googlePlayServicesNotAvailableException) {
                return googlePlayServicesNotAvailableException.errorCode;
            }

            try {
                CameraUpdateFactory.setFactory(iCreator.newCameraUpdateFactoryDelegate());
                DescriptorFactory.setDelegate(iCreator.newDescriptorFactoryDelegate());
            } catch (RemoteException remoteException) {
                throw new RuntimeRemoteException(remoteException);
            }

            // The flag is set only after both delegates are installed. If a RemoteException
            // occurs, it stays false, although the camera factory may already have been set.
            initialized = true;
            return 0;
        }
    }

}
