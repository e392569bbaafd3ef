/*
 * Base for signature engines that collect every update byte in memory. Each init call stores the
 * key and starts a new empty buffer, and subclasses read that buffer when signing or verifying.
 * Parameter setters ignore their arguments and the getter returns null.
 */
package com.miterio.jpki.security.wrapper;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

public abstract class SignatureBase extends SignatureSpi {
   /**
    * Holds all data since the last init; it stays null until an init call, so an init must come
    * before any update.
    */
   protected ByteArrayOutputStream buffer;
   private String algorithm;
   protected PrivateKey privateKey;
   protected PublicKey publicKey;

   public Object engineGetParameter(String param) {
      return null;
   }

   public void engineInitSign(PrivateKey privateKey) {
      this.privateKey = privateKey;
      this.buffer = new ByteArrayOutputStream();
   }

   public void engineInitVerify(PublicKey publicKey) {
      this.publicKey = publicKey;
      this.buffer = new ByteArrayOutputStream();
   }

   public void engineSetParameter(String param, Object value) {
   }

   public void engineUpdate(byte b) {
      this.buffer.write(b);
   }

   /**
    * The SecureRandom is not kept; this behaves like the one-argument form.
    */
   public void engineInitSign(PrivateKey privateKey, SecureRandom random) {
      this.privateKey = privateKey;
      this.buffer = new ByteArrayOutputStream();
   }

   public void engineSetParameter(AlgorithmParameterSpec params) {
   }

   public void engineUpdate(byte[] b, int off, int len) {
      this.buffer.write(b, off, len);
   }

   protected SignatureBase() {
   }
}
