package ipc;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Remote side of a binder interface: holds the other process's binder and the interface
 * descriptor the calls are written under.
 */
public abstract class BaseProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected BaseProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** The descriptor the calls of this interface carry. */
    public String getInterfaceDescriptor() {
        return descriptor;
    }
}
