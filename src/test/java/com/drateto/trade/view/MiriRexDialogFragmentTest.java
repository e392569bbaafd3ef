package com.drateto.trade.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.garriro.FinanceDatabase;
import app.mirirex.MiriRexFragment;
import app.prefs2.CipherUtils;
import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 6: after the trade login the user turns fingerprint quick login on for the ID just logged in
 * with (the MiriRex page the login leads to), then the settings' fingerprint accounts page lists
 * that ID masked.
 */
@RunWith(RobolectricTestRunner.class)
public class MiriRexDialogFragmentTest {

    @Test
    public void fingerprintLoginTurnedOnForTheLoggedInIdIsListedMasked() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");

            // as the login's end opens it (StockAppUtils.checkMiriRexLogin)
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "MiriRex");
            login.activity.loadState(open);
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof MiriRexDialogFragment);
            String shown = ((TextView) login.activity.findViewById(R.id.dialog_finger_touch_id)).getText().toString();
            assertTrue(shown, shown.contains("A1") && !shown.contains("A123456789"));

            login.activity.findViewById(R.id.dialog_finger_touch_switch_button).findViewById(R.id.off_bg).performClick();
            login.idle(0);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("已啟動指紋辨識功能"));
            assertTrue(new FinanceDatabase(login.activity).isTouchUsed(CipherUtils.encryptString("A123456789"),
                    ACCInfo.getInstance().getBrokerId()));

            // as the settings hub's fingerprint accounts item opens it
            Bundle accounts = new Bundle();
            accounts.putString("FunctionType", "EventManager");
            accounts.putString("FunctionEvent", "MiriRexAccount");
            login.activity.loadState(accounts);
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof MiriRexFragment);
            ListView rows = login.page().getView().findViewById(R.id.listview);
            assertEquals(1, rows.getChildCount());
            assertTrue(AppLogin.texts(rows), AppLogin.texts(rows).startsWith("A12****789|"));
            // the row's switch shows the login switched on
            assertEquals(AppLogin.texts(rows), View.VISIBLE,
                    rows.getChildAt(0).findViewById(R.id.switch_button).findViewById(R.id.on_bg).getVisibility());
        }
    }
}
