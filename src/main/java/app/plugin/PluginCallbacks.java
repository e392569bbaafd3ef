package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.drateto.variable.object.STKItem;

/**
 * Callbacks a plugin exposes to the host; AbstractPluginBase supplies a null title default.
 */
public interface PluginCallbacks {
    /**
     * Title for the given tab index; null means no title.
     */
    String getTitle(int tabIndex);

    String[] getOptions(int tabIndex);

    String getIdentifier();

    boolean isVisible();

    void onAttach(Context context);

    void onBind(Activity activity);

    void onResume(Activity activity);

    void onReset();

    boolean isSupported();

    String getIconName();

    int getPriority();

    boolean matches(String value);

    /**
     * Returns the Bundle to use, possibly a new one built from args.
     */
    Bundle buildArgs(Context context, Bundle args);

    void handleArgs(Context context, Bundle args);

    String getPathFromUri(Uri uri);

    String resolveName(String name);

    String getUrl();

    boolean needsUpdate();

    void log(int level, String message);

    void release();

    String getKey();

    String getCategory();

    boolean accepts(STKItem item);

    void onRefresh();

    String getTag();

    int mapCode(int code);

    int getOrder();

    String getUserId();

    String getSummary();

    String getVersionName();

    String normalize(String value);

    boolean hasSettings();

    String getDescription();

    /**
     * Flag looked up by index.
     */
    boolean isFlagSet(int flagIndex);

    String getString(Context context, String key);

    int getMinVersion();

    int getLevel();
}
