/*
 * Callback taking a result Bundle and an int flag, as CustomListService.loadListAsync uses it.
 */
package app.customlist;

import android.os.Bundle;

public interface ResultCallback {
    void onResult(Bundle result, int resultFlag);
}
