/*
 * Stateless singleton provider whose get() returns AuthModule.binder(), passed through
 * Checks.checkNotNull with a message saying the result may not be null.
 */
package auth.provider;

import inject.Checks;
import inject.InstanceProvider;

/**
 * The provider for static method in module.
 */
public final class BinderProvider implements InstanceProvider<AuthHandle> {
    /**
     * Holds no state, so this single shared instance serves every caller.
     */
    private static final BinderProvider INSTANCE = new BinderProvider();

    public static BinderProvider getInstance() {
        return INSTANCE;
    }

    public static AuthHandle provideBinder() {
        return Checks.checkNotNull(AuthModule.binder(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AuthHandle get() {
        return provideBinder();
    }
}
