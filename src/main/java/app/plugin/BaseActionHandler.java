/*
 * Abstract ActionHandler base giving fixed defaults for six of its methods, leaving the rest to
 * subclasses.
 */
package app.plugin;

import android.app.Activity;

import com.drateto.variable.object.STKItem;

public abstract class BaseActionHandler implements ActionHandler {
    @Override
    public String getName() {
        return "NonIMPL";
    }

    /**
     * Drops the activity and delegates to getItems, so a subclass may override either one; by
     * default both return null.
     */
    @Override
    public String[] getItemsFor(Activity activity, String group) {
        return getItems(group);
    }

    public String[] getItems(String value) {
        return null;
    }

    @Override
    public String getDisplayText(String text) {
        return null;
    }

    /**
     * Accepts every key, value and item array.
     */
    @Override
    public boolean validateItems(String key, String value, STKItem[] items) {
        return true;
    }

    @Override
    public String getHint(Activity activity, String title) {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
