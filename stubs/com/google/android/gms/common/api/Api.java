// Stand-in for Google Play services' Api: the description of one Play services API (its name, the
// builder of its client and the key of that client).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    /** Options given to an API when it is used. */
    public interface ApiOptions {
        /** Options of an API that takes none. */
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }

        NoOptions NO_OPTIONS = new NoOptions();
    }

    /** A connection to the service behind an API. */
    public interface Client {
        void connect();

        void disconnect();

        boolean isConnected();
    }

    /** The key under which the client of an API is kept. */
    public static final class ClientKey<C extends Client> {
    }

    /** Builds the client of an API. */
    public abstract static class AbstractClientBuilder<T extends Client, O> {
        public static final int API_PRIORITY_OTHER = Integer.MAX_VALUE;

        public int getPriority() {
            return API_PRIORITY_OTHER;
        }
    }

    private final String name;
    private final AbstractClientBuilder<?, O> clientBuilder;
    private final ClientKey<?> clientKey;

    public <C extends Client> Api(String name, AbstractClientBuilder<C, O> clientBuilder, ClientKey<C> clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    public String getName() {
        return name;
    }

    public AbstractClientBuilder<?, O> getClientBuilder() {
        return clientBuilder;
    }

    public ClientKey<?> getClientKey() {
        return clientKey;
    }
}
