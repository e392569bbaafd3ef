package app.fensavia;

import android.content.Context;

import app.auth.StorageFacade;

/**
 * Stand-in for the native carrier-login helper (the native library is not shipped, see
 * DratetoCrypto). It answers from what the app itself stored: a "lite" login can be reused only
 * when a carrier authentication has saved its subscriber id ("chtLiteUid"), and no extra
 * authentication rounds are asked for beyond the one the login flow makes.
 */
public class CipherUtil {
    private static CipherUtil instance;

    public static synchronized CipherUtil getInstance() {
        if (instance == null) {
            instance = new CipherUtil();
        }
        return instance;
    }

    /** How many more carrier authentications the login must make: none beyond its own. */
    public int getRequiredLoginCount(Context context) {
        return 0;
    }

    /** Whether a stored carrier "lite" login (its subscriber id) may be reused. */
    public boolean canLoginViaLite(Context context) {
        byte[] uid = StorageFacade.getFileBytes(context, "chtLiteUid");
        return uid != null && uid.length > 0;
    }
}
