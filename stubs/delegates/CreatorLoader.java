// Stand-in for the Play services maps module's creator loader: loads the maps module from Play
// services. This machine has no Play services, so it fails with their availability code, as on a
// device without them.
package delegates;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class CreatorLoader {
    private CreatorLoader() {
    }

    public static Creator getCreator(Context context) throws GooglePlayServicesNotAvailableException {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        throw new GooglePlayServicesNotAvailableException(code);
    }
}
