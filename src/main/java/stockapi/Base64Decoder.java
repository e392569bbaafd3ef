/*
 * Decodes base-64 text into bytes. Characters map to 6-bit values, and each group of four packs
 * into 24 bits that give up to three bytes on a stream; decode returns that stream as an array.
 */
package stockapi;

import java.io.ByteArrayOutputStream;

public class Base64Decoder {
    /**
     * Define the base-64 translation table
     */
    static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Range offsets give values 0 to 63, so 'a' is 0 + 26 = 26 and '9' is 9 + 52 = 61. '=' counts
     * as 0 so a padded group still adds up, and any other character throws.
     */
    public int decodeSextet(char b64) {
        if (b64 >= 'A' && b64 <= 'Z') {
            return b64 - 'A';
        } else if (b64 >= 'a' && b64 <= 'z') {
            return b64 - 'a' + 26;
        } else if (b64 >= '0' && b64 <= '9') {
            return b64 - '0' + 52;
        } else if (b64 == '+') {
            return 62;
        } else if (b64 == '/') {
            return 63;
        } else if (b64 == '=') {
            return 0;
        }
        throw new RuntimeException("unexpected code: " + b64);
    }

    public void decodeInto(String base64, ByteArrayOutputStream dst) {
        int len = base64.length();
        int i = 0;

        while (true) {
            // get rid of white space
            while (i < len && base64.charAt(i) <= ' ') {
                i++;
            }

            if (i == len) {
                break;
            }

            // Whitespace is skipped only between groups, so four characters must follow it; a
            // shorter tail makes charAt throw. For TQ==, 19 << 18 plus 16 << 12 is 5046272, and
            // its top byte is 77.
            int bits = (decodeSextet(base64.charAt(i)) << 18)
                    + (decodeSextet(base64.charAt(i + 1)) << 12)
                    + (decodeSextet(base64.charAt(i + 2)) << 6)
                    + (decodeSextet(base64.charAt(i + 3)));

            dst.write((bits >> 16) & 0x000000FF);

            // padding ends the output early
            if (base64.charAt(i + 2) == '=') {
                break;
            }

            dst.write((bits >> 8) & 0x000000FF);

            if (base64.charAt(i + 3) == '=') {
                break;
            }

            dst.write((bits) & 0x000000FF);

            i += 4;
        }
    }

    public byte[] decode(String base64) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        decodeInto(base64, buf);

        return buf.toByteArray();
    }

}
