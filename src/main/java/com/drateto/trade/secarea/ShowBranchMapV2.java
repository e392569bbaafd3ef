/*
 * Shows one branch on a map screen. onCreate checks Google Play services first, and only when they
 * are available does it request the map and read the Branch passed in the launching intent.
 * onMapReady then places a marker at the branch's coordinates and moves the camera there at zoom
 * 17.
 */
package com.drateto.trade.secarea;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drateto.variable.utility.ToastUtil;

import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import java.io.Serializable;

import maps.CameraUpdateFactory;
import maps.Marker;
import maps.OnMapReadyCallback;

public class ShowBranchMapV2 extends AppCompatActivity implements
        OnMapReadyCallback {

    /**
     * Branch read from the intent; it stays null when Play services are unavailable or no extra
     * was sent, and onMapReady then draws nothing.
     */
    Branch x;

    private void initMapAndBranch() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(ViewIds.map);
        mapFragment.getMapAsync(this);
        // The extra key is the Branch class name, the same key BranchListFragment uses when it
        // starts this activity.
        x = (Branch) getIntent().getSerializableExtra(
                com.drateto.trade.secarea.ShowBranchMapV2.Branch.class.getName());
    }

    /**
     * Serializable so it can travel as an intent extra; coordinates stay as text until the map is
     * ready.
     */
    public static class Branch implements Serializable {
        // 分行
        public String mNumber;
        public String mName;
        public String mAddress;
        public String mTelephone;
        public String mLatitude;
        public String mLongitude;
    }

    /***** Google Service *****/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mapview_v4);

        if (checkPlayServices()) {
            initMapAndBranch();
        }
    }

    public boolean checkPlayServices() {
        // Returns true only on SUCCESS; for any other result it shows the library's error dialog
        // when the user can resolve it, or a toast otherwise, and returns false.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS)
            return true;
        else {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode))
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 9001).show();
            else
                ToastUtil.show(this, "無法使用地圖");


        }
        return false;
    }

    @Override
    public void onMapReady(Marker map) {
        if (x != null) {
            // Both coordinate strings must be plain decimals, since Double.parseDouble throws
            // NumberFormatException on anything else.
            LatLng branchPosition = new LatLng(Double.parseDouble(x.mLatitude),
                    Double.parseDouble(x.mLongitude));

            map.addMarker(new MarkerOptions().position(branchPosition)
                    .R(x.mName).Q(x.mAddress));

            map.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(branchPosition, 17));
        }
    }
}
