package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.CscAccountListActivity;
import com.daltafen.CscOtpAccountActivity;
import com.daltafen.R;

import app.util.CertificateUtils;
import com.drateto.securities.object.ACCInfo;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8: after the first trade login (which applied for the ID's certificate), the account list
 * marks the certificate held and the account's certificate page shows it (serial, validity) and,
 * from the server's status of that serial (FSCACHK: valid, not yet due for renewal), offers to
 * delete or upload it but not to apply or renew.
 */
@RunWith(RobolectricTestRunner.class)
public class CaManageFragmentTest {

    @Test
    public void theCertificateTheLoginAppliedForIsShownWithWhatItsStatusAllows() throws Exception {
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("A123456789", "abc123");
            X509Certificate issued = login.server.answers().ca.issuedTo("A123456789");
            String serial = issued.getSerialNumber().toString(16).toUpperCase();

            // as a user reaches it: the trading hub, its account manager button, the account's row
            FunctionRouter.dispatchMenuFunction(login.activity, "BUTTOM_B11", "trade", login.activity, null);
            login.idle(300);
            login.activity.getWindow().getDecorView().findViewById(R.id.account_manager_btn).performClick();
            login.idle(300);
            assertTrue(String.valueOf(login.page()), login.page() instanceof CscAccountListActivity);
            AccountRowView row = AppLogin.find(login.page().getView(), AccountRowView.class);
            assertTrue(AppLogin.texts(row), AppLogin.texts(row).contains("憑證正常"));
            row.performClick();
            login.idle(300);
            View page = login.page().getView();
            for (int i = 0; i < 300 && !page.findViewById(R.id.TV_CADEL).isEnabled(); i++) login.idle(100);
            assertTrue(String.valueOf(login.page()), login.page() instanceof CscOtpAccountActivity);

            String detail = ((TextView) page.findViewById(R.id.TV_CA_DETAIL)).getText().toString();
            String start = new SimpleDateFormat("yyyyMMdd").format(issued.getNotBefore());
            String expiry = new SimpleDateFormat("yyyyMMdd").format(issued.getNotAfter());
            assertTrue(detail, detail.startsWith("憑證序號：" + serial + "\n憑證起始日：\n" + start)
                    && detail.contains("憑證到期日：\n" + expiry));
            assertFalse(page.findViewById(R.id.TV_CAORDER).isEnabled());
            assertFalse(page.findViewById(R.id.TV_CAUPDATE).isEnabled());
            assertTrue(page.findViewById(R.id.TV_CADEL).isEnabled());
            assertTrue(page.findViewById(R.id.TV_CA_UPLOAD).isEnabled());
            assertEquals("憑證資訊", ((TextView) page.findViewById(R.id.TV_CA_Information)).getText().toString());
            assertEquals("申請憑證", ((TextView) page.findViewById(R.id.TV_CAORDER)).getText().toString());
            assertEquals("更新憑證", ((TextView) page.findViewById(R.id.TV_CAUPDATE)).getText().toString());
            assertEquals("刪除憑證", ((TextView) page.findViewById(R.id.TV_CADEL)).getText().toString());

            // the delete, confirmed, leaves no certificate on the phone: the page offers to apply
            page.findViewById(R.id.TV_CADEL).performClick();
            login.idle(300);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 300 && !page.findViewById(R.id.TV_CAORDER).isEnabled(); i++) login.idle(100);
            assertEquals("憑證已刪除!!", ShadowToast.getTextOfLatestToast());
            assertTrue(page.findViewById(R.id.TV_CAORDER).isEnabled());
            assertFalse(page.findViewById(R.id.TV_CADEL).isEnabled());
            assertFalse(CertificateUtils.isCertAvailable(login.activity, ACCInfo.getInstance().getProductId(), "A123456789"));
        }
    }
}
