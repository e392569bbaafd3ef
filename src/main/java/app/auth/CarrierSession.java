package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The carrier-billing session of this run: which carrier bills the user (0 = internet, no
 * carrier), the carrier account the login flow got back, whether the carrier session is on, the
 * forced connection mode, and whether the carrier menu is shown at the next start. It holds state
 * only: the subscription itself is checked by the login flow against the carrier's server.
 */
public final class CarrierSession {
    /** Preferences file and key of the flag that shows the carrier menu at the next start. */
    private static final String PREFS_NAME = "CarrierSession";
    private static final String KEY_SHOW_TELE = "ShowTele";

    private static int carrierType = 0;
    private static boolean teleEnabled = false;
    private static boolean forceWifi = false;
    private static boolean forceCell = false;
    private static String accountId;
    private static String accountPassword;

    private CarrierSession() {
    }

    public static int getCarrierType() {
        return carrierType;
    }

    public static void setCarrierType(int type) {
        carrierType = type;
    }

    /** The billing type of the session; 0 when no carrier bills the user. */
    public static int getChargeType() {
        return carrierType;
    }

    /** The carrier name that requests and settings use for the current type. */
    public static String getCarrierName() {
        switch (carrierType) {
            case 1:
                return "CHT";
            case 2:
                return "FET";
            case 4:
                return "QMA";
            case 5:
                return "TCC";
            default:
                return "INTERNET";
        }
    }

    /** True when a carrier (not the internet plan) bills the user. */
    public static boolean isKnownCarrier() {
        return carrierType != 0;
    }

    public static boolean isTeleEnabled() {
        return teleEnabled;
    }

    public static void setTeleEnabled(boolean enabled) {
        teleEnabled = enabled;
    }

    public static boolean isForceWifi() {
        return forceWifi;
    }

    public static void setForceWifi(boolean force) {
        forceWifi = force;
    }

    public static boolean isForceCell() {
        return forceCell;
    }

    public static void setForceCell(boolean force) {
        forceCell = force;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static void setAccountId(String id) {
        accountId = id;
    }

    public static void setAccountPassword(String password) {
        accountPassword = password;
    }

    /** Stores whether the carrier menu is shown at the next start. */
    public static void saveTeleVisibility(Context context, boolean visible) {
        prefs(context).edit().putBoolean(KEY_SHOW_TELE, visible).apply();
    }

    /** Whether the carrier menu is shown; it is until a login stores otherwise. */
    public static boolean shouldShowTele(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_TELE, true);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
