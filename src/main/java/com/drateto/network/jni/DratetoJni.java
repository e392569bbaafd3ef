package com.drateto.network.jni;

import jni.JniResult;

/**
 * Plain stand-in for the native network library, which is not available: it opens no connection
 * of its own. The app's connections go through its Java sockets (app.net); checkJniConnect reports
 * that no native connection is up, and getServerMaria answers with an empty result.
 */
public class DratetoJni {

    private static boolean envSet;

    public static void setJNIEnv() {
        envSet = true;
    }

    /** 0: no native connection (the stand-in has none); -1 before setJNIEnv. */
    public static int checkJniConnect() {
        return envSet ? 0 : -1;
    }

    /** Nothing to send without a native connection. */
    public static void sendAuthorizeTelegram() {
    }

    /** Nothing to connect without the native library. */
    public static void connectTacoServer() {
    }

    public static JniResult getServerMaria(String target, String method) {
        return new JniResult();
    }

}
