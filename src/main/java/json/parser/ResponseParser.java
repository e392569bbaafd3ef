/*
 * Turns a response stream into a value of type T, reporting read failures as IOException.
 */
package json.parser;

import java.io.IOException;
import java.io.InputStream;

public abstract interface ResponseParser<T>
{
    public abstract T parse(InputStream inputStream)
            throws IOException;
}
