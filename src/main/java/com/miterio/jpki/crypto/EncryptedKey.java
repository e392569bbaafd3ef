/*
 * Holds an encrypted private key as an algorithm entry plus an octet string of ciphertext, and
 * decrypts it back into a PrivateKeyInfo. KeyEncryptor builds instances through the protected
 * constructor, while parsing fills the same two fields through readContent. decrypt maps the
 * algorithm identifier to a name, feeds any encoded parameters and the password to a PbeCipher,
 * and parses the plaintext as a PrivateKeyInfo.
 */
package com.miterio.jpki.crypto;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.ocsp.CertStatusEntry;
import com.miterio.jpki.pbe.PbeException;
import com.miterio.jpki.pbe.PbeCipher;
import com.miterio.jpki.pkcs7.AlgorithmOids;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public final class EncryptedKey extends Asn1ConstructedObject {

    private CertStatusEntry keyAlgorithm;

    private OctetString encryptedKey;

    public EncryptedKey(Tag tag, ASN1InputStream input) {
        super(tag, input, Asn1ConstructedObject.TAG);
    }

    private CertStatusEntry encodeToBytes() {
        return keyAlgorithm;
    }

    private byte[] getEncryptedKeyBytes() {
        return encryptedKey.encodeToBytes();
    }

    public final PrivateKeyInfo decrypt(char[] password)
            throws CryptoException, BadPasswordException, NoSuchAlgorithmException {
        AlgorithmId algorithmId = keyAlgorithm.encodeToBytes();
        // A null name means AlgorithmOids has no mapping for this identifier, reported as
        // NoSuchAlgorithmException carrying the identifier's name.
        String algorithmName = AlgorithmOids.getName(algorithmId);
        if (algorithmName == null) {
            throw new NoSuchAlgorithmException(algorithmId.getName());
        }
        ASN1Object algorithmParams = keyAlgorithm.getStatus();
        // Parameters go to PbeCipher.init as their encoding, or as null when the entry carries
        // none.
        byte[] params = algorithmParams != null ? algorithmParams.getEncoded() : null;
        try {
            // never taken; lets the checked exceptions below be caught
            if (false) {
                throw (IOException) null;
            }
            if (false) {
                throw (Asn1ParseException) null;
            }
            PbeCipher cipher = PbeCipher.getInstance(algorithmName);
            cipher.init(password, params);
            Cipher decryptCipher = cipher.getCipher(false);
            // The plaintext must itself be a full PrivateKeyInfo encoding, as produced by
            // KeyEncryptor.encrypt.
            byte[] decrypted = decryptCipher.doFinal(encryptedKey.encodeToBytes());
            return new PrivateKeyInfo(decrypted);
        } catch (PbeException e) {
            throw new CryptoException(e);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e);
        } catch (BadPaddingException e) {
            // Only a padding failure becomes BadPasswordException, since a wrong password usually
            // yields invalid padding after decryption; every other failure is wrapped in
            // CryptoException.
            throw new BadPasswordException(e);
        } catch (IOException e) {
            throw new CryptoException(e);
        } catch (Asn1ParseException e) {
            throw new CryptoException(e);
        }
    }

    @Override
    public final void encodeContent(Asn1Writer writer)
            throws IOException {
        // Order must match readContent: algorithm entry first, then ciphertext.
        keyAlgorithm.encode(writer);
        encryptedKey.encode(writer);
    }

    private EncryptedKey(ASN1InputStream input) {
        super(input, TAG);
    }

    @Override
    protected final void readContent(ASN1InputStream input) {
        keyAlgorithm = new CertStatusEntry(input);
        encryptedKey = new OctetString(input);
    }

    private EncryptedKey(ASN1InputStream input, Tag tag) {
        super(input, tag);
    }

    protected EncryptedKey(CertStatusEntry keyAlgorithm, byte[] encryptedKeyBytes) {
        this.keyAlgorithm = keyAlgorithm;
        encryptedKey = new OctetString(encryptedKeyBytes);
    }
}
