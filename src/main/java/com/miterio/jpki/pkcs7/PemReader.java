package com.miterio.jpki.pkcs7;

import com.miterio.codec.Base64Utils;
import com.miterio.jpki.ChainedRuntimeException;
import com.miterio.jpki.PasswordException;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PemReader {
    private BufferedReader lines;
    private String cipherName;
    private byte[] iv;
    protected String label;
    private byte[] der;

    public PemReader(InputStream in) {
        Reader reader = new InputStreamReader(in);
        lines = new BufferedReader(reader);
    }

    public PemReader(String pem) {
        Reader reader = new StringReader(pem);
        lines = new BufferedReader(reader);
    }

    public final boolean isEncrypted() {
        return cipherName != null;
    }

    public final void decrypt(String password) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        decrypt(password.getBytes());
    }

    public final void decrypt(byte[] password) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        AlgorithmId algorithmId = ObjectIdentifiers.lookup(cipherName);
        if (algorithmId == null)
            throw new NoSuchAlgorithmException(cipherName);

        String algorithm = AlgorithmOids.getName(algorithmId);
        if (algorithm == null)
            throw new NoSuchAlgorithmException(cipherName);

        Cipher cipher = Cipher.getInstance(algorithm);
        int n = algorithm.indexOf("/");
        if (n > 0) algorithm = algorithm.substring(0, n);
        int keyLength;
        if (algorithm.equalsIgnoreCase("DES")) keyLength = 8;
        else if (algorithm.equalsIgnoreCase("DESede")) keyLength = 24;
        else throw new NoSuchAlgorithmException(algorithm);

        byte[] key = new byte[keyLength];
        deriveKey("MD5", password, iv, 1, key, null);
        SecretKeySpec spec = new SecretKeySpec(key, algorithm);
        IvParameterSpec params = new IvParameterSpec(iv);
        try {
            cipher.init(Cipher.DECRYPT_MODE, spec, params);
        } catch (InvalidKeyException e) {
            throw new ChainedRuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new ChainedRuntimeException(e);
        }
        der = cipher.doFinal(der);
    }

    public final boolean read() throws PasswordException, IOException {
        label = null;
        cipherName = null;
        iv = null;
        der = null;

        String line = lines.readLine();
        if (line == null) return false;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        String trimmedLine;
        do {
            trimmedLine = line.trim();
            if (!trimmedLine.equals("")) break;
            line = lines.readLine();
            if (line == null) return false;
        } while (true);

        if (trimmedLine.startsWith("-----BEGIN ")) {
            int n = trimmedLine.indexOf("-----", 11);
            if (n < 0) throw new PasswordException("Invalid PEM Format");

            String label = trimmedLine.substring(11, n);
            String footer = "-----END " + label + "-----";
            this.label = label;

            do {
                line = lines.readLine();
                if (line == null) throw new PasswordException("Invalid PEM format");
                trimmedLine = line.trim();
            } while (trimmedLine.equals(""));

            if (trimmedLine.startsWith("Proc-Type: ")) {
                if (!trimmedLine.equals("Proc-Type: 4,ENCRYPTED"))
                    throw new PasswordException("Invalid PEM cipher header");

                line = lines.readLine();
                if (line == null) throw new PasswordException("Invalid PEM format");
                String dekInfo = line.trim();
                if (!dekInfo.startsWith("DEK-Info: "))
                    throw new PasswordException("Invalid PEM cipher header");

                n = dekInfo.indexOf(',', 10);
                if (n < 0) throw new PasswordException("Invalid PEM cipher header");
                cipherName = dekInfo.substring(10, n);
                iv = hexToBytes(dekInfo.substring(n + 1));

                do {
                    line = lines.readLine();
                    if (line == null) throw new PasswordException("Invalid PEM format");
                    trimmedLine = line.trim();
                } while (trimmedLine.equals(""));
            }

            baos.write(Base64Utils.decode(trimmedLine));
            do {
                line = lines.readLine();
                if (line == null) throw new PasswordException("Invalid PEM format");
                trimmedLine = line.trim();
                if (trimmedLine.equals(footer)) break;
                baos.write(Base64Utils.decode(trimmedLine));
            } while (true);
        } else {
            baos.write(Base64Utils.decode(trimmedLine));
            do {
                line = lines.readLine();
                if (line == null) break;
                trimmedLine = line.trim();
                if (trimmedLine.equals("")) break;
                baos.write(Base64Utils.decode(trimmedLine));
            } while (true);
        }

        der = baos.toByteArray();
        return true;
    }

    public final byte[] getDer() {
        return der;
    }

    public final String getLabel() {
        return label;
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

    private static void deriveKey(String dhAlgorithm, byte[] password, byte[] salt, int count, byte[] dk, byte[] dhParam) throws NoSuchAlgorithmException {
        int n = (dk == null) ? 0 : dk.length;

        MessageDigest digest;
        byte[] md = null;
        int k = 0, i, j;

        do {
            digest = MessageDigest.getInstance(dhAlgorithm);

            if (md != null) digest.update(md);
            digest.update(password);
            if (salt != null) digest.update(salt, 0, 8);

            md = digest.digest();

            for (i = k, j = 0; (i < n) && (j < md.length); i++, j++)
                dk[i] = md[j];
            k = i;
        } while (n != k);
    }
}
