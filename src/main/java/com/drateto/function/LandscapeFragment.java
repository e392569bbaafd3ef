/*
 * Reuses FundsFlowFragment as a full-screen landscape view. onAttach turns on screenMode, and
 * onResume forces landscape, reloads data and hides the action bar. onPause switches back to
 * portrait and shows the action bar again.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class LandscapeFragment extends FundsFlowFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The flag is set right after the base attach, before any view or data work runs.
        screenMode = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestData();
        getActionBar().hide();
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActionBar().show();
    }
}
