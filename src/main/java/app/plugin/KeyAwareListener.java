package app.plugin;

import android.view.KeyEvent;

import com.drateto.variable.object.ResultHandler;

/**
 * ResultHandler that also receives key input.
 */
public interface KeyAwareListener extends ResultHandler {
    void onKey(String keyCode);

    /**
     * Returns true when the key event is consumed.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
