/*
 * Holds one protocol packet's routing fields, metadata and raw payload, plus string helpers that
 * pull key=value parameters, chiefly CHKCODE, out of delimited text. parseCheckCode stores the
 * extracted code in both lastCheckCode and checkCode, and PacketParser later copies them onto its
 * response.
 */
package app.net;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class Packet {

	public String serverName;
	public int length;
	public String sessionName;
	public Meta meta;
	public Header2 header;
	public byte[] payload;
	/**
	 * PacketParser.decodeResultPacket reads index 0 as the request id and compares index 2 with
	 * 110100, so the array needs at least three entries there.
	 */
	public int[] codes;
	public String funcId;
	public String lastCheckCode;
	public String checkCode;

	public String parseCheckCode(String data) {
		String CHKCODE = extractCheckCode(data);
		lastCheckCode = CHKCODE;
		checkCode = CHKCODE;
		return CHKCODE;
	}

	/**
	 * 從傳入的字串中，提取 CHKCODE 的值
	 * <p>
	 * 例如，假設傳入的字串是 "msgid=1205,CHKCODE=3333"， 則回傳的值會是 "3333"
	 *
	 * @param src 要從這個字串中抽取
	 * @return 抽取到的值;如果找不到，會回傳空字串
	 */
	public static String extractCheckCode(String src) {
		String ret = "";
		if (TextUtils.isEmpty(src)) {
			return ret;
		}

		if (!src.contains("CHKCODE")) { // 優化：如果沒有關鍵字，就提早回傳
			return ret;
		}

		return findParam(src, "CHKCODE");
	}

	/**
	 * 從傳入的字串中，提取指定的 key 的值
	 * <p>
	 * 例如，假設傳入的字串是 "msgid=1205,CHKCODE=3333"，且要提取 "CHKCODE" 的值， 則回傳的值會是 "3333"
	 *
	 * @param src 要從這個字串中抽取
	 * @param key 此參數的值
	 * @return 抽取到的值;如果找不到，會回傳空字串
	 */
	public static String findParam(String src, String key) {
		String ret = "";
		if (TextUtils.isEmpty(src) || TextUtils.isEmpty(key)) {
			return ret;
		}

		List<String> params;// 儲存 key=value 的陣列
		// ';' takes precedence over ',', so mixed input splits only on ';'; keys are compared
		// exactly, so a space before a key name prevents a match.
		if (src.contains(";")) {
			params = Arrays.asList(src.split(";"));
		} else if (src.contains(",")) {
			params = Arrays.asList(src.split(","));
		} else {
			// A src with neither separator is a single key=value pair.
			params = Arrays.asList(src);
		}

		for (String param : params) {
			// Example: "CHKCODE=" splits to just ["CHKCODE"] because split drops trailing empty
			// strings, so the result is empty; "CHKCODE=1=2" yields "1"; the first matching key
			// wins.
			String[] tmp = param.split("=");
			if (tmp.length > 0 && tmp[0].equals(key)) {
				if (tmp.length > 1) {
					ret = trimLeadingSpaces(tmp[1]);
				}
				break;
			}
		}

		return ret;
	}

	/**
	 * Returns null or empty input unchanged; otherwise trim() also strips trailing whitespace, so
	 * " 33 " becomes "33".
	 */
	public static String trimLeadingSpaces(String src) {
		if (TextUtils.isEmpty(src)) {
			return src;
		}

		int i = 0;
		while (i < src.length() && src.charAt(i) == ' ') {
			i++;
		}
		if (i > 0) {
			src = src.substring(i);
		}
		return src.trim();
	}

	public static class Meta {
		public byte encryption;
		public int timeout;
		public int channel;
		public int retryCount;
		public int priority;
		public byte compression;
		public byte mode;
		public int sequence;
		public int offset;
		public int version;
		public int status;
	}

	public static class Header2 {
		public int total;
		public int index;
		public int size;
		public byte kind;
		public byte flag;
	}
}
