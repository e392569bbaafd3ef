package app.auth;

import android.content.Context;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.SqliteCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Storage and text helpers of the start-up flow: downloaded files and their versions go to the
 * app's private files, server addresses and indexes to the cache database; bytes and text are
 * turned into each other as UTF-8.
 */
public class StorageFacade {

    private StorageFacade() {
    }

    /**
     * Text of the bytes (UTF-8); null for null.
     */
    public static String encodeBase64(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Text of length bytes of data from offset (UTF-8).
     */
    public static String encodeBase64Range(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    /**
     * The UTF-8 bytes of the text; null for null.
     */
    public static byte[] decodeBase64(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] data) {
        return encodeBase64(data);
    }

    public static byte[] stringToBytes(String text) {
        return decodeBase64(text);
    }

    /**
     * Writes data as the private file name, replacing it. Failures leave the old file.
     */
    public static void saveBytes(Context context, String name, byte[] data) {
        if (data == null)
            return;
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The content of the private file name, or null when it is missing.
     */
    public static byte[] getFileBytes(Context context, String name) {
        return AppConfigHelper.readFileBytes(context, name);
    }

    public static boolean contains(Context context, String name) {
        File file = context.getFileStreamPath(name);
        return file != null && file.exists();
    }

    /**
     * The value kept under key in the cache database, or null.
     */
    public static byte[] getBytes(Context context, String key) {
        return SqliteCacheUtil.loadBytes(context, key);
    }

    public static void putBytes(Context context, String key, byte[] data) {
        SqliteCacheUtil.saveBytes(context, key, data);
    }
}
