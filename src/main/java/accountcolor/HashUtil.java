package accountcolor;

import android.content.Context;

import app.prefs2.EncryptedPreferences;

import com.drateto.securities.object.ACCInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Per-account keys and colours: the colour an account's name is shown in (chosen in the account
 * nickname dialog and stored under "<type>-<accountKey>_nickNameColor"), and hashed keys that
 * keep a user id out of the stored key names.
 */
public class HashUtil {

    /** The colour shown when none was chosen and the broker lists none. */
    private static final String DEFAULT_COLOR = "#FFFFFF";

    /**
     * The colour ("#rrggbb") chosen for the account, else the first colour the broker offers,
     * else white.
     */
    public static String getAccountColor(Context context, String accountKey, String type) {
        String[] choices = ACCInfo.getInstance().getCustomDisplayAccNameColors();
        String fallback = choices != null && choices.length > 0 ? choices[0] : DEFAULT_COLOR;
        EncryptedPreferences preferences = new EncryptedPreferences(context);
        preferences.initDefault();
        String color = preferences.getString(type + "-" + accountKey + "_nickNameColor", fallback);
        return color == null || color.length() == 0 ? fallback : color;
    }

    /** prefix followed by the SHA-256 hex digest of userId. */
    public static String buildKey(String prefix, String userId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((userId == null ? "" : userId).getBytes("UTF-8"));
            StringBuilder key = new StringBuilder(prefix == null ? "" : prefix);
            for (byte b : hash) {
                key.append(String.format("%02x", b & 0xff));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
