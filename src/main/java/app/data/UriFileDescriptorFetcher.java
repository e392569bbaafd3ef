package app.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A DataFetcher that retrieves {@link android.os.ParcelFileDescriptor}s for content Uri's.
 */
public class UriFileDescriptorFetcher extends LocalUriFetcher<ParcelFileDescriptor> {

    /**
     * Constructor for UriFileDescriptorFetcher.
     *
     * @param context Used to retrieve the content resolver.
     * @param uri     The pointer to a file on disk.
     * @see #openUri(Uri, ContentResolver)
     * @see #closeData(Object)
     */
    public UriFileDescriptorFetcher(Context context, Uri uri) {
        super(context, uri);
    }

    /**
     * The IOException from closing is handled by LocalUriFetcher.close(); this method only opens.
     */
    @Override protected ParcelFileDescriptor openUri(Uri uri, ContentResolver contentResolver)
            throws FileNotFoundException {
        // The file is opened read-only ("r"). If the resolver cannot open the uri, it throws
        // FileNotFoundException.
        AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri,
                "r");
        // Only the underlying ParcelFileDescriptor is handed out. closeData closes it, which
        // releases the file.
        return assetFileDescriptor.getParcelFileDescriptor();
    }

    @Override protected void closeData(ParcelFileDescriptor data) throws IOException {
        data.close();
    }
}
