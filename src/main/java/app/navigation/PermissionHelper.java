/*
 * Sorts a permission request into one callback using the live grant state, the activity's
 * rationale flag, and a per-permission boolean kept in EncryptedPreferences with the permission
 * string as its key.
 */
package app.navigation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import app.prefs2.EncryptedPreferences;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks runtime permissions and dispatches the appropriate callback:
 * {@link #requestPermission} fires exactly one of {@code onGranted}, {@code onShowRationale},
 * {@code onFirstRequest}, or {@code onPermanentlyDenied}.
 */
public class PermissionHelper {
    Context context;
    /**
     * Holds the per-permission flags; initDefault runs in the constructor before any read.
     */
    EncryptedPreferences prefs;

    public interface PermissionCallback {
        void onGranted();

        void onShowRationale();

        void onFirstRequest();

        void onPermanentlyDenied();
    }

    public PermissionHelper(Context context) {
        this.context = context;
        prefs = new EncryptedPreferences(context);
        prefs.initDefault();
    }

    private boolean isPermissionRequested(String permission) {
        // Defaults to true, so a permission never stored here reads as flagged.
        return prefs.getBoolean3(permission, true);
    }

    private void setPermissionRequested(String permission, boolean value) {
        prefs.putBoolean(permission, value);
    }

    private boolean isPermissionMissing(Context context, String permission) {
        return !hasPermission(context, permission);
    }

    /** Whether the permission is granted (always so below API 23, where it is granted at install). */
    public static boolean hasPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The context must be an AppCompatActivity for the rationale check. When there is no rationale
     * to show, the first such call reports onPermanentlyDenied and clears the stored flag, and
     * every later call reports onFirstRequest.
     */
    public void requestPermission(String permission, PermissionCallback callback) {
        if (isPermissionMissing(context, permission)) {
            boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale((AppCompatActivity) context, permission);
            if (rationale) {
                callback.onShowRationale();
            } else if (isPermissionRequested(permission)) {
                // 旗標預設為 true，第一次走到這裡時清掉。
                setPermissionRequested(permission, false);
                callback.onPermanentlyDenied();
            } else {
                callback.onFirstRequest();
            }
        } else {
            callback.onGranted();
        }
    }

    /**
     * True from API 23, the same level at which hasPermission starts asking ContextCompat.
     */
    public boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
