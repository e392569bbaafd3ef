package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.EditText;

import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.IFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Changing the watch PIN of the group's second user checks and changes that user's, not the first's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AccountPasswordChangeTest {

    @Test
    public void theChangeGoesToThePassedAccount() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("A123456789", "pw1234");
            // a group of several IDs, each its own user (the one-ID mode keeps every account under user 0)
            ReflectionHelpers.setField(ACCInfo.getInstance(), "securitySingle", false);
            UserInfo second = new UserInfo();
            second.setId("B222222222");
            second.setPassword("pw9999");
            UserGroup.getInstance().addUser(second);
            DratetoDatabase db = new DratetoDatabase(app.activity);
            String broker = ACCInfo.getInstance().getBrokerId(), first = UserGroup.getInstance().getUser(0).getId();
            db.lockWatchPin(broker, first, "pw1234", "1111");
            db.lockWatchPin(broker, second.getId(), "pw9999", "1111");
            Bundle bundle = new Bundle(), config = new Bundle();
            bundle.putString("FunctionType", "EventManager");
            bundle.putString("FunctionEvent", "AddWatchTradeAccount");
            config.putString("INFO", "變更手錶密碼," + second.getId());
            bundle.putBundle("Config", config);
            ((IFunction) app.activity).loadState(bundle);
            app.idle(300);
            android.view.View page = app.page().getView();
            ((EditText) page.findViewById(R.id.ED_UserPW)).setText("pw9999");
            ((EditText) page.findViewById(R.id.ED_WatchPW)).setText("2468");
            ((EditText) page.findViewById(R.id.ED_CWatchPW)).setText("2468");
            app.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
            app.idle(300);
            assertEquals("2468", db.getWatchPins(broker, second.getId()).get(0)[3]);
            assertEquals("1111", db.getWatchPins(broker, first).get(0)[3]);
        }
    }
}
