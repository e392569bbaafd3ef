package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.drateto.securities.certificate.ICAOrder;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 7: a certificate renewal (the CA status "startCaReNew") opens the OTP page for the first account. */
@RunWith(RobolectricTestRunner.class)
public class CSCOTPAuthTest {

    @After
    public void tearDown() {
        // the users this test put in the group stay in the app's singleton otherwise
        UserGroup.resetInstance();
    }

    @Test
    public void renewalOpensTheOtpPageWithTheDeliveryChoices() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        UserInfo user = new UserInfo();
        user.setId("A123456789");
        UserGroup.getInstance().addUser(user);

        assertTrue(activity.onStatusChanged(ICAOrder.Status.startCaReNew, null, null));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CSCOTPAuth);
        assertTrue(activity.findViewById(R.id.cellPhone_Receive_Button).isShown());
        assertTrue(activity.findViewById(R.id.email_Receive_Button).isShown());
        assertTrue(activity.findViewById(R.id.sendOTP_btn).isShown());
        assertEquals("", ((TextView) activity.findViewById(R.id.otp_certify_input_editText)).getText().toString());
    }
}
