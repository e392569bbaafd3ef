package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.daltafen.CSCOTPAuth;
import com.daltafen.CscOtpAccountActivity;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 8: certificate management of a user with no certificate on this device. */
@RunWith(RobolectricTestRunner.class)
public class CaManageFragmentTest {

    @After
    public void tearDown() {
        // the users this test put in the group stay in the app's singleton otherwise
        UserGroup.resetInstance();
    }

    @Test
    public void noCertificateIsShownAndItsUpdateButtonLeadsToTheOtpRenewal() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        UserInfo user = new UserInfo();
        user.setId("A123456789");
        UserGroup.getInstance().addUser(user);

        // as the account helper opens a user's personal page
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "PersonalInfo");
        Bundle config = new Bundle();
        config.putParcelable("parcelableUserInfo", user);
        open.putBundle("Config", config);
        activity.loadState(open);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CscOtpAccountActivity);
        assertEquals("無相關資料", ((TextView) activity.findViewById(R.id.TV_CA_DETAIL)).getText().toString());
        // no certificate: apply and update stay off until the server's certificate status enables them
        assertFalse(activity.findViewById(R.id.TV_CAORDER).isEnabled());
        assertFalse(activity.findViewById(R.id.TV_CAUPDATE).isEnabled());

        activity.findViewById(R.id.TV_CAUPDATE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CSCOTPAuth);
    }
}
