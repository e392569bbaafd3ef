/*
 * Binder proxy that asInterface returns for a non-local ObjectWrapper, bound to the same
 * descriptor.
 */
package app.lifecycle.delegate;

import android.os.IBinder;

import ipc.BaseProxy;

public final class ObjectWrapperProxy extends BaseProxy implements ObjectWrapper {

    ObjectWrapperProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
