/*
 * Encrypts a PrivateKeyInfo under a password into an EncryptedKey, using a named PBE algorithm, a
 * salt and an iteration count. The main constructor sets 2048 iterations and stores the algorithm,
 * key and random source; encrypt then creates a salt on first use, runs the PbeCipher over the
 * key's encoding and stores the cipher's algorithm identifier beside the ciphertext. Static
 * helpers read a whole stream or reader into bytes or text.
 */
package com.miterio.jpki.crypto;

import com.miterio.common.io.StreamUtils;
import com.miterio.jpki.CryptoRuntimeException;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.ocsp.CertStatusEntry;
import com.miterio.jpki.pbe.PbeCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class KeyEncryptor {

    private byte[] salt;

    private int iterations;

    private String algorithmName;

    private PrivateKeyInfo key;

    private Random random;

    private void setIterations(int iterations) {
        this.iterations = iterations;
    }

    private void setSalt(byte[] salt) {
        this.salt = salt;
    }

    private KeyEncryptor(PrivateKeyInfo key) {
        this("PBEWithSHA1And3DES", key, new SecureRandom());
    }

    private static String readString(InputStream stream)
            throws IOException {
        // Calling getClass on a null stream throws NullPointerException before anything is read.
        stream.getClass();
        // Decodes the bytes with the platform default charset.
        return new String(readBytes(stream));
    }

    public static byte[] readBytes(InputStream stream)
            throws IOException {
        stream.getClass();
        java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
        StreamUtils.copy(stream, output);
        return output.toByteArray();
    }

    public KeyEncryptor() {
    }

    public final EncryptedKey encrypt(char[] password)
            throws NoSuchAlgorithmException {
        // The salt is generated once and then kept in the field, so later encrypt calls on the
        // same object reuse the same 8 bytes.
        if (salt == null) {
            salt = new byte[8];
            random.nextBytes(salt);
        }
        try {
            PbeCipher cipher = PbeCipher.getInstance(algorithmName);
            cipher.init(password, salt, iterations);
            // keyAlgorithm records the algorithm and its identifier data, which
            // EncryptedKey.decrypt later uses to rebuild the cipher.
            CertStatusEntry keyAlgorithm = new CertStatusEntry(cipher.getAlgorithm(), (ASN1Object) cipher.getAlgorithmId());
            // Encrypts the full encoding of the PrivateKeyInfo, which decrypt parses back with new
            // PrivateKeyInfo(bytes).
            byte[] encryptedKeyBytes = cipher.getCipher(true).doFinal(key.getEncoded());
            return new EncryptedKey(keyAlgorithm, encryptedKeyBytes);
        } catch (IllegalBlockSizeException e) {
            // Block-size and padding errors become unchecked CryptoRuntimeException, so encrypt
            // declares only NoSuchAlgorithmException.
            throw new CryptoRuntimeException(e);
        } catch (BadPaddingException e) {
            throw new CryptoRuntimeException(e);
        }
    }

    public KeyEncryptor(PrivateKeyInfo key, Random random) {
        this("PBEWithSHA1And3DES", key, random);
    }

    private static String readString(InputStream stream, String charsetName)
            throws IOException {
        stream.getClass();
        return new String(readBytes(stream), charsetName);
    }

    private KeyEncryptor(String algorithmName, PrivateKeyInfo key) {
        this(algorithmName, key, new SecureRandom());
    }

    private static String readText(Reader reader) throws IOException {
        reader.getClass();
        java.io.StringWriter writer = new java.io.StringWriter();
        StreamUtils.copy(reader, writer);
        return writer.toString();
    }

    private KeyEncryptor(String algorithmName, PrivateKeyInfo key, Random random) {
        iterations = 2048;
        this.algorithmName = algorithmName;
        this.key = key;
        this.random = random;
    }
}
