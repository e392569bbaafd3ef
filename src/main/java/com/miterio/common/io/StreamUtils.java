package com.miterio.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies streams to their end.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    /** Copies all bytes of in to out; returns the number copied. */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /** Copies all characters of in to out; returns the number copied. */
    public static long copy(Reader in, Writer out) throws IOException {
        char[] buffer = new char[4096];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
