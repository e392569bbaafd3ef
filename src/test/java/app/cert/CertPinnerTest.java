package app.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A broker page on a pinned domain whose server can't be reached: the pin is not verified, so the
 * page is not loaded as if it were (the web views' certificate prompt takes over).
 */
@RunWith(RobolectricTestRunner.class)
public class CertPinnerTest {

    private String origin;

    @Before
    public void listDomainWithNoServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        origin = "https://127.0.0.1:" + port;
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), CertPinner.certDirName);
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "dname.txt"))) {
            out.write(origin + ",Y,broker\n");
        }
        CertPinner.loadLists(context);
    }

    private WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void unreachablePinnedServerIsBlocked() {
        final String[] said = {""};
        assertNotNull(CertPinner.shouldInterceptRequest(null, get(origin + "/broker/index.html"), new CertPinner.CertCallback() {
            public void onAllowed() { said[0] += "allowed"; }
            public void onBlocked() { said[0] += "blocked"; }
        }));
        assertEquals("blocked", said[0]);
    }

    @Test
    public void unreachablePinnedServerIsNotVerified() {
        assertFalse(CertPinner.verifyRequest(null, get(origin + "/broker.asp")));
    }
}
