package app.data;

import com.bumptech.glide.Priority;

import java.io.IOException;

/**
 * loadData opens the data, close() releases what it opened, and getId() names the data.
 */
public interface DataFetcher<T> {
    /**
     * Loads the data from which a resource can be decoded.
     *
     * @param priority The priority of the load.
     */
    T loadData(Priority priority) throws IOException;

    /**
     * Releases any data held by this fetcher.
     */
    void close();

    /** Returns an identifier for the fetched data. */
    String getId();

    /**
     * Cancels a load in progress, if the fetcher supports it.
     */
    void cancel();
}
