/*
 * Keeps one process-wide Properties table of UI messages. On its first call, loadMessages builds
 * the table from a raw resource chosen by CommonInfo.timeout, then adds or overrides entries from
 * the app-private file MSG.txt; later calls return the same table. getMessages returns only a
 * table that already exists, so loadMessages must run first. Both methods are synchronized on the
 * class.
 */
package app.messages;

import android.annotation.SuppressLint;
import android.content.Context;

import com.drateto.finance.chart.MessageResourceIds;
import com.drateto.variable.object.CommonInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class MessageProperties {
	private static Properties messages = null;

	public static synchronized Properties getMessages() {
		if (messages != null) {
			return messages;
		}
		throw new NullPointerException("MessageProperties not init. You must do initMessageProperties first.");
	}

	@SuppressLint("NewApi")
	public static synchronized Properties loadMessages(Context context) {
		// A null context is accepted only when the table already exists.
		if (messages == null && context == null) {
			throw new NullPointerException("MessageProperties not init. Null context found.");
		}
		if (messages == null) {
			messages = new Properties();
			// The chart_message_cn resource is loaded only when timeout equals this value;
			// otherwise chart_message is used.
			if (CommonInfo.timeout == 100002) {
				loadRawResource(context, MessageResourceIds.chart_message_cn, messages);
			} else {
				loadRawResource(context, MessageResourceIds.chart_message, messages);
			}
			byte[] result = readFileBytes(context, "MSG.txt");
			if (result != null) {
				String msg = bytesToString(result);
				// MSG.txt is decoded as UTF-8, trimmed and split on CRLF. Each line that splits on
				// ';' into exactly two parts sets a key and value: "a;b" sets a to b, while
				// "a;b;c" is skipped.
				String[] images = msg.split("\r\n");
				for (int i = 0; i < images.length; i++) {
					String ikey = images[i];
					String[] keyValue = ikey.split(";");
					if (keyValue.length == 2) {
						messages.setProperty(keyValue[0], keyValue[1]);
					}
				}
			}
		}
		return messages;
	}

	public static byte[] readFileBytes(Context mContext, String fileName) {
		try {
			FileInputStream fis = mContext.openFileInput(fileName);
			// Sizes the buffer from available() and does a single read. A missing file or a null
			// context returns null.
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			fis.close();
			return buffer;
		} catch (IOException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	private static void loadRawResource(Context context, int resId, Properties props) {
		InputStream rawResource = context.getResources().openRawResource(resId);
		InputStreamReader reader = null;
		try {
			// If the UTF-8 reader cannot be created, the raw stream is loaded instead, which
			// Properties reads as ISO 8859-1. Load errors are ignored, leaving any entries read so
			// far.
			reader = new InputStreamReader(rawResource, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
		}
		try {
			if (reader == null)
				props.load(rawResource);
			else
				props.load(reader);
		} catch (IOException e) {
		} finally {
			try {
				rawResource.close();
			} catch (IOException e) {
			}
		}
	}

	public static String bytesToString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return decodeUtf8(bytes, 0, bytes.length);
	}

	/**
	 * Returns the trimmed decoded text, or an empty string if decoding throws.
	 */
	public static String decodeUtf8(byte[] bytes, int offset, int len) {
		String content = "";
		try {
			content = new String(bytes, offset, len, "UTF-8");
			return content.trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return content;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return content;
		}
	}
}
