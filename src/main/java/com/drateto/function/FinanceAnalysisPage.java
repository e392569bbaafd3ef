/*
 * Web page that shows a finance-analysis title and takes its code, file and name from the second
 * entry of the parent's SIDEC config lists. For two specific request codes, onActivityResult
 * records a behavior event under the name "FinanceAnalysis".
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.navigation.BehaviorUtility;
import com.drateto.variable.utility.AppConfigHelper;

public class FinanceAnalysisPage extends SidecWebFragment
{
    private final String eventName = "FinanceAnalysis";

    @Override
    public void onActivityResult( int requestCode, int resultCode,
            Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_CODE_B and REQUEST_CODE_C are recorded, with the request code passed as the
        // event index.
        if (requestCode == BehaviorUtility.REQUEST_CODE_B || requestCode == BehaviorUtility.REQUEST_CODE_C)
        {
            BehaviorUtility.getInstance().addEventWithIndex(
                    this.activity, this.eventName, requestCode );
        }

    }

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        // Messages and config are loaded here, before the parent builds its view from the fields
        // set below.
        this.layoutProperties = AppConfigHelper.getMessages( this.activity );
        this.stringProperties = AppConfigHelper.getConfig( this.activity );
        this.titleName = this.layoutProperties.getProperty("FINANCE_ANALYSIS_TITLE", "");

        if( this.stringProperties.containsKey("SIDEC_Code") )
        {
            final String[] codes = this.stringProperties.getProperty("SIDEC_Code", "").split(",");
            final String[] fileNames = this.stringProperties.getProperty("SIDEC_File", "").split(",");
            final String[] names = this.stringProperties.getProperty("SIDEC_Name", "").split(",");

            // Uses index 1 of each comma list; for example "X,Y" gives "Y". Each list needs at
            // least two entries.
            this.sidecCode = codes[1];
            this.sidecFile = fileNames[1];
            this.sidecName = names[1];
        }

        return super.onCreateView(layoutInflater, viewgroup, savedInstanceState);
    }
}
