package util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Guards a password input of the order pages: its text can't be selected, copied, cut or pasted
 * through the long-press menu or the selection bar.
 */
public class InputGuard {

    private static final ActionMode.Callback NO_ACTIONS = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    public static void protect(EditText input) {
        if (input == null)
            return;
        input.setLongClickable(false);
        input.setTextIsSelectable(false);
        input.setCustomSelectionActionModeCallback(NO_ACTIONS);
        input.setCustomInsertionActionModeCallback(NO_ACTIONS);
    }
}
