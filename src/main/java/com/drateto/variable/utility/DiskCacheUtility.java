/*
 * Wraps a DiskLruCache with static helpers that open a cache directory and then read, write and
 * remove byte entries by string id. The read, write and remove helpers all hash the id through
 * md5Key, so callers keep using their own ids while the cache sees fixed-length hex keys. The
 * other helpers take the cache returned by open, which returns null when it fails. I/O errors are
 * printed and swallowed rather than thrown to the caller.
 */
package com.drateto.variable.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import widget.ByteDecoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCacheUtility {
    private static String TAG = "DiskCacheUtility";
    private static boolean debugEnabled = false;

    private static int bufferSize = 1024;

    /**
     * Writes two lowercase hex digits per byte. Masking with 0xFF drops the sign, so byte -1 gives
     * "ff", and a single digit gets a leading zero, so 0x0A gives "0a".
     */
    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String s = Integer.toHexString(0xFF & data[i]);
            if (s.length() == 1) sb.append('0');
            sb.append(s);
        }
        return sb.toString();
    }

	public static boolean remove(DiskLruCache cache, String key) {
		try {
			if (debugEnabled) Log.d(TAG, "刪除" + key);
			// Removes the entry under the hashed key. The result of cache.remove is discarded, and
			// this method returns false in every case.
			cache.remove(md5Key(key));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
    
    public static void flushCache(DiskLruCache cache) {
        // A null cache is ignored.
        if (cache != null)
            try {
                cache.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
    }

    /**
     * The version code becomes the DiskLruCache app version, and the library discards existing
     * entries when that version changes. If the package lookup fails, 1 is used.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    private static File getCacheDirectory(Context context, String name) {
        try {
            String cachePath;
            // The external cache is used when storage is mounted or not removable. If that path
            // throws, for example when getExternalCacheDir returns null, the internal cache dir is
            // used instead. Null is returned only if both fail.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
            return new File(cachePath + File.separator + name);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String cachePath = context.getCacheDir().getPath();
                return new File(cachePath + File.separator + name);
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }
    }

    public static DiskLruCache open(Context context, String name) {
        try {
            File file = getCacheDirectory(context, name);
            // A null directory from getCacheDirectory throws here, and the catch then makes open
            // return null.
            if (!file.exists()) {
                file.mkdirs();
            }

            // Each entry has one value (index 0, used by read and write), and the size limit is
            // 100 MiB, which is 104,857,600 bytes.
            return DiskLruCache.open(file, getAppVersion(context), 1, 100 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String md5Key(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so a given id maps to the same key on a
            // given device.
            mDigest.update(key.getBytes());
            cacheKey = toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the key falls back to the decimal String hash code.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    // load bytes from cache
    public static byte[] readBytes(DiskLruCache cache, String id) {
        try {
            // get returns null for an absent key, which falls through to the null return below.
            DiskLruCache.Snapshot snapshot = cache.get(md5Key(id));
            if (snapshot != null) {
                // Reads value index 0, the only value index open configures.
                byte[] content = ByteDecoder.decode(snapshot.getInputStream(0));
                if (debugEnabled) Log.d(TAG, "讀取" + id + "成功");
                return content;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (debugEnabled) Log.d(TAG, "讀取" + id + "無對應值");
        return null;
    }

    // write bytes to cache
    public static void writeBytes(DiskLruCache cache, String id, byte[] content) {
        if (debugEnabled) Log.d(TAG, "儲存" + id);
        final String key = md5Key(id);
        try {
            // edit returns null while another edit of the same key is open. In that case nothing
            // is written and no error is reported.
            DiskLruCache.Editor editor = cache.edit(key);
            if (editor != null) {
                final OutputStream out = editor.newOutputStream(0);
                // Buffer is the smaller of content length and 1024 bytes, and at least 1 byte.
                final OutputStream outBuf = new BufferedOutputStream(out, content.length < bufferSize ? Math.max(content.length, 1) : bufferSize);
                try {
                    outBuf.write(content);
                    outBuf.close();
                } catch (IOException e) {
                    try {
                        outBuf.close();
                    } catch (IOException ignored) {
                    }
                    // Aborting discards the partial value, and the rethrow sends the error to the
                    // outer catch, so commit is skipped.
                    editor.abort();
                    throw e;
                }
                // Commit runs after outBuf is closed, so buffered bytes reach the entry.
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
