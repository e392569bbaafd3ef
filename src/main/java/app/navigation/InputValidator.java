/*
 * Checks typed text against a maximum length and a regex, counting length in bytes per code point,
 * and remembers the last text that passed so an invalid edit can be reverted.
 */
package app.navigation;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
    /**
     * Shared by every caller; each field calls reset when its editing starts, so one field's input
     * does not replace another's.
     */
    public static String lastValidText = "";

    public static void reset() {
        lastValidText = "";
    }

    /**
     * 若输入文字不合规：返回之前合规的输入文字,
     * 否则：返回输入文字．
     */
    public static String validateOrKeep(String text, String maxInputLength, String regex) {
        // Empty text is returned as is and leaves lastValidText unchanged.
        if (TextUtils.isEmpty(text))
            return text;
        if (!isValid(text, maxInputLength, regex))
            return lastValidText;

        // 若输入文字合规則會更新 lastValidText
        lastValidText = text;
        return text;
    }

    /**
     * Each code point adds one unit per non-zero byte: 'A' adds 1 and a character from U+0100 to
     * U+FFFF adds 2, so "2330" counts 4. maxInputLength must parse as an int or parseInt throws.
     * The regex is compiled on every call and must match the whole text.
     */
    public static boolean isValid(String text, String maxInputLength, String regex) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            int tmp = Character.codePointAt(text, i);
            while (tmp > 0) {
                ++length;
                tmp = tmp >> 8;
            }
        }
        if (length > Integer.parseInt(maxInputLength))
            return false;

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }
}
