package authinternal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the client-side binder proxies of the sign-in services: holds the remote binder and the
 * interface descriptor, starts each request parcel with the descriptor and sends it with a
 * transaction code, reading back the service's exception status.
 */
public class BaseServiceProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected BaseServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** A fresh parcel that already carries the interface descriptor. */
    protected final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends data under the given code and waits for the reply; an exception the service reported
     * is rethrown as a RuntimeException. Both parcels are recycled.
     */
    protected final void transact(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
