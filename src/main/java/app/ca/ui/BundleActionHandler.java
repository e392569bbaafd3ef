/*
 * Handles a named action with Bundle parameters and returns a boolean result.
 */
package app.ca.ui;

import android.os.Bundle;

public interface BundleActionHandler {

    boolean handleAction(String action, Bundle params);
}
