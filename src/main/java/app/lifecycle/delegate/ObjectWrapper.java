package app.lifecycle.delegate;

import android.os.IBinder;
import android.os.IInterface;

import ipc.BaseStub;

/**
 * Binder interface for objects passed under the
 * "com.google.android.gms.dynamic.IObjectWrapper" descriptor.
 */
public interface ObjectWrapper extends IInterface {

    /**
     * Local implementation base bound to the ObjectWrapper descriptor.
     */
    public static abstract class ObjectWrapperStub extends BaseStub implements ObjectWrapper {

        /**
         * Construct the stub and bind it to the ObjectWrapper descriptor.
         */
        public ObjectWrapperStub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * Returns the local ObjectWrapper behind the binder if there is one,
         * otherwise a proxy for it.
         *
         * @param binder The binder to wrap.
         * @return the wrapper, or null for a null binder.
         */
        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder in the same process returns its local object directly, avoiding a proxy.
            IInterface objectWrapper = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (objectWrapper instanceof ObjectWrapper) {
                return (ObjectWrapper) objectWrapper;
            }
            return new ObjectWrapperProxy(binder);
        }
    }

}
