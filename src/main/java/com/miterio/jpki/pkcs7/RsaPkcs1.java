package com.miterio.jpki.pkcs7;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Random;

import com.miterio.jpki.security.CertificateProcessingException;

public final class RsaPkcs1 {
    private static int blockType0;
    private static int blockType1 = 1;
    private static int blockType2 = 2;
    private static Random random = new SecureRandom();

    private static void setRandom(Random random) {
        RsaPkcs1.random = random;
    }

    private static byte[] privateDecrypt(RSAPrivateKey privateKey, byte[] data) throws CertificateProcessingException {
        BigInteger modulus = privateKey.getModulus();
        BigInteger exponent = privateKey.getPrivateExponent();
        BigInteger enc = new BigInteger(1, data);
        BigInteger dec = enc.modPow(exponent, modulus);
        return unpad(dec.toByteArray(), 2);
    }

    public static byte[] privateEncrypt(RSAPrivateKey privateKey, byte[] data) {
        BigInteger modulus = privateKey.getModulus();
        BigInteger exponent = privateKey.getPrivateExponent();
        byte[] padded = pad(data, modulus.bitLength() / 8, 1);
        BigInteger enc = new BigInteger(1, padded);
        BigInteger res = enc.modPow(exponent, modulus);

        byte[] rs = res.toByteArray();
        int bspOfLittleEndian = (modulus.bitLength() + 7) / 8;
        if (rs.length != bspOfLittleEndian) {
            byte[] rs2 = new byte[bspOfLittleEndian];
            if (rs.length > bspOfLittleEndian) {
                System.arraycopy(rs, rs.length - bspOfLittleEndian, rs2, 0, bspOfLittleEndian);
            } else {
                System.arraycopy(rs, 0, rs2, bspOfLittleEndian - rs.length, rs.length);
            }

            rs = rs2;
        }
        return rs;
    }

    private static byte[] publicEncrypt(RSAPublicKey publicKey, byte[] data) {
        BigInteger modulus = publicKey.getModulus();
        BigInteger exponent = publicKey.getPublicExponent();
        byte[] padded = pad(data, modulus.bitLength() / 8, 2);
        BigInteger enc = new BigInteger(1, padded);
        BigInteger res = enc.modPow(exponent, modulus);

        byte[] rs = res.toByteArray();
        int bspOfLittleEndian = (modulus.bitLength() + 7) / 8;
        if (rs.length != bspOfLittleEndian) {
            byte[] rs2 = new byte[bspOfLittleEndian];
            if (rs.length > bspOfLittleEndian) {
                System.arraycopy(rs, rs.length - bspOfLittleEndian, rs2, 0, bspOfLittleEndian);
            } else {
                System.arraycopy(rs, 0, rs2, bspOfLittleEndian - rs.length, rs.length);
            }

            rs = rs2;
        }
        return rs;
    }

    public static byte[] publicDecrypt(RSAPublicKey publicKey, byte[] data) throws CertificateProcessingException {
        BigInteger modulus = publicKey.getModulus();
        BigInteger exponent = publicKey.getPublicExponent();
        BigInteger enc = new BigInteger(1, data);
        BigInteger dec = enc.modPow(exponent, modulus);
        return unpad(dec.toByteArray(), 1);
    }

    private static byte[] unpad(byte[] data, int padType) throws CertificateProcessingException {
        int n = 0;
        if (data[0] == 0) n++;
        int padData;

        if (data[n++] != padType) {
            throw new CertificateProcessingException("invalid padding type");
        }
        if (padType == 1) {
            for (; n < data.length; n++) {
                if ((data[n] & 0xff) == 0xff) {
                    continue;
                } else if (data[n] == 0) {
                    n++;
                    break;
                } else {
                    throw new CertificateProcessingException(
                            "invalid padding");
                }
            }
            padData = data.length - n;
            byte ret[] = new byte[padData];
            System.arraycopy(data, n, ret, 0, padData);
            return ret;
        } else if (padType == 2) {
            for (; n < data.length && data[n++] != 0; )
                ;

            padData = data.length - n;
            byte ret[] = new byte[padData];
            System.arraycopy(data, n, ret, 0, padData);
            return ret;
        } else {
            throw new CertificateProcessingException("invalid padding type");
        }
    }

    private static byte[] pad(byte[] data, int len, int padType) {
        int n = 0;

        if (data.length > len - 11)
            throw new IllegalArgumentException("input data too long");
        byte[] ret = new byte[len];
        int padLen = len - 3 - data.length;

        if (padType == 1) {
            int ff;

            ret[n++] = 0;
            ret[n++] = 1;
            for (ff = padLen + 2; n < ff; ret[n++] = (byte) 0xff)
                ;

            ret[n++] = 0;

        } else if (padType == 2) {
            ret[n++] = 0;
            ret[n++] = 2;

            for (int ff = padLen + 2; n < ff; ret[n++] = (byte) (1 + random.nextInt(0xfe)))
                ;

            ret[n++] = 0;

        } else {
            throw new IllegalArgumentException("invalid padding type");
        }

        System.arraycopy(data, 0, ret, n, data.length);
        return ret;
    }
}
