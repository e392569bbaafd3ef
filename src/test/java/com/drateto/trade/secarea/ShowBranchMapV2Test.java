package com.drateto.trade.secarea;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The branch map opens from a branch, and says so when the device has no map service. */
@RunWith(RobolectricTestRunner.class)
public class ShowBranchMapV2Test {

    @Test
    public void branchMapWithoutMapServiceTellsTheUser() {
        ShowBranchMapV2.Branch branch = new ShowBranchMapV2.Branch();
        branch.mName = "Branch";
        branch.mLatitude = "25.03";
        branch.mLongitude = "121.56";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowBranchMapV2.class)
                .putExtra(ShowBranchMapV2.Branch.class.getName(), branch);

        Robolectric.buildActivity(ShowBranchMapV2.class, intent).setup();

        assertEquals("無法使用地圖", ShadowToast.getTextOfLatestToast());
    }
}
