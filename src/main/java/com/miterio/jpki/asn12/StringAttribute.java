/*
 * Decodes and encodes an attribute holding an object identifier and an optional value in explicit
 * context tag 0. The identifier selects the value type: oidFirst gives an octet string, oidSecond
 * an IA5 string, and any other identifier a generic sequence. readContent sets typeId, valueSeq
 * and index, and encodeContent writes them back. encodeToBytes and getStringValue return a value
 * only when it has the matching type.
 */
package com.miterio.jpki.asn12;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1Sequence;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.IA5String;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;
import com.miterio.jpki.ocsp.Certificate2;
import com.miterio.jpki.PasswordException;

import java.io.IOException;

public final class StringAttribute extends Asn1ConstructedObject {
   /**
    * Tag used around the value on both read and write, so it must stay in step with readContent.
    */
   private static final Tag CONTEXT_TAG = new Tag(128, true, 0);
   private static final AlgorithmId oidFirst = ObjectIdentifiers.lookup("1.2.840.113549.1.9.22.1");
   private static final AlgorithmId oidSecond = ObjectIdentifiers.lookup("1.2.840.113549.1.9.22.2");
   private ASN1ObjectIdentifier typeId;
   private ASN1Object valueSeq;
   // 0 when no value is present, 1 for oidFirst, 2 for oidSecond, -1 for any other type
   private int index;

   private int getIndex() {
      return this.index;
   }

   private AlgorithmId getType() {
      return this.typeId.encodeToBytes();
   }

   /**
    * Returns text only for an IA5 value, as read for oidSecond; returns null when there is no
    * value or it has another type.
    */
   private String getStringValue() {
      if (this.valueSeq == null) {
         return null;
      } else {
         return this.valueSeq instanceof IA5String ? ((IA5String)this.valueSeq).getString() : null;
      }
   }

   private ASN1Object getValue() {
      return this.valueSeq;
   }

   @Override
   protected final void readContent(ASN1InputStream in) {
      this.typeId = new ASN1ObjectIdentifier(in);
      // Nothing after the identifier means no value, so valueSeq stays null and both accessors
      // return null.
      if (this.isComplete(in)) {
         this.index = 0;
      } else {
         // For example, an identifier equal to oidSecond is read as an IA5 string and sets index
         // 2, so getStringValue returns its text while encodeToBytes returns null.
         AlgorithmId type = this.typeId.encodeToBytes();
         if (type.equals(oidFirst)) {
            this.valueSeq = new OctetString(CONTEXT_TAG, in);
            this.index = 1;
         } else if (type.equals(oidSecond)) {
            this.valueSeq = new IA5String(CONTEXT_TAG, in);
            this.index = 2;
         } else {
            this.valueSeq = new Asn1Sequence(CONTEXT_TAG, in);
            this.index = -1;
         }
      }

   }

   @Override
   public final void encodeContent(Asn1Writer writer) throws IOException {
      this.typeId.encode(writer);
      // A null value is skipped, so an attribute read without a value encodes back without one.
      if (this.valueSeq != null) {
         this.valueSeq.writeExplicit(writer, CONTEXT_TAG);
      }

   }

   /**
    * Parses an octet-string value as a Certificate2 and turns parse failures into
    * PasswordException. Returns null when there is no value or the value has any other type.
    */
   public final Certificate2 encodeToBytes() throws PasswordException {
      if (this.valueSeq == null) {
         return null;
      } else {
         try {
            // never taken; lets the checked parse exceptions below be caught
            if (false) {
               throw (IOException) null;
            }
            if (false) {
               throw (Asn1ParseException) null;
            }
            if (this.valueSeq instanceof OctetString) {
               OctetString octets = (OctetString)this.valueSeq;
               return new Certificate2(octets.encodeToBytes());
            } else {
               return null;
            }
         } catch (IOException e) {
            throw new PasswordException(e);
         } catch (Asn1ParseException e) {
            throw new PasswordException(e);
         }
      }
   }

   private StringAttribute(ASN1InputStream in) {
      super(in, TAG);
   }

   private StringAttribute(ASN1InputStream in, Tag tag) {
      super(in, tag);
   }

   /**
    * Builds an oidSecond attribute; index 2 matches what readContent assigns for that identifier.
    */
   private StringAttribute(String value) {
      this.typeId = ASN1ObjectIdentifier.getInstance(oidSecond);
      this.valueSeq = new IA5String(value);
      this.index = 2;
   }

   public StringAttribute(Tag tag, ASN1InputStream in) {
      super(tag, in, TAG);
   }

   /**
    * Builds an oidFirst attribute from the certificate's encoding; index 1 matches readContent,
    * and encodeToBytes parses this octet string back into a Certificate2.
    */
   public StringAttribute(Certificate2 certificate) {
      this.typeId = ASN1ObjectIdentifier.getInstance(oidFirst);
      this.valueSeq = new OctetString(certificate.getEncoded());
      this.index = 1;
   }
}
