package com.drateto.trade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.navigation.FunctionRouter;
import com.daltafen.AppLogin;
import com.daltafen.CscAccountListActivity;
import com.daltafen.CscOtpAccountActivity;
import com.daltafen.R;

import app.util.CertificateUtils;
import com.drateto.securities.object.ACCInfo;
import com.drateto.variable.object.STKItem;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import seldarex.SeldaRexStockPage;

/**
 * After the first trade login (which applied for the ID's certificate), the account list
 * marks the certificate held and the account's certificate page shows it (serial, validity) and,
 * from the server's status of that serial (FSCACHK: valid, not yet due for renewal), offers to
 * delete, upload or change its password but not to apply or renew. Its password, typed as the login
 * applied for it, is changed; uploaded, deleted and downloaded, the certificate is back on the
 * phone with its expiry date and signs an order.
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
            for (int i = 0; i < 1200 && !page.findViewById(R.id.TV_CA_UPLOAD).isEnabled(); i++) login.idle(100);
            assertTrue(String.valueOf(login.page()), login.page() instanceof CscOtpAccountActivity);
            // 個人資料: the stock and futures accounts under their headings, as the foreign ones under theirs
            String sections = "|" + AppLogin.texts(page) + "|";
            assertTrue(sections, sections.matches("(?s).*\\|證券帳號\\|[^|]*9800-1234567.*\\|期貨帳號\\|[^|]*9800-1234567.*"));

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
            assertTrue(page.findViewById(R.id.TV_CADEL).isShown());
            // the broker's settings offer the certificate's password change, upload and download
            assertTrue(page.findViewById(R.id.TV_CA_CHANGE_PWD).isShown());
            assertEquals("變更憑證密碼", ((TextView) page.findViewById(R.id.TV_CA_CHANGE_PWD)).getText().toString());
            assertTrue(page.findViewById(R.id.TV_CA_UPLOAD).isShown());
            assertEquals("上傳憑證", ((TextView) page.findViewById(R.id.TV_CA_UPLOAD)).getText().toString());
            assertEquals("下載憑證", ((TextView) page.findViewById(R.id.TV_CA_DOWNLOAD)).getText().toString());

            // its password, the one typed as the login applied for it, is changed
            page.findViewById(R.id.TV_CA_CHANGE_PWD).performClick();
            login.idle(300);
            AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) change.findViewById(R.id.ET_Oldpw)).setText(AppLogin.CERTIFICATE_PASSWORD);
            ((EditText) change.findViewById(R.id.ET_Newpw)).setText("newpw123");
            ((EditText) change.findViewById(R.id.ET_Comfirmpw)).setText("newpw123");
            change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> shown().contains("憑證密碼變更成功！"), 120000);
            assertTrue(shown(), shown().contains("憑證密碼變更成功！"));

            // the upload, under a backup password, is kept by the server
            page.findViewById(R.id.TV_CA_UPLOAD).performClick();
            login.idle(300);
            AlertDialog upload = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) upload.findViewById(R.id.ET_CApw)).setText("backup88");
            upload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 1200 && !shown().contains("憑證上傳完成"); i++) login.idle(100);
            assertTrue(shown(), shown().contains("憑證上傳完成"));
            assertEquals(serial, login.server.answers().ca.uploaded("A123456789")[0]);

            // the delete, confirmed, leaves no certificate on the phone: the page offers to download the one uploaded
            page.findViewById(R.id.TV_CADEL).performClick();
            login.idle(300);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 1200 && !page.findViewById(R.id.TV_CA_DOWNLOAD).isEnabled(); i++) login.idle(100);
            assertEquals("憑證已刪除!!", ShadowToast.getTextOfLatestToast());
            assertTrue(page.findViewById(R.id.TV_CA_DOWNLOAD).isEnabled());
            assertFalse(page.findViewById(R.id.TV_CADEL).isEnabled());
            assertFalse(CertificateUtils.isCertAvailable(login.activity, ACCInfo.getInstance().getProductId(), "A123456789"));

            // the download, opened with the backup password, brings the same certificate back to the phone
            page.findViewById(R.id.TV_CA_DOWNLOAD).performClick();
            login.idle(300);
            assertEquals("下載憑證|本裝置尚無憑證，是否下載憑證？|確定", shown());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 1200 && !shown().contains("請輸入憑證密碼"); i++) login.idle(100);
            AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
            AppLogin.find(password.getWindow().getDecorView(), EditText.class).setText("backup88");
            password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 1200 && !shown().contains("憑證下載完成"); i++) login.idle(100);
            assertTrue(shown(), shown().contains("憑證下載完成"));
            assertEquals(serial, CertificateUtils.getCertSerialNumber(login.activity, ACCInfo.getInstance().getProductId(), "A123456789").toUpperCase());
            // the page shows it held again, with its expiry date, and may delete it
            for (int i = 0; i < 1200 && !page.findViewById(R.id.TV_CADEL).isEnabled(); i++) login.idle(100);
            detail = ((TextView) page.findViewById(R.id.TV_CA_DETAIL)).getText().toString();
            assertTrue(detail, detail.contains("憑證到期日：\n" + expiry));
            assertFalse(page.findViewById(R.id.TV_CAORDER).isEnabled());

            // an order after it goes out signed: a lot of 2330 tapped on the speed order's ladder (閃電下單) goes out signed and verified
            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_SELDAREX", "閃電下單", login.activity, null);
            login.idle(300);
            AppLogin.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
            login.idle(0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof SeldaRexStockPage && login.page().getView() != null, 120000);
            STKItem item = new STKItem();
            item.code = "2330";
            ((SeldaRexStockPage) login.page()).onItemSelected2(item, null);
            // the ladder's prices come with 2330's quote
            AppLogin.idleUntil(() -> {
                ListView prices = login.page().getView().findViewById(R.id.seldarex_main_price_list);
                return prices.getAdapter() != null && prices.getAdapter().getCount() > 26;
            }, 120000);
            ListView ladder = login.page().getView().findViewById(R.id.seldarex_main_price_list);
            ladder.getAdapter().getView(26, null, ladder).findViewById(R.id.seldarex_listitem_bestfive_buy_volume).performClick();
            login.idle(500);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 1200 && login.server.answers().ca.orders().isEmpty(); i++) login.idle(100);
            assertEquals("A123456789|" + serial + "|true", String.join("|", login.server.answers().ca.orders().get(0)));
        }
    }

    /** The texts of the dialog last shown. */
    private static String shown() {
        return AppLogin.texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView());
    }
}
