/*
 * Holds a DigestInfo, an octet-string payload and an optional integer limit, read and written in
 * that order inside one constructed object. getSizeLimit supplies 1 when the integer is absent.
 */
package com.miterio.jpki.asn12;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Integer;
import com.miterio.jpki.asn1.Asn1ConstructedObject;
import com.miterio.jpki.asn1.Asn1Writer;
import com.miterio.jpki.asn1.OctetString;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.certificate.DigestInfo;

import java.io.IOException;

public final class Extension extends Asn1ConstructedObject {
   private DigestInfo name;
   private OctetString payload;
   private ASN1Integer sizeLimit;

   private Extension(Tag tag, ASN1InputStream in) {
      super(tag, in, TAG);
   }

   @Override
   protected final void readContent(ASN1InputStream in) {
      this.name = new DigestInfo(in);
      this.payload = new OctetString(in);
      // The integer is optional: if the object ends after the payload, sizeLimit stays null.
      if (this.isComplete(in)) {
         return;
      }
      this.sizeLimit = new ASN1Integer(in);
   }

   @Override
   public final void encodeContent(Asn1Writer writer) throws IOException {
      this.name.encode(writer);
      this.payload.encode(writer);
      // Omitting a null sizeLimit lets an object read without the integer re-encode unchanged.
      if (this.sizeLimit != null) {
         this.sizeLimit.encode(writer);
      }

   }

   public final DigestInfo encodeToBytes() {
      return this.name;
   }

   public final byte[] getPayload() {
      return this.payload.encodeToBytes();
   }

   // defaults to 1 when the optional integer is absent
   public final int getSizeLimit() {
      // An object built by the two-argument constructor, or read without the integer, reports 1
      // here.
      return this.sizeLimit == null ? 1 : this.sizeLimit.encodeToBytes().intValue();
   }

   public Extension(ASN1InputStream in) {
      super(in, TAG);
   }

   private Extension(ASN1InputStream in, Tag tag) {
      super(in, tag);
   }

   /**
    * Leaves sizeLimit null, so the integer is not written and getSizeLimit returns 1.
    */
   private Extension(DigestInfo digestInfo, byte[] data) {
      this.name = digestInfo;
      this.payload = new OctetString(data);
   }

   public Extension(DigestInfo digestInfo, byte[] data, int limit) {
      this.name = digestInfo;
      this.payload = new OctetString(data);
      this.sizeLimit = new ASN1Integer(limit);
   }
}
