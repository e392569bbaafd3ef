package app.data;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * A DataFetcher that retrieves {@link java.io.InputStream}s from local app assets.
 */
public class AssetStreamFetcher extends AssetFetcher<InputStream> {

    /**
     * Constructor for AssetStreamFetcher
     * @param assetManager Used to access the application's raw asset files.
     * @param path The path to the specific asset
     */
    public AssetStreamFetcher(AssetManager assetManager, String path) {
        super(assetManager, path);
    }

    @Override protected InputStream openAsset(AssetManager assetManager, String path)
            throws IOException {
        // The stream belongs to this fetcher until closeData closes it.
        return assetManager.open(path);
    }

    @Override protected void closeData(InputStream data) throws IOException {
        // Called through AssetFetcher.close(), which logs rather than rethrows a failure.
        data.close();
    }
}
