/*
 * Receives a list action as a code, a Bundle and an optional object.
 */
package app.customlist2;

import android.os.Bundle;

public interface ItemActionListener {
    void onAction(int action, Bundle data, Object obj);
}
