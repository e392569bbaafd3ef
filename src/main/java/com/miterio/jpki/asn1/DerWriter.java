/*
 * Writes DER identifier, length and content octets to a wrapped OutputStream. Each method returns
 * the number of bytes it emitted. The stream is never flushed or closed here.
 */
package com.miterio.jpki.asn1;

import java.io.IOException;
import java.io.OutputStream;

public final class DerWriter
  implements Asn1Writer
{
  private OutputStream out;

  public DerWriter(OutputStream out)
  {
    this.out = out;
  }

  @Override
  public final Asn1Writer wrap(OutputStream out) {
    return new DerWriter(out);
  }

  @Override
  public final int writeTag(Tag tag) throws IOException {
    int written = 0;

    int tagClass = tag.getTagClass();
    int tagNumber = tag.getTagNumber();

    if (tagNumber < 31) {
      // Low tag numbers fit entirely in the precomputed identifier octet; e.g. context class,
      // constructed, number 3 gives 0xA3.
      int identifier = tag.getIdentifier();
      this.out.write(identifier);
      written++;
    } else {
      // High tag numbers follow the identifier octet in base-128 form.
      int first = tagClass;

      if (tag.isConstructed()) {
        // 63 sets both the constructed bit 0x20 and the all-ones low five bits 0x1F that mark a
        // high tag number.
        first |= 63;
      }
      else {
        first |= 31;
      }

      this.out.write(first);
      byte[] bytes = new byte[5];
      int index = 4;

      while (tagNumber > 0) {
        // Groups of seven bits fill the array from its end, each with 0x80 set. E.g. tag number
        // 200 ends as 0x81 0x48 once the last group's flag is cleared.
        bytes[(index--)] = (byte)((byte)(tagNumber & 0x7F) | 0x80);

        tagNumber >>= 7;
      }

      // Clearing 0x80 on the final group marks where the tag number ends.
      bytes[4] &= 127;
      this.out.write(bytes, index + 1, 4 - index);
      // The count covers the identifier octet plus the 4 - index base-128 octets.
      written += 5 - index;
    }

    return written;
  }

  @Override
  public final int writeLength(int length)
    throws IOException
  {
    int written = 0;

    if (length <= 127) {
      written++;
      // A negative length is written as the indefinite-length marker.
      if (length < 0) {
        this.out.write(128);
      } else {
        this.out.write(length);
      }
    } else {
      byte[] bytes = new byte[5];
      int index = 4;

      while (length > 0) {
        // Length bytes are stored big-endian from the end. E.g. 300 stores 0x01 0x2C, then writes
        // 0x82 0x01 0x2C and returns 3.
        bytes[(index--)] = (byte)length;

        length >>= 8;
      }

      written = 4 - index;
      // The first octet carries 0x80 plus the number of length bytes that follow.
      this.out.write(written | 0x80);
      this.out.write(bytes, index + 1, written);
      written++;
    }
    return written;
  }

  @Override
  public final int writeBytes(byte[] bytes) throws IOException
  {
    this.out.write(bytes);
    return bytes.length;
  }

  private int writeRange(byte[] bytes, int offset, int length)
    throws IOException
  {
    this.out.write(bytes, offset, length);
    return length;
  }

  // Writes the low-order eight bits of the argument as a single byte.
  @Override
  public final int writeByte(int value) throws IOException {
    this.out.write(value);
    return 1;
  }
}
