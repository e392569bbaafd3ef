/*
 * Checks the key is not empty up front, then builds ApiKeyOptions, whose constructor checks it
 * again.
 */
package auth.operations;

import checks.Preconditions;

public final class ApiKeyOptionsBuilder {
    private String apiKey;

    public ApiKeyOptionsBuilder(String key) {
        apiKey = Preconditions.checkNotEmpty(key);
    }

    public final ApiKeyOptions build() {
        return new ApiKeyOptions(apiKey);
    }
}
