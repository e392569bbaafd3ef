package app.data;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.Priority;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A DataFetcher that retrieves an {@link java.io.InputStream}
 * or a {@link android.os.ParcelFileDescriptor} for a local Uri.
 *
 * @param <T> The type of data (see {@link java.io.InputStream}
 *            or {@link android.os.ParcelFileDescriptor}) that can be fetched for a
 *            local {@link android.net.Uri}.
 */
public abstract class LocalUriFetcher<T> implements DataFetcher<T> {
    private final Context context;
    /**
     * Set by loadData and released by close(). Null until the first load.
     */
    private T data;
    private final Uri uri;

    /**
     * Constructor for LocalUriFetcher.
     * @param context Used to retrieve the content resolver
     * @param uri The pointer to a file on disk.
     */
    public LocalUriFetcher(Context context, Uri uri) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held by this fetcher. A null context throws here.
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override public void close() {
        // close() before any load does nothing.
        if (data != null) {
            // Close failures are swallowed and logged only at verbose level, because close()
            // declares no exception.
            try {
                closeData(data);
            } catch (IOException ioe) {
                if (Log.isLoggable("LocalUriFetcher", Log.VERBOSE)) {
                    Log.v("LocalUriFetcher", "failed to close data", ioe);
                }
            }
        }
    }

    /**
     * Open a specific type of resource from a local URI.
     * Will throw an IOException if the Uri does not point to a file that exists.
     * Example usage includes opening a {@link java.io.InputStream}
     * or a {@link android.os.ParcelFileDescriptor}.
     * @param uri The pointer to a file on disk.
     * @param contentResolver The ContentResolver used to retrieve data.
     * @return The specific resource that is available.
     * @throws java.io.FileNotFoundException
     */
    protected abstract T openUri(Uri uri, ContentResolver contentResolver)
            throws FileNotFoundException;

    /**
     * Close the specific resource that was retrieved.
     * @param data The resource that was retrieved.
     * @throws java.io.IOException
     */
    protected abstract void closeData(T data) throws IOException;

    /**
     * Final, so subclasses only supply openUri and closeData. The resolver is fetched again on
     * every load.
     */
    @Override public final T loadData(Priority priority) throws FileNotFoundException {
        ContentResolver contentResolver = context.getContentResolver();
        data = openUri(uri, contentResolver);
        return data;
    }

    /**
     * A load in progress cannot be stopped; it runs to completion.
     */
    @Override public void cancel() {
    }

    @Override public String getId() {
        // The uri's string form is the id, so equal uris share an id.
        return uri.toString();
    }

}
