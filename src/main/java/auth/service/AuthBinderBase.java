package auth.service;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base class for implementing a IInterface-based Binder, outside of the framework.
 */
public class AuthBinderBase implements IInterface {

    private final IBinder binder;

    private final String descriptor;

    protected AuthBinderBase(IBinder binder, String str) {
        this.binder = binder;
        this.descriptor = str;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }
}
