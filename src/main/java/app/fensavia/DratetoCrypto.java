/*
 * Offers static byte-array transforms, each delegating a single call to DratetoJni, plus a
 * one-time setup that reads a library name and version from string resources. encryptToUtf8 also
 * Base64-encodes the key before delegating and returns the result as UTF-8 bytes.
 */
package app.fensavia;

import android.content.Context;
import android.util.Base64;

import com.drateto.jni.DratetoJni;

import java.io.UnsupportedEncodingException;

public class DratetoCrypto {
  private static boolean libLoaded = false;

  public static byte[] encrypt(byte[] b, byte[] k, int pad) {
    return DratetoJni.e(b, k);
  }

  public static byte[] decrypt(byte[] b, byte[] k) {
    return DratetoJni.c(b, k);
  }

  /**
   * The name and version are read only while libLoaded is false. It becomes true only when both
   * are non-null, so a null leaves later calls retrying. The method returns false only when
   * reading a resource throws.
   */
  public static boolean loadNativeLibrary(Context context) {
    if (!libLoaded) {
      try {
        String libName = context.getString(NativeLibRes.so_name);
        String libVer = context.getString(NativeLibRes.so_ver);
        // The native library (libName-libVer) is not shipped: com.drateto.jni.DratetoJni stands
        // in for it in plain Java, so there is nothing to load.
        libLoaded = libName != null && libVer != null;
      } catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
    }

    return true;
  }

  public static byte[] transform(byte[] encKey1, byte[] iv, int pad) {
    return DratetoJni.it(encKey1, iv, pad);
  }

  public static byte[] convert(byte[] encKey1, byte[] iv, int pad) {
    return DratetoJni.g(encKey1, iv, pad);
  }

  public static String lookupString(int index) {
    return DratetoJni.k(index);
  }

  /**
   * An empty key or iv skips the call and returns an empty array, as does an encoding failure. The
   * key is passed both raw and as NO_WRAP Base64.
   */
  public static byte[] encryptToUtf8(byte[] key, byte[] iv, String sky4Key, String serIdentity) {
    boolean ok = key.length > 0 && iv.length > 0;
    byte[] finals = new byte[0];
    if (ok) {
      final String sky4keyBase64 = Base64.encodeToString(key, Base64.NO_WRAP);
      final String encrypted = DratetoJni.f0615a(key, iv, sky4keyBase64, serIdentity);
      try {
        finals = encrypted.getBytes("utf-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    return finals;
  }
}
