package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the program starts from the manifest's application, which loads the product settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationLoadsTheProductSettingsFromResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DratetoApplication);

        assertEquals(Integer.parseInt(app.getString(R.string.product_type)), CommonInfo.timeout);
        assertEquals(app.getString(R.string.app_pid), CommonInfo.appVersion);
        assertTrue(CommonInfo.showVolume);
    }
}
