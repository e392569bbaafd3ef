/*
 * Converts between byte arrays and standard Base64 text, padded with '='. The encoder packs every
 * three bytes into four 6-bit indices into ALPHABET. The decoder reverses this through decodeChar,
 * one group of four characters at a time.
 */
package app.util;

import java.io.ByteArrayOutputStream;

public class Base64Codec {
    static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    // Maps a Base64 character to its 6-bit value; padding counts as 0
    public int decodeChar (char code) {
        if (code >= 'A' && code <= 'Z') {
            return code - 'A';
        } else if (code >= 'a' && code <= 'z') {
            return code - 'a' + 26;
        } else if (code >= '0' && code <= '9') {
            return code - '0' + 26 + 26;
        } else if (code == '+') {
            return 62;
        } else if (code == '/') {
            return 63;
        } else if (code == '=') {
            return 0;
        } else {
            throw new RuntimeException("unexpected code: " + code);
        }
    }

    /**
     * Appends decoded bytes to buffer. Whitespace (any char <= ' ') is skipped only before the
     * first group and between groups. The text must then come in complete groups of four, or
     * charAt throws StringIndexOutOfBoundsException.
     */
    public void decodeInto (String text, ByteArrayOutputStream buffer) {
        int len = text.length();
        int pos = 0;

        while (pos < len && text.charAt(pos) <= ' ') {
            pos++;
        }

        while (pos < len) {
            // Each group builds a 24-bit value. For "/w==" that is 63, 48, 0, 0, so bits =
            // 0xFF0000 and the first byte written is 255.
            int bits = decodeChar(text.charAt(pos++));
            int second = decodeChar(text.charAt(pos++));
            bits = (bits << 6) + second;

            int third = decodeChar(text.charAt(pos++));
            bits = (bits << 6) + third;

            int fourth = decodeChar(text.charAt(pos++));
            bits = (bits << 6) + fourth;
            buffer.write((bits >> 16) & 255);

            // Padding in the third or fourth character means only one or two bytes are real, and
            // decoding stops there even if more text follows.
            if (text.charAt(pos - 2) != '=') {
                buffer.write((bits >> 8) & 255);

                if (text.charAt(pos - 1) != '=') {
                    buffer.write(bits & 255);
                } else {
                    break;
                }
            } else {
                break;
            }

            while (pos < len && text.charAt(pos) <= ' ') {
                pos++;
            }
        }
    }

    public byte[] decode (String text) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream ();
        decodeInto(text, buffer);
        return buffer.toByteArray();
    }

    public String encode (byte[] data) {
        StringBuffer result = encodeInto(data, 0, data.length, null);
        return result.toString();
    }

    public StringBuffer encodeInto (byte[] data, int start, int length, StringBuffer result) {
        if (result == null) {
            // This is only the starting capacity; the StringBuffer grows as needed.
            result = new StringBuffer(data.length * 3 / 2);
        }

        // Full three-byte groups run while i <= end. With start 0 and length 5, end is 2: one
        // group covers bytes 0..2, and i stops at 3.
        int end = start + length - 3;
        int i;

        for (i = start; i <= end; ) {
            int d =
                ((((int) data[i++]) & 255) << 16) |
                ((((int) data[i++]) & 255) << 8) |
                (((int) data[i++]) & 255);
            result.append(ALPHABET[(d >> 18) & 63]);
            result.append(ALPHABET[(d >> 12) & 63]);
            result.append(ALPHABET[(d >> 6) & 63]);
            result.append(ALPHABET[d & 63]);
        }

        int last = start + length;

        // The leftover count is 0, 1 or 2. In the length-5 case, i is 3, which equals last - 2, so
        // two bytes give three characters plus one '='.
        if (i == last - 2) {
            int d = ((((int) data[i]) & 255) << 16) | ((((int) data[i + 1]) & 255) << 8);
            result.append(ALPHABET[(d >> 18) & 63]);
            result.append(ALPHABET[(d >> 12) & 63]);
            result.append(ALPHABET[(d >> 6) & 63]);
            result.append("=");
        } else if (i == last - 1) {
            // A single byte 0xFF gives d = 0xFF0000, indices 63 and 48, so the output is "/w==".
            int d = (((int) data[i]) & 255) << 16;
            result.append(ALPHABET[(d >> 18) & 63]);
            result.append(ALPHABET[(d >> 12) & 63]);
            result.append("==");
        }
        return result;
    }
}
