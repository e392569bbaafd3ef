/*
 * Stateless singleton provider whose get() returns AuthModule.client(), passed through
 * Checks.checkNotNull with a message saying the result may not be null.
 */
package auth.provider;

import inject.Checks;
import inject.InstanceProvider;

/**
 * The provider class for static method in module.
 */
public final class ClientProvider implements InstanceProvider<AuthHandle> {

    /**
     * Holds no state, so this single shared instance serves every caller.
     */
    private static final ClientProvider INSTANCE = new ClientProvider();

    public static ClientProvider getInstance() {
        return INSTANCE;
    }

    public static AuthHandle provideClient() {
        return Checks.checkNotNull(AuthModule.client(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AuthHandle get() {
        return provideClient();
    }
}
