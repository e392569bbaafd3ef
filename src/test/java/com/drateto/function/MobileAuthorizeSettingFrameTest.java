package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.auth.PhoneStore;

import com.daltafen.AppLogin;
import com.daltafen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Mobile-password order authorisation after the trade login, opened as the settings page
 * opens it: a number that is too short is refused on the page; a mobile number gets an SMS code
 * from the server, a wrong code leaves it unauthorised and the code sent to it authorises it; the
 * number's delete shows the precautions the login downloaded, then the number change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileAuthorizeSettingFrameTest {

    private AppLogin app;

    @After
    public void tearDown() {
        if (app != null) app.close();
        PhoneStore.phoneNumber = "";
        PhoneStore.token = "";
    }

    private void open(String event, Bundle config) {
        Bundle open = new Bundle();
        open.putString("FunctionType", "EventManager");
        open.putString("FunctionEvent", event);
        open.putBundle("Config", config);
        app.activity.loadState(open);
    }

    private String latestDialog() {
        return AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void theCodeSentToTheNumberAuthorisesIt() throws Exception {
        app = AppLogin.start();
        app.tradeLogin("A123456789", "abc123");
        // as the settings hub opens its "MobileAuthorize" item
        Bundle config = new Bundle();
        config.putString("functionName", "行動授權");
        config.putString("functionID", "MobileAuthorize");
        open("MobileAuthorize", config);
        app.idle(0);
        assertTrue(app.page() instanceof MobileAuthorizeSettingFrame);
        assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).startsWith("手機號碼|尚未認證|刪除手機認證|認證手機號碼"));
        assertFalse(app.activity.findViewById(R.id.mobile_authorize_setting_left_button).isEnabled());
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
        app.activity.findViewById(R.id.mobile_authorize_setting_right_button).performClick();
        app.idle(0);
        assertTrue(app.page() instanceof MobileAuthorizeChangePage);
        View page = app.page().getView();
        // the number change page (its info button's 說明) passes the page check
        AppLogin.assertPage(app.activity.getWindow().getDecorView());
        // its 說明 (the info button) tells what to enter and what follows
        page.findViewById(R.id.info).performClick();
        app.idle(0);
        android.widget.PopupWindow info = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("請輸入您本人的手機號碼（10 碼，例：0912345678），按「確定送出」後，系統以簡訊傳送驗證碼至此號碼；收到後輸入驗證碼，再按「確定送出」即完成認證。",
                AppLogin.texts(info.getContentView()));
        assertTrue(info.isShowing());
        info.getContentView().performClick();
        app.idle(0);

        ((EditText) page.findViewById(R.id.mobile)).setText("091234");
        page.findViewById(R.id.send).performClick();
        app.idle(0);
        assertTrue(latestDialog(), latestDialog().contains("手機號碼格式錯誤，請重新輸入！"));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) page.findViewById(R.id.mobile)).setText("0912345678");
        page.findViewById(R.id.send).performClick();
        for (int i = 0; i < 1200 && page.findViewById(R.id.inputConfirmCode).getVisibility() != View.VISIBLE; i++) app.idle(100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.inputConfirmCode).getVisibility());

        Dialog sent = ShadowDialog.getLatestDialog();
        ((EditText) page.findViewById(R.id.confirmCode)).setText("123456");
        page.findViewById(R.id.sendConfirmCode).performClick();
        for (int i = 0; i < 1200 && ShadowDialog.getLatestDialog() == sent; i++) app.idle(100);
        app.idle(200);
        assertEquals("", PhoneStore.getPhoneNumber());
        assertTrue(latestDialog(), latestDialog().contains("驗證碼錯誤"));
        ShadowDialog.getLatestDialog().dismiss();

        // the SMS the stand-in sent: the number's last six digits in reverse
        ((EditText) page.findViewById(R.id.confirmCode)).setText("876543");
        page.findViewById(R.id.sendConfirmCode).performClick();
        for (int i = 0; i < 1200 && !"0912345678".equals(PhoneStore.getPhoneNumber()); i++) app.idle(100);
        app.idle(100);
        assertEquals("0912345678", PhoneStore.getPhoneNumber());
        assertTrue(latestDialog(), latestDialog().contains("手機號碼認證成功！"));
        ShadowDialog.getLatestDialog().dismiss();

        // as the settings page's delete of the number opens its precautions
        Bundle rules = new Bundle();
        rules.putString("functionName", "注意事項");
        rules.putBoolean("Back", false);
        open("RuleConfirm", rules);
        app.idle(0);
        assertTrue(app.page() instanceof RuleConfirmFragment);
        android.webkit.WebView text = AppLogin.find(app.page().getView(), android.webkit.WebView.class);
        String shown = org.robolectric.Shadows.shadowOf(text).getLastLoadDataWithBaseURL().data;
        assertEquals(new String(com.drateto.variable.utility.AppConfigHelper.readFileBytes(app.activity, "precautions.txt"), "UTF-8"), shown);
        assertTrue(shown, shown.contains("行動授權注意事項"));
        app.page().getView().findViewById(R.id.agree).performClick();
        app.idle(0);
        assertTrue(String.valueOf(app.page()), app.page() instanceof MobileAuthorizeChangePage);

        // the settings page's delete of the number: the login goes again without it, then the menu
        open("MobileAuthorize", config);
        app.idle(0);
        assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).startsWith("手機號碼|0912345678|刪除手機認證|"));
        app.activity.findViewById(R.id.mobile_authorize_setting_left_button).performClick();
        for (int i = 0; i < 1200 && !(app.page() instanceof com.drateto.function.Menu); i++) app.idle(100);
        assertTrue(String.valueOf(app.page()), app.page() instanceof com.drateto.function.Menu);
        open("MobileAuthorize", config);
        app.idle(0);
        assertTrue(AppLogin.texts(app.page().getView()), AppLogin.texts(app.page().getView()).startsWith("手機號碼|尚未認證|刪除手機認證|認證手機號碼"));
    }
}
