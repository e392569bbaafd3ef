/*
 * Single-method contract for objects that set themselves up from an Android Context.
 */
package app.customlist;

import android.content.Context;

public interface Initializable {
    void initialize(Context context);
}
