package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** With two logged-in accounts and a watch PIN on the first, the watch accounts page still offers 新增 for the second. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WatchAccountAddButtonTest {

    @Test
    public void theOneAccountLeftWithoutAPinCanBeAdded() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("A123456789", "pw1234");
            // a second login of the group, listed by name (not the single-ID list)
            Parcel parcel = Parcel.obtain();
            UserGroup.getInstance().getUser(0).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            UserInfo second = new UserInfo(parcel);
            second.setId("B223456789");
            UserGroup.getInstance().getGroup().add(second);
            ReflectionHelpers.setField(ACCInfo.getInstance(), "securitySingle", false);
            new DratetoDatabase(app.activity).lockWatchPin(ACCInfo.getInstance().getBrokerId(), UserGroup.getInstance().getUser(0).getId(), "pw1234", "2468");
            FunctionRouter.dispatchMenuFunction(app.activity, "MENU_I12", "系統設定", app.activity, null);
            app.idle(0);
            app.page().getView().findViewWithTag("WatchTradeAccount").performClick();
            app.idle(300);
            assertEquals(1, ((ListView) app.page().getView().findViewById(R.id.account_listview)).getAdapter().getCount());
            assertEquals(View.VISIBLE, app.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").getVisibility());
        }
    }
}
