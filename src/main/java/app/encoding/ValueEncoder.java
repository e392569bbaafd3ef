/*
 * A generic encoder callback that receives the value and its context as plain Objects.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

public interface ValueEncoder<T> {
    void encode(Object value, Object context) throws EncodingException, IOException;
}
