package app.data;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * A DataFetcher that retrieves {@link android.os.ParcelFileDescriptor}s for
 * app assets.
 */
public class AssetFileDescriptorFetcher extends AssetFetcher<ParcelFileDescriptor> {

    /**
     * Constructor for AssetFileDescriptorFetcher
     * @param assetManager Used to access the application's raw asset files.
     * @param path The path to the specific asset
     */
    public AssetFileDescriptorFetcher(AssetManager assetManager, String path) {
        super(assetManager, path);
    }

    /**
     * The AssetFileDescriptor itself is never closed here. Only its ParcelFileDescriptor is
     * returned, and closeData closes that, hence the suppressed "resource" warning.
     */
    @SuppressWarnings({ "resource" })
    @Override protected ParcelFileDescriptor openAsset(AssetManager assetManager, String path)
            throws IOException {
        // openFd throws IOException when the asset cannot be opened as a descriptor.
        final AssetFileDescriptor assetFd = assetManager.openFd(path);
        return assetFd.getParcelFileDescriptor();
    }

    @Override protected void closeData(ParcelFileDescriptor data) throws IOException {
        // Closing the parcel descriptor releases the file opened by openFd.
        data.close();
    }
}
