package app.plugin;

import android.content.Context;

import java.util.HashMap;

/**
 * Account and login preferences.
 */
public interface SettingsProvider {
    boolean isEnabled();

    boolean isSoundEnabled();

    /**
     * Listener is notified when settings refresh.
     */
    void addRefreshListener(RefreshListener listener);

    String getAccount();

    void load(Context context);

    boolean isAutoLogin();

    boolean isRememberPassword();

    HashMap<String, String> getSettingsMap();

    int getVersionCode();
}
