package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

/**
 * Host services of the trade library (stored files, log level, web and login hooks, biometric
 * state); BaseActionHandler gives defaults for name, items, text, validation, hint and enabled.
 */
public interface ActionHandler {
    String getName();

    /**
     * Items for a group; BaseActionHandler forwards to getItems and returns null.
     */
    String[] getItemsFor(Activity activity, String group);

    String getDisplayText(String text);

    /**
     * true means the items pass; default accepts all.
     */
    boolean validateItems(String key, String value, STKItem[] items);

    String getHint(Activity activity, String key);

    boolean isEnabled();

    boolean openUrl(String uri);

    void setBaseUrl(String str);

    byte[] readAsset(Context context, String str);

    ArrayList<String> getFunctionList();

    String getStringValue(Context context, String str);

    int getVersionCode();

    boolean checkCustomLogin(Activity activity);

    boolean isDebugMode();

    boolean isTradeReady();

    boolean callHost(Activity activity, String event, String functionName, Object object);

    int[] getGuideViewIds(Activity activity);

    Drawable getIconDrawable(Activity activity, String objectName);

    void setLayoutBounds(Object object, int left, int top, int width, int height);

    void setLogLevel(int logLevel);

    boolean isAppReady();

    void refresh(Activity activity);

    Object getHost(Activity activity);

    int getHostId(Activity activity);

    void writeAsset(Context context, String str, byte[] bArr);

    boolean isAuthorizedState(Activity activity);

    boolean isNetworkOk();

    boolean isVerified();

    boolean isLoggedIn(Object object);

    String getAppKey();

    void setAppKey(String str);

    Drawable getDrawable(Activity activity, String objectName);

    void setLanguage(String str);

    boolean isOnline();

    String getAccountId();

    void notifyHost(String event, String action);

    String translate(String inputStr);

    boolean isLetter(String value);

    void openSession(Context context, int mode, String account);

    String getBaseUrl();

    /** Hands the group stocks (GSTK, "code:stock,stock@...") of the synced custom lists on. */
    void applyGroupStocks(Activity activity, String groupStocks);

    /** The 0-based theme mode used while none is stored; must be a number. */
    String getDefaultThemeMode();

    /** Whether getAccountId() gives the uid of the behaviour reports. */
    boolean hasCustomUid();

    /** Takes the quote server's session key (serial) after each received packet. */
    void setSessionKey(String sessionKey);

    /** Whether links marked external open in the device's browser instead of the app's web page. */
    boolean useExternalBrowser(Activity activity);
}
