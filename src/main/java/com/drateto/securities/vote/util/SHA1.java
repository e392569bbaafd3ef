/*
 * Hashes a password string with SHA-1 and returns the digest as 40 lowercase hex characters.
 */
package com.drateto.securities.vote.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1
{

    private static String convertToHex(byte[] data)
    {
        StringBuilder buf = new StringBuilder();
        int halfbyte;
        int two_halfs;

        for (byte b : data)
        {
            // The byte is sign-extended to int, so the mask keeps only the high nibble: 0xAF gives
            // 10, written 'a'.
            halfbyte = (b >>> 4) & 0x0F;
            two_halfs = 0;
            do
            {

                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                // Second pass writes the low nibble; the do-while runs exactly twice per byte.
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String getResult(String Password) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        String hashCode;
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes each char as one byte (unmappable ones as '?'), so the char count
        // equals the byte count.
        md.update(Password.getBytes("iso-8859-1"), 0, Password.length());
        byte[] sha1hash = md.digest();
        hashCode = convertToHex(sha1hash);
        return hashCode;
    }
}
