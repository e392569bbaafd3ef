/*
 * Serves a byte array held in memory as an InputStream under a caller-given key; close and cancel
 * have nothing to release or stop.
 */
package app.data;

import com.bumptech.glide.Priority;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A DataFetcher that retrieves a {@link java.io.InputStream} for a byte[].
 */
public class ByteArrayFetcher implements DataFetcher<InputStream> {

    private final byte[] data;
    private final String key;

    public ByteArrayFetcher(byte[] data, String key) {
        this.data = data;
        this.key = key;
    }

    @Override
    public void close() {
        // Do nothing.
    }

    @Override
    public InputStream loadData(Priority priority) {
        // Each call wraps the same array in a new stream, so every load reads from the start.
        return new ByteArrayInputStream(data);
    }

    @Override
    public void cancel() {
        // Cannot cancel.
    }

    @Override
    public String getId() {
        return key;
    }
}
