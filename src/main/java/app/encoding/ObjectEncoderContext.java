/*
 * Receives named long, int and object fields. Each add returns an ObjectEncoderContext, so calls
 * can be chained.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

public interface ObjectEncoderContext {
    ObjectEncoderContext addLong(String name, long value) throws IOException;

    ObjectEncoderContext addInt(String name, int value) throws IOException;

    ObjectEncoderContext addObject(String name, Object value) throws EncodingException, IOException;
}
