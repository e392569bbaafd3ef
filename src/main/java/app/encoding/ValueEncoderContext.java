/*
 * Writes a boolean value or opens a nested context named by a string. Both calls return a context
 * for chaining.
 */
package app.encoding;

import java.io.IOException;

public interface ValueEncoderContext {
    ValueEncoderContext nested(String value) throws IOException;

    ValueEncoderContext addBoolean(boolean value) throws IOException;
}
