/*
 * Output target for the encoders: wrap gives a writer over another stream, which encoders use to
 * buffer a body so its length is known before it is written.
 */
package com.miterio.jpki.asn1;

import java.io.IOException;
import java.io.OutputStream;

public interface Asn1Writer {
    Asn1Writer wrap(OutputStream stream);

    int writeTag(Tag tag) throws IOException;

    int writeLength(int length) throws IOException;

    int writeByte(int value) throws IOException;

    int writeBytes(byte[] value) throws IOException;
}
