package app.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * Full-width character utility class
 * Encoding conversion purpose: specifically handles UTF-16 fullwidth and UTF-8 halfwidth in conversions
 */
public class FullWidthChecker {

    /**
     * UTF-8 轉 UTF-16
     * @param bytes UTF-8 位元組（表面上看起來像，其實是以UTF-16去編碼）
     * @return UTF-16 編碼字串
     */
    public static String toUtf16FromUtf8(byte[] bytes){
        // Decodes with the platform default charset, then re-encodes to UTF-8; for ASCII bytes the
        // round trip is lossless, so bytes 41 00 end up as "A".
        String utf8String = new String(bytes);
        String text;
        try {
            byte[] utf8Bytes = utf8String.getBytes("UTF-8");
            // Each pair of bytes becomes one char in little-endian order; an encoding failure
            // returns "".
            text = new String(utf8Bytes, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            text = "";
        }
        return text;
    }

    /**
     * UTF-16 轉 UTF-8
     * @param utf16String UTF-16 字串
     * @return UTF-8 字串
     */
    public static String toUtf8FromUtf16(String utf16String) {
        String text = utf16String;
        try {
            // "A" becomes bytes 41 00, which decode as UTF-8 to "A" followed by U+0000. On failure
            // the input is returned unchanged.
            byte[] bytes = utf16String.getBytes("UTF-16LE");
            text = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 判斷字串是否包含全形字元
     *
     * @param str 字串
     * @return true 表示含有全形字元，false 表示不含
     */
    public static boolean containsWideChar(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // 遍歷字串的每個字元
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);

            // 檢查字元是否為半形
            if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.BASIC_LATIN
                    && !isHalfWidthChar(c)) {
                return true; // 含有全形字元
            }
        }

        return false; // 不含全形字元
    }

    /**
     * 判斷字元是否為半形字元
     *
     * @param c 字元
     * @return true 表示為半形字元，false 表示非半形字元
     */
    public static boolean isHalfWidthChar(char c) {
        // Latin-1 範圍的字元
        if (c >= 0x0000 && c <= 0x00FF) {
            return true;
        }

        // 半形片假名與韓文範圍
        if (c >= 0xFF61 && c <= 0xFFDC) {
            return true;
        }

        // 半形符號範圍
        if (c >= 0xFFE8 && c <= 0xFFEE) {
            return true;
        }

        return false;
    }

    /**
     * 左補字串至指定長度
     * @param str 原始字串
     * @param padChar 補齊字元
     * @param length 目標長度
     * @return 補齊後的字串
     */
    public static String padLeft(String str, String padChar, int length) {
        if (str == null) str = "";

        int strLen = str.length();
        // A negative length also returns str unchanged, because it is below strLen.
        if (length == 0 || length < strLen || TextUtils.isEmpty(padChar)) {
            return str;
        }

        // padChar is appended whole padLen times: ("7", "0", 3) gives "007", while ("7", "ab", 3)
        // gives "abab7", longer than length.
        int padLen = length - strLen;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < padLen; i++) {
            buffer.append(padChar);
        }
        buffer.append(str);
        return buffer.toString();
    }

    /**
     * 去除字串中所有空白字元（包含全形空白、半形空白、tab 等）
     * @param text 原始字串
     * @return 去除空白後的字串
     */
    public static String removeWhitespace(String text) {
        if (TextUtils.isEmpty(text)) return "";
        // Without the UNICODE_CHARACTER_CLASS flag, \s matches only ASCII whitespace, so U+3000
        // must be removed first.
        String replaced = replaceIdeographicSpace(text, "");
        return replaced.replaceAll("\\s", "");
    }

    /**
     * 將全形空白字元（　）替換為指定字串
     * @param text 原始字串
     * @param replacement 替換字串
     * @return 替換後的字串
     */
    public static String replaceIdeographicSpace(String text, String replacement) {
        if (TextUtils.isEmpty(text)) return text;
        // replacement is a regex replacement string, so "$" and "\" in it are treated specially.
        return text.replaceAll(Character.toString('　'), replacement);
    }

    /**
     * Unicode 轉義字串
     * @param str 原始字串
     * @return Unicode 轉義字串（\\uXXXX 格式）
     */
    public static String toUnicodeEscape(String str) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            String hex = Integer.toHexString(str.charAt(i));
            buffer.append("\\u");
            for (int j = 0; j < 4 - hex.length(); j++) {
                buffer.append("0");
            }
            buffer.append(hex);
        }
        return buffer.toString();
    }

    /**
     * 將 null 或 "null" 字串轉換為空字串
     * @param str 原始字串
     * @return 處理後的字串
     */
    public static String nullToEmpty(String str) {
        if (TextUtils.isEmpty(str)) return "";
        // The literal text "null" is treated the same as a null string.
        if (str.equals("null")) return "";
        return str;
    }

    // The names the callers use for the helpers above.

    /** A code or name from a telegram without its whitespace (half or full width). */
    public static String normalize(String text) {
        return removeWhitespace(text);
    }

    /** Text of UTF-16LE data (see toUtf16FromUtf8). */
    public static String bytesToString(byte[] bytes) {
        return toUtf16FromUtf8(bytes);
    }

    /** The text as the signature takes it (see toUtf8FromUtf16). */
    public static String encodeForSign(String text) {
        return toUtf8FromUtf16(text);
    }

    public static String buildSignText(String text) {
        return toUtf8FromUtf16(text);
    }

    /** A label without its half- or full-width blanks, e.g. "市　場" gives "市場". */
    public static String toHalfWidth(String text) {
        return removeWhitespace(text);
    }
}
