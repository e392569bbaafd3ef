package com.daltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TableLayout;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.trade.account.AccountRowView;

import com.drateto.trade.account.AccountSequenceFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 9: the trade account list shows one row per account of the group. */
@RunWith(RobolectricTestRunner.class)
public class CscAccountListActivityTest {

    @After
    public void tearDown() {
        // the users this test put in the group stay in the app's singleton otherwise
        UserGroup.resetInstance();
    }

    @Test
    public void theAccountListShowsARowPerAccount() {
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ACCInfo.getInstance().setTPProdID("DRT");
        for (String id : new String[] {"A123456789", "B223456789"}) {
            UserInfo user = new UserInfo();
            user.setId(id);
            UserGroup.getInstance().addUser(user);
        }
        // what the trade login leaves (product id, accounts); then opened as the account helper opens it (MSG_ACCOUNT_MANAGER)
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", "AccountManager");
        open.putBundle("Config", new Bundle());
        activity.loadState(open);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CscAccountListActivity);
        TableLayout table = activity.findViewById(R.id.account_table);
        int rows = 0;
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof AccountRowView) rows++;
        }
        // one row per account of the group (the app's singletons may hold accounts of earlier tests)
        assertEquals(UserGroup.getInstance().getUserList().size(), rows);
        assertTrue(rows >= 2);
    }

    @Test
    public void theAccountOrderPageListsTheLoginsAccountsByKind() throws Exception {
        try (AppLogin app = AppLogin.start()) {
            app.tradeLogin("A123456789", "pw1234");
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "AccountSequence");
            open.putBundle("Config", new Bundle());
            app.activity.loadState(open);
            app.idle(0);
            assertTrue(String.valueOf(app.page()), app.page() instanceof AccountSequenceFragment);
            String shown = AppLogin.texts(app.page().getView());
            // a tab per kind of account the login brought, the stock accounts listed, each shown
            assertTrue(shown, shown.startsWith("顯示|9800-") && shown.contains("|證券|"));
        }
    }
}
