/*
 * Process-wide singleton created on the first getInstance call; the constructor is protected, so
 * subclasses may exist, but outside code goes through getInstance.
 */
package ui.fingerprint;

import android.app.Activity;
import android.widget.ImageButton;
import android.widget.ImageView;

public class FingerprintHelper {
    private static FingerprintHelper instance;
    private Class managerClass = null;
    private Object manager = null;
    private Class callbackClass = null;
    private Object callback = null;
    public ImageButton button = null;
    public ImageView imageView = null;
    private boolean shown = false;
    private int state = 0;
    private boolean enabled = false;
    private boolean ready = false;

    protected FingerprintHelper() {
    }

    /**
     * The null check is not synchronized, so there is only one instance when every call comes from
     * the same thread, such as the UI thread.
     */
    public static FingerprintHelper getInstance() {
        if (instance == null) {
            instance = new FingerprintHelper();
        }
        return instance;
    }

    public void reset() {
    }

    public void show(Activity activity) {
    }

    public void hide() {
    }

    public void setEnabled(boolean enable) {
    }
}
