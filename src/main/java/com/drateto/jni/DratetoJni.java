package com.drateto.jni;

import android.util.Base64;

/**
 * Plain stand-in for the app's native crypto library (libdrateto), which is not available. It is
 * not the library's cipher: the byte transforms hand their data back unchanged, so what the app
 * stores through CipherUtils reads back the same, and the key table holds no keys, so the app's
 * encoded strings stay encoded. The method names and signatures are the library's.
 */
public class DratetoJni {
    /** The library's decrypt; the stand-in returns the data unchanged. */
    public static byte[] c(byte[] data, byte[] key) {
        return data;
    }

    /** The library's encrypt; the stand-in returns the data unchanged. */
    public static byte[] e(byte[] data, byte[] key) {
        return data;
    }

    /**
     * The library's payload encryption to text; the stand-in gives the text's bytes as Base64
     * without line breaks, so the payload reaches the server whole.
     */
    public static String f0615a(byte[] text, byte[] key, String algorithm,
                                String encoding) {
        return Base64.encodeToString(text, Base64.NO_WRAP);
    }

    /**
     * The keyType value selects the variant, and it is passed through to the native side without
     * being checked here. The stand-in returns the key unchanged.
     */
    public static byte[] g(byte[] key, byte[] iv, int keyType) {
        return key;
    }

    /** The inverse of g; the stand-in returns the key unchanged. */
    public static byte[] it(byte[] key, byte[] iv, int keyType) {
        return key;
    }

    /** An entry of the library's key table; the stand-in has no table and gives "". */
    public static String k(int keyType) {
        return "";
    }
}
