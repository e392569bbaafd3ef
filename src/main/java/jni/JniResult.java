package jni;

/**
 * Result object of a call into the native network library
 * ({@link com.drateto.network.jni.DratetoJni#getServerMaria}); the Java side reads nothing from
 * it.
 */
public class JniResult {
}
