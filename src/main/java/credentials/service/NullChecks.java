/*
 * Returns its argument unchanged, throwing NullPointerException through getClass when it is null.
 */
package credentials.service;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

// Null guard.
public final class NullChecks {
    @NonNullDecl
    public static <T> T requireNonNull(@NonNullDecl T value) {
        value.getClass();
        return value;
    }
}
