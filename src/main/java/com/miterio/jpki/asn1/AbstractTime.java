/*
 * Base for ASN.1 time values whose equality and text form both come from the Date that each
 * subclass produces through getDate.
 */
package com.miterio.jpki.asn1;

import java.util.Date;
import java.util.TimeZone;

public abstract class AbstractTime
  extends ASN1Object
{
  /**
   * Shared GMT zone that subclasses use when encoding and decoding time fields.
   */
  public static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

  protected AbstractTime(ASN1InputStream in, Tag tag) {
    super(in, tag);
  }

  protected AbstractTime(Tag tag, byte[] content) {
    super(tag, content);
  }

  protected AbstractTime(Tag tag, ASN1InputStream in, Tag expectedTag)
  {
    super(tag, in, expectedTag);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null) {
      return false;
    }
    // isInstance accepts obj if it is this class or a subclass, after which the two dates decide
    // equality.
    if (!getClass().isInstance(obj))
      return false;
    AbstractTime other = (AbstractTime)obj;
    return getDate().equals(other.getDate());
  }

  @Override
  public final String toString()
  {
    return getDate().toString();
  }

  public abstract Date getDate();
}
