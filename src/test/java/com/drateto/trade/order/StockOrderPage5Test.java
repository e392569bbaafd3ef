package com.drateto.trade.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.trade.order.SplitOrderFragment;
import com.daltafen.CSCTPLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginOption;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.utility.AppConfigHelper;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: SO_Order after a trade login (reply read by LoginController; APP_SET_Code lists OrderSetup): quote, a
 * second code's quote, confirmation, and without a certificate on this device the order is not sent (the signature check stays). */
@RunWith(RobolectricTestRunner.class)
public class StockOrderPage5Test {

    @Test
    public void stockOrderIsConfirmedAndNotSentWithoutASignature() throws Exception {
        UserGroup.resetInstance(); // no trade login left by another test
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        try (OutputStream out = activity.openFileOutput("INFO.txt", 0)) {
            out.write("APP_SET_Code;OrderSetup\r\nAPP_SET_Name;Order setup\r\n".getBytes("UTF-8"));
        }
        AppConfigHelper.clearCaches();
        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            ACCInfo.getInstance().setActivity(activity);
            ACCInfo.loadMessages("acc_message.properties");
            TickInfoUtil.loadPriceScales();
            LoginOption option = new LoginOption();
            option.userId = "A123456789";
            TPLibAdapter adapter = TPLibAdapter.getInstanceFor(activity);
            adapter.setActivity(activity); // the adapter is one per process: this test's activity (INFO.txt), no earlier refresher
            adapter.setRefresher(null);
            option.notification = option.tpLogin = new TPLogin(adapter.loginHelper, new TPLoginInfo(), adapter.loginCallback);
            adapter.loginHelper.updateUserData(new LoginController(adapter.loginHelper, option, new TPLoginInfo()),
                    CSCTPLogin.buildLoginTelegram("A123456789", "", "", "pw", "0", "", "", "", "1", "imei", 0, "DRT", "", "", "", "", "", "", ""));
            TradeSession.idle(1500);
            UserGroup.getInstance().getCurrentUser().setMp("pw");
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "SO_Order");
            activity.loadState(open);
            TradeSession.idle(1000);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof SplitOrderFragment);
            assertTrue(((TextView) activity.findViewById(R.id.tv_account_title)).getText().toString().contains("9800-1234567"));
            EditText code = page.getView().findViewById(R.id.ET_ITEMID_INPUT);
            code.setText("2330");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            EditText price = page.getView().findViewById(R.id.ET_Price);
            for (int i = 0; i < 50 && price.getText().length() == 0; i++) TradeSession.idle(100); // the quote's reply
            assertTrue("price " + price.getText(), price.getText().toString().equals("130.00")); // the stand-in's deal
            // a second code on the same page: tapped, typed and entered, its quote replaces the first
            code.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            code.setText("2317");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            TradeSession.idle(1500);
            assertEquals("75.30", price.getText().toString()); // the stand-in's deal for 2317
            page.getView().findViewById(R.id.s_rb_buy).performClick();
            page.getView().findViewById(R.id.But_Confirm).performClick();
            TradeSession.idle(500);
            Dialog confirm = ShadowDialog.getLatestDialog();
            String shown = TradeSession.texts(confirm.getWindow().getDecorView());
            // the order's kind and quantity as the page wrote them
            assertTrue(shown, shown.contains("9800-1234567") && shown.contains("商品：2317") && shown.contains("委託：現買")
                    && shown.contains("數量：1單位(1單位1000股)") && shown.contains("買價：75.30"));
            assertTrue(click(confirm.getWindow().getDecorView(), "確認下單"));
            TradeSession.idle(1000);
            shown = TradeSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown, shown.contains(ACCInfo.getMessage("ORDER_SEND_TP_FAILED_MSG")));
        } finally {
            ACCInfo.getInstance().setOrderSetup(false);
            AppConfigHelper.clearCaches();
        }
    }

    private static boolean click(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
