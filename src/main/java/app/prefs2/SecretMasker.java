/*
 * Masks the values of listed keys inside log text, but only while enabled is set. maskSensitive
 * handles semicolon-separated key=value tokens from the first "FUN=" on, masking listed keys with
 * asterisks. The MYDATA value goes through maskParams, which rewrites its pipe- and
 * angle-separated key=value pairs the same way.
 */
package app.prefs2;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class SecretMasker {
	public static boolean enabled = false;
	/**
	 * Matching is exact and case-sensitive, so "pwd" or " ID" is not masked.
	 */
	public static List<String> sensitiveKeys = Arrays.asList("PERSONALID", "ID", "SID", "MID", "PWD", "HID", "UCODE", "PWDU", "CACN", "CHKCODE");

	private static String passThrough(String param) {
		return param;
	}

	private static String maskParams(String param) {
		if (TextUtils.isEmpty(param)) {
			return "";
		}
		// The regex is a character class that splits on '|' or '>' singly: "A=1|>B=2" becomes
		// "A=1", "" and "B=2", and the empty piece adds an extra "|>", giving "A=1|>|>B=2|>".
		String paramArray[] = param.split("[|>]");
		StringBuffer s = new StringBuffer();
		for (String aParamArray : paramArray) {
			if (TextUtils.isEmpty(aParamArray)) {
				s.append("|>");
				continue;
			}
			String subParam[] = aParamArray.split("=");
			int paramLength = subParam.length;

			// split drops trailing empty strings, so a piece of just "=" yields no parts and is
			// dropped, while "ID=" keeps its key with an empty value; only the text between the
			// first and second '=' is kept as the value.
			if (paramLength < 1) {
				continue;
			}
			String id = subParam[0];
			String value = "";

			if (paramLength >= 2) {
				value = subParam[1];
			}
			if (!TextUtils.isEmpty(value)) {
				// The lookup is against the key.
				if (sensitiveKeys.contains(id)) {
					value = maskValue(value);
				}
			}
			s.append(id).append("=").append(value).append("|>");
		}
		return s.toString();
	}

	public static String maskSensitive(String string) {
		if (!TextUtils.isEmpty(string)) {
			if (!enabled) {
				return string;
			}
			StringBuilder output = new StringBuilder();
			try {
				// startsWith takes a literal prefix, not a regex, so only text beginning with the
				// four chars "[|>]" passes through unchanged.
				if (string.startsWith("[|>]")) {
					return passThrough(string);
				}
				if (string.contains("FUN=")) {
					int index = string.indexOf("FUN=");
					String value =  string.substring(index, string.length());
					if (index != 0) {
						output.append(string.substring(0, index));
					}
					// Without a ';' after FUN= the tail is not appended, so the result is only the
					// text before FUN=.
					if (value.contains(";")) {
						String[] token = value.split(";");
						for (int i = 0; i < token.length; i++) {
							int ieq = token[i].indexOf("=");
							// A token without '=' has no key, so it is kept as it is.
							if (ieq < 0) {
								output.append(token[i]).append(";");
								continue;
							}
							String key = token[i].substring(0, ieq);
							if (token[i].length() >= ieq + 1) {
								value = token[i].substring(ieq + 1);
							} else {
								value = "";
							}

							if (key.equals("MYDATA")) {
								// MYDATA sub-params are masked before being appended.
								value = maskParams(value);
								output.append(key).append("=").append(value).append(";");
							} else {
								if (!TextUtils.isEmpty(value)) {
									if (sensitiveKeys.contains(key)) {
										// Passwords get a fixed twelve asterisks, so their length
										// is hidden; other listed keys get one asterisk per char.
										if (key.equals("PWD") || key.equals("PWDU")) {
											value = "************";
										} else {
											value = maskValue(value);
										}
									}
								}
								output.append(key).append("=").append(value).append(";");
							}
						}
					}
				} else {
					return string;
				}
			} catch (Exception e) {
				// On any exception the unmasked input is returned.
				e.printStackTrace();
				return string;
			}
			return output.toString();
		}
		return string;
	}

	private static String maskValue(String string) {
		if (!TextUtils.isEmpty(string)) {
			StringBuffer s = new StringBuffer();
			int len = string.length();
			for (int i = 0; i < len; i++) {
				s.append("*");
			}
			return s.toString();
		}
		return "";
	}
}
