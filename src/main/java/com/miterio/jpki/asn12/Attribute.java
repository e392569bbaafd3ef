/*
 * Decodes and encodes an attribute made of an object identifier followed by an optional value
 * wrapped in explicit context tag 0. The identifier decides how the value is parsed. readContent
 * fills typeId, valueSeq and index from the stream, and encodeContent writes them back in the same
 * order. encodeToBytes turns an octet-string value into a BasicOcspResponse.
 */
package com.miterio.jpki.asn12;

import com.miterio.jpki.PasswordException;
import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.ASN1ObjectIdentifier;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1ParseException;
import com.miterio.jpki.asn1.Asn1Sequence;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.oid.AlgorithmId;
import com.miterio.jpki.asn1.ObjectIdentifiers;
import com.miterio.jpki.ocsp.BasicOcspResponse;

import java.io.IOException;

public final class Attribute extends Asn1ConstructedObject {
   /**
    * Tag used around the value both when reading and when writing, so a re-encoded attribute
    * parses back the same way.
    */
   private static final Tag CONTEXT_TAG = new Tag(128, true, 0);
   private static final AlgorithmId TYPE_OID = ObjectIdentifiers.lookup("1.2.840.113549.1.9.23.1");
   private ASN1ObjectIdentifier typeId;
   private ASN1Object valueSeq;
   // 0 when no value is present, 1 for TYPE_OID, -1 for any other type
   private int index;

   private int getIndex() {
      return this.index;
   }

   private AlgorithmId getType() {
      return this.typeId.encodeToBytes();
   }

   private ASN1Object getValue() {
      return this.valueSeq;
   }

   @Override
   protected final void readContent(ASN1InputStream in) {
      this.typeId = new ASN1ObjectIdentifier(in);
      // If the object ends right after the identifier, there is no value: valueSeq stays null and
      // encodeToBytes returns null.
      if (this.isComplete(in)) {
         this.index = 0;
      } else if (this.typeId.encodeToBytes().equals(TYPE_OID)) {
         this.valueSeq = new OctetString(CONTEXT_TAG, in);
         this.index = 1;
      } else {
         this.valueSeq = new Asn1Sequence(CONTEXT_TAG, in);
         this.index = -1;
      }

   }

   @Override
   public final void encodeContent(Asn1Writer writer) throws IOException {
      this.typeId.encode(writer);
      // Skipping a null value keeps the output matching an input that ended after the identifier.
      if (this.valueSeq != null) {
         this.valueSeq.writeExplicit(writer, CONTEXT_TAG);
      }

   }

   /**
    * Parses the octet string's bytes as a BasicOcspResponse and wraps parse failures in
    * PasswordException. Returns null when there is no value or the value was read as a sequence.
    */
   public final BasicOcspResponse encodeToBytes() throws PasswordException {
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
               return new BasicOcspResponse(octets.encodeToBytes());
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

   private Attribute(ASN1InputStream in) {
      super(in, TAG);
   }

   private Attribute(ASN1InputStream in, Tag tag) {
      super(in, tag);
   }

   /**
    * Builds a TYPE_OID attribute from the response's encoding; index 1 matches what readContent
    * sets for the same identifier.
    */
   private Attribute(BasicOcspResponse response) {
      this.typeId = ASN1ObjectIdentifier.getInstance(TYPE_OID);
      this.valueSeq = new OctetString(response.getEncoded());
      this.index = 1;
   }

   public Attribute(Tag tag, ASN1InputStream in) {
      super(tag, in, TAG);
   }
}
