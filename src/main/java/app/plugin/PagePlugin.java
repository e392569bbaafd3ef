package app.plugin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;

/**
 * Supplies and opens plugin pages.
 */
public interface PagePlugin {
    void onPageStart();

    Fragment createFragment(Activity activity, EnumSet.EventType eventType);

    /**
     * Returns whether the page was opened for the given menu id.
     */
    boolean handleFunction(Activity activity, String id, String name, IFunction func, Bundle data);
}
