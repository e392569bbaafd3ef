package app.vote2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.navigation.FunctionRouter;
import app.net.NetworkManager;
import app.vote.VoteFirstFragment;
import com.daltafen.AppLogin;
import com.drateto.function.ViewIds;
import com.drateto.securities.vote.util.HttpUtility;

import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E-voting (MENU_VOTE) after the trade login opens the vote service's own pages with the session of the
 * signed login (TDCC001) as the site's cookie. The page's "mobile" bridge, called as the site calls it from the
 * WebView's bridge thread: SignPkcs7 signs the ballot text with the user's certificate (the one the stand-in's
 * authority issued) and hands it back to the page's function; OpenPdf hands the fetched file to a viewer as a content Uri;
 * Logout leaves the vote page for the screen under it; a page the site can't load says the server gave no answer.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VoteWebFragmentLiteTest {

    @Test
    public void votePageSignsWithTheCertificateAndLogsOut() throws Exception {
        app.vote.VoteNativeMenuTest.serviceHours(); // the vote service's hours (from 07:00 server time)
        try (AppLogin login = AppLogin.start()) {
            login.tradeLogin("a123456789", "abc123");

            FunctionRouter.dispatchMenuFunction(login.activity, "MENU_VOTE", "電子投票", login.activity, null);
            AppLogin.idleUntil(() -> login.page() instanceof VoteFirstFragment
                    && ("http://" + login.server.address() + "/evote").equals(HttpUtility.getInstance().getUrl_Tdcc()), 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof VoteFirstFragment);
            assertTrue(NetworkManager.getInstance().getSessionKey(), Integer.parseInt(NetworkManager.getInstance().getSessionKey().substring(8, 12)) >= 700);
            login.page().getView().findViewById(ViewIds.layout_vote_first_confirm).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteWebFragmentLite, 120000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof VoteWebFragmentLite);
            login.idle(300);
            AppLogin.assertPage(login.activity.getSupportActionBar().getCustomView());

            // the vote site's shareholder page, its session (the TDCC001 reply's) as the site's cookie
            WebView page = (WebView) login.page().getView();
            String site = "http://" + login.server.address() + "/evote";
            assertEquals(site + "/shareholder/index.html", shadowOf(page).getLastLoadedUrl());
            String session = "S" + Integer.toHexString("A123456789".hashCode());
            String cookie = CookieManager.getInstance().getCookie(site);
            assertTrue(cookie, cookie != null && cookie.contains("JSESSIONID=" + session));

            // the site asks the app to sign the ballot: mobile.SignPkcs7(text, "voteSigned()")
            Object mobile = shadowOf(page).getJavascriptInterface("mobile");
            assertNotNull("the page has no mobile bridge", mobile);
            String ballot = "{\"STOCK_ID\":\"2330\",\"MEETING_DATE\":\"20270615\",\"VOTE\":[\"1\",\"2\"]}";
            site(mobile, "SignPkcs7", ballot, "voteSigned()");
            AppLogin.idleUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:voteSigned('"), 60000);
            String call = shadowOf(page).getLastLoadedUrl();
            assertTrue(call, call.startsWith("javascript:voteSigned('") && call.endsWith("')"));
            JSONObject signed = new JSONObject(call.substring("javascript:voteSigned('".length(), call.length() - 2));
            X509Certificate issued = login.server.answers().ca.issuedTo("A123456789");
            assertEquals(issued.getSerialNumber().toString(16).toUpperCase(), signed.getString("sn"));
            byte[] signature = java.util.Base64.getMimeDecoder().decode(signed.getString("signature"));
            assertTrue(call, verifies(issued, ballot, signature));

            // the site's own file (OpenPdf): fetched with the session and handed to a viewer as the content Uri of the
            // app's FileProvider, which names the file and its size
            site(mobile, "OpenPdf", site + "/shareholder/k204815937.pdf");
            android.content.Intent viewer = null;
            for (int i = 0; i < 600 && viewer == null; i++) {
                login.idle(100);
                for (android.content.Intent started; (started = shadowOf(login.activity.getApplication()).getNextStartedActivity()) != null; ) {
                    if ("application/pdf".equals(started.getType())) viewer = started;
                }
            }
            assertNotNull("no viewer was asked to show the file", viewer);
            assertEquals(android.content.Intent.ACTION_VIEW, viewer.getAction());
            assertEquals("content://com.drateto.function.fileprovider/external_files/tdcc.pdf", String.valueOf(viewer.getData()));
            java.io.File saved = new java.io.File(new java.io.File(login.activity.getExternalFilesDir(null), "external_files"), "tdcc.pdf");
            try (android.database.Cursor file = login.activity.getContentResolver().query(viewer.getData(), null, null, null, null)) {
                assertTrue(file.moveToFirst());
                assertEquals("tdcc.pdf|" + saved.length(), file.getString(file.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME))
                        + "|" + file.getLong(file.getColumnIndex(android.provider.OpenableColumns.SIZE)));
            }

            // the site's logout: the vote page is left for the screen under it
            site(mobile, "Logout");
            AppLogin.idleUntil(() -> !(login.page() instanceof VoteWebFragmentLite), 60000);
            assertTrue(String.valueOf(login.page()), login.page() instanceof VoteFirstFragment);

            // signed in again, a page the site can't load: e-voting starts again, its toast saying the server gave no answer
            login.page().getView().findViewById(ViewIds.layout_vote_first_confirm).performClick();
            AppLogin.idleUntil(() -> login.page() instanceof VoteWebFragmentLite && login.page().getView() != null, 120000);
            WebView again = (WebView) login.page().getView();
            shadowOf(again).getWebViewClient().onReceivedError(again, android.webkit.WebViewClient.ERROR_HOST_LOOKUP, "", site + "/shareholder/index.html");
            login.idle(0);
            assertEquals("伺服器無回應，請稍後再試！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("standin.CLOCK_AHEAD_MS");
        }
    }

    /** A call of the page's script on the bridge (only its @JavascriptInterface methods), from the WebView's bridge thread. */
    private static void site(Object bridge, String name, String... args) throws Exception {
        Method method = null;
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) method = m;
        }
        assertNotNull(name + " is not on the bridge", method);
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Method call = method;
        Thread thread = new Thread(() -> {
            try {
                call.invoke(bridge, (Object[]) args);
            } catch (Throwable t) {
                failed.set(t);
            }
        }, "JavaBridge");
        thread.start();
        thread.join(30000);
        if (failed.get() != null) throw new AssertionError(failed.get());
    }

    /**
     * Whether the PKCS#7 SignedData carries the text and a signature over it that the certificate's key verifies (the
     * signer's last field, its encrypted digest).
     */
    private static boolean verifies(X509Certificate certificate, String text, byte[] p7) throws Exception {
        byte[][] fields = children(children(children(p7)[1])[0]); // SignedData: version, digests, content, [0] certs, signers
        byte[] data = value(children(children(fields[2])[1])[0]); // the content's [0] OCTET STRING
        byte[][] signer = children(children(fields[fields.length - 1])[0]);
        java.security.Signature check = java.security.Signature.getInstance("SHA256withRSA");
        check.initVerify(certificate.getPublicKey());
        check.update(data);
        return text.equals(new String(data, java.nio.charset.StandardCharsets.UTF_8)) && check.verify(value(signer[signer.length - 1]));
    }

    /** The DER elements (each whole, tag and length with it) inside the element. */
    private static byte[][] children(byte[] element) {
        byte[] inner = value(element);
        java.util.List<byte[]> out = new java.util.ArrayList<>();
        for (int at = 0; at < inner.length; ) {
            int end = end(inner, at);
            out.add(java.util.Arrays.copyOfRange(inner, at, end));
            at = end;
        }
        return out.toArray(new byte[0][]);
    }

    private static byte[] value(byte[] element) {
        int length = element[1] & 0xff, offset = 2;
        if (length > 0x80) offset += length & 0x7f;
        return java.util.Arrays.copyOfRange(element, offset, end(element, 0));
    }

    private static int end(byte[] buffer, int at) {
        int length = buffer[at + 1] & 0xff, offset = at + 2;
        if (length > 0x80) {
            int count = length & 0x7f;
            length = 0;
            for (int i = 0; i < count; i++) length = (length << 8) | (buffer[offset++] & 0xff);
        }
        return offset + length;
    }
}
