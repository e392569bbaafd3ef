/*
 * ByteArrayOutputStream variant whose toByteArray skips the copy when the buffer is exactly
 * filled.
 */
package com.miterio.jpki.asn1;

import java.io.ByteArrayOutputStream;

final class ExactByteArrayStream
  extends ByteArrayOutputStream
{
  // Returns the internal buffer itself when it is exactly full.
  @Override
  public final byte[] toByteArray()
  {
    byte[] bytes;
    if (this.buf.length == this.count) {
      // The caller then shares this array with the stream, so writing after reset changes the
      // returned bytes.
      bytes = this.buf;
    } else {
      bytes = new byte[this.count];

      System.arraycopy(this.buf, 0, bytes, 0, this.count);
    }
    return bytes;
  }

  private ExactByteArrayStream(int initialSize) {
    super(initialSize);
  }

  protected ExactByteArrayStream() {}
}
