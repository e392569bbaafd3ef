/*
 * A web fragment for trend analysis that records behaviour events for two request codes. Before
 * the parent builds its view, it sets the title and the first SIDEC code, file and name from
 * configuration.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.variable.utility.AppConfigHelper;

import app.navigation.BehaviorUtility;

public class TrendAnalysisFrame extends SidecWebFragment {
    private final String analysisKey = "TrendAnalysis";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_B and REQUEST_CODE_C are logged, under the TrendAnalysis key with the
        // request code as the index.
        if(requestCode == BehaviorUtility.REQUEST_CODE_B
                || requestCode == BehaviorUtility.REQUEST_CODE_C) {
            BehaviorUtility.getInstance().addEventWithIndex(activity, analysisKey, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutProperties = AppConfigHelper.getMessages(activity);
        stringProperties = AppConfigHelper.getConfig(activity);
        titleName = layoutProperties.getProperty("TREND_ANALYSIS_TITLE", "");
        // Each SIDEC setting is a comma-separated list and only its first entry is used, so A,B
        // gives A. Without SIDEC_Code these fields are left unchanged.
        if (stringProperties.containsKey("SIDEC_Code")) {
            String[] codes = stringProperties.getProperty("SIDEC_Code",
                    "").split(",");
            String[] fileNames = stringProperties.getProperty(
                    "SIDEC_File", "").split(",");
            String[] names = stringProperties.getProperty("SIDEC_Name",
                    "").split(",");
            sidecCode = codes[0];
            sidecFile = fileNames[0];
            sidecName = names[0];
        }
        // The fields are set first, so they are in place when the parent's onCreateView runs.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
