/*
 * Callback pair carrying Bundle payloads: results tagged with a request id, updates with an update
 * type.
 */
package com.drateto.variable.object;

import android.os.Bundle;

public interface BundleListener {

    public void onResult(int requestId, Bundle result);

    public void onUpdate(int updateType, Bundle data);


}
