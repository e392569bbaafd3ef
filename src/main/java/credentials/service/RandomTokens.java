/*
 * Makes tokens from 16 random bytes, Base64-encoded URL-safe without padding or wrapping, so each
 * has 22 characters.
 */
package credentials.service;

import android.util.Base64;

import java.util.Random;

// Token generation.
public final class RandomTokens {
    private static final Random random = new Random();

    public static String randomBase64Token() {
        final byte[] token = new byte[16];
        random.nextBytes(token);
        return Base64.encodeToString(token, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
