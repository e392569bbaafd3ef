package app.util;

import android.content.Context;

import com.drateto.variable.utility.AppConfigHelper;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversions between bytes and text, and the bytes of a file of the app.
 */
public class ByteUtil {

	public static String bytesToString(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static String decodeBytes(byte[] data) {
		return bytesToString(data);
	}

	public static String encode(byte[] data) {
		return bytesToString(data);
	}

	public static byte[] encode(String text) {
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	/** The bytes of the app's file, else of the asset of that name; null when neither is there. */
	public static byte[] readFile(Context context, String fileName) {
		byte[] data = AppConfigHelper.readFileBytes(context, fileName);
		return data != null ? data : AppConfigHelper.loadAsset(context, fileName);
	}
}
