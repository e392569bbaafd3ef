package app.plugin;

import android.os.Bundle;

/**
 * Save, restore and apply lifecycle for Bundle-held state.
 */
public interface BundleHandler {
    Bundle onSave(Bundle bundle);

    void onRestore(Bundle args);

    void onClear();

    boolean canHandle(Bundle bundle);

    boolean shouldShow(Bundle bundle);

    void onApply(Bundle args);
}
