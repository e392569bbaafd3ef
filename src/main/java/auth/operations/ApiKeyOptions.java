/*
 * Carries the non-empty API key used as options for the auth Api, with equality and hashing over
 * the key plus the inherited enabled flag.
 */
package auth.operations;

import com.google.android.gms.common.api.Api;

import gmscommon.ObjectUtils;
import checks.Preconditions;

public final class ApiKeyOptions extends AuthOptionsBase implements Api.ApiOptions {
    private final String apiKey;

    ApiKeyOptions(String key) {
        apiKey = Preconditions.checkNotEmpty(key, "A valid API key must be provided");
    }

    @Override
    public final AuthOptionsBase copy() {
        return (ApiKeyOptions) clone();
    }

    public final String getApiKey() {
        return apiKey;
    }

    @Override
    public final Object clone() {
        // The clone is rebuilt from the key alone through the builder, so enabled is not copied
        // from this instance.
        return new ApiKeyOptionsBuilder(apiKey).build();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ApiKeyOptions)) {
            return false;
        }
        ApiKeyOptions other = (ApiKeyOptions) obj;
        if (ObjectUtils.equal(apiKey, other.apiKey) && enabled == other.enabled) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Adds 1 when enabled is false: key "k" hashes to hash("k") + 1 with enabled false and to
        // hash("k") with it true.
        return (!enabled ? 1 : 0) + ObjectUtils.hash(apiKey);
    }
}
