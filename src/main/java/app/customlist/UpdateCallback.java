/*
 * Keyed update callback; CustomGroupManager calls it with "updateAndSaveData" when the group
 * string changes.
 */
package app.customlist;

import android.content.Context;
import android.os.Bundle;

public interface UpdateCallback {
    void onUpdate(Context context, String key, Bundle extra, Object value);
}
