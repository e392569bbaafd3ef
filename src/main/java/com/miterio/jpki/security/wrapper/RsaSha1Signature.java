/*
 * SHA1withRSA signature engine. SignatureBase buffers all the data, and each sign or verify call
 * hands the whole buffer to a standard JCA Signature. An RSA wrapper key is first swapped for the
 * key held in its spec, so the underlying provider gets a real RSA key. Signing errors become
 * SignatureException, while verify errors are printed and reported as false.
 */
package com.miterio.jpki.security.wrapper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public final class RsaSha1Signature extends SignatureBase {
   /**
    * Writes the signature into array starting at offset and returns the number of bytes written;
    * if len is too small, the standard Signature throws SignatureException.
    */
   protected final int engineSign(byte[] array, int offset, int len) throws SignatureException {
      try {
         Signature signature = Signature.getInstance("SHA1withRSA");
         PrivateKey k = this.privateKey;
         // Keys that are not wrapper keys go to the provider unchanged.
         if (k instanceof RsaPrivateWrapperKey) {
            k = (PrivateKey)((RsaPrivateWrapperKey)k).getKeySpec().getKey();
         }

         signature.initSign(k);
         signature.update(this.buffer.toByteArray());
         return signature.sign(array, offset, len);
      } catch (InvalidKeyException | NoSuchAlgorithmException e) {
         throw new SignatureException(e);
      }
   }

   /**
    * Returns false instead of throwing when the algorithm is missing or the key is rejected; a
    * malformed signature can still throw SignatureException from verify.
    */
   protected final boolean engineVerify(byte[] array) throws SignatureException {
      try {
         Signature signature = Signature.getInstance("SHA1withRSA");
         PublicKey k = this.publicKey;
         if (k instanceof RsaPublicWrapperKey) {
            k = (PublicKey)((RsaPublicWrapperKey)k).getKeySpec().getKey();
         }

         signature.initVerify(k);
         signature.update(this.buffer.toByteArray());
         return signature.verify(array);
      } catch (NoSuchAlgorithmException | InvalidKeyException e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Same as the offset form, but returns a new array holding the signature.
    */
   protected final byte[] engineSign() throws SignatureException {
      try {
         Signature signature = Signature.getInstance("SHA1withRSA");
         PrivateKey k = this.privateKey;
         if (k instanceof RsaPrivateWrapperKey) {
            k = (PrivateKey)((RsaPrivateWrapperKey)k).getKeySpec().getKey();
         }

         signature.initSign(k);
         signature.update(this.buffer.toByteArray());
         return signature.sign();
      } catch (NoSuchAlgorithmException | InvalidKeyException e) {
         throw new SignatureException(e);
      }
   }
}
