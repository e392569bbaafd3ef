/*
 * Mixes two strings into a hex string. Each UTF-8 byte of the key is XORed with an input byte and
 * 0x80, and the input is reused from its start when it runs out; every result byte becomes two
 * uppercase hex digits.
 */
package app.cert;

import java.io.UnsupportedEncodingException;

public class XorHex {
    private static void appendHexByte(StringBuffer buf, byte b) {
        buf.append("0123456789ABCDEF".charAt((b >> 4) & 0xf));
        buf.append("0123456789ABCDEF".charAt(b & 0xf));
    }

    public static String xorEncrypt(String input, String key) throws UnsupportedEncodingException {
        byte[] inputChars = input.getBytes("utf-8");
        byte[] keyChars = key.getBytes("utf-8");

        int keyLen = keyChars.length;
        int inputLen = inputChars.length;
        // Output length follows the key, not the input, so a 3-byte key with a 5-byte input gives
        // 6 hex digits; the input must not be empty.
        byte[] output = new byte[keyLen];
        int j = 0;
        for(int i=0; i<keyLen; i=i+1){
            output[i] = (byte)(keyChars[i] ^ inputChars[j] ^ 0x80);
            j=j+1;
            if (j >= inputLen)
                j=0;
        }
        return toHex(output);
    }

    private static String toHex(byte[] data) {
        if (data == null)
            return "";

        StringBuffer output = new StringBuffer(data.length*2);
        for (int i=0; i<data.length; i=i+1){
            appendHexByte(output, data[i]);
        }
        return output.toString();
    }

}
