package app.plugin;

import android.view.KeyEvent;

import com.drateto.variable.object.ResultHandler;

/**
 * ResultHandler that also receives key input and the host's market messages.
 */
public interface KeyAwareListener extends ResultHandler {
    /**
     * Called after the host has shown a message about the given market type.
     */
    void showMessage(String marketType);

    /**
     * Returns true when the key event is consumed.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
