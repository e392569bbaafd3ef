package com.drateto.trade.order;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.daltafen.CSCTPLogin;
import com.daltafen.MyDrateto;
import com.daltafen.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.phone.login.LoginController;
import com.drateto.securities.phone.login.LoginOption;
import com.drateto.securities.phone.login.TPLogin;
import com.drateto.securities.phone.login.TPLoginInfo;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.account.TPLibAdapter;
import com.drateto.variable.utility.AppConfigHelper;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 15: the stock order page. */
@RunWith(RobolectricTestRunner.class)
public class StockOrderPage5Test {

    @Test
    public void stockOrderGoesOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (OutputStream out = app.openFileOutput("INFO.txt", 0)) {
            out.write("APP_SET_Code;OrderSetup\r\nAPP_SET_Name;Order setup\r\n".getBytes(StandardCharsets.UTF_8));
        }
        AppConfigHelper.clearCaches();
        MyDrateto activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        try (TradeSession session = new TradeSession(activity, "A123456789")) {
            LoginOption option = new LoginOption();
            option.userId = "A123456789";
            TPLoginInfo info = new TPLoginInfo();
            TPLibAdapter adapter = TPLibAdapter.getInstanceFor(activity);
            ACCInfo.getInstance().setActivity(activity);
            ACCInfo.loadMessages("acc_message.properties");
            TickInfoUtil.loadPriceScales();
            option.tpLogin = option.telegramHandler = new TPLogin(adapter.loginHelper, info, adapter.loginCallback);
            LoginController controller = new LoginController(adapter.loginHelper, option, info);
            adapter.loginHelper.updateUserData(controller, CSCTPLogin.buildLoginTelegram("A123456789", "", "", "pw", "0", "", "", "", "1", "imei",
                    System.currentTimeMillis(), "DRT", "", "", "", "", "", "", ""));
            TradeSession.idle(1500);
            System.out.println("ORDERSETUP " + ACCInfo.getInstance().hasOrderSettings());
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "SO_Order");
            activity.loadState(open);
            TradeSession.idle(1000);
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(String.valueOf(page), page instanceof app.trade.order.SplitOrderFragment);
            EditText code = page.getView().findViewById(R.id.ET_ITEMID_INPUT);
            code.setText("2330");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            TradeSession.idle(1500);
            String shown = TradeSession.texts(page.getView());
            System.out.println("SHOWN " + shown);
            page.getView().findViewById(R.id.s_rb_buy).performClick();
            page.getView().findViewById(R.id.But_Confirm).performClick();
            TradeSession.idle(1000);
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) System.out.println("DIALOG " + d + " " + d.isShowing() + " " + (d.getWindow() == null ? "" : TradeSession.texts(d.getWindow().getDecorView())));
            android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            clickText(confirm.getWindow().getDecorView(), "ORDER_OK");
            TradeSession.idle(2000);
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) System.out.println("DIALOG2 " + d + " " + d.isShowing() + " " + (d.getWindow() == null ? "" : TradeSession.texts(d.getWindow().getDecorView())));
            System.out.println("PAGE2 " + activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
            System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    private static boolean clickText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root.performClick();
        if (root instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) if (clickText(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
