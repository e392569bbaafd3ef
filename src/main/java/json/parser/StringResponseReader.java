/*
 * Reads every line of a stream in the given charset, UTF-8 by default, and returns them joined
 * into one string. It closes the stream when finished.
 */
package json.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringResponseReader implements ResponseParser<String> {
    private final String charset;

    public StringResponseReader() {
        this("UTF-8");
    }

    public StringResponseReader(String charset) {
        this.charset = charset;
    }

    @Override
    public String parse(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // An unknown charset name makes InputStreamReader throw UnsupportedEncodingException,
            // an IOException, before the reader exists.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset));
            String line;
            // readLine drops line terminators, so "a\nb" becomes "ab".
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            // Closing the reader also closes the caller's stream, even when reading failed.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        return builder.toString();
    }
}
