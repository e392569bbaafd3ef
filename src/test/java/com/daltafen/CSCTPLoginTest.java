package com.daltafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.net.NetworkManager;
import app.util.CertHelper;
import app.util.CertSignFacade;

import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The first trade login on a fresh install: no certificate, so the program applies for
 * one through its OTP page (W7015, W7017, FSCACHK, FSCAAPPLY, FSCAREG), then signs the login (W7003).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CSCTPLoginTest {

    @Test
    public void firstTradeLoginAppliesForACertificateAndSignsTheLoginWithIt() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            assertTrue(login.page() instanceof CSCTPLogin);
            // the ID tab: its fields say what to type, 忘記密碼？ once, no account field; 期貨客服 at the foot, scrolled to
            login.idle(1000);
            android.view.View window = login.activity.getWindow().getDecorView();
            AppLogin.assertPage(window);
            String shown = AppLogin.texts(window);
            assertFalse(shown, login.page().getView().findViewById(R.id.login_account).isShown());
            assertEquals(shown, shown.indexOf("忘記密碼？"), shown.lastIndexOf("忘記密碼？"));
            assertTrue(shown, shown.contains("記住身分證字號"));
            assertEquals("身分證字號", ((android.widget.TextView) login.page().getView().findViewById(R.id.login_ID)).getHint().toString());
            // 記住身分證字號 stands beside its box; one 顯示 eye, the one of the tab's password field
            android.view.View page = login.page().getView();
            int[] box = new int[2], word = new int[2];
            page.findViewById(R.id.keepid_checkbox_ID).getLocationOnScreen(box);
            page.findViewById(R.id.remindMe_textView_ID).getLocationOnScreen(word);
            assertTrue(box[1] + " " + word[1], word[0] > box[0] && Math.abs(word[1] + page.findViewById(R.id.remindMe_textView_ID).getHeight() / 2
                    - box[1] - page.findViewById(R.id.keepid_checkbox_ID).getHeight() / 2) < 10);
            assertTrue(page.findViewById(R.id.password_visible_ID).isShown());
            assertFalse(page.findViewById(R.id.password_visible_BID).isShown());
            // the login section orders its fields: 登入 stands under the tab's password field
            assertTrue(under(page, R.id.btn_login, R.id.login_password_ID));
            // the account tab: its own field's eye only
            page.findViewById(R.id.account_input).performClick();
            login.idle(300);
            AppLogin.assertPage(window);
            assertTrue(page.findViewById(R.id.password_visible_BID).isShown());
            assertFalse(page.findViewById(R.id.password_visible_ID).isShown());
            assertTrue(under(page, R.id.btn_login, R.id.login_password_BID));
            page.findViewById(R.id.ID_input).performClick();
            login.idle(300);
            ((android.widget.ScrollView) login.page().getView()).fullScroll(android.view.View.FOCUS_DOWN);
            login.idle(300);
            AppLogin.assertShows(login.page().getView().findViewById(R.id.toLogin_content_service_phone2));
            // the password typed shows masked until the eye is tapped
            android.widget.EditText password = login.page().getView().findViewById(R.id.login_password_ID);
            password.setText("abc123");
            assertTrue(shown(password), shown(password).startsWith("\u2022\u2022\u2022\u2022\u2022"));
            login.page().getView().findViewById(R.id.password_visible_ID).performClick();
            assertEquals("abc123", shown(password));
            // the main thread held as the login flow starts again after the certificate apply (a loaded
            // machine): the flow still comes back to the login page
            login.busyAfterCertificate = true;
            // the OTP page the login opens, as it is laid out: its field says what it takes, 確認 stands under it
            String[] otp = new String[1];
            login.activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(androidx.fragment.app.FragmentManager manager, androidx.fragment.app.Fragment shownPage, android.view.View view, android.os.Bundle state) {
                    if (shownPage instanceof CSCOTPAuth) view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                        android.widget.TextView field = view.findViewById(R.id.otp_certify_input_editText);
                        int[] at = new int[2], ok = new int[2];
                        field.getLocationOnScreen(at);
                        view.findViewById(R.id.otp_certify_input_button).getLocationOnScreen(ok);
                        if (otp[0] == null && field.isShown() && field.getText().length() == 0) otp[0] = field.getHint() + "|" + (ok[1] >= at[1] + field.getHeight());
                    });
                }
            }, false);
            // 【無憑證】 put away with the back key: 登入 asks again
            login.fillAndTapLogin("a123456789", "abc123");
            android.app.AlertDialog notice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            notice.onBackPressed();
            login.idle(300);
            login.fillAndTapLogin("a123456789", "abc123");
            assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != notice && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
            login.idle(300);
            login.tradeLogin("a123456789", "abc123");
            assertEquals("請輸入驗證碼|true", otp[0]);

            // and asked no exit question on the way (the certificate's registration refreshes the accounts)
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                String texts = AppLogin.texts(dialog.getWindow().getDecorView());
                assertFalse(texts, texts.contains("請確定是否離開程式?"));
            }

            // the page after the OTP page does not keep its title 憑證申請-OTP驗證 in the action bar
            android.view.View bar = AppLogin.find(login.activity.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class);
            assertTrue(bar.isShown());
            assertFalse(AppLogin.texts(bar), AppLogin.texts(bar).contains("憑證申請-OTP驗證"));

            // the certificate on the device is the one the stand-in's authority issued for the ID's CSR
            X509Certificate issued = login.server.answers().ca.issuedTo("A123456789");
            assertNotNull(issued);
            assertEquals("CN=A123456789", issued.getSubjectX500Principal().getName());
            String serial = issued.getSerialNumber().toString(16).toUpperCase();
            assertEquals(serial, CertSignFacade.getCertSerial(login.activity, "CSC", "A123456789"));
            assertArrayEquals(issued.getEncoded(), Base64.getMimeDecoder().decode(CertHelper.getCert(login.activity, "CSC", "A123456789")));
            // and W7003 went out naming it, with a SIGN its key verifies
            String[] checked = login.server.answers().ca.logins().get(0);
            assertArrayEquals(new String[] {"A123456789", serial, "true"}, checked);

            // 3 s after the login its step ends (LoginController's delayed cancelLogin): the trade connection stays
            List<String> trade = new ArrayList<>();
            for (String key : NetworkManager.getInstance().getTpServerKeys()) {
                if (NetworkManager.getInstance().hasSocket(key)) trade.add(key);
            }
            assertFalse(trade.isEmpty());
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            for (String key : trade) assertTrue(key, NetworkManager.getInstance().hasSocket(key));
        }
    }

    /** Whether the view lower stands under the view upper on the screen (its top at or below upper's bottom). */
    private static boolean under(android.view.View page, int lower, int upper) {
        int[] low = new int[2], up = new int[2];
        page.findViewById(lower).getLocationOnScreen(low);
        page.findViewById(upper).getLocationOnScreen(up);
        return page.findViewById(upper).getHeight() > 0 && low[1] >= up[1] + page.findViewById(upper).getHeight();
    }

    /** The text as the field draws it (its transformation applied, as a password field masks it). */
    private static String shown(android.widget.TextView field) {
        return field.getTransformationMethod() == null ? field.getText().toString()
                : field.getTransformationMethod().getTransformation(field.getText(), field).toString();
    }
}
