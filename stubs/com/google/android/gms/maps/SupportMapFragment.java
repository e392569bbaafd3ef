// Stand-in for Google Play services' SupportMapFragment: an empty fragment. Maps need Play
// services, which this machine lacks, so no map is ever ready and getMapAsync's callback is
// never called (as on a device without Play services).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;

public class SupportMapFragment extends Fragment {
    /** The Play services version the maps client is built against (read to probe for the class). */
    public static final int Z = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Would hand the map to the callback once ready; without Play services it never is. */
    public void getMapAsync(Object onMapReadyCallback) {
        if (onMapReadyCallback == null) {
            throw new NullPointerException("callback must not be null");
        }
    }
}
