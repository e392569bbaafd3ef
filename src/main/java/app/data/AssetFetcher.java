package app.data;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;

import java.io.IOException;

/**
 * A base class for fetching data from local assets.
 *
 * @param <T> A specific type of data (see {@link java.io.InputStream} and
 *            {@link android.os.ParcelFileDescriptor}).
 */
public abstract class AssetFetcher<T> implements DataFetcher<T> {
    /** Used to load the asset. */
    private final AssetManager assetManager;
    /** The path to the asset. */
    private final String path;
    /** The data last opened by {@link #loadData(Priority)}; closed by {@link #close()}. */
    private T data;

    /**
     * Constructor for AssetFetcher.
     * @param assetManager Used to access the application's raw asset files.
     * @param path The path to the specific asset
     */
    public AssetFetcher(AssetManager assetManager, String path) {
        // Both values are kept as given; the path doubles as the id returned by getId().
        this.assetManager = assetManager;
        this.path = path;
    }

    /** {@inheritDoc} */
    @Override public void close() {
        // Nothing to release until loadData has stored a value.
        if (data == null) {
            return;
        }
        // A failed close is only logged, at verbose level, because close() declares no exception.
        try {
            closeData(data);
        } catch (IOException e) {
            if (Log.isLoggable("AssetUriFetcher", Log.VERBOSE)) {
                Log.v("AssetUriFetcher", "Failed to close data", e);
            }
        }
    }

    /**
     * Opens the asset
     * @param assetManager Used to open the asset
     * @param path The path to the asset
     * @return The opened asset
     * @throws java.io.IOException An error in opening the resource
     */
    protected abstract T openAsset(AssetManager assetManager, String path) throws IOException;

    /**
     * Closes the asset
     * @param data The asset to close
     * @throws java.io.IOException An error in closing the asset
     */
    protected abstract void closeData(T data) throws IOException;

    /** {@inheritDoc} */
    @Override public T loadData(Priority priority) throws IOException {
        // Stored so close() can release it later.
        data = openAsset(assetManager, path);
        return data;
    }

    /** {@inheritDoc} */
    @Override public void cancel() {
    }

    /** {@inheritDoc} */
    @Override public String getId() {
        // Fetchers built with equal paths report the same id.
        return path;
    }
}
