/*
 * Stores encrypted content in files in the app's private internal storage, encrypting through
 * CipherUtils on write and decrypting on read. The default file's name joins CommonInfo.appVersion
 * and CommonInfo.token with an underscore and then encrypts the result, so a change in either
 * value points the default methods at a different file. On a write failure the context is cast to
 * ErrorListener and told of the error, so write callers must pass a context that implements it.
 */
package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.ErrorListener;

import app.prefs2.CipherUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class InternalFileUtility {
    public static void deleteDefaultFile(Context context) {
        String tkName = CommonInfo.appVersion + "_" + CommonInfo.token;
        tkName = CipherUtils.encryptString(tkName);
        File file = new File(context.getFilesDir().getAbsolutePath()
                + "/" + tkName);
        // A missing file is not an error, and the result of delete is ignored.
        if (file.exists())
            file.delete();
    }

    /**
     * The name is used as given, without encryption, unlike the default-file name.
     */
    public static void deleteFile(Context context, String name) {
        File file = new File(context.getFilesDir().getAbsolutePath()
                + "/" + name);
        if (file.exists())
            file.delete();
    }

    public static byte[] readDefaultFile(Context context) {
        String tkName = CommonInfo.appVersion + "_" + CommonInfo.token;
        tkName = CipherUtils.encryptString(tkName);
        return readFile(context, tkName);
    }

    public static byte[] readFile(Context context, String filename) {
        // Any exception, including a missing file or a decryption failure, is swallowed and gives
        // null.
        try {
            FileInputStream inputStream = context.openFileInput(filename);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
            // The bytes are decrypted before being returned, mirroring encryptBytes in the write
            // methods.
            return CipherUtils.decryptBytes(data);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Overwrites the default file with encrypted UTF-8 text; if encoding gives null nothing is
     * written.
     */
    public static void writeDefaultFile(Context context, String content) {
        try {
            String tkName = CommonInfo.appVersion + "_" + CommonInfo.token;
            tkName = CipherUtils.encryptString(tkName);
            // MODE_PRIVATE truncates any existing file, so the old content is gone even when
            // encoding later yields null and nothing is written.
            FileOutputStream outStream = context.openFileOutput(tkName, Context.MODE_PRIVATE);
            try {
                byte[] cont = StockItemHelper.encodeUtf8(content);
                if (cont != null) {
                    outStream.write(CipherUtils.encryptBytes(cont));
                    outStream.flush();
                }
            } finally {
                outStream.close();
            }

        } catch (Exception e) {
            ((ErrorListener) context).onError(e, content);
            e.printStackTrace();
        }
    }

    /**
     * Same steps as writeDefaultFile, but under a caller-chosen name that is used without
     * encryption.
     */
    public static void writeFile(Context context, String filename, String content) {
        try {
            FileOutputStream outStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                byte[] cont = StockItemHelper.encodeUtf8(content);
                if (cont != null) {
                    outStream.write(CipherUtils.encryptBytes(cont));
                    outStream.flush();
                }
            } finally {
                outStream.close();
            }

        } catch (Exception e) {
            ((ErrorListener) context).onError(e, content);
            e.printStackTrace();
        }
    }
}
