/*
 * Builds and opens PKCS#7 enveloped data. A fresh symmetric content key encrypts the payload, and
 * RSA with PKCS#1 padding wraps that key with the public key of the recipient certificate. The
 * public encrypt method picks the content cipher from a transformation name and stores it in the
 * cipherSpec field. It then records the algorithm id and any IV in a CertStatusEntry next to the
 * ciphertext. Decryption reads that entry back, looks up the matching spec, unwraps the key of the
 * first recipient with the private key and decrypts. Every call on one instance shares and
 * overwrites cipherSpec.
 */
package com.miterio.jpki.pkcs7;

import com.miterio.jpki.asn1.ObjectIdentifiers;
import com.miterio.jpki.certificate.ContentInfo;
import com.miterio.jpki.certificate.EncryptedContentInfo;
import com.miterio.jpki.certificate.EnvelopedData;
import com.miterio.jpki.certificate.IssuerAndSerial;
import com.miterio.jpki.certificate.RecipientInfo;
import com.miterio.jpki.certificate.RecipientInfos;
import com.miterio.jpki.ocsp.CertStatusEntry;
import com.miterio.jpki.ocsp.Certificate2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class EnvelopedDataCipher {
   /**
    * Algorithm name whose id is written into each recipient entry as the key-encryption algorithm.
    */
   private String keyAlgorithm = "RSA";
   /**
    * Content cipher parameters; each public encrypt or decrypt call replaces this before using it,
    * so the initial spec only reaches the private helpers when they run first.
    */
   private CipherInfo cipherSpec = new RsaCipherSpec();
   /**
    * The same transformation wraps the content key for the recipient and unwraps it again, so both
    * sides must agree on it.
    */
   private String wrapTransformation = "RSA/ECB/PKCS1Padding";
   private static final byte[] placeholder = null;

   /**
    * Runs the same steps as the public overload, but with whatever cipherSpec is currently set, so
    * it relies on an earlier call having chosen the content cipher.
    */
   private ContentInfo encryptEnvelope(byte[] data, Certificate cert) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, CertificateEncodingException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      KeyGenerator keyGen = KeyGenerator.getInstance(this.cipherSpec.algorithm);
      keyGen.init(this.cipherSpec.keySize);
      SecretKey contentKey = keyGen.generateKey();
      byte[] ivBytes = null;
      CertStatusEntry algorithm;
      if (this.cipherSpec.ivLength > 0) {
         SecureRandom random = new SecureRandom();
         ivBytes = random.generateSeed(this.cipherSpec.ivLength);
         algorithm = new CertStatusEntry(AlgorithmOids.findAlgorithmId(this.cipherSpec.transformation), ivBytes);
      } else {
         algorithm = new CertStatusEntry(AlgorithmOids.findAlgorithmId(this.cipherSpec.transformation));
      }

      Cipher contentCipher = Cipher.getInstance(this.cipherSpec.transformation);
      if (ivBytes == null) {
         contentCipher.init(1, contentKey);
      } else {
         contentCipher.init(1, contentKey, new IvParameterSpec(ivBytes));
      }

      byte[] encryptedData = contentCipher.doFinal(data);
      Cipher wrapCipher = Cipher.getInstance(this.wrapTransformation);
      // Mode 3 is Cipher.WRAP_MODE; initialising with the certificate uses its public key.
      wrapCipher.init(3, cert);
      byte[] wrappedKey = wrapCipher.wrap(contentKey);
      Certificate2 c = new Certificate2(cert.getEncoded());
      RecipientInfo[] recipientArray = new RecipientInfo[]{new RecipientInfo(0, new IssuerAndSerial(c.getIssuer(), c.getSerialNumber()), new CertStatusEntry(AlgorithmOids.findAlgorithmId(this.keyAlgorithm)), wrappedKey)};
      EncryptedContentInfo encryptedContent = new EncryptedContentInfo(ObjectIdentifiers.of("1.2.840.113549.1.7.1"), algorithm, encryptedData);
      EnvelopedData envelopedData = new EnvelopedData(0, new RecipientInfos(recipientArray), encryptedContent);
      return new ContentInfo(envelopedData);
   }

   /**
    * Mirror of encryptContent in Cipher.DECRYPT_MODE (2); the IV must be the one used for
    * encryption, or the first block decrypts wrongly.
    */
   private byte[] decryptContent(byte[] encryptedBlob, Key contentKey, byte[] ivBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      Cipher decryptCipher = Cipher.getInstance(this.cipherSpec.transformation);
      if (ivBytes != null) {
         decryptCipher.init(2, contentKey, new IvParameterSpec(ivBytes));
      } else {
         decryptCipher.init(2, contentKey);
      }

      return decryptCipher.doFinal(encryptedBlob);
   }

   public final ContentInfo encryptEnvelope(byte[] data, Certificate cert, String transform) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, CertificateEncodingException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      // Looks up the spec by transformation name; null means unsupported and is reported before
      // any key is generated.
      this.cipherSpec = CipherInfo.of(transform);
      if (this.cipherSpec == null) {
         throw new NoSuchAlgorithmException("Not support algorithm [" + transform + "] yet!");
      }
      KeyGenerator keyGen = KeyGenerator.getInstance(this.cipherSpec.algorithm);
      // The key size comes from the spec; for the DES spec this is 56 bits.
      keyGen.init(this.cipherSpec.keySize);
      SecretKey contentKey = keyGen.generateKey();
      byte[] ivBytes = null;
      CertStatusEntry algorithm;
      // Only specs with a positive ivLength get an IV; the DES spec gets 8 random bytes.
      if (this.cipherSpec.ivLength > 0) {
         SecureRandom random = new SecureRandom();
         ivBytes = random.generateSeed(this.cipherSpec.ivLength);
         // The IV travels inside the CertStatusEntry along with the algorithm id, which is where
         // decryptEnvelope finds it again.
         algorithm = new CertStatusEntry(AlgorithmOids.findAlgorithmId(this.cipherSpec.transformation), ivBytes);
      } else {
         algorithm = new CertStatusEntry(AlgorithmOids.findAlgorithmId(this.cipherSpec.transformation));
      }

      Cipher contentCipher = Cipher.getInstance(this.cipherSpec.transformation);
      // Specs without an IV initialise the cipher (mode 1, Cipher.ENCRYPT_MODE) with the key
      // alone.
      if (ivBytes == null) {
         contentCipher.init(1, contentKey);
      } else {
         contentCipher.init(1, contentKey, new IvParameterSpec(ivBytes));
      }

      // doFinal adds padding: with PKCS5 over 8-byte blocks, 20 bytes of data become 24 bytes of
      // ciphertext, and 16 bytes become 24 because a full pad block is added.
      byte[] encryptedData = contentCipher.doFinal(data);
      Cipher wrapCipher = Cipher.getInstance(this.wrapTransformation);
      // Cipher.WRAP_MODE with the certificate, so only the holder of the matching private key can
      // unwrap.
      wrapCipher.init(3, cert);
      byte[] wrappedKey = wrapCipher.wrap(contentKey);
      // The encoding is parsed again to get the issuer and serial number, which name the recipient
      // in the IssuerAndSerial entry.
      Certificate2 c = new Certificate2(cert.getEncoded());
      // Version 0 and exactly one recipient; the key-encryption algorithm id comes from
      // keyAlgorithm.
      RecipientInfo[] recipientArray = new RecipientInfo[]{new RecipientInfo(0, new IssuerAndSerial(c.getIssuer(), c.getSerialNumber()), new CertStatusEntry(AlgorithmOids.findAlgorithmId(this.keyAlgorithm)), wrappedKey)};
      // The standard PKCS#7 data content-type OID marks the encrypted payload as plain data.
      EncryptedContentInfo encryptedContent = new EncryptedContentInfo(ObjectIdentifiers.of("1.2.840.113549.1.7.1"), algorithm, encryptedData);
      EnvelopedData envelopedData = new EnvelopedData(0, new RecipientInfos(recipientArray), encryptedContent);
      return new ContentInfo(envelopedData);
   }

   /**
    * Produces a fresh key of the algorithm and size given by the current cipherSpec, the same
    * steps the encrypt methods run inline.
    */
   private Key generateContentKey() throws NoSuchAlgorithmException {
      KeyGenerator keyGen = KeyGenerator.getInstance(this.cipherSpec.algorithm);
      keyGen.init(this.cipherSpec.keySize);
      return keyGen.generateKey();
   }

   /**
    * Mode 4 is UNWRAP_MODE and type 3 is SECRET_KEY; the key is rebuilt under the algorithm name
    * of cipherSpec, so that spec must already match the envelope.
    */
   private Key unwrapKey(byte[] encryptedKey, PrivateKey privateKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
      Cipher wrapCipher = Cipher.getInstance(this.wrapTransformation);
      wrapCipher.init(4, privateKey);
      return wrapCipher.unwrap(encryptedKey, this.cipherSpec.algorithm, 3);
   }

   /**
    * Returns null when the content info carries no enveloped data. Otherwise only the first
    * recipient entry is read, so the private key must belong to that recipient.
    */
   public final byte[] decryptEnvelope(ContentInfo contentInfo, PrivateKey privateKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      EnvelopedData envelopedData = contentInfo.getEnvelopedData();
      if (envelopedData == null) {
         return null;
      } else {
         RecipientInfo info = envelopedData.getRecipientInfos().get(0);
         CertStatusEntry algorithmInfo = envelopedData.getEncryptedContentInfo().getAlgorithmInfo();
         // The OID of the content algorithm selects the cipher spec below.
         String transformOid = algorithmInfo.encodeToBytes().getOid();
         byte[] ivBytes = null;
         // An entry with no status part means no IV, and the cipher is then initialised with the
         // key alone.
         if (algorithmInfo.getStatus() != null) {
            ivBytes = algorithmInfo.getStatus().getContent();
         }

         // Overwrites the shared cipherSpec; an OID that CipherInfo does not know ends in
         // NoSuchAlgorithmException before any key is unwrapped.
         this.cipherSpec = CipherInfo.of(transformOid);
         if (this.cipherSpec == null) {
            throw new NoSuchAlgorithmException("Not support algorithm [" + transformOid + "] yet!");
         } else {
            byte[] encryptedKey = info.getEncryptedKey();
            Cipher wrapCipher = Cipher.getInstance(this.wrapTransformation);
            wrapCipher.init(4, privateKey);
            // The content key comes back as a secret key (type 3) of the spec's algorithm, ready
            // for the content cipher.
            Key contentKey = wrapCipher.unwrap(encryptedKey, this.cipherSpec.algorithm, 3);
            byte[] encryptedContent = envelopedData.getEncryptedContentInfo().getEncryptedContent();
            Cipher contentCipher = Cipher.getInstance(this.cipherSpec.transformation);
            if (ivBytes != null) {
               contentCipher.init(2, contentKey, new IvParameterSpec(ivBytes));
            } else {
               contentCipher.init(2, contentKey);
            }

            // doFinal strips the padding; a wrong key or damaged data usually fails the padding
            // check with BadPaddingException.
            return contentCipher.doFinal(encryptedContent);
         }
      }
   }

   /**
    * Wraps a content key for the certificate's public key in WRAP_MODE, as the encrypt methods do
    * inline.
    */
   private byte[] wrapKey(Key contentKey, Certificate cert) throws InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException {
      Cipher wrapCipher = Cipher.getInstance(this.wrapTransformation);
      wrapCipher.init(3, cert);
      return wrapCipher.wrap(contentKey);
   }

   /**
    * Encrypts with the current cipherSpec in ENCRYPT_MODE, adding the IV only when one is given.
    */
   private byte[] encryptContent(byte[] data, Key contentKey, byte[] ivBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      Cipher contentCipher = Cipher.getInstance(this.cipherSpec.transformation);
      if (ivBytes == null) {
         contentCipher.init(1, contentKey);
      } else {
         contentCipher.init(1, contentKey, new IvParameterSpec(ivBytes));
      }

      return contentCipher.doFinal(data);
   }
}
