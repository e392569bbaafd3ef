package com.drateto.trade.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import app.garriro.FinanceDatabase;
import app.prefs2.CipherUtils;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job 6: after a trade login the user turns fingerprint quick login on for the logged-in ID. */
@RunWith(RobolectricTestRunner.class)
public class MiriRexDialogFragmentTest {

    @After
    public void tearDown() {
        // the users this test put in the group stay in the app's singleton otherwise
        UserGroup.resetInstance();
    }

    @Test
    public void turningFingerprintLoginOnRecordsItForTheLoggedInId() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // what the trade login leaves behind: the user in the group and the ID typed in
        UserInfo user = new UserInfo();
        user.setId("A123456789");
        UserGroup.getInstance().addUser(user);
        ACCInfo.getInstance().setInputUserID("A123456789");
        ACCInfo.getInstance().setTPProdID("DRT");

        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "MiriRex");
        activity.loadState(open);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MiriRexDialogFragment);
        String shown = ((TextView) activity.findViewById(R.id.dialog_finger_touch_id)).getText().toString();
        assertTrue(shown, shown.contains("A1") && !shown.contains("A123456789"));

        activity.findViewById(R.id.dialog_finger_touch_switch_button).findViewById(R.id.off_bg).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("已啟動指紋辨識功能"));
        assertTrue(new FinanceDatabase(activity).isTouchUsed(CipherUtils.encryptString("A123456789"),
                ACCInfo.getInstance().getBrokerId()));
    }

    @Test
    public void theAccountsPageListsTheLoggedInIdMasked() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        UserInfo user = new UserInfo();
        user.setId("A123456789");
        user.setLogin(true);
        UserGroup.getInstance().addUser(user);

        // as the settings hub's fingerprint accounts item opens it
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "MiriRexAccount");
        activity.loadState(open);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(page), page instanceof app.mirirex.MiriRexFragment);
        android.widget.ListView rows = page.getView().findViewById(R.id.listview);
        assertEquals(1, rows.getChildCount());
        assertTrue(com.daltafen.AppLogin.texts(rows), com.daltafen.AppLogin.texts(rows).startsWith("A12****789|"));
    }
}
