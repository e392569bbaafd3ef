package com.drateto.trade.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.garriro.FinanceDatabase;
import app.mirirex.MiriRexFragment;
import app.prefs2.CipherUtils;
import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.CSCTPLogin;
import com.daltafen.R;
import com.drateto.function.Menu;
import com.drateto.securities.object.ACCInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * On a device with a working biometric sensor, the trade login's end offers the quick login
 * (the MiriRex page) for the ID just logged in with; the user turns it on, and a finger on the prompt the login page then leaves
 * over the menu checks the ID's certificate (TWCACHK) with no error; then the settings' fingerprint accounts page lists
 * that ID masked. The account manager's 加入帳號 login page offers the quick login for that kept, registered ID
 * again, and a recognised finger logs it in with its password; a second ID added there is offered it under its own ID.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MiriRexDialogFragmentTest {

    @Test
    public void fingerprintLoginTurnedOnForTheLoggedInIdIsListedMasked() throws Exception {
        // a device whose biometric sensor can authenticate
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
        try (AppLogin login = AppLogin.start()) {
            login.keepFingerprintOffer = true;
            login.tradeLogin("A123456789", "abc123");

            // the login's end offers it (StockAppUtils.checkMiriRexLogin), naming the ID just logged in with
            AppLogin.idleUntil(() -> login.page() instanceof MiriRexDialogFragment, 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof MiriRexDialogFragment);
            String shown = ((TextView) login.activity.findViewById(R.id.dialog_finger_touch_id)).getText().toString();
            assertEquals("帳號 A12****789", shown);
            // its texts read on the page's dark ground; in biometric mode it offers a button, not the ON/OFF switch
            for (int id : new int[] {R.id.dialog_finger_touch_description, R.id.dialog_finger_touch_id}) {
                TextView text = login.activity.findViewById(id);
                assertTrue(text.getText().toString(), text.length() > 0 && AppLogin.readsOnGround(text));
            }
            assertFalse(login.activity.findViewById(R.id.dialog_finger_touch_switch_button).isShown());
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());

            TextView enable = login.activity.findViewById(R.id.dialog_finger_touch_button_enable);
            assertEquals("開啟生物辨識登入", enable.getText().toString());
            enable.performClick();
            login.idle(0);
            assertEquals("身分證號  A12****789\n已啟動指紋辨識功能", ShadowToast.getTextOfLatestToast());
            assertTrue(new FinanceDatabase(login.activity).isTouchUsed(CipherUtils.encryptString("A123456789"),
                    ACCInfo.getInstance().getBrokerId()));
            // the login page the menu replaces comes back a moment as the menu loads and brings up its fingerprint prompt for the
            // ID now registered (CustomLoginPageFragment.onStart), which stays over the menu; a recognised finger logs in from it:
            // the certificate check of the ID (TWCACHK) passes for the certificate the phone holds, the progress shown for it
            // goes, and the menu stays, with no error
            AppLogin.idleUntil(() -> login.page() instanceof Menu && ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing(), 120000);
            android.app.Dialog finger = ShadowDialog.getLatestDialog();
            assertEquals("指紋登入|開啟指紋登入後，下次登入可用指紋代替輸入密碼。|取消", AppLogin.texts(finger.getWindow().getDecorView()));
            ((ShadowFingerprintManager) Shadow.extract(login.activity.getSystemService(FingerprintManager.class))).authenticationSucceeds();
            View progress = login.activity.findViewById(R.id.activity_progress_bar);
            ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
            boolean checking = false;
            for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end && !(checking && !progress.isShown()); ) {
                if (looper.isIdle()) Thread.sleep(10);
                else looper.runOneTask();
                checking |= progress.isShown();
            }
            login.idle(500);
            assertTrue(checking && !progress.isShown());
            assertFalse(finger.isShowing());
            assertTrue(String.valueOf(login.page()), login.page() instanceof Menu);
            assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() == finger);
            assertEquals("身分證號  A12****789\n已啟動指紋辨識功能", ShadowToast.getTextOfLatestToast());
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            android.widget.GridView items = AppLogin.find(login.page().getView(), android.widget.GridView.class);
            String menu = String.valueOf(AppLogin.drawn(items));
            assertTrue(menu, items.isShown() && menu.contains("自選股="));

            // as the settings hub's fingerprint accounts item opens it (the hub lists it only when the
            // settings provider is enabled, which the first commit's LoginBridge never is)
            Bundle accounts = new Bundle();
            accounts.putString("FunctionType", "EventManager");
            accounts.putString("FunctionEvent", "MiriRexAccount");
            login.activity.loadState(accounts);
            login.idle(0);
            assertTrue(String.valueOf(login.page()), login.page() instanceof MiriRexFragment);
            login.activity.getWindow().getDecorView().requestLayout();
            login.idle(300);
            AppLogin.assertPage(login.activity.getWindow().getDecorView());
            ListView rows = login.page().getView().findViewById(R.id.listview);
            assertEquals(1, rows.getChildCount());
            assertTrue(AppLogin.texts(rows), AppLogin.texts(rows).startsWith("A12****789|"));
            assertTrue(AppLogin.readsOnGround(rows.getChildAt(0).findViewById(R.id.text1)));
            // the row's switch shows the login switched on
            assertEquals(AppLogin.texts(rows), View.VISIBLE,
                    rows.getChildAt(0).findViewById(R.id.switch_button).findViewById(R.id.on_bg).getVisibility());

            // the account manager's 加入帳號 (編輯, 加入帳號) offers the quick login again for the kept ID, now registered:
            // its fingerprint prompt shows, and a recognised finger logs the ID in with the password its quick login keeps
            AlertDialog prompt = addAccount(login);
            int logins = login.server.answers().tradeLogins().size();
            ((ShadowFingerprintManager) Shadow.extract(login.activity.getSystemService(FingerprintManager.class))).authenticationSucceeds();
            AppLogin.idleUntil(() -> login.server.answers().tradeLogins().size() > logins, 120000);
            // the stand-in received the ID's own password (not the ID), took it, and the login went on to the menu
            List<String[]> received = login.server.answers().tradeLogins();
            assertArrayEquals(new String[] {"A123456789", "abc123"}, received.get(received.size() - 1));
            AppLogin.idleUntil(() -> login.page() instanceof Menu, 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof Menu);

            // a second ID added there is offered it under its own ID
            prompt = addAccount(login);
            // the user passes it over to add another ID
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login.idle(0);
            login.tradeLogin("K135792468", "pw5678");
            AppLogin.idleUntil(() -> login.page() instanceof MiriRexDialogFragment, 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof MiriRexDialogFragment);
            assertEquals("帳號 K13****468", ((TextView) login.activity.findViewById(R.id.dialog_finger_touch_id)).getText().toString());
            login.activity.findViewById(R.id.dialog_finger_touch_button_enable).performClick();
            login.idle(0);
            assertTrue(new FinanceDatabase(login.activity).isTouchUsed(CipherUtils.encryptString("K135792468"),
                    ACCInfo.getInstance().getBrokerId()));
        }
    }

    /** Opens the account manager's 加入帳號 (帳務, 編輯, 加入帳號) and returns the fingerprint prompt its login page shows. */
    private static AlertDialog addAccount(AppLogin login) throws Exception {
        FunctionRouter.dispatchMenuFunction(login.activity, "BUTTOM_B11", "trade", login.activity, null);
        login.idle(300);
        login.activity.getWindow().getDecorView().findViewById(R.id.account_manager_btn).performClick();
        login.idle(300);
        login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnRight").performClick();
        login.idle(300);
        login.activity.getSupportActionBar().getCustomView().findViewWithTag("BtnLeft").performClick();
        AppLogin.idleUntil(() -> login.page() instanceof CSCTPLogin && login.page().getView() != null
                && login.page().getView().findViewById(R.id.login_ID) != null, 120000);
        // the login page offers the quick login again for the kept ID, now registered: its fingerprint prompt shows
        AppLogin.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppLogin.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("取消"), 120000);
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        String asked = AppLogin.texts(prompt.getWindow().getDecorView());
        assertTrue(asked, prompt.isShowing() && asked.equals("指紋登入|開啟指紋登入後，下次登入可用指紋代替輸入密碼。|取消"));
        AppLogin.assertPage(prompt.getWindow().getDecorView());
        return prompt;
    }
}
