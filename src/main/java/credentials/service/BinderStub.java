/*
 * Service-side Binder base that registers itself under its descriptor and sends each incoming
 * transaction through a token check to handleTransaction.
 */
package credentials.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Binder base.
public class BinderStub extends Binder implements IInterface {
    protected BinderStub(String interfaceName) {
        attachInterface(this, interfaceName);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes up to 0x00FFFFFF are application calls and must carry a matching interface token;
        // higher codes go to Binder first and reach handleTransaction only when Binder leaves them
        // unhandled.
        if (code <= 0x00FFFFFF) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }

        return handleTransaction(code, data, reply, flags);
    }

    protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
