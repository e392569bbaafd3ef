/*
 * A sequence whose elements are each decoded as a ContentInfo. It is built either from encoded
 * bytes or from an array of ContentInfo objects.
 */
package com.miterio.jpki.asn12;

import com.miterio.jpki.asn1.ASN1InputStream;
import com.miterio.jpki.asn1.ASN1Object;
import com.miterio.jpki.asn1.Asn1Sequence2;
import com.miterio.jpki.asn1.Tag;
import com.miterio.jpki.certificate.ContentInfo;

import java.util.List;

public final class ObjectSequence extends Asn1Sequence2 {
   /**
    * Copies the elements into a new array; a null element list yields an empty array rather than
    * null.
    */
   private ContentInfo[] elementArray() {
      if (this.elements == null) {
         return new ContentInfo[0];
      } else {
         ContentInfo[] array = new ContentInfo[this.elements.size()];
         this.elements.toArray(array);
         return array;
      }
   }

   @Override
   protected final ASN1Object decodeElement(ASN1InputStream in) {
      return new ContentInfo(in);
   }

   /**
    * Unchecked cast of the element at index; elements from decodeElement or the array constructor
    * are ContentInfo.
    */
   public final ContentInfo getElement6(int index) {
      return (ContentInfo)this.elements.get(index);
   }

   /**
    * Parses the bytes through the stream constructor using the default TAG.
    */
   public ObjectSequence(byte[] encoded) {
      this(new ASN1InputStream(encoded));
   }

   public ObjectSequence(ContentInfo[] contents) {
      super(TAG, contents);
   }

   private ObjectSequence(ASN1InputStream in, Tag tag) {
      super(in, tag);
   }

   private ObjectSequence(ASN1InputStream in) {
      super(in, TAG);
   }

   private ObjectSequence(Tag tag, ASN1InputStream in) {
      super(tag, in, TAG);
   }

   private ObjectSequence(List list) {
      super(TAG, list);
   }
}
