package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * Wide plugin contract; BaseActionHandler gives defaults for name, items, text, validation, hint
 * and enabled.
 */
public interface ActionHandler {
    String getAction();

    /**
     * Raw bytes stored under key; save writes the same key.
     */
    byte[] loadBytes(Context context, String key);

    void onCreate(Activity activity);

    boolean isBusy();

    ArrayList<String> getList();

    Object createHolder(Activity activity);

    void setTitle(String title);

    String getPathFor(Context context, String key);

    int getMenuId(Activity activity);

    boolean isEnabled();

    Drawable getIcon(Activity activity, String key);

    /**
     * Items for a group; BaseActionHandler forwards to getItems and returns null.
     */
    String[] getItemsFor(Activity activity, String group);

    boolean isReady();

    void select(String key);

    void onRequest(int code);

    void save(Context context, String key, byte[] content);

    void layout(Object target, int left, int top, int right, int bottom);

    boolean exists(String key);

    String getGroup();

    Drawable getDrawable(Activity activity, String key);

    boolean accepts(String param);

    void remove(String path);

    String getName();

    String getDisplayText(String text);

    /**
     * true means the items pass; default accepts all.
     */
    boolean validateItems(String key, String value, STKItem[] items);

    int getRequestCode();

    /**
     * Delivers a result string for the given request code.
     */
    void onMessage(Context context, int requestCode, String result);

    boolean isStandalone();

    boolean isVisible(Activity activity);

    boolean canOpen(Activity activity);

    boolean handleResult(Activity activity, String key, String value, Object result);

    int[] getColors(Activity activity);

    String encode(String value);

    boolean matchesHolder(Object target);

    boolean isVisibleInMenu();

    boolean needsConfirm();

    String getHint(Activity activity, String key);

    void apply(String data, String result);

    boolean isDefault();

    String getCategory();
}
