package app.plugin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.EnumSet.EventType;
import com.drateto.variable.object.IFunction;

/**
 * Supplies and opens plugin pages.
 */
public interface PagePlugin {
    void initialize();

    Fragment createPage(Activity activity, EnumSet.EventType eventType);

    /**
     * Returns whether the page was opened for the given page id.
     */
    boolean openPage(Activity activity, String pageId, String title, IFunction func, Bundle data);
}
