package app.plugin;

import android.content.Context;

import java.util.HashMap;

/**
 * Login settings of the trade library: offline mode, login type and flow, redirect commands.
 */
public interface SettingsProvider {
    boolean isEnabled();

    boolean isOffline();

    boolean isMenuDisabled();

    boolean isLocked();

    boolean hasCustomMenu();

    boolean supportsShowMode();

    boolean isFirstRunCheckEnabled();

    /**
     * Listener is notified when settings refresh.
     */
    void setRefreshListener(RefreshListener listener);

    String getLoginType();

    void restartLogin(Context context);

    boolean isFirstSocialLogin();

    boolean hasUser();

    HashMap<String, String> getRedirectCommandMap();

    int getFlowState();
}
