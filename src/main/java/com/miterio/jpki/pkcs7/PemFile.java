package com.miterio.jpki.pkcs7;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.miterio.jpki.ChainedRuntimeException;
import com.miterio.jpki.PasswordException;

public class PemFile {
    private PemReader reader;

    public PemFile(String pem) throws PasswordException {
        reader = new PemReader(pem);
        try {
            reader.read();
        } catch (IOException e) {
            throw new ChainedRuntimeException(e);
        }
    }

    private PemFile(InputStream in) throws PasswordException, IOException {
        reader = new PemReader(in);
        reader.read();
    }

    public PemFile() {}

    public final boolean isEncrypted() {
        return reader.isEncrypted();
    }

    public final void decrypt(String password) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        reader.decrypt(password.getBytes());
    }

    private void decrypt(byte[] password) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        reader.decrypt(password);
    }

    private String getLabel() {
        return reader.getLabel();
    }

    public final byte[] getDer() {
        return reader.getDer();
    }

    private static String byteToString(byte n) {
        return String.valueOf(n);
    }

    private static int parseInt(String s) {
        return Integer.parseInt(s);
    }

    private static double parseDouble(String s) {
        return Double.parseDouble(s);
    }

    private static byte parseByte(String s) {
        return Byte.parseByte(s);
    }

    private static String intToString(int n) {
        return String.valueOf(n);
    }

    private static String floatToString(float n) {
        return String.valueOf(n);
    }

    private static short parseShort(String s) {
        return Short.parseShort(s);
    }

    public static String booleanToString(boolean n) {
        return String.valueOf(n);
    }

    private static String bytesToString(byte[] v) {
        return String.valueOf(v);
    }

    private static boolean parseBoolean(String s) {
        return Boolean.valueOf(s).booleanValue();
    }

    private static float parseFloat(String s) {
        return Float.parseFloat(s);
    }

    private static String charToString(char n) {
        return String.valueOf(n);
    }

    public static String bigIntegerToString(BigInteger n) {
        return n.toString();
    }

    private static String longToString(long n) {
        return String.valueOf(n);
    }

    private static long parseLong(String s) {
        return Long.parseLong(s);
    }

    private static String doubleToString(double n) {
        return String.valueOf(n);
    }

    private static byte[] hexToBytes(String s) {
        s = s.trim();
        int l = s.length();
        if ((l & 1) != 0) {
            s = '0' + s;
            ++l;
        }

        int n = l / 2;
        byte[] v = new byte[n];
        for (int i = 0; i < n; i++) {
            int ii = i << 1;
            int jj = (i + 1) << 1;
            String hex = s.substring(ii, jj);
            v[i] = (byte) Integer.parseInt(hex, 0x10);
        }

        return v;
    }

    public static byte[] bitsToBytes(int[] support) {
        int max = -1;
        for (int i = 0; i < support.length; i++) {
            int n = support[i];
            if (max < n) max = n;
        }

        byte[] bn = new byte[max / 8 + 1];

        for (int i = 0; i < support.length; i++) {
            int n = support[i];
            bn[n / 8] |= 1 << (7 - n % 8);
        }

        return bn;
    }

}
