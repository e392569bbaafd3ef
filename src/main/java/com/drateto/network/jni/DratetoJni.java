package com.drateto.network.jni;

import jni.JniResult;

public class DratetoJni {

    public static native void setJNIEnv();

    public static native int checkJniConnect();

    public static native void sendAuthorizeTelegram();

    public static native void connectTacoServer();

    public static native JniResult getServerMaria(String target, String method);

}
