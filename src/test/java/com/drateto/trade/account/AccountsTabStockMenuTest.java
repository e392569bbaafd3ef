package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.daltafen.AppLogin;
import com.daltafen.R;
import com.drateto.securities.object.AccountsObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The floating stock menu's item with a "%" function ID opens its sub-items under the item's name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AccountsTabStockMenuTest {

    @Test
    public void theSubItemDialogIsTitledWithTheItemsName() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            AccountsObject menu = new AccountsObject();
            menu.setTList(new String[][] {{"興櫃專區", "%T1", "Q1"}});
            menu.putSubList("%T1", new String[][] {{"興櫃下單", "F1", "T9"}});
            AccountsTabFragment page = new AccountsTabFragment();
            ReflectionHelpers.setField(page, "activity7", login.activity);
            ReflectionHelpers.setField(page, "accountsObject", menu);
            page.openStockItem(0);
            login.idle(0);
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.androidcht_ui_account_bottom_dialog_titleTextView);
            assertEquals("興櫃專區", title.getText().toString());
        }
    }
}
