// Stand-in for the Play services maps client's Marker: a marker on a map, backed by the module's
// marker delegate.
package markers;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import remote.MarkerDelegate;

public final class MapMarker {
    private final MarkerDelegate delegate;

    public MapMarker(MarkerDelegate delegate) {
        if (delegate == null) {
            throw new NullPointerException("delegate must not be null");
        }
        this.delegate = delegate;
    }

    public String getId() {
        try {
            return delegate.getId();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void remove() {
        try {
            delegate.remove();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MapMarker && ((MapMarker) o).getId().equals(getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
