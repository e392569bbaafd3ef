// Stand-in for Google Play services' UnsupportedApiCallException: the Play services module lacks a
// feature that the call needs.
package com.google.android.gms.common.api;

import com.google.android.gms.common.Feature;

public final class UnsupportedApiCallException extends UnsupportedOperationException {
    private final Feature missingFeature;

    public UnsupportedApiCallException(Feature missingFeature) {
        super("Missing " + missingFeature);
        this.missingFeature = missingFeature;
    }

    public Feature getMissingFeature() {
        return missingFeature;
    }
}
