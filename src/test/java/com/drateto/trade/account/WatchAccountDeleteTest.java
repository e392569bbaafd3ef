package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The watch accounts page's delete icon, confirmed, removes the login's watch PIN and its row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WatchAccountDeleteTest {

    @Test
    public void aConfirmedDeleteRemovesTheRecordAndItsRow() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("A123456789", "pw1234");
            DratetoDatabase db = new DratetoDatabase(app.activity);
            String broker = ACCInfo.getInstance().getBrokerId(), id = UserGroup.getInstance().getUser(0).getId();
            db.lockWatchPin(broker, id, "pw1234", "2468");
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I12", "系統設定", app.activity, null);
            app.idle(0);
            app.page().getView().findViewWithTag("WatchTradeAccount").performClick();
            app.idle(300);
            ListView rows = app.page().getView().findViewById(R.id.account_listview);
            assertEquals(1, rows.getAdapter().getCount());
            rows.getChildAt(0).findViewById(R.id.imgView).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.idle(300);
            assertFalse(db.hasWatchPin(broker, id));
            assertEquals(0, rows.getAdapter().getCount());
        }
    }
}
