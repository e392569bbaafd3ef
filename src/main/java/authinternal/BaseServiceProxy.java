package authinternal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import credentials.service.BinderProxy;

/**
 * Base of the client-side binder proxies of the sign-in services: the project's BinderProxy under
 * the names these proxies call, with the service's reported exception rethrown unchecked.
 */
public class BaseServiceProxy extends BinderProxy {

    protected BaseServiceProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }

    /** A fresh parcel that already carries the interface descriptor. */
    protected final Parcel obtainParcel() {
        return createRequestParcel();
    }

    /**
     * Sends data under the given code and waits for the reply; an exception the service reported
     * is rethrown as a RuntimeException. Both parcels are recycled.
     */
    protected final void transact(int code, Parcel data) {
        try {
            transactChecked(code, data);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
