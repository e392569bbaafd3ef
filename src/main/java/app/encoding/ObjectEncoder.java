/*
 * Encodes an arbitrary object, either into a supplied Writer or into a returned string.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.io.Writer;

public interface ObjectEncoder {
    void encodeTo(Object value, Writer writer) throws EncodingException, IOException;

    String encode(Object value) throws EncodingException;
}
