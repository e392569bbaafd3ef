package com.drateto.jni;

public class DratetoJni {
    public native static byte[] c(byte[] data, byte[] key);

    public native static byte[] e(byte[] data, byte[] key);

    public native static String f0615a(byte[] text, byte[] key, String algorithm,
                                       String encoding);

    /**
     * The keyType value selects the variant, and it is passed through to the native side without
     * being checked here.
     */
    public native static byte[] g(byte[] key, byte[] iv, int keyType);

    public native static byte[] it(byte[] key, byte[] iv, int keyType);

    public native static String k(int keyType);
}
