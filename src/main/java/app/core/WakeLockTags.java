/*
 * Builds a wake-lock tag string from the process id, the lock's identity hash and an optional
 * suffix.
 */
package app.core;

import android.os.PowerManager;
import android.text.TextUtils;

@Deprecated
public class WakeLockTags {
    public static String createWakeLockTag(PowerManager.WakeLock lock, String param){
        // Puts the pid in the upper 32 bits and the identity hash in the lower bits, so pid 1234
        // and hash 5 give 5299989643269.
        long hex = ((long) android.os.Process.myPid()) << 32 | (long) System.identityHashCode(lock);
        // The number is turned into decimal digits, not hexadecimal.
        String hexString = String.valueOf(hex);
        String paramString = String.valueOf(true == TextUtils.isEmpty(param) ? "" : param);
        // A null or empty param leaves only the number's digits.
        return paramString.length() != 0 ? hexString.concat(paramString) : new String(hexString);
    }
}
