/*
 * Computes an HMAC on top of a MessageDigest. The constructor primes an inner and an outer digest
 * with the key mixed into the two pads, and update feeds message data into the inner digest.
 * finish hashes the inner result through the outer digest, then absorbs the stored key again so
 * the instance is ready for the next message. Static helpers print a prompt through a
 * ConsoleSpinner, read one line from standard input and ask the spinner to stop.
 */
package com.miterio.jpki.pkcs7;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HmacCalculator {
   private String algorithm;
   private MessageDigest innerDigest;
   private MessageDigest outerDigest;
   private int blockSize;
   /**
    * Kept so finish can prime both digests again after each MAC.
    */
   private byte[] key;

   /**
    * Two separate digest instances are needed because the inner and outer hashes run independently
    * until finish joins them.
    */
   public HmacCalculator(String algorithm, byte[] key) throws NoSuchAlgorithmException {
      this.innerDigest = MessageDigest.getInstance(algorithm);
      this.outerDigest = MessageDigest.getInstance(algorithm);
      this.innerDigest.getDigestLength();
      this.absorbKey(key);
   }

   /**
    * Returns null on IOException, and readLine also yields null at end of input. The spinner stop
    * request sits in finally, so it runs on both paths.
    */
   public static String readPassword(String prompt) {
      ConsoleSpinner spinner = new ConsoleSpinner(prompt);
      spinner.start();

      String line;
      try {
         InputStreamReader reader = new InputStreamReader(System.in);
         BufferedReader in = new BufferedReader(reader);
         line = in.readLine();
      } catch (IOException e) {
         return null;
      } finally {
         spinner.requestStop();
      }

      return line;
   }

   private static String promptPassword() {
      return readPassword("Password: ");
   }

   private static String promptMaskedPassword() {
      return readPassword("Password: ");
   }

   /**
    * Same as readPassword, except the spinner gets a delay in milliseconds before it starts.
    */
   private static String readMaskedPassword(String promptMessage, int delayMillis) {
      ConsoleSpinner spinner = new ConsoleSpinner(promptMessage);
      spinner.setDelay(delayMillis);
      spinner.start();

      String line;
      try {
         InputStreamReader reader = new InputStreamReader(System.in);
         BufferedReader in = new BufferedReader(reader);
         line = in.readLine();
      } catch (IOException e) {
         return null;
      } finally {
         spinner.requestStop();
      }

      return line;
   }

   // Hashes keys longer than 64 bytes, pads the key to 64 bytes and feeds the inner (0x36) and outer (0x5c) HMAC pads.
   private void absorbKey(byte[] key) {
      this.key = key;
      byte[] key1 = new byte[64];
      byte[] pad = new byte[64];
      // A key longer than 64 bytes is replaced by its digest; with SHA-1, a 100-byte key becomes
      // 20 bytes and is then zero-filled to 64.
      if (key.length > 64) {
         key = this.innerDigest.digest(key);
      }
      int keyLen = key.length;
      // Shorter keys leave the rest of key1 as zeros, e.g. a 16-byte key fills bytes 0 to 15 and
      // bytes 16 to 63 stay 0.
      System.arraycopy(key, 0, key1, 0, keyLen > 64 ? 64 : keyLen);

      int i;
      for(i = 0; i < 64; ++i) {
         pad[i] = (byte)(key1[i] ^ 54);
      }

      this.innerDigest.update(pad);

      for(i = 0; i < 64; ++i) {
         pad[i] = (byte)(key1[i] ^ 92);
      }

      this.outerDigest.update(pad);
   }

   /**
    * One-shot form; any data passed through earlier update calls is included in the result.
    */
   public final byte[] computeMac(byte[] data) {
      this.update(data);
      return this.finish();
   }

   public final void update(byte[] data) {
      this.innerDigest.update(data);
   }

   /**
    * digest() resets the inner digest; absorbing the key again afterwards primes both digests,
    * since the pads were consumed.
    */
   public final byte[] finish() {
      byte[] innerResult = this.innerDigest.digest();
      this.outerDigest.update(innerResult);
      byte[] mac = this.outerDigest.digest();
      this.absorbKey(this.key);
      return mac;
   }

   public HmacCalculator() {
   }
}
